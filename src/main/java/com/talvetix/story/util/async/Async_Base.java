/*
 * Runs a background job behind a non-cancelable progress dialog, then reports the Boolean outcome
 * to an optional listener and, on failure, shows an error dialog or a toast. Subclasses override
 * doInBackground, which here always fails, and may override onPostExecute as long as they call
 * super so dialog and listener handling still run. Visibility flags and the listener are read in
 * onPreExecute and onPostExecute on the main thread, so they must be set before executeAsync.
 * Helper methods turn HTML or raw stream text into plain strings for subclasses' parsing.
 */
package com.talvetix.story.util.async;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.listener.OnTaskCompletedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Async_Base extends AsyncTask<String, Integer, Boolean> {
	private static final int STR_ERROR_OCCURED = R.string.str_async_error_occured;
	
	protected final boolean SUCCEEDED = true;
	protected final boolean FAILED = false;

	protected final int DATA_FILE_WAITING_TIME = 1500;
	/**
	 * Milliseconds; Async_Culture uses it as both the connect and the read timeout.
	 */
	protected final int WAITING_TIME = 3000;
	
	protected Application_TalveTix mApp = null;
	protected OnTaskCompletedListener mTaskCompletedListener = null;
	protected boolean mVisibleErrorDialog = true;
	protected boolean mVisibleErrorToast = true;
	protected boolean mVisibleProgressDialog = true;

	/**
	 * Holds the progress dialog while the task runs, and the error dialog after a failure.
	 */
	protected Dialog mDialog = null;
	protected Context mContext = null;
	private Spanned spanned = null;

	protected String strUrl = null;
	protected String imgUrl = null;
	protected String msgSucceeded = null;
	protected String msgFailed = null;
	
	public Async_Base(Context context) {
		mContext = context;
		mApp = (Application_TalveTix) mContext.getApplicationContext();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Drops any leftover dialog first so that only one is on screen.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		if(mDialog == null && mVisibleProgressDialog) {
			mDialog = createProgressDialog();
			// Not cancelable, so back cannot close it while the work runs; onPostExecute dismisses
			// it.
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return FAILED;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		// On failure the listener is told first; the error dialog takes precedence, and the toast
		// shows only when the dialog is turned off.
		if(result == SUCCEEDED) {
			if(mTaskCompletedListener != null)
				mTaskCompletedListener.onTaskSucceeded(msgSucceeded);
		} else {
			if(mTaskCompletedListener != null)
				mTaskCompletedListener.onTaskFailed(msgFailed);
			
			if(mVisibleErrorDialog) {
				mDialog = createCheckNetWorkDialog();
				mDialog.show();
			} else if(mVisibleErrorToast) {
				CommonUtil.showToast(mContext, STR_ERROR_OCCURED);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AsyncTask<String, Integer, Boolean> executeAsync(String... params) {
		// Below API 11 plain execute is used; from 11 on the shared thread pool lets several tasks
		// run at once instead of one after another.
		if (Build.VERSION.SDK_INT < 11)
			return execute(params);
		else
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
	public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
		mTaskCompletedListener = listener;
	}
	
	public void setVisibleErrorDialog(boolean visible) {
		mVisibleErrorDialog = visible;
	}
	
	public void setVisibleErrorToast(boolean visible) {
		mVisibleErrorToast = visible;
	}

	public void setVisibleProgressDialog(boolean visible) {
		mVisibleProgressDialog = visible;
	}
	
	/** 프로그레스 다이얼로그 */
	protected Dialog createProgressDialog() {
		Dialog dialog = new Dialog(mContext, R.style.Dialog);
		dialog.setContentView(R.layout.layout_dialog_progress);

		return dialog;
	}

	/** 네트워크 접속 실패 알림 다이얼로그 */
	public Dialog createCheckNetWorkDialog() {
		Dialog dialog = new Dialog(mContext, R.style.Dialog);
		return dialog;
	}

	@SuppressWarnings("deprecation")
	protected String getString(String string) {
		if (string != null) {
			// fromHtml drops tags and decodes entities; null input gives an empty string instead.
			spanned = Html.fromHtml(string);
			return spanned.toString();
		}

		return "";
	}

	public String getPlainText(String strText) {
		// A newline replaces either "<p" plus the one character after it or a whole "<br...>" tag,
		// e.g. "a<br/>b" becomes "a\nb" and "<p>x" becomes "\nx".
		return strText.replaceAll("\\<p.|\\<br.*?>", "\n");
	}

	@SuppressLint("DefaultLocale")
	protected String getValue(String value) {
		// Null, empty, or the text "null" in any letter case all map to "-".
		if (value == null || value.isEmpty() == true)
			return "-";
		if (value.toLowerCase().equals("null") == true)
			return "-";
		return getPlainText(value);
	}
	
	public String inputStreamToString(InputStream is) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(is), 8192);
			String line = null;
			while ((line = reader.readLine()) != null) {				
				// Every line, the last included, gets a trailing "\n".
				buffer.append(line + "\n");
			}

			String result = buffer.toString();
			is.close();
			// The result string is built before finally clears the buffer; any exception skips
			// this and the method returns an empty string.
			return result;
		} catch (IOException e) {
		} catch (Exception ex) {
		} finally {
			buffer.delete(0, buffer.length());
			try {
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch(IOException ioe) {
				System.out.print("IOException");
			}
		}
	
		return "";
	}

}
