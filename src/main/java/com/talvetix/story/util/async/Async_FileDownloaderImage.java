/*
 * Downloads an image archive, unpacks it into the app's private images folder and records version
 * strings in the config database so that later runs can skip or restart the work. onPreExecute
 * turns off the base class's own dialogs and builds a custom progress dialog. doInBackground then
 * compares versions, clears the folder, streams the zip and unzips it. Progress flows through
 * publishProgress to onProgressUpdate, which reads the views set up by
 * createDownloadProgressDialog, so that dialog must exist before any update arrives. The cancel
 * button only sets the shared volatile flag, which the background loop polls.
 */
package com.talvetix.story.util.async;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Config;
import com.talvetix.utils.logger.WitchesLog;
import com.talvetix.utils.unzip.UnzipHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Async_FileDownloaderImage extends Async_Base {
	private DBHelper_Config mDBHelper_Config;

	/**
	 * Starts at a value publishProgress never sends, so the first update (0) always differs and is
	 * shown.
	 */
	private int mProgress = Integer.MIN_VALUE;

	/**
	 * Written on the UI thread by the cancel button and read on the worker thread, hence volatile.
	 */
	private volatile boolean isCancelled = false;

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_dialog_cancel) {
				isCancelled = true;
			}
		}
	};

	private TextView tv_download;
	private Button btn_cancel;

	public Async_FileDownloaderImage(Context context) {
		super(context);
		mDBHelper_Config = new DBHelper_Config(context);
	}

	@Override
	protected void onPreExecute() {
		setVisibleProgressDialog(false);
		setVisibleErrorDialog(false);
		setVisibleErrorToast(false);
		super.onPreExecute();
		// Skips building a second dialog when the base class already holds one.
		if (mDialog == null)
			createDownloadProgressDialog();
	}

	@Override
	protected Boolean doInBackground(String... str) {
		// Turns off HTTP connection reuse for the whole process, not just this request.
		System.setProperty("http.keepAlive", "false");
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		String path;
		File folder, zipFile;
		String zipFileName = "images.zip";
		String server_version = str[0];
		String local_version = Double.toString(Double.MIN_VALUE);
		String local_down_version = Double.toString(Double.MIN_VALUE);
		long downloadedMemorySize = 0;
		long downloadableTotalMemorySize = 0;
		int progress;
		int readLength;
		byte[] buffer;
		String url = "";

		// Missing keys keep the Double.MIN_VALUE string defaults, which are compared as plain
		// strings below.
		mDBHelper_Config.openRead();
		if (mDBHelper_Config.getConfig("Data_Image") != null)
			local_version = mDBHelper_Config.getConfig("Data_Image");
		if (mDBHelper_Config.getConfig("Down_Image") != null)
			local_down_version = mDBHelper_Config.getConfig("Down_Image");
		mDBHelper_Config.closeRead();

		// An exact string match with the installed version ends the task as a success, without
		// touching the disk or the network.
		if (local_version.equals(server_version)) {
			return true;
		}
		path = "data/data/" + mContext.getPackageName() + "/contents/images/";
		mProgress = Integer.MIN_VALUE;
		publishProgress(0);
		zipFile = new File(path + zipFileName);
		folder = new File(path);

		// When a zip is left in the folder, the zip and the whole folder are removed. Down_Image
		// is rewritten only when it differs from the server version.
		if (zipFile.exists()) {
			zipFile.delete();
			deleteAllFiles(path);
			if (local_down_version.equals(server_version)) {
				zipFile.delete();
			} else {
				zipFile.delete();
				deleteAllFiles(path);
				mDBHelper_Config.openWrite();
				mDBHelper_Config.setConfig("Down_Image", server_version);
				mDBHelper_Config.closeWrite();
			}
		} else {
			// With no leftover zip, the folder is still cleared and Down_Image updated when the
			// recorded download version differs.
			if (!local_down_version.equals(server_version)) {
				deleteAllFiles(path);
				mDBHelper_Config.openWrite();
				mDBHelper_Config.setConfig("Down_Image", server_version);
				mDBHelper_Config.closeWrite();
			}
		}

		// deleteAllFiles removes the images folder itself, so it is created again here before the
		// zip is written.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		try {
			WitchesLog.E("URL = " + mContext.getString(R.string.url_image));
			url = mContext.getString(R.string.url_image);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			// Redirects are not followed, so a 3xx reply fails the status check below.
			connection.setInstanceFollowRedirects(false);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK
					&& responseCode != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			}
			int fileSize = connection.getContentLength();
			input = new BufferedInputStream(connection.getInputStream());
			// The stream is opened in append mode, and any zip left earlier was deleted above, so
			// writing starts from an empty file.
			output = new FileOutputStream(zipFile, true);
			buffer = new byte[1024];
			downloadableTotalMemorySize += fileSize;
			while ((readLength = input.read(buffer)) != -1) {
				// Cancellation is seen only after a read returns, so a stalled read waits for the
				// 3-second read timeout.
				if (isCancelled) {
					return false;
				}
				downloadedMemorySize += readLength;
				// An unknown length (-1) leaves the total at or below zero, so no percentage is
				// sent. For example, 256000 of 512000 bytes gives 25600000 / 512000 = 50.
				if (downloadableTotalMemorySize > 0) {
					progress = (int) ((downloadedMemorySize * 100) / downloadableTotalMemorySize);
					publishProgress(progress);
				}
				output.write(buffer, 0, readLength);
			}
			// Any value above 100 makes onProgressUpdate show the apply text and hide the cancel
			// button.
			publishProgress(Integer.MAX_VALUE);
			// Data_Image is stored only after a successful unzip, so a failed run is retried on
			// the next launch.
			if (UnzipHelper.unzip(zipFile, folder)) {
				if (zipFile.exists())
					zipFile.delete();
				mDBHelper_Config.openWrite();
				mDBHelper_Config.setConfig("Data_Image", server_version);
				mDBHelper_Config.closeWrite();
				return true;
			} else {
				if (zipFile.exists())
					zipFile.delete();
				return false;
			}
		} catch (MalformedURLException urle) {
			return false;
		} catch (ProtocolException pe) {
			return false;
		} catch (IOException ioe) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// Runs after every return above, including the success and cancel paths.
			if (connection != null)
				connection.disconnect();
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException ioe) {
				System.out.print("IOException");
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A false result with the flag set counts as a cancellation. Any other false result is
		// reported as a failure.
		if (result)
			CommonUtil.showToast(mContext,
					R.string.str_dialog_download_completed);
		else if (isCancelled)
			CommonUtil.showToast(mContext,
					R.string.str_dialog_download_cancelled);
		else
			CommonUtil.showToast(mContext,
					R.string.str_dialog_download_failed);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Repeated percentages are dropped, so the text changes at most about once per percent.
		if (progress[0] == mProgress)
			return;
		mProgress = progress[0];
		if (mProgress <= 100) {
			tv_download.setText(String.format(
					mContext.getString(R.string.str_dialog_download_percent),
					mContext.getString(R.string.str_dialog_download_image),
					mProgress));
		} else {
			tv_download.setText(String.format(
					mContext.getString(R.string.str_dialog_download_apply),
					mContext.getString(R.string.str_dialog_download_image)));
			btn_cancel.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills tv_download and btn_cancel, which onProgressUpdate reads. The dialog cannot be
	 * dismissed by back or by an outside touch, so the cancel button is the only way out.
	 */
	public void createDownloadProgressDialog() {
		mDialog = new Dialog(mContext, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_download);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		tv_download = (TextView) mDialog.findViewById(R.id.tv_dialog_download);
		btn_cancel = (Button) mDialog.findViewById(R.id.btn_dialog_cancel);
		btn_cancel.setOnClickListener(mClickListener);
		mDialog.show();
	}

	/**
	 * Sums file lengths recursively. A path that is missing or is not a directory gives 0.
	 */
	public long getDirectoryMemorySize(String path) {
		long result = 0;
		File[] fileArray = new File(path).listFiles();
		if (fileArray == null)
			return 0;
		for (File file : fileArray) {
			if (file.isDirectory())
				result += getDirectoryMemorySize(file.getAbsolutePath());
			else
				result += file.length();
		}
		return result;
	}

	public void deleteAllFiles(String path) {
		File folder = new File(path);
		File[] fileArray = folder.listFiles();
		if (fileArray == null)
			return;
		for (File file : fileArray) {
			if (file.isDirectory()) {
				deleteAllFiles(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
		// The folder itself is removed after its contents, so callers must create it again before
		// use.
		folder.delete();
	}
}
