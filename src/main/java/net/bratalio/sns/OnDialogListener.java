package net.bratalio.sns;

import android.os.Bundle;

/**
 * Result of a sign-in web dialog.
 */
public interface OnDialogListener {

	void onComplete(Bundle values);

	void onSNSError(SNSError e);

	void onSNSDialogError(SNSDialogError e);

	void onCancel();
}
