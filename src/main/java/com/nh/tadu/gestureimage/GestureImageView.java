package com.nh.tadu.gestureimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for a full-screen picture: the image starts fitted and centred, two fingers zoom it
 * (up to MAX_ZOOM times the fitted size), one finger pans it while it is larger than the view, and
 * a fling keeps it moving on the Animator thread until the speed dies down.
 */
public class GestureImageView extends AppCompatImageView {
	private static final float MAX_ZOOM = 5f;

	/**
	 * Set by the page that shows the image; an expired image is masked and not shown.
	 */
	public boolean isExpireImage = false;
	public String uri;

	private final Object drawLock = new Object();
	private boolean drawn;
	private volatile boolean attached;

	private boolean zoomable;
	/**
	 * Scale at which the whole image fits the view, and the current scale.
	 */
	private float fitScale;
	private float scale;
	/**
	 * Centre of the image in view coordinates.
	 */
	private float centerX;
	private float centerY;
	private float lastFocusX;
	private float lastFocusY;
	private int lastPointerCount;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector flingDetector;
	private FlingListener flingListener;
	private FlingAnimation flingAnimation;
	private Animator animator;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		zoomable = true;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		flingListener = new FlingListener();
		flingDetector = new GestureDetector(context, flingListener);
		flingAnimation = new FlingAnimation();
		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float deltaX, float deltaY) {
				moveBy(deltaX, deltaY);
			}

			@Override
			public void onComplete() {
			}
		});
		reset();
	}

	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		if (!zoomable) {
			reset();
		}
	}

	/**
	 * Back to the fitted, centred image.
	 */
	public void reset() {
		if (animator != null) {
			animator.cancel();
		}
		synchronized (this) {
			int imageWidth = getImageWidth();
			int imageHeight = getImageHeight();
			if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
				fitScale = Math.min(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
			} else {
				fitScale = 1f;
			}
			scale = fitScale;
			centerX = getWidth() / 2f;
			centerY = getHeight() / 2f;
		}
		redraw();
	}

	/**
	 * Asks for a new frame; safe from any thread.
	 */
	public void redraw() {
		synchronized (drawLock) {
			drawn = false;
		}
		postInvalidate();
	}

	/**
	 * Waits up to timeout ms for the frame asked for by redraw. Returns true once it is drawn, and
	 * at once while the view is not attached, since no frame will come then.
	 */
	public boolean waitForDraw(long timeout) throws InterruptedException {
		synchronized (drawLock) {
			if (!drawn && attached) {
				drawLock.wait(timeout);
			}
			return drawn || !attached;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the super constructor too, before init; reset then runs from init.
		if (scaleDetector != null) {
			reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		animator = new Animator(this, "GestureImageViewAnimator");
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		if (animator != null) {
			animator.finish();
			animator = null;
		}
		synchronized (drawLock) {
			drawLock.notifyAll();
		}
		super.onDetachedFromWindow();
	}

	private int getImageWidth() {
		Drawable drawable = getDrawable();
		return drawable != null ? drawable.getIntrinsicWidth() : 0;
	}

	private int getImageHeight() {
		Drawable drawable = getDrawable();
		return drawable != null ? drawable.getIntrinsicHeight() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int imageWidth = getImageWidth();
		int imageHeight = getImageHeight();
		if (drawable == null || imageWidth <= 0 || imageHeight <= 0) {
			super.onDraw(canvas);
		} else {
			int save = canvas.save();
			synchronized (this) {
				canvas.translate(centerX, centerY);
				canvas.scale(scale, scale);
			}
			canvas.translate(-imageWidth / 2f, -imageHeight / 2f);
			drawable.draw(canvas);
			canvas.restoreToCount(save);
		}
		synchronized (drawLock) {
			drawn = true;
			drawLock.notifyAll();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		if (!zoomable || getImageWidth() <= 0 || getImageHeight() <= 0) {
			// The whole gesture is still taken, so an OnTouchListener set by the page (a tap
			// detector on a preview) sees it to the end.
			super.onTouchEvent(event);
			return true;
		}
		scaleDetector.onTouchEvent(event);
		boolean flung = flingDetector.onTouchEvent(event);

		// Panning follows the mean of the fingers, restarted whenever a finger goes down or up.
		int pointerCount = event.getPointerCount();
		boolean pointerUp = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
		int skipIndex = pointerUp ? event.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < pointerCount; i++) {
			if (i == skipIndex)
				continue;
			sumX += event.getX(i);
			sumY += event.getY(i);
			count++;
		}
		float focusX = count > 0 ? sumX / count : event.getX();
		float focusY = count > 0 ? sumY / count : event.getY();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (animator != null) {
					animator.cancel();
				}
				lastPointerCount = count;
				lastFocusX = focusX;
				lastFocusY = focusY;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				lastPointerCount = count;
				lastFocusX = focusX;
				lastFocusY = focusY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (count == lastPointerCount) {
					moveBy(focusX - lastFocusX, focusY - lastFocusY);
				}
				lastPointerCount = count;
				lastFocusX = focusX;
				lastFocusY = focusY;
				break;
			case MotionEvent.ACTION_UP:
				if (flung && isZoomed() && animator != null) {
					flingAnimation.setVelocityX(flingListener.getVelocityX());
					flingAnimation.setVelocityY(flingListener.getVelocityY());
					animator.play(flingAnimation);
				}
				break;
		}
		// While zoomed the image keeps the gesture; at the fitted size a pager may take it.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(isZoomed());
		}
		return true;
	}

	private synchronized boolean isZoomed() {
		return scale > fitScale * 1.01f;
	}

	/**
	 * Scales by factor around the focus point, kept between the fitted size and MAX_ZOOM times it.
	 */
	private void zoomBy(float factor, float focusX, float focusY) {
		synchronized (this) {
			float newScale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
			float applied = newScale / scale;
			centerX = focusX + (centerX - focusX) * applied;
			centerY = focusY + (centerY - focusY) * applied;
			scale = newScale;
			keepInBounds();
		}
		redraw();
	}

	private void moveBy(float dx, float dy) {
		synchronized (this) {
			centerX += dx;
			centerY += dy;
			keepInBounds();
		}
		redraw();
	}

	/**
	 * A side smaller than the view is centred; a larger one may not leave a gap at either edge.
	 */
	private void keepInBounds() {
		float halfWidth = getImageWidth() * scale / 2f;
		float halfHeight = getImageHeight() * scale / 2f;
		int width = getWidth();
		int height = getHeight();
		if (halfWidth * 2 <= width) {
			centerX = width / 2f;
		} else {
			centerX = Math.max(width - halfWidth, Math.min(halfWidth, centerX));
		}
		if (halfHeight * 2 <= height) {
			centerY = height / 2f;
		} else {
			centerY = Math.max(height - halfHeight, Math.min(halfHeight, centerY));
		}
	}
}
