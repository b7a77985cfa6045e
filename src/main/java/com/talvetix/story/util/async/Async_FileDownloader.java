/*
 * Downloads content ZIP archives for one or more layer ids and unpacks them into a per-language
 * folder under the app's private data directory. Each id is downloaded only when the installed
 * version stored in the config database differs from the layer's current content version. A
 * full-screen dialog shows the percentage, then an "applying" message while the archive unzips.
 * Its cancel button sets a volatile flag that the background loop reads. Two config keys per
 * language and id track the state: "Data_" holds the installed version and "Down_" holds the
 * version whose files are on disk.
 */
package com.talvetix.story.util.async;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Layer;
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

public class Async_FileDownloader extends Async_Base
{
	// dialog
	private TextView tv_download;
	private Button btn_cancel;

	/**
	 * Layer being processed now; the progress text reads its title on the UI thread.
	 */
	private Item_Layer mItem;
	/**
	 * Last value shown, so repeated progress values are skipped; MIN_VALUE means nothing is shown
	 * yet.
	 */
	private int mProgress = Integer.MIN_VALUE;
	/**
	 * Written by the cancel button on the UI thread and read in the download loop, hence volatile.
	 */
	private volatile boolean isCancelled = false;

	private DBHelper_Config mDBHelper_Config;

	public Async_FileDownloader(Context context)
	{
		super(context);

		mDBHelper_Config = new DBHelper_Config(context);
	}

	/**
	 * Cancel only raises the flag; the loop stops at its next 1024-byte read, and onPostExecute
	 * shows the cancelled toast.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_dialog_cancel:
					isCancelled = true;
					break;
			}
		}
	};

	/**
	 * Turns off the base class's own progress and error UI before its setup runs, then opens this
	 * class's dialog if none exists.
	 */
	@Override
	protected void onPreExecute()
	{
		setVisibleProgressDialog(false);
		setVisibleErrorDialog(false);
		setVisibleErrorToast(false);
		super.onPreExecute();

		if (mDialog == null)
			createDownloadProgressDialog();
	}

