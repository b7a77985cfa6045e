/*
 * Lets the user write or edit a post script entry (a title, a comment, an optional image and
 * optional map coordinates) and saves it through an async task. onCreate reads the mode and code
 * name from the intent and binds the views. In edit mode it loads the stored record from
 * DBHelper_PostScript, then wires the listeners and sets the titles and the image-attach panel.
 * Camera or gallery results go to async loaders that can hand a bitmap back through
 * setBitmapFoResult into mTmpBitmap. The map screen returns coordinates into mMapLat/mMapLon, and
 * saving passes all these shared fields to Async_PostScriptSave.
 */
package com.talvetix.story.menu.mymenu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_PostScript;
import com.talvetix.story.util.async.Async_PostScriptGetGallery;
import com.talvetix.story.util.async.Async_PostScriptGetPicture;
import com.talvetix.story.util.async.Async_PostScriptSave;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_PostScript;
import com.talvetix.utils.image.ImageFetchUtil;
import com.talvetix.utils.listener.OnTaskCompletedListener;

import java.io.File;

public class Activity_MyMenu_PostScriptWrite extends Activity_Base {

	public static final String MODE_WRITE = "WRITE";
	public static final String MODE_MODIFY = "EDIT";
	public static final String MODE_VIEW = "VIEW";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct so each result reaches the right branch.
	 */
	private static final int CODE_CAPTURE_IMG = 0x100;
	private static final int CODE_GALLERY_IMG = 0x101;
	private static final int CODE_CAPTURE_MAP = 0x102;

	/**
	 * Attach panel states. attach_state keeps the last state applied so that thumbnail taps can
	 * toggle between HIDE and SHOW.
	 */
	private final int IMAGE_INIT = 0;
	private final int IMAGE_ATTACHED_HIDE = 1;
	private final int IMAGE_ATTACHED_SHOW = 2;
	private int attach_state = 0;

	/**
	 * Overwritten by the "Mode" extra in checkIntentExtra. Every later mode check calls equals on
	 * this field, so it must be non-null by then.
	 */
	private String mMode = MODE_VIEW;
	private String mCodeName;
	private ImageFetchUtil mFetch;

	private RelativeLayout layout_image_attach;

	private LinearLayout layout_attach_noimage;
	private LinearLayout layout_attach_image;

	protected Button btn_back;
	protected Button btn_postscript_save;
	protected Button btn_postscript_location;
	protected Button btn_noimage_gallery;
	protected Button btn_noimage_camera;
	protected Button btn_image_gallery;
	protected Button btn_image_camera;
	protected Button btn_image_none;
	protected ImageView iv_postscript_thumbnail;
	protected TextView tv_title;

	protected LinearLayout layout_postscript_comment;

	protected EditText et_postscript_title;
	protected EditText et_postscript_content;

	protected Item_PostScript mItem;
	protected DBHelper_PostScript mDBHelper_PostScript;
	protected Uri mImageUri;
	/**
	 * A zero on either axis is treated as no location, so isMap is false.
	 */
	protected double mMapLat = 0;
	protected double mMapLon = 0;
	protected boolean isMap = false;
	/**
	 * Set true when the user captures, picks or clears an image, and passed to the save task; init
	 * resets it to false.
	 */
	protected boolean isUpdateImage = false;

	/**
	 * The most recently delivered image. getNoImage and onDestroy recycle it.
	 */
	protected Bitmap mTmpBitmap;

	protected Async_PostScriptSave mAsync_PostScriptSave;
	private Async_PostScriptGetPicture mAsync_PostScriptGetPicture;
	private Async_PostScriptGetGallery mAsync_PostScriptGetGallery;

	@Override
	protected int setContentView() {
		return R.layout.activity_mymenu_postscript_write;
	}

