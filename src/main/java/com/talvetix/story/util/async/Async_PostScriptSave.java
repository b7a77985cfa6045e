/*
 * Saves a post entry on a background thread. It optionally writes the entry's bitmap as a PNG into
 * the app's post store directory, then records the title, code name, comment, coordinates, image
 * file name and a millisecond timestamp through DBHelper_PostScript. The constructor captures all
 * inputs, and doInBackground chooses the new-entry or the update path according to isNew. A failed
 * image write returns false before the database is touched.
 */
package com.talvetix.story.util.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.talvetix.utils.dbhelper.DBHelper_PostScript;
import com.talvetix.utils.logger.WitchesLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Async_PostScriptSave extends Async_Base {
    private DBHelper_PostScript mDBHelper;

    /**
     * Selects between the new-entry path and the update path; only the update path can also delete
     * the previous image file.
     */
    private boolean isNew = true;

    private String mTitle = null;
    private String mCodeName = null;
    private String mComment = null;

    private Double mMapLat = 0.;
    private Double mMapLon = 0.;

    private String mNewFileName = null;
    private String mOldFileName = null;
    private Bitmap mBitmap = null;

    private String mMilisecond = null;

    /**
     * On the update path, this decides whether the old image is deleted and whether the new file
     * name is recorded instead of null.
     */
    private boolean isUpdateImage = false;

    public Async_PostScriptSave(Context context, boolean isNew, String postTitle, String codeName, String postComment, double latitude, double longitude, String newFileName, String oldFileName, Bitmap bitmap, boolean isUpdateImage){
        super(context);

        mDBHelper = new DBHelper_PostScript(mContext);

        this.isNew = isNew;

        mTitle = postTitle;
        mCodeName = codeName;
        mComment = postComment;

        mMapLat = latitude;
        mMapLon = longitude;

        mNewFileName = newFileName;
        mOldFileName = oldFileName;

        mBitmap = bitmap;

        this.isUpdateImage = isUpdateImage;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean bRtn = true;

        File dir = new File(mApp.getPostScriptStoreLocation());
        // The store directory is created on demand. File names are appended directly to its path,
        // so the location string must supply any trailing separator.
        if(!dir.exists()) {
            dir.mkdirs();
        }

        if(isNew) {
            if(mBitmap != null) {
                File fImg = new File(mApp.getPostScriptStoreLocation() + mNewFileName + ".png");

                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                try {
                    fos = new FileOutputStream(fImg.getAbsoluteFile());
                    bos = new BufferedOutputStream(fos);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                    // Closing here flushes the buffered PNG to disk before success is assumed. The
                    // finally block repeats the close to cover the error paths.
                    bos.close();
                    fos.close();
                }catch(IOException e){
                    WitchesLog.Exception(e);
                    return false;
                }catch(Exception e){
                    WitchesLog.Exception(e);
                    return false;
                }finally{
                    try{
                        if(bos != null) bos.close();
                        if(fos != null) fos.close();
                    }catch(IOException e){
                        System.out.print("IOException");
                    }
                }
            } else {
                // Without a bitmap no file is written, and the database gets a null image name
                // instead of a name with .png appended.
                mNewFileName = null;
            }

            Date date = new Date();
            // The current epoch time in milliseconds, as a decimal string, is stored with the row
            // and also serves as the fallback code name.
            mMilisecond = Long.toString(date.getTime());

            // A null or whitespace-only code name is replaced by that timestamp string.
            if(mCodeName == null || mCodeName.trim().isEmpty()) mCodeName = mMilisecond;

            // Each database write is bracketed by openWrite and closeWrite on the helper.
            mDBHelper.openWrite();
            mDBHelper.setPostScript(mTitle, mCodeName, mComment, mNewFileName == null ? null : mNewFileName + ".png", mMapLat, mMapLon, mMilisecond);
            mDBHelper.closeWrite();
        } else {
            if(mBitmap != null) {
                File fImg = new File(mApp.getPostScriptStoreLocation() + mNewFileName + ".png");

                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                try {
                    fos = new FileOutputStream(fImg.getAbsoluteFile());
                    bos = new BufferedOutputStream(fos);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                    bos.close();
                    fos.close();
                }catch(IOException e){
                    WitchesLog.Exception(e);
                    return false;
                }catch(Exception e){
                    WitchesLog.Exception(e);
                    return false;
                }finally{
                    try{
                        if(bos != null) bos.close();
                        if(fos != null) fos.close();
                    }catch(IOException e){
                        System.out.print("IOException");
                    }
                }
            } else {
                mNewFileName = null;
            }

            Date date = new Date();
            mMilisecond = Long.toString(date.getTime());

            if(isUpdateImage) {
                // mOldFileName is used as given, without adding .png, so it must already carry its
                // extension. The deletion runs only after the new image has been written, because
                // a write failure returns earlier.
                File fOldImg = new File(mApp.getPostScriptStoreLocation() + mOldFileName);
                if(fOldImg.exists()) {
                    fOldImg.delete();
                }
            }

            mDBHelper.openWrite();
            // Without an image update, the row is stored with a null image name.
            if(isUpdateImage) {
                mDBHelper.setPostScript(mTitle, mCodeName, mComment, mNewFileName + ".png", mMapLat, mMapLon, mMilisecond);
            } else {
                mDBHelper.setPostScript(mTitle, mCodeName, mComment, null, mMapLat, mMapLon, mMilisecond);
            }
            mDBHelper.closeWrite();
        }

        return bRtn;
    }
}
