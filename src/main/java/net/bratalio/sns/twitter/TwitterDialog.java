/*
 * Full-screen dialog that loads a Twitter authorization URL in a JavaScript-enabled WebView and
 * watches its navigations. Ordinary pages load in place, with a non-cancelable progress dialog
 * shown from page start to page finish. A navigation to the callback URL is parsed instead of
 * loaded and ends the dialog with one listener call. Load errors and the back button also end in a
 * listener call.
 */
package net.bratalio.sns.twitter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSUtils;

/**
 * Shows Twitter's authorization page and reports the token and verifier that the redirect to
 * SNSInfo.TWITTER_CALLBACK_URL carries, as "OauthToken" and "OauthVerifier".
 */
@SuppressLint("SetJavaScriptEnabled")
public class TwitterDialog extends Dialog {

	/**
	 * Shared fill-parent layout params, used for both the WebView and the content view.
	 */
	private static final FrameLayout.LayoutParams MATCH_PARENT = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private WebView mWebView;
	private String mUrl;
	private OnDialogListener mListener;
	private Context mContext;
	protected Dialog mProgressDialog;
	private LinearLayout mContent;

	public TwitterDialog(Context context, String url, OnDialogListener listener) {
		super(context, R.style.Dialog_SNS);
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any page loads, because the WebView client shows it from onPageStarted.
		mProgressDialog = new Dialog(mContext, R.style.Dialog_Progress);
		mProgressDialog.setContentView(R.layout.layout_dialog_progress);
		mProgressDialog.setCancelable(false);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);

		mWebView = new WebView(getContext());
		mWebView.setWebViewClient(new TwitterWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(MATCH_PARENT);
		// The client is set before loading, so even an immediate redirect to the callback is
		// caught.
		mWebView.loadUrl(mUrl);
		mContent.addView(mWebView);
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addContentView(mContent, MATCH_PARENT);
	}

	@Override
	public void onBackPressed() {
		// super cancels the dialog when it is cancelable; the listener then hears a cancel.
		super.onBackPressed();
		mListener.onCancel();
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any other URL returns false, so the WebView loads it itself.
			if (!url.startsWith(SNSInfo.TWITTER_CALLBACK_URL)) {
				return false;
			}
			Bundle values = SNSUtils.parseUrl(url);
			String verifier = values.getString("oauth_verifier");
			// A denied key wins, then a missing oauth_verifier is an error carrying the URL; only
			// a present verifier reaches onComplete. E.g. callback?oauth_token=A&oauth_verifier=B
			// gives OauthToken A and OauthVerifier B, and a missing oauth_token is passed on as
			// null.
			if (values.containsKey("denied")) {
				mListener.onCancel();
			} else if (verifier == null) {
				mListener.onSNSError(new SNSError(url));
			} else {
				Bundle result = new Bundle();
				result.putString("OauthToken", values.getString("oauth_token"));
				result.putString("OauthVerifier", verifier);
				mListener.onComplete(result);
			}
			TwitterDialog.this.dismiss();
			// Returning true keeps the WebView from loading the callback URL itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error closes the dialog after passing on the description, code and failing
			// URL.
			mListener.onSNSDialogError(new SNSDialogError(description, errorCode, failingUrl));
			TwitterDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown on each page start and hidden on finish; it is not cancelable, so the user
			// waits for each load.
			mProgressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressDialog.dismiss();
		}
	}
}