	@Override
	protected int setBottomView() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendScreenName("관람후기 작성");
		// Order matters: init reads the intent before initPostScript uses mMode/mCodeName, and
		// initView must run before anything writes into views. updateModeUI runs last because it
		// depends on the mItem loaded by initPostScript.
		init();
		initView();
		initPostScript();
		initEvent();
		updateModeUI();
	}

	private void checkIntentExtra(Intent intent) {
		if (intent!=null) {
			mMode = intent.getStringExtra("Mode");
			mCodeName = intent.getStringExtra("CodeName");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces mMode and mCodeName with the new intent's extras; nothing in this method
		// re-reads them into the views.
		checkIntentExtra(intent);
		super.onNewIntent(intent);
	}

	private void init() {
		isUpdateImage = false;
		mFetch = ImageFetchUtil.getInstance(this);
		mDBHelper_PostScript = new DBHelper_PostScript(this);
		checkIntentExtra(getIntent());
	}

	private void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_postscript_save = (Button)findViewById(R.id.btn_postscript_save);
		btn_postscript_location = (Button)findViewById(R.id.btn_postscript_location);

		layout_image_attach = (RelativeLayout)findViewById(R.id.layout_image_attach);
		layout_attach_noimage = (LinearLayout)findViewById(R.id.layout_attach_noimage);
		layout_attach_image = (LinearLayout)findViewById(R.id.layout_attach_image);
		btn_noimage_gallery = (Button)findViewById(R.id.btn_noimage_gallery);
		btn_noimage_camera = (Button)findViewById(R.id.btn_noimage_camera);
		btn_image_gallery = (Button)findViewById(R.id.btn_image_gallery);
		btn_image_camera = (Button)findViewById(R.id.btn_image_camera);
		btn_image_none = (Button)findViewById(R.id.btn_image_none);
		iv_postscript_thumbnail = (ImageView)findViewById(R.id.iv_postscript_thumbnail);

		layout_postscript_comment = (LinearLayout)findViewById(R.id.layout_postscript_comment);
		et_postscript_title = (EditText)findViewById(R.id.et_postscript_title);
		et_postscript_content = (EditText)findViewById(R.id.et_postscript_content);
	}

	private void initPostScript() {
		// Only edit mode with a non-blank code name loads the saved record and fills the form;
		// every other case leaves the fields empty.
		if (mMode.equals(MODE_MODIFY)) {
			if ((mCodeName==null) || (mCodeName.trim().isEmpty())) {
				btn_postscript_location.setVisibility(View.VISIBLE);
			}
			else {
				loadPostScript();
				// loadPostScript leaves mItem null when the helper returns no intent, so there is
				// nothing to fill.
				if (mItem==null) return;

				mMapLat = mItem.getMapLat();
				mMapLon = mItem.getMapLon();
				isMap = false;
				// Both axes must be nonzero: for example, lat 37.5 with lon 0 counts as no map.
				if ((mMapLat!=0)&&(mMapLon!=0)) {
					isMap = true;
				}

				if ((mItem.getImage()!=null)&&(!mItem.getImage().trim().isEmpty())) {
					// The stored image value is a file name that is appended to the post script
					// storage path.
					mFetch.loadSDImageRepository(mApp.getPostScriptStoreLocation() + mItem.getImage(), iv_postscript_thumbnail);
				}

				if ((mItem.getTitle()!=null)&&(!mItem.getTitle().trim().isEmpty())) {
					et_postscript_title.setText(mItem.getTitle());
				}

				if ((mItem.getComment()!=null)&&(!mItem.getComment().trim().isEmpty())) {
					et_postscript_content.setText(mItem.getComment());
				}

				if (isMap) {
					btn_postscript_location.setVisibility(View.VISIBLE);
				}
				else {
					btn_postscript_location.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			btn_postscript_location.setVisibility(View.VISIBLE);
		}
	}

	private void initEvent() {
		btn_back.setOnClickListener(mClickListener);
		btn_postscript_save.setOnClickListener(mClickListener);
		btn_postscript_location.setOnClickListener(mClickListener);
		iv_postscript_thumbnail.setOnClickListener(mImageClickListener);
		btn_noimage_gallery.setOnClickListener(mImageClickListener);
		btn_noimage_camera.setOnClickListener(mImageClickListener);
		btn_image_gallery.setOnClickListener(mImageClickListener);
		btn_image_camera.setOnClickListener(mImageClickListener);
		btn_image_none.setOnClickListener(mImageClickListener);
	}

	/**
	 * The helper returns the record as an Intent with keyed extras, and the read is closed before
	 * they are unpacked. A missing "_id" becomes Integer.MIN_VALUE and missing coordinates become
	 * 0.
	 */
	private void loadPostScript() {
		mDBHelper_PostScript.openRead();
		Intent mIntent = mDBHelper_PostScript.getPostScript(mCodeName);
		mDBHelper_PostScript.closeRead();

		if (mIntent!=null) {
			int id = mIntent.getIntExtra("_id", Integer.MIN_VALUE);
			String title = mIntent.getStringExtra("title");
			String codeName = mIntent.getStringExtra("codeName");
			String comment = mIntent.getStringExtra("comment");
			String image = mIntent.getStringExtra("image");
			double mapLat = mIntent.getDoubleExtra("mapLat", 0);
			double mapLon = mIntent.getDoubleExtra("mapLon", 0);
			String miliSecond = mIntent.getStringExtra("miliSecond");
			mItem = new Item_PostScript(id, title, codeName, comment, image, Double.valueOf(mapLat), Double.valueOf(mapLon), miliSecond);
		}
	}

	/**
	 * Stores the delivered bitmap and switches to HIDE. updateAttachUI then puts the bitmap on the
	 * thumbnail and collapses the choose panel.
	 */
	public void setBitmapFoResult(Bitmap bitmap) {
		mTmpBitmap = bitmap;
		updateAttachUI(IMAGE_ATTACHED_HIDE);
	}

	/**
	 * WRITE starts with the INIT panel. In MODIFY, a missing record gives HIDE, an image file on
	 * disk gives HIDE, and a listed but absent file gives SHOW. A record with no image name leaves
	 * the panel as it is. VIEW changes neither the titles nor the panel, and every mode ends with
	 * the comment layout visible.
	 */
	private void updateModeUI() {
		if (mMode.equals(MODE_WRITE)) {
			tv_title.setText(getString(R.string.str_mymenu_postscript_write_title));
			btn_postscript_save.setText(getString(R.string.str_mymenu_postscript_write_done));
			updateAttachUI(IMAGE_INIT);
		}
		else if (mMode.equals(MODE_MODIFY)) {
			tv_title.setText(getString(R.string.str_mymenu_postscript_modify_title));
			btn_postscript_save.setText(getString(R.string.str_mymenu_postscript_modify_done));

			if (mItem==null) {
				updateAttachUI(IMAGE_ATTACHED_HIDE);
				return;
			}
			else {
				if ((mItem.getImage()!=null)&&(!mItem.getImage().trim().isEmpty())) {
					File mFile = new File(mApp.getPostScriptStoreLocation() + mItem.getImage());
					if (mFile.exists()) {
						updateAttachUI(IMAGE_ATTACHED_HIDE);
					}
					else {
						updateAttachUI(IMAGE_ATTACHED_SHOW);
					}
				}
			}
		}

		if (layout_postscript_comment.getVisibility()!=View.VISIBLE) {
			layout_postscript_comment.setVisibility(View.VISIBLE);
		}
	}

	public void updateAttachUI(int state) {
		attach_state = state;

		// Trace: INIT shows the container and the no-image row and hides the image row. SHOW shows
		// the container and the image row and hides the no-image row. HIDE hides the whole
		// container.
		layout_image_attach.setVisibility((state==IMAGE_ATTACHED_HIDE? View.GONE : View.VISIBLE));
		layout_attach_noimage.setVisibility((state==IMAGE_INIT? View.VISIBLE : View.GONE));
		layout_attach_image.setVisibility((state==IMAGE_INIT? View.GONE : View.VISIBLE));
		// A null bitmap leaves the current thumbnail, for example one loaded from storage in edit
		// mode.
		if (mTmpBitmap != null) {
			iv_postscript_thumbnail.setImageBitmap(mTmpBitmap);
		}
	}

	protected void updateImageUI(String fileName) {
		if (fileName!=null) {
			// The name is given without an extension: "PostScript_1500" resolves to the storage
			// path plus "PostScript_1500.png". If that file is missing, the thumbnail stays as it
			// is.
			File mFile = new File(mApp.getPostScriptStoreLocation() + fileName + ".png");
			if (mFile.exists()) {
				Uri mUri = Uri.fromFile(mFile);
				iv_postscript_thumbnail.setImageURI(mUri);
			}
		}
	}

	protected void updateMapImageUI(boolean isSetLocation) {
		if (isSetLocation) {
			btn_postscript_location.setVisibility(View.VISIBLE);
		}
		else {
			btn_postscript_location.setVisibility(View.VISIBLE);
		}
	}

	protected void getGalleryImage() {
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_PICK);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, CODE_GALLERY_IMG);
	}

	private void getCaptureImage() {
		String path = mApp.getPostScriptStoreLocation();

		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Create a temporary file for the Camera to drop the image into
		File mOutFile = new File(path,"CaptureImg");

		// With EXTRA_OUTPUT the camera writes to this URI, so the result handler reads the picture
		// from mImageUri. Each capture reuses the same "CaptureImg" file.
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutFile));
		mImageUri = Uri.fromFile(mOutFile);
		startActivityForResult(mIntent, CODE_CAPTURE_IMG);
	}

	/**
	 * Marks the image as changed so the save can drop it. The view is cleared before recycling so
	 * it never draws a recycled bitmap.
	 */
	protected void getNoImage() {
		isUpdateImage = true;

		iv_postscript_thumbnail.setImageBitmap(null);
		if ((mTmpBitmap!=null)&&(!mTmpBitmap.isRecycled())) {
			mTmpBitmap.recycle();
			mTmpBitmap = null;
		}
		updateAttachUI(IMAGE_INIT);
	}

	/**
	 * Only RESULT_OK updates the coordinates; a cancel keeps the previous ones. The map screen
	 * answers with "MapLat"/"MapLon".
	 */
	protected void setMap(int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			mMapLat = data.getDoubleExtra("MapLat", 0);
			mMapLon = data.getDoubleExtra("MapLon", 0);

			isMap = false;
			if ((mMapLat!=0)&&(mMapLon!=0)) {
				isMap = true;
			}

			updateMapImageUI(isMap);
		}
	}

	/**
	 * Re-reads the stored image name at save time so the task knows the previous file. It returns
	 * "" when no record exists.
	 */
	private String getOldFileName() {
		mDBHelper_PostScript.openRead();
		Intent mIntent = mDBHelper_PostScript.getPostScript(mCodeName);
		mDBHelper_PostScript.closeRead();

		return (mIntent!=null? mIntent.getStringExtra("image") : "");
	}

	/**
	 * A title or comment that is empty or only whitespace shows a toast and returns before the
	 * button is disabled.
	 */
	private void eventSavePostScript() {
		String title = et_postscript_title.getText().toString();
		String content = et_postscript_content.getText().toString();
		String time = String.valueOf(System.currentTimeMillis());

		if ((title==null)||(title.trim().isEmpty())) {
			CommonUtil.showToast(this, getString(R.string.str_mymenu_postscript_input_title));
			return;
		}
		if ((content==null)||(content.trim().isEmpty())) {
			CommonUtil.showToast(this, getString(R.string.str_mymenu_postscript_input_comment));
			return;
		}
		// Stays unclickable until mTaskCompletedListener reports, which blocks duplicate saves.
		btn_postscript_save.setClickable(false);

		// WRITE passes true with no code name and no old file. Any other mode passes false with
		// mCodeName and the old image name. The new file name comes from the current millis, so a
		// value of 1500 gives "PostScript_1500".
		if (mMode.equals(MODE_WRITE)) {
			mAsync_PostScriptSave = new Async_PostScriptSave(
					this, true, title, null, content, mMapLat, mMapLon, "PostScript_" + time, null, mTmpBitmap, isUpdateImage);
		}
		else {
			String fileName = getOldFileName();
			mAsync_PostScriptSave = new Async_PostScriptSave(
					this, false, title, mCodeName, content, mMapLat, mMapLon, "PostScript_" + time, fileName, mTmpBitmap, isUpdateImage);
		}
		// With the error dialog turned off, results reach the user only through the listener's
		// toasts.
		mAsync_PostScriptSave.setVisibleErrorDialog(false);
		mAsync_PostScriptSave.setOnTaskCompletedListener(mTaskCompletedListener);
		mAsync_PostScriptSave.executeAsync();
	}

	private void eventAddMap() {
		// Longitude is sent as "MapX" and latitude as "MapY"; setMap reads them back as
		// "MapLat"/"MapLon".
		Intent mIntent = new Intent(this, Activity_MyMenu_PostScriptMap.class);
		mIntent.putExtra("Mode",mMode);
		mIntent.putExtra("MapX",mMapLon);
		mIntent.putExtra("MapY",mMapLat);
		startActivityForResult(mIntent, CODE_CAPTURE_MAP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the old thumbnail before an async loader delivers the new image.
		if (resultCode == RESULT_OK) {
			if (requestCode==CODE_CAPTURE_IMG||requestCode==CODE_GALLERY_IMG) {
				iv_postscript_thumbnail.setImageBitmap(null);
			}
		}
		switch (requestCode) {
			case CODE_CAPTURE_IMG:
				if (resultCode==RESULT_OK) {
					isUpdateImage = true;
					mAsync_PostScriptGetPicture = new Async_PostScriptGetPicture(this);
					mAsync_PostScriptGetPicture.executeAsync(mImageUri);
				}
				break;
			case CODE_GALLERY_IMG:
				if (resultCode==RESULT_OK) {
					isUpdateImage = true;
					mAsync_PostScriptGetGallery = new Async_PostScriptGetGallery(this);
					mAsync_PostScriptGetGallery.executeAsync(data);
				}
				break;
			case CODE_CAPTURE_MAP:
				// Runs on any result code; setMap itself ignores anything that is not RESULT_OK.
				setMap(resultCode, data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the held bitmap's pixels when the screen is gone; the recycled check prevents
		// recycling twice.
		if ((mTmpBitmap!=null)&&(!mTmpBitmap.isRecycled())) {
			mTmpBitmap.recycle();
			mTmpBitmap = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// In edit mode the screen closes with no transition animation.
		if (mMode.equals(MODE_MODIFY)) {
			overridePendingTransition(0, 0);
		}
	}

	protected View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back: {
					onBackPressed();
					break;
				}
				case R.id.btn_postscript_save: {
					// Saving needs WRITE_EXTERNAL_STORAGE. If it is not granted, the request uses
					// code 1, and onRequestPermissionsResult resumes the save once it is granted.
					if (ContextCompat.checkSelfPermission(Activity_MyMenu_PostScriptWrite.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(Activity_MyMenu_PostScriptWrite.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}else {
						eventSavePostScript();
					}
					break;
				}
				case R.id.btn_postscript_location: {
					eventAddMap();
					break;
				}
				default:
					break;
			}
		}

	};

	private View.OnClickListener mImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_noimage_gallery:
				case R.id.btn_image_gallery: {
					getGalleryImage();
					break;
				}
				case R.id.btn_noimage_camera:
				case R.id.btn_image_camera: {
					// The camera needs the CAMERA permission, requested with code 4. The capture
					// resumes in onRequestPermissionsResult once it is granted.
					if (ContextCompat.checkSelfPermission(Activity_MyMenu_PostScriptWrite.this, android.Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(Activity_MyMenu_PostScriptWrite.this,new String[]{android.Manifest.permission.CAMERA},4);
					}else {
						getCaptureImage();
					}
					break;
				}
				case R.id.btn_image_none: {
					getNoImage();
					break;
				}
				case R.id.iv_postscript_thumbnail: {
					// Taps toggle between HIDE and SHOW; in the INIT state a tap does nothing.
					if (attach_state==IMAGE_ATTACHED_HIDE) {
						updateAttachUI(IMAGE_ATTACHED_SHOW);
					}
					else if (attach_state==IMAGE_ATTACHED_SHOW) {
						updateAttachUI(IMAGE_ATTACHED_HIDE);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Both outcomes re-enable the save button. Success also shows a toast and closes the screen
	 * through onBackPressed.
	 */
	public OnTaskCompletedListener mTaskCompletedListener = new OnTaskCompletedListener() {
		@Override
		public void onTaskSucceeded(String result) {
			btn_postscript_save.setClickable(true);
			CommonUtil.showToast(Activity_MyMenu_PostScriptWrite.this, getString(R.string.str_mymenu_postscript_save_success));
			onBackPressed();
		}

		@Override
		public void onTaskFailed(String result) {
			btn_postscript_save.setClickable(true);
			CommonUtil.showToast(Activity_MyMenu_PostScriptWrite.this, getString(R.string.str_mymenu_postscript_save_failed));
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 1 and 4 match the storage and camera requests. An empty grantResults, such as
		// after a cancelled dialog, is handled as a denial.
		if (requestCode==1){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				eventSavePostScript();
			}else {
				CommonUtil.showToast(getApplicationContext(), "내부저장소 사용을 승인해 주세요.");
			}
		}else if (requestCode==4){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getCaptureImage();
			}else {
				CommonUtil.showToast(getApplicationContext(), "카메라 사용을 승인해 주세요.");
			}
		}
	}
}
