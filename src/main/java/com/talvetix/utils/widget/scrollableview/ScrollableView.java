package com.talvetix.utils.widget.scrollableview;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A zoomable, scrollable map made of bitmaps. Objects are addressed by the order in which they
 * were added. Objects added with includeBound set the scrollable area; the zoom runs from the
 * zoom that fits that area into the view up to the maximum zoom. One finger pans, two fingers
 * zoom, and a tap reports the clickable objects under it.
 */
public class ScrollableView extends View {

	public interface OnClickObjectListener {
		/** id is the object's index, or -1 (with an empty info) when no object was hit. */
		void onClick(int id, ScrollInfo info, MotionEvent e);

		void onClickMulti(ArrayList<DataObjMultiClick> data, MotionEvent e);
	}

	/** Fit modes: the whole area inside the view, or the view filled by the area. */
	public static final int FIT_INSIDE = 0;
	public static final int FIT_FILL = 1;

	private final ArrayList<ScrollInfo> mObjects = new ArrayList<>();
	private final Paint mPaint = new Paint();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final int mTouchSlop;
	private OnClickObjectListener mClickListener;
	private int mFitMode = FIT_INSIDE;
	private float mMaxZoom = 1f;
	/** Screen position = map position * mZoom + mTranslate. */
	private float mZoom = 1f, mTranslateX, mTranslateY;
	private boolean mStartFit;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mIsTap;

