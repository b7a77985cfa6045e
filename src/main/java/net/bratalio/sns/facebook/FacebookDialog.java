/*
 * Shows a web page in a dialog and turns redirects to the fbconnect scheme into calls on an
 * OnDialogListener. onCreate builds a non-cancelable progress dialog and a white vertical layout,
 * then setUpWebView loads the URL into a WebView placed in that layout, and the window is sized to
 * the screen height minus the status bar. The inner web client decides for each URL whether to
 * report success, cancel or error, to let the WebView load it, or to open it in another app. Its
 * page start and finish callbacks show and hide the same progress dialog.
 */
package net.bratalio.sns.facebook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSUtils;

@SuppressLint("SetJavaScriptEnabled")
public class FacebookDialog extends Dialog {

	/**
	 * One shared parameter object that fills the parent in both directions, used for the WebView.
	 */
	@SuppressWarnings("deprecation")
	private static final FrameLayout.LayoutParams MATCH_PARENT = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private WebView mWebView;
	private String mUrl;
	private OnDialogListener mListener;
	private Context mContext;
	/**
	 * Shown by the web client on every page start and dismissed on every page finish.
	 */
	protected Dialog mProgressDialog;
	private LinearLayout mContent;

	public FacebookDialog(Context context, String url, OnDialogListener listener) {
		super(context, R.style.Dialog_SNS);
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before setUpWebView starts the first load, because onPageStarted shows this
		// dialog.
		mProgressDialog = createProgressDialog();
		mProgressDialog.setCancelable(false);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);

		setUpWebView();
		// Full width, and a height of screen pixels minus the visible frame's top: a 1920 px
		// display with a top of 75 gives 1845.
		getWindow().setLayout(LayoutParams.FILL_PARENT, getContext().getResources().getDisplayMetrics().heightPixels - getStatusBarSize());
		addContentView(mContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new FacebookWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(MATCH_PARENT);
		mWebView.loadUrl(mUrl);
		mContent.addView(mWebView);
	}

	private int getStatusBarSize() {
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is the space the status bar takes above the window.
		return rect.top;
	}

	private Dialog createProgressDialog() {
		Dialog dialog = new Dialog(mContext, R.style.Dialog_Progress);
		dialog.setContentView(R.layout.layout_dialog_progress);
		return dialog;
	}

	private class FacebookWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Success redirects carry their result in the URL; the values are parsed by
			// SNSUtils.parseUrl.
			if (url.startsWith("fbconnect://success")) {
				Bundle values = SNSUtils.parseUrl(url);

				// "error" is checked first and "error_type" is the fallback. With neither, the
				// values go to onComplete; "access_denied" or "OAuthAccessDeniedException" counts
				// as a cancel.
				String error = values.getString("error");
				if (error == null) {
					error = values.getString("error_type");
				}

				if (error == null) {
					mListener.onComplete(values);
				} else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
					mListener.onCancel();
				} else {
					mListener.onSNSError(new SNSError(error));
				}
				// Every fbconnect outcome closes the dialog, and returning true stops the WebView
				// from loading the scheme URL.
				FacebookDialog.this.dismiss();
				return true;
			} else if (url.startsWith("fbconnect://cancel")) {
				mListener.onCancel();
				FacebookDialog.this.dismiss();
				return true;
			} else if (url.contains("touch")) {
				return false;
			}
			// Every other URL is handed to another app through ACTION_VIEW; returning true keeps
			// it out of the WebView.
			FacebookDialog.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);	
			// Any load error is reported with its description, code and URL, and the dialog
			// closes.
			mListener.onSNSDialogError(new SNSDialogError(description, errorCode, failingUrl));
			FacebookDialog.this.dismiss();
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
