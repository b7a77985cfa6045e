/*
 * Base AsyncTask for posting a message and optional image to a social network. onPreExecute shows
 * a progress dialog, onCancelled and onPostExecute dismiss it. onPostExecute then hands
 * msgSucceeded or msgFailed to whichever listener matches the Boolean result. doInBackground here
 * always returns FAILED, so a subclass must override it and set the result messages to get real
 * behaviour. Listeners and the dialog flag have to be set before executeAsync, because
 * onPreExecute reads the flag.
 */
package net.bratalio.sns;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;

import net.bratalio.sns.listener.OnSNSTaskCompletedListener;
import net.bratalio.sns.listener.OnSNSTaskFailedListener;

public class AsyncSns extends AsyncTask<String, Integer, Boolean> {
		
	// 성공 실패를 각각 true/false로 정의하였지만 꼭 그러지 않아도 된다.
	protected final boolean SUCCEEDED = true;
	/**
	 * FAILED is false, so onPostExecute routes a false result to the failed listener.
	 */
	protected final boolean FAILED = !SUCCEEDED;
	protected final int WAITING_TIME = 5 * 1000;
	
	// 이벤트 lisner
	protected OnSNSTaskCompletedListener mTaskCompletedListener = null;
	protected OnSNSTaskFailedListener mTaskFailedListener = null;

	// visible progressDialog flag
	protected boolean mVisibleProgressDialog = true;
		
	// progress dialog
	protected Dialog mDialog = null;
		
	protected Context mContext = null;
	
	protected File mFile = null;
	
	protected String mMessage = null;
	protected String mImagePath = null;
	protected Bitmap mImageBitmap = null;
	protected File mImageFile = null;
	
	// Task 성공, 실패시 반환되는 메시지 
	protected String msgSucceeded = null;
	protected String msgFailed = null;
		
	// 생성자.
	public AsyncSns(Context context, String message, String imagePath, Bitmap imageBitmap, File imageFile) {
		mContext = context;
		mMessage = message;
		mImagePath = imagePath;
		mImageBitmap = imageBitmap;
		mImageFile = imageFile;
	}
		
	@Override
	protected void onPreExecute() {
		// 보통 이 곳에서 ProgressDialog 를 만들어서 보여준다.
		super.onPreExecute();
			
		// The dialog is created at most once per task and only if visibility was left on before
		// execution started.
		if (mDialog == null && mVisibleProgressDialog) { 

			mDialog = createProgressDialog();
			mDialog.setCancelable(false); // 編集可能にするか
			mDialog.show();
		}
	}

	@Override
	protected void onCancelled() {
		// AsyncTask가 취소되면 호출된다.
		super.onCancelled();
			
		// Cancellation skips onPostExecute, so neither listener is told about a cancelled task.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
		
	@Override
	protected Boolean doInBackground(String... params) {
		// 기본 구현은 항상 실패를 반환한다.
		return FAILED;
	}

	@Override
	protected void onPostExecute(Boolean resultCode) {
		// doInBackground 함수가 종료된 후 호출된다.
		// 보통 ProgressDialog를 닫아준다.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
			
		// A true result goes to the completed listener; false goes to the failed one, and a
		// missing listener just drops the event.
		if (resultCode == SUCCEEDED) {
			if (mTaskCompletedListener != null) {
				mTaskCompletedListener.onTaskCompleted(msgSucceeded);
			}
		} else {
			if (mTaskFailedListener != null) {
				mTaskFailedListener.onTaskFailed(msgFailed);
			}
		}
	}
		
	// SDK 버전에 따른 AsyncTask 호출방법 차이에 대응한다.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AsyncTask<String, Integer, Boolean> executeAsync(String... params) {
		// Before Honeycomb execute already ran tasks in parallel; from Honeycomb on it runs them
		// serially, so the thread pool executor is named explicitly to keep tasks concurrent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return super.execute(params);
		} else {
			return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		}
	}

	// 완료, 실패 event lisner 설정
	public void setOnTaskCompletedListener(OnSNSTaskCompletedListener listener) {
		this.mTaskCompletedListener = listener;
	}

	public void setOnTaskFailedListener(OnSNSTaskFailedListener listener) {
		this.mTaskFailedListener = listener;
	}
	
	public void setVisibleProgressDialog(boolean visible){
		this.mVisibleProgressDialog = visible;
	}

	/*
	 * 프로그래스 다이얼로그 생성하여 반환한다.
	 */
	protected Dialog createProgressDialog() {
		// Style and layout come from this module's resources, and mContext must be able to host a
		// dialog for show() to succeed.
		Dialog dialog = new Dialog(mContext, R.style.Dialog_Progress);
		dialog.setContentView(R.layout.layout_dialog_progress);
			
		return dialog;
	}
	
}
