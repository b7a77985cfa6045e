/*
 * Throwable carrying a message, an integer error code and the failing URL, whose getters are
 * visible only inside this package.
 */
package net.bratalio.sns;

/**
 * Error that indicates an error in the dialog.
 */
public class SNSDialogError extends Throwable {

	private static final long serialVersionUID = 1L;
	private int mErrorCode;
	private String mFailingUrl;

	public SNSDialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	int getErrorCode() {
		return mErrorCode;
	}

	String getFailingUrl() {
		return mFailingUrl;
	}
}
