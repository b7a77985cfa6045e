/*
 * Loads a camera picture from a file URI, scales it to a screen-relative size and corrects its
 * rotation from EXIF data before handing it to the write screen. The constructor computes
 * mImgWidth from the display width. doInBackground decodes the file, scales it into mBitmap and
 * converts the EXIF tag to degrees. onPostExecute dismisses the progress dialog and delivers
 * mBitmap, rotated when the returned degrees are nonzero. The context must be an
 * Activity_MyMenu_PostScriptWrite for delivery to succeed.
 */
package com.talvetix.story.util.async;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talvetix.story.R;
import com.talvetix.story.menu.mymenu.Activity_MyMenu_PostScriptWrite;
import com.talvetix.utils.logger.WitchesLog;

import java.io.IOException;

public class Async_PostScriptGetPicture extends AsyncTask<Uri, Void, Integer> {
    private Context mContext = null;

    private Bitmap mBitmap = null;
    private float mScreenWidth;
    private float mStandardWidth = 720;
    private int mImgWidth = 480;

    private int mExifOrientation;

    private Dialog mDialog = null;

    public Async_PostScriptGetPicture(Context context){
        super();

        mContext = context;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        // With a 720-pixel-wide screen the target edge stays 480; on a 1440-pixel-wide screen it
        // becomes 960.
        mImgWidth = (int)(mImgWidth * (mScreenWidth / mStandardWidth));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(mDialog == null) {
            mDialog = createProgressDialog();
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Uri... params) {
        String mPath = params[0].toString();
        // Splitting on the scheme prefix leaves the file-system path in element 1, so params[0]
        // must be a file URI that contains that prefix.
        String[] subPath = mPath.split("file://");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPurgeable = true;

        Bitmap originalBitmap = BitmapFactory.decodeFile(subPath[1], options);

        int width;
        int height;
        int newWidth;
        int newHeight;

        // Images that are strictly wider than tall pin their width to mImgWidth; square and tall
        // images pin their height instead. For example, a decoded 600x800 image with mImgWidth 480
        // becomes 360x480.
        if(originalBitmap.getWidth() > originalBitmap.getHeight()) {
            width = originalBitmap.getWidth();
            height = originalBitmap.getHeight();

            newWidth = mImgWidth;
            newHeight = mImgWidth * height / width;

            mBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        } else {
            width = originalBitmap.getWidth();
            height = originalBitmap.getHeight();

            newWidth = mImgWidth * width / height;
            newHeight = mImgWidth;

            mBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        }

        ExifInterface exif;
        try {
            exif = new ExifInterface(subPath[1]);
            mExifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            WitchesLog.Exception(e);
            mExifOrientation = 0;
        }

        // Only the three pure rotation tags map to degrees. Normal, flipped, transposed or unknown
        // tags, as well as read failures, all become 0, which means no rotation.
        if(mExifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            mExifOrientation = 90;
        } else if(mExifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            mExifOrientation = 180;
        } else if(mExifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            mExifOrientation = 270;
        } else {
            mExifOrientation = 0;
        }

        // The original is recycled only when it is a different object from mBitmap. This matters
        // when scaling returned its own input because the size already matched.
        if (originalBitmap != null && originalBitmap != mBitmap) {
            originalBitmap.recycle();
        }

        return mExifOrientation;
    }

    @Override
    protected void onPostExecute(Integer orientation) {
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        // postRotate with the EXIF degrees turns the image upright. Afterwards mBitmap is recycled
        // only if it differs from the rotated copy.
        if(orientation != 0) {
            Matrix matrix = new Matrix();

            matrix.postRotate(orientation);

            Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

            ((Activity_MyMenu_PostScriptWrite)mContext).setBitmapFoResult(rotatedBitmap);

            if(!mBitmap.sameAs(rotatedBitmap)) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        } else {
            ((Activity_MyMenu_PostScriptWrite)mContext).setBitmapFoResult(mBitmap);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AsyncTask<Uri, Void, Integer> executeAsync(Uri... params) {
        // From Honeycomb on, the thread pool is used so that this task runs alongside other tasks
        // instead of queuing behind them serially.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return execute(params);
        } else {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    protected Dialog createProgressDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);

        dialog.setContentView(R.layout.layout_dialog_progress);

        return dialog;
    }
}