	public ScrollableView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomAt(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	public void setFilterBitmap(boolean filter) {
		mPaint.setFilterBitmap(filter);
	}

	public void setDither(boolean dither) {
		mPaint.setDither(dither);
	}

	public void setAntiAlias(boolean antiAlias) {
		mPaint.setAntiAlias(antiAlias);
	}

	/** The view starts at the fit zoom of this mode (FIT_INSIDE or FIT_FILL). */
	public void startWithFitMode(int mode) {
		mFitMode = mode;
		mStartFit = true;
		applyBounds();
	}

	public void setClickListener(OnClickObjectListener listener) {
		mClickListener = listener;
	}

	public void removeAllScaleObject() {
		mObjects.clear();
	}

	/** Adds the base map at 0,0; it scales with the zoom and sets the scrollable area. */
	public void addScaleObject(Bitmap bitmap) {
		addScaleObject(bitmap, 0, 0, true);
		setIncludeBound(mObjects.size() - 1, true);
	}

	/** Adds an image with its top-left at x,y; scaled images grow with the zoom, others keep their size. */
	public void addScaleObject(Bitmap bitmap, float x, float y, boolean scaled) {
		ScrollInfo info = new ScrollInfo();
		info.bitmap = bitmap;
		info.x = x;
		info.y = y;
		info.scaled = scaled;
		mObjects.add(info);
	}

	public void setIncludeBound(int index, boolean include) {
		mObjects.get(index).includeBound = include;
		applyBounds();
	}

	public void setClickable(int index, boolean clickable) {
		mObjects.get(index).clickable = clickable;
	}

	/** The object's tag; declared so that a String tag never goes to View.setTag(int, Object). */
	public void setTag(int index, String tag) {
		mObjects.get(index).tag = tag;
	}

	public void setStampName(int index, String stampName) {
		mObjects.get(index).stampName = stampName;
	}

	public void setVisible(int index, boolean visible) {
		mObjects.get(index).visible = visible;
	}

	public void setPointToCenter(int index, boolean pointToCenter) {
		mObjects.get(index).pointToCenter = pointToCenter;
	}

	public void updatePosition(int index, float x, float y) {
		mObjects.get(index).x = x;
		mObjects.get(index).y = y;
	}

	public void updateImage(int index, float degrees) {
		mObjects.get(index).degrees = degrees;
	}

	public float getCurrentZoom() {
		return mZoom;
	}

	/** Zooms about the view's centre, kept between the fit zoom and the maximum zoom. */
	public void setCurrentZoom(float zoom) {
		zoomAt(zoom, getWidth() / 2f, getHeight() / 2f);
	}

	/** Scrolls so that the map point x,y is at the centre of the view, as far as the area allows. */
	public void moveToCenter(float x, float y) {
		mTranslateX = getWidth() / 2f - x * mZoom;
		mTranslateY = getHeight() / 2f - y * mZoom;
		applyBounds();
	}

	/** The map point shown at the view's point sx,sy. */
	public float[] toMapPoint(float sx, float sy) {
		return new float[]{(sx - mTranslateX) / mZoom, (sy - mTranslateY) / mZoom};
	}

	private void zoomAt(float zoom, float sx, float sy) {
		float[] p = toMapPoint(sx, sy);
		mZoom = limitZoom(zoom);
		mTranslateX = sx - p[0] * mZoom;
		mTranslateY = sy - p[1] * mZoom;
		applyBounds();
		invalidate();
	}

	private RectF getArea() {
		RectF area = null;
		for (ScrollInfo info : mObjects) {
			if (!info.includeBound || info.bitmap == null) continue;
			RectF r = new RectF(info.x, info.y, info.x + info.bitmap.getWidth(), info.y + info.bitmap.getHeight());
			if (area == null) area = r;
			else area.union(r);
		}
		return (area == null || area.isEmpty() || getWidth() == 0 || getHeight() == 0) ? null : area;
	}

	/** The zoom kept between the fit zoom and the maximum zoom; the fit zoom wins. */
	private float limitZoom(float zoom) {
		RectF area = getArea();
		if (area == null) return zoom > 0f ? zoom : mZoom;
		float fitX = getWidth() / area.width(), fitY = getHeight() / area.height();
		float fit = mFitMode == FIT_FILL ? Math.max(fitX, fitY) : Math.min(fitX, fitY);
		return Math.max(fit, Math.min(zoom, mMaxZoom));
	}

	/** Keeps the zoom in range and the area on screen (centred when smaller than the view). */
	private void applyBounds() {
		RectF area = getArea();
		if (area == null) return;
		float zoom = limitZoom(mStartFit ? 0f : mZoom);
		mStartFit = false;
		if (zoom != mZoom) {
			float[] p = toMapPoint(getWidth() / 2f, getHeight() / 2f);
			mTranslateX = getWidth() / 2f - p[0] * zoom;
			mTranslateY = getHeight() / 2f - p[1] * zoom;
			mZoom = zoom;
		}
		mTranslateX = clamp(mTranslateX, area.left, area.right, getWidth());
		mTranslateY = clamp(mTranslateY, area.top, area.bottom, getHeight());
	}

	private float clamp(float translate, float start, float end, int size) {
		float length = (end - start) * mZoom;
		if (length <= size) return (size - length) / 2f - start * mZoom;
		return Math.max(size - end * mZoom, Math.min(translate, -start * mZoom));
	}

	/** Where the object is drawn on screen. */
	private RectF getScreenRect(ScrollInfo info, RectF out) {
		float w = info.bitmap.getWidth(), h = info.bitmap.getHeight();
		if (info.scaled) {
			out.set(info.x, info.y, info.x + w, info.y + h);
			out.set(out.left * mZoom + mTranslateX, out.top * mZoom + mTranslateY,
					out.right * mZoom + mTranslateX, out.bottom * mZoom + mTranslateY);
		} else {
			float ax = (info.x + w / 2f) * mZoom + mTranslateX;
			float ay = (info.y + (info.pointToCenter ? h / 2f : h)) * mZoom + mTranslateY;
			float top = info.pointToCenter ? ay - h / 2f : ay - h;
			out.set(ax - w / 2f, top, ax + w / 2f, top + h);
		}
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyBounds();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ScrollInfo info : mObjects) {
			if (!info.visible || info.bitmap == null) continue;
			getScreenRect(info, mRect);
			canvas.save();
			canvas.rotate(info.degrees, mRect.centerX(), mRect.centerY());
			canvas.drawBitmap(info.bitmap, null, mRect, mPaint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDownY = mLastY = event.getY();
				mIsTap = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mIsTap = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(keep);
				mLastY = event.getY(keep);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) mIsTap = false;
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					mTranslateX += event.getX() - mLastX;
					mTranslateY += event.getY() - mLastY;
					applyBounds();
					invalidate();
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (mIsTap) performTap(event);
				break;
		}
		return true;
	}

	/** Reports the visible, clickable objects under the tap, top-most first. */
	private void performTap(MotionEvent e) {
		if (mClickListener == null) return;
		ArrayList<DataObjMultiClick> hits = new ArrayList<>();
		for (int i = mObjects.size() - 1; i >= 0; i--) {
			ScrollInfo info = mObjects.get(i);
			if (info.visible && info.clickable && info.bitmap != null && getScreenRect(info, mRect).contains(e.getX(), e.getY()))
				hits.add(new DataObjMultiClick(i, info));
		}
		if (hits.isEmpty()) mClickListener.onClick(-1, new ScrollInfo(), e);
		else if (hits.size() == 1) mClickListener.onClick(hits.get(0).getQindex(), hits.get(0).getQinfo(), e);
		else mClickListener.onClickMulti(hits, e);
	}
}
