/*
 * Downloads one spot's audio file into the layer's content folder for the current language, with
 * the base class's progress dialog shown. params[0] is the layer id and params[1] is the spot id.
 * Any existing copy of the file is deleted first, and the result is true only after the whole
 * response body is written. No version is recorded.
 */
package com.talvetix.story.util.async;

import android.content.Context;
import android.util.Log;

import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.utils.logger.WitchesLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Async_FileDownloaderAudio extends Async_Base
{
	private Item_Layer mItem_Layer;
	private Item_Spot mItem_Spot;

	/**
	 * Bytes already stored. The Range header and the starting total both come from it.
	 */
	private long		mFileSize;
	/**
	 * Expected final size: the bytes already stored plus the bytes in this response.
	 */
	private long		mFileLength;
	private long		mFileRemain;
	private File		mFile;
	private File		mDirectory;
	private String		mFilePath;

	public Async_FileDownloaderAudio(Context context)
	{
		super(context);
	}

	@Override
	protected void onPreExecute()
	{
		setVisibleProgressDialog(true);
		setVisibleErrorDialog(false);
		setVisibleErrorToast(false);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		int count;
		HttpURLConnection conn = null;

		System.setProperty("http.keepAlive", "false");

		mItem_Layer		= mApp.getItem_Layer(params[0]);
		mItem_Spot		= mApp.getMaps_Story(params[1]);

		mFilePath		= "data/data/" + mContext.getPackageName() + "/contents/" + mApp.getLanguage() + "_" + params[0] + "/";
		mFile			= new File(mFilePath + mItem_Spot.getAudioFile()[mApp.getLanguage()]);
		mDirectory		= new File(mFilePath);

		// An old copy is removed so that append-mode writing starts from an empty file.
		if(mFile.exists())
			mFile.delete();

		if (mDirectory.exists() == false)
			mDirectory.mkdirs();

		BufferedInputStream input = null;
		OutputStream output = null;
		try
		{
			WitchesLog.E("URL = " + mItem_Spot.getAudioUrl()[mApp.getLanguage()]);

			URL url = new URL(mItem_Spot.getAudioUrl()[mApp.getLanguage()]);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(3000);
			conn.setInstanceFollowRedirects(false);

			// resume a partial download from the already stored size
			if(mFileSize > 0)
			{
				conn.setRequestProperty("Accept-Ranges", "bytes");
				conn.setRequestProperty("Range", "bytes=" + Long.toString(mFileSize) + "-");
			}

			conn.connect();

			int response = conn.getResponseCode();

			if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_PARTIAL)
			{
				mFileRemain = conn.getContentLength();
				mFileLength	= mFileRemain + mFileSize;

				input = new BufferedInputStream(conn.getInputStream());
				output = new FileOutputStream(mFile, true);

				byte data[] = new byte[1024];
				long total = mFileSize;

				while ((count = input.read(data)) != -1)
				{
					total += count;
					// Example: mFileSize 0 and a content length of 200000 give 50 after 100000
					// bytes.
					int value = (int) (total * 100 / (mFileLength));
					publishProgress(value);
					output.write(data, 0, count);
					Log.e("YJ", "----> ");
				}

				output.flush();
			}
			else
			{
				return false;
			}

			return true;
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
			// Closing happens on every exit path, including the early false returns.
			if (conn != null)
				conn.disconnect();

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
