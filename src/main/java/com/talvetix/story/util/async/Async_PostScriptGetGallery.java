/*
 * Loads an image picked from the gallery, scales it to a screen-relative size and hands it to the
 * calling write screen. The constructor derives the target edge from the display width, and
 * onPreExecute shows a non-cancelable progress dialog. doInBackground reads the orientation
 * column, decodes the stream into mBitmap and sets mWidth and mHeight. onPostExecute dismisses the
 * dialog, scales the image, rotates it if needed and passes the result to setBitmapFoResult. The
 * context must be an Activity, and it must be an Activity_MyMenu_PostScriptWrite when results are
 * delivered.
 */
package com.talvetix.story.util.async;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.talvetix.story.R;
import com.talvetix.story.menu.mymenu.Activity_MyMenu_PostScriptWrite;
import com.talvetix.utils.logger.WitchesLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Async_PostScriptGetGallery extends AsyncTask<Intent, Void, Integer> {
    private Context mContext = null;

    private Bitmap mBitmap = null;
    private float mScreenWidth;
    /**
     * Reference screen width against which the 480-pixel base of mImgWidth is scaled.
     */
    private float mStandardWidth = 720;
    private int mImgWidth = 480;

    private int mOrientationOfPickedImage;
    int mWidth = 0;
    int mHeight = 0;

    private Dialog mDialog = null;

    public Async_PostScriptGetGallery(Context context){
        super();

        mContext = context;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        // The target longest edge grows with screen width: on a 1080-pixel-wide screen, 480 * 1080
        // / 720 gives 720.
        mImgWidth = (int) (mImgWidth * (mScreenWidth / mStandardWidth));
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
    protected Integer doInBackground(Intent... params) {
        final Intent passedData = params[0];
        final Uri thumbnailUri;

        thumbnailUri = passedData.getData();

        final String [] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = ((Activity)mContext).managedQuery(thumbnailUri, filePathColumn, null, null, null);
        int nOrientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

        // An empty cursor leaves the orientation at its default of 0, so no rotation is applied.
        if(cursor.moveToFirst()){
            String sOrientation = cursor.getString(nOrientationIndex);

            try {
                mOrientationOfPickedImage = Integer.parseInt(sOrientation);
            } catch(IllegalArgumentException e1){
                mOrientationOfPickedImage = 0;
            }
        }

        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(thumbnailUri);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The stream is decoded at half width and half height, which cuts memory to about a
            // quarter before the final scaling.
            o2.inSampleSize = 2;
            o2.inPurgeable = true;
            mBitmap = BitmapFactory.decodeStream(in, null, o2);
        } catch (FileNotFoundException e) {
            WitchesLog.Exception(e);
        } catch (Exception e) {
            WitchesLog.Exception(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    WitchesLog.Exception(e);
                }
            }
        }

        if(mBitmap == null) {
            // A failed decode still returns the orientation, but onPostExecute sees the null
            // bitmap and delivers nothing.
            return mOrientationOfPickedImage;
        }

        // The longer side becomes mImgWidth and the other side keeps the aspect ratio. For
        // example, a decoded 1000x750 image with mImgWidth 720 gives 720x540. Integer division
        // truncates the result.
        if(mBitmap.getWidth() >= mBitmap.getHeight()) {
            mWidth = mImgWidth;
            mHeight = mImgWidth * mBitmap.getHeight() / mBitmap.getWidth();
        } else {
            mWidth = mImgWidth * mBitmap.getWidth() / mBitmap.getHeight();
            mHeight = mImgWidth;
        }

        return mOrientationOfPickedImage;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if(mBitmap == null) {
            return;
        }

        // The scaling itself happens here on the UI thread, using the sizes computed in
        // doInBackground.
        Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, true);
        // result is the orientation in degrees. A nonzero value rotates the scaled bitmap
        // clockwise by that amount before delivery.
        if(result == 0) {
            ((Activity_MyMenu_PostScriptWrite)mContext).setBitmapFoResult(newBitmap);
            // The decoded bitmap is recycled only when it differs from the scaled copy that the
            // activity now holds.
            if(!mBitmap.sameAs(newBitmap)) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(result);
            Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

            ((Activity_MyMenu_PostScriptWrite)mContext).setBitmapFoResult(rotatedBitmap);

            if(!mBitmap.sameAs(newBitmap)) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }

            // The intermediate scaled bitmap is freed once the rotated copy has been delivered,
            // unless the two compare equal.
            if(!newBitmap.sameAs(rotatedBitmap)) {
                if (newBitmap != null) {
                    newBitmap.recycle();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AsyncTask<Intent, Void, Integer> executeAsync(Intent... params) {
        // Before Honeycomb, execute already ran tasks in parallel. From Honeycomb on it runs them
        // serially, so the thread pool is requested explicitly to avoid queuing behind other
        // tasks.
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
