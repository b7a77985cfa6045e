/*
 * Shows a near full-screen dialog whose WebView loads an authorization URL and reports the outcome
 * to an OnDialogListener. A nested WebViewClient watches each navigation. When a URL starts with
 * the redirect URI, it takes a code or an error out of the query, hands it to the listener and
 * dismisses the dialog. A separate non-cancelable progress dialog is shown whenever a page starts
 * loading and hidden when it finishes. Load errors and the back button also end the dialog with a
 * listener callback.
 */
package net.bratalio.sns.instagram;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSError;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class InstagramDialog extends Dialog {

	private static final FrameLayout.LayoutParams MATCH_PARENT = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);

	// Prefix that marks the end of the authorization flow; any URL starting with it is intercepted
	// instead of loaded.
	private String mRedirectUri;
	private Context mContext;
	private LinearLayout mContent;
	private WebView mWebView;
	protected Dialog mProgressDialog;
	private String mAuthUrl;
	private OnDialogListener mListener;
	// Stays null until the first code is delivered, so the listener's onComplete fires at most
	// once per dialog instance.
	private Bundle mBundle;

	public InstagramDialog(Context context, String authURL, String redirectUri,
			OnDialogListener listener) {
		super(context, R.style.Dialog_SNS);
		mContext = context;
		mAuthUrl = authURL;
		mListener = listener;
		this.mRedirectUri = redirectUri;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = createProgressDialog();
		mProgressDialog.setCancelable(false);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);

		setUpWebView();
		// Height is the display height minus the top of the visible frame, so the dialog sits
		// below the status bar area.
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				mContext.getResources().getDisplayMetrics().heightPixels - getStatusBarSize());

		addContentView(mContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new InstagramWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(MATCH_PARENT);
		mWebView.loadUrl(mAuthUrl);
		mContent.addView(mWebView);
	}

	// The visible display frame's top edge is used as the status bar height; it is 0 when nothing
	// covers the top.
	private int getStatusBarSize() {
		int statusBarSize = 0;
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusBarSize = rect.top;
		return statusBarSize;
	}

	private Dialog createProgressDialog() {
		Dialog dialog = new Dialog(mContext, R.style.Dialog_Progress);
		dialog.setContentView(R.layout.layout_dialog_progress);
		return dialog;
	}

	public void clearCache() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
	}

	// super cancels and dismisses the dialog; the listener is then told the user backed out.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mListener.onCancel();
	}

	private class InstagramWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("TAG", "Redirecting URL " + url);

			// Redirect URLs are handled here and never loaded; returning false lets the WebView
			// load every other URL itself.
			if (url.startsWith(mRedirectUri)) {
				if (url.contains("code")) {
					// The code is the text between the first and second '='; for "…/cb?code=abc"
					// the split gives ["…/cb?code", "abc"], so "abc" is reported.
					String urls[] = url.split("=");

					if (mBundle == null) {
						mBundle = new Bundle();
						mBundle.putString("Code", urls[1]);
						mListener.onComplete(mBundle);
					}

				} else if (url.contains("error")) {
					// The error text is taken from after the last '=', so
					// "…?error_reason=x&error=y" reports "y".
					String urls[] = url.split("=");
					mListener.onSNSError(new SNSError(urls[urls.length - 1]));
				}
				// Runs for every redirect-URI match, whether or not it held a code or an error.
				InstagramDialog.this.dismiss();
				return true;

			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onSNSError(new SNSError(description));
			InstagramDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressDialog.dismiss();
		}
	}

}
