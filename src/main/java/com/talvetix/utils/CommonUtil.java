package com.talvetix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talvetix.utils.logger.WitchesLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtil
{
// Static ======================================================================
	private static Toast mToast;

	/**
	* 활성 네트워크가 모바일, WiFi, WiMAX 로 연결되어 있으면 true 를 리턴한다.
	* @param context
	* @return
	*/
	public static boolean isConnectionAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeInfo = manager.getActiveNetworkInfo();
		boolean isAvailable = false;
		// No active network gives null and counts as unavailable; connected types other than
		// mobile, WiFi and WiMAX also return false.
		if (activeInfo != null && activeInfo.isConnected())
		{
            int type_WiFi = activeInfo.getType();
			switch (type_WiFi)
			{
                case ConnectivityManager.TYPE_WIMAX :
                case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_MOBILE:
					isAvailable = true;
					break;
				default:
					break;
            }
		}
		return isAvailable;
	}

	/**
	* 토스트를 보여준다.
	* @param context
	* @param resid
	*/
	public static void showToast(Context context, int resid)
	{
		// One Toast is shared: it is made with the application context, and later calls only
		// swap its text, so a new message replaces the visible one instead of queueing.
		if (mToast == null)
		{
			mToast = Toast.makeText(context.getApplicationContext(), resid, Toast.LENGTH_LONG);
		}
		else
		{
			mToast.setText(resid);
		}

		mToast.show();
	}

	/**
	* 토스트를 보여준다.
	* @param context
	* @param msg
	*/
	public static void showToast(Context context, String msg)
	{
		if (mToast == null)
		{
			mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
		}
		else
		{
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * 키보드를 올린다.
	 * @param parent EditText
	 */
	public static boolean showSoftInputWindow(View parent)
	{
		InputMethodManager imm = (InputMethodManager)parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.showSoftInput(parent, 0);
	}

	/**
	 * 키보드를 내린다.
	 * @param parent 키보드 포커스를 가지고 있는 뷰
	 */
	public static boolean hideSoftInputWindow(View parent)
	{
		InputMethodManager imm = (InputMethodManager)parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(parent.getWindowToken(), 2);
	}

	/**
	 * 에디트뷰 입력 포커스를 텍스트의 마지막 위치로 옮겨준다.
	 * @param e EditText
	 */
	public static void editTextMoveCursorEndPosition(EditText e)
	{
		if (e!=null)
		{
			// length() counts chars, so "abc" puts the cursor at 3, after the last character.
			int size = e.length();
			e.setSelection(size);
		}
	}

	/**
	 * 현재 버전을 리턴한다.
	 * @param context 컨텍스트
	 */
	public static String getAppVersion(Context context)
	{
		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			WitchesLog.Exception(e);
		}
		return mPackageInfo.versionName;
	}

	/**
	 * 현재 버전 코드를 가져온다.
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context)
	{
		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			WitchesLog.Exception(e);
		}
		return mPackageInfo.versionCode;
	}

	/**
	 * 텍스트에서 링크를 분석하여 링크 적용된 스펜들 객체 생성한다.
	 * @param text 입력 텍스트
	 * @param mode linkify 모드
	 * @return 링크처리된 스패너블
	 */
	public static Spannable getLinkifySpannable(String text, int mode) {
		Spannable spannable = new SpannableStringBuilder(text);

		Linkify.addLinks(spannable, mode);

		// Linkify로 링크된 Span 가져오기
		int length = spannable.length();

		// Each URLSpan from Linkify is replaced by one whose click opens the link in a new task,
		// since the view's context need not be an Activity.
		URLSpan[] span = spannable.getSpans(0, length, URLSpan.class);
		for (int i = 0; i < span.length; i++) {
			int start = spannable.getSpanStart(span[i]);
			int end = spannable.getSpanEnd(span[i]);
			if (start<0 || end<0) break;
			String link = span[i].getURL();
			spannable.removeSpan(span[i]);
			spannable.setSpan(new URLSpan(link) {
				@Override
				public void onClick(View widget) {
					Uri uri = Uri.parse(getURL());
					Context context = widget.getContext();
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Tags the intent with this package so the browser can reuse one window for
					// this app's links.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 파일 기록에 필요한 폴더를 생성한다.
	 * @param filename
	 * @param isbackup
	 * @return
	 */
	public static String initFilePath(Context context,String filename, boolean isbackup)
	{


		String path = context.getFilesDir().getAbsolutePath();
		String file_path = path + "/" + filename;
		String backup_path = path+"/Tmp_" + filename;

		File dir = new File(path);
		File backup = new File(file_path);

		File back = new File(backup_path);

		//디렉토리 만들기
		if(!dir.exists())
		{
			dir.mkdirs();
		}

		// The existing file is renamed over any older backup, e.g. "a.dat" becomes "Tmp_a.dat";
		// the returned path then names a file that no longer exists.
		if(isbackup)
		{
			if(backup.exists())
			{
				if(back.exists())
					back.delete();

				backup.renameTo(back);
			}
		}

		return file_path;
	}

	/**
	 * 바이트정보를 파일로 쓴다.
	 * @param filename
	 * @param buffer
	 * @return true : 성공, false : 실패
	 */
	public static boolean fileWriteByte(Context context, String filename, byte[] buffer)
	{
		try
		{
			// The previous content stays as the Tmp_ copy whether or not this write succeeds.
			String path = initFilePath(context, filename, true);
			FileOutputStream outs = new FileOutputStream(path);


			try
			{
				outs.write(buffer);
			}
			finally
			{
				outs.close();
			}
			return true;

		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * 문자정보를 파일로 쓴다.
	 * @param filename
	 * @param data
	 * @return true : 성공, false : 실패
	 */
	public static boolean fileWriteString(Context context, String filename, String data)
	{
		try
		{
			String path = initFilePath(context, filename, true);

			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			try
			{
				writer.write(data);
			}
			finally
			{
				writer.close();
			}
			return true;

		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * 이 메소드는 assets 에 있는 파일을 앱의 files 디렉토리에 복사해둔다.
	 * 이미 파일이 있으면 복사하지 않는다.
	 * @param context 컨텍스트
	 * @param fileName assets 디렉토리에 넣어놓은 파일명
	 * @return true : 성공, false : 실패
	 */
	public static boolean fileWriteAssets(Context context, String fileName)
	{
		// No backup here: an existing copy counts as success without being compared to the asset.
		String filePath = initFilePath(context, fileName, false);
		File file = new File(filePath);
		if(file.exists())
		{
			return true;
		}
		else
		{
			AssetManager am = context.getResources().getAssets();
			try
			{
				InputStream stream = am.open(fileName, AssetManager.ACCESS_BUFFER);
				int size = stream.available();
				byte[] buffer = new byte[size];
				stream.read(buffer);
				stream.close();

				file.createNewFile();
				FileOutputStream outs = new FileOutputStream(file);
				try
				{
					outs.write(buffer);
				}
				finally
				{
					outs.close();
				}
				return true;
			}
			catch (IOException e)
			{
				file.delete();
				return false;
			}

		}
	}

	/**
	 * InputStream을 byte[]로 변경하여 반환한다.
	 *
	 * @param stream
	 * @return
	 */
	public static byte[] inputStreamToByte( InputStream stream)
	{
		// Reads 1024-byte chunks until end of stream; a read error gives null, not partial data.
		// The caller keeps and closes the stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count;
		try
		{
			while ((count = stream.read(data)) != -1)
			{
				baos.write(data, 0, count);
			}
		} catch (IOException e)
		{
			return null;
		}
		return baos.toByteArray();
	}

	/**
	 * ListView 높이 설정
	 * @param listView
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}

		// Padding plus every item plus one divider per gap, e.g. padding 5+5, three 40px items and
		// 1px dividers give 10+120+2=132.
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int index = 0; index < listAdapter.getCount(); index++) {
			View listItem = listAdapter.getView(index, null, listView);
			if(listItem instanceof ViewGroup)
			{
				// Items made without a parent can lack layout params, which some layouts need in
				// order to measure.
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Both specs 0 mean unspecified, so each item reports its natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// Setting the params again applies the new height on the next layout.
		listView.setLayoutParams(params);

		return params.height;
	}
}