	/**
	 * Handles each id in turn; the first failure returns false and skips the remaining ids, so
	 * true means every id was installed or already current.
	 */
	@Override
	protected Boolean doInBackground(String... params)
	{
		int count;
		HttpURLConnection conn = null;
		String filepath = "";
		double conVer;
		double downVer;

		System.setProperty("http.keepAlive", "false");

		for (String id : params)
		{
			mItem = mApp.getItem_Layer(id);

			mDBHelper_Config.openRead();

			// 1. Check contents version
			conVer = Double.MIN_VALUE;
			// Double.MIN_VALUE stands for "no stored value" in both version reads.
			if (mDBHelper_Config.getConfig("Data_" + mApp.getLanguage() + "_" + id) != null)
				conVer = Double.parseDouble(mDBHelper_Config.getConfig("Data_" + mApp.getLanguage() + "_" + id));

			// 2. Downloaded??
			downVer = Double.MIN_VALUE;
			if (mDBHelper_Config.getConfig("Down_" + mApp.getLanguage() + "_" + id) != null)
				downVer = Double.parseDouble(mDBHelper_Config.getConfig("Down_" + mApp.getLanguage() + "_" + id));

			mDBHelper_Config.closeRead();

			// Already-installed content (Data_ version equal to the item's version) skips the
			// network entirely.
			if (conVer != mItem.getContentVersion())
			{
				filepath = "data/data/" + mContext.getPackageName() + "/contents/" + mApp.getLanguage() + "_" + id + "/";

				// Resetting mProgress keeps onProgressUpdate from skipping this 0 as a duplicate.
				mProgress = Integer.MIN_VALUE;
				publishProgress(0);
				File file = new File(filepath);
				File file_zip = new File(filepath + mApp.getLanguage() + "_contents.zip");

				WitchesLog.E("A == " + downVer + ", " + mItem.getContentVersion());
				// A leftover ZIP, for example one cut off by a cancel, is always removed. If Down_
				// already matches, the extracted files are kept. Otherwise the folder is wiped and
				// Down_ is set to the new version.
				if (file_zip.exists())
				{
					if (downVer == mItem.getContentVersion())
					{
						file_zip.delete();
						WitchesLog.E("AAA");
					}
					else
					{
						file_zip.delete();
						deleteAllFiles(filepath);
						downVer = mItem.getContentVersion();
						mDBHelper_Config.openWrite();
						mDBHelper_Config.setConfig("Down_" + mApp.getLanguage() + "_" + id, Double.toString(downVer));
						mDBHelper_Config.closeWrite();
						WitchesLog.E("BBB");
					}
				}
				else if (downVer != mItem.getContentVersion())
				{
					downVer = mItem.getContentVersion();
					deleteAllFiles(filepath);
					mDBHelper_Config.openWrite();
					mDBHelper_Config.setConfig("Down_" + mApp.getLanguage() + "_" + id, Double.toString(downVer));
					mDBHelper_Config.closeWrite();
					WitchesLog.E("CCC");
				}

				WitchesLog.E("B == " + downVer + ", " + mItem.getContentVersion());

				// deleteAllFiles removes the folder itself, so it must be recreated before
				// unzipping.
				if (file.exists() == false)
					file.mkdirs();

				InputStream input = null;
				OutputStream output = null;
				try
				{
					long fileSize = 0;
					long fileLength;
					URL url = new URL(mItem.getContentFile()[mApp.getLanguage()]);

					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setReadTimeout(3000);
					conn.setConnectTimeout(3000);
					conn.setInstanceFollowRedirects(false);
					conn.connect();

					int response = conn.getResponseCode();

					// fileSize stays 0, so fileLength is just the content length. If that length
					// is unknown (-1), no percentage is published.
					if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_PARTIAL)
					{
						fileLength = conn.getContentLength();
						fileLength += fileSize;
						input = new BufferedInputStream(conn.getInputStream());
						// Append mode, but the ZIP was deleted above, so writing starts from an
						// empty file.
						output = new FileOutputStream(file_zip, true);

						byte data[] = new byte[1024];
						long total = fileSize;
						int value = 0;

						while ((count = input.read(data)) != -1)
						{
							if (isCancelled)
								return false;

							total += count;
							if (fileLength > 0)
							{
								// Example: 512000 of 1024000 bytes gives 512000*100/1024000 = 50.
								value = (int) (total * 100 / (fileLength));
								publishProgress(value);
							}
							output.write(data, 0, count);
						}

						output.flush();
						// MAX_VALUE is above 100, so the dialog switches to the "applying" text
						// during unzip.
						publishProgress(Integer.MAX_VALUE);

						// The ZIP is deleted whether or not unzipping succeeds. Data_ is recorded
						// only on success, so a failed unzip leaves the id to be downloaded again
						// next time.
						if (UnzipHelper.unzip(file_zip, file) == false)
						{
							if (file_zip.exists())
								file_zip.delete();
							return false;
						}
						else
						{
							if (file_zip.exists())
								file_zip.delete();

							mDBHelper_Config.openWrite();
							mDBHelper_Config.setConfig("Data_" + mApp.getLanguage() + "_" + id, Double.toString(mItem.getContentVersion()));
							mDBHelper_Config.closeWrite();
						}
					}
					else
					{
						return false;
					}
				}
				catch (MalformedURLException e)
				{
					return false;
				}
				catch (ProtocolException e)
				{
					return false;
				}
				catch (IOException e)
				{
					return false;
				}
				catch (Exception e)
				{
					return false;
				}
				finally
				{
					// Runs on every exit, including the early returns for cancel and errors.
					if (conn != null)
					{
						conn.disconnect();
						conn = null;
					}

					try
					{
						if (input != null)
							input.close();
						if (output != null)
							output.close();
					}
					catch (IOException ignored)
					{
						System.out.print("IOException");
					}
				}
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if(result)
		{
			CommonUtil.showToast(mContext, R.string.str_dialog_download_completed);
		}
		else
		{
			if(isCancelled == true)
			{
				CommonUtil.showToast(mContext, R.string.str_dialog_download_cancelled);
			}
			else
			{
				CommonUtil.showToast(mContext, R.string.str_dialog_download_failed);
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * Values up to 100 are shown as a percentage; anything larger selects the "applying" message.
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);

		if (values[0] == mProgress)
			return;

		mProgress = values[0];

		if (mProgress <= 100)
			tv_download.setText(String.format(mContext.getString(R.string.str_dialog_download_percent), mItem.getTitle()[mApp.getLanguage()], mProgress));
		else
			tv_download.setText(String.format(mContext.getString(R.string.str_dialog_download_apply), mItem.getTitle()[mApp.getLanguage()]));
	}

	/**
	 * The dialog is full-screen and not cancelable by back or outside touch, so the button is the
	 * only way to stop.
	 */
	public void createDownloadProgressDialog()
	{
		mDialog = new Dialog(mContext, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_download);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		tv_download = (TextView) mDialog.findViewById(R.id.tv_dialog_download);

		btn_cancel = (Button) mDialog.findViewById(R.id.btn_dialog_cancel);
		btn_cancel.setOnClickListener(mClickListener);

		mDialog.show();
	}

	/**
	 * Sums file lengths recursively. A path that is not a readable directory (listFiles returns
	 * null) counts as 0.
	 */
	public long getDirectoryMemorySize(String path)
	{
		long size = 0;
		File directory = new File(path);

		File[] fileList = directory.listFiles();

		if (fileList == null)
			return 0;

		for (File file : fileList)
		{
			if (file.isDirectory())
			{
				size = size + getDirectoryMemorySize(file.getAbsolutePath());
			}
			else
			{
				size = size + file.length();
			}
		}

		return size;
	}

	/**
	 * Deletes files depth-first, then the directory itself. A missing or non-directory path is
	 * left alone.
	 */
	public void deleteAllFiles(String path)
	{
		File directory = new File(path);

		File[] fileList = directory.listFiles();

		if (fileList == null)
			return;

		for (File file : fileList)
		{
			if (file.isDirectory())
			{
				deleteAllFiles(file.getAbsolutePath());
			}
			else
			{
				file.delete();
			}
		}

		directory.delete();
	}
}
