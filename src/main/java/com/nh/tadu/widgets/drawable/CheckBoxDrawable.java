/*
 * Animates a check box between its two looks. A change of the checked state in onStateChange
 * either starts the animation or sets progress straight to its end value. While the animation
 * runs, updater reschedules itself every frame and moves progress from elapsed time; stop then
 * snaps progress to the final look. onBoundsChange must run before draw, because it places the box
 * and the check mark. Builder turns dp sizes and theme colours into pixels and colours for the
 * private constructor.
 */
package com.nh.tadu.widgets.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Button drawable of CheckBox: an outlined box when unchecked, a filled box with a check mark when
 * checked. A state change is animated while animation is enabled, and drawn at once otherwise.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {
	/**
	 * Delay in milliseconds between animation frames, roughly 60 a second.
	 */
	private static final long FRAME_DURATION = 16;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tickPath = new Path();
	private final RectF boxRect = new RectF();

	private int width;
	private int height;
	private int boxSize;
	private float cornerRadius;
	private float strokeSize;
	private int strokeColor;
	private int checkedColor;
	private int tickColor;
	private int animDuration;

	private boolean inEditMode = false;
	private boolean animEnable = true;
	private boolean checked = false;
	private boolean running = false;
	private long startTime;
	/**
	 * 0 draws the unchecked look, 1 the checked look.
	 */
	private float progress = 0f;

	/**
	 * Private, so instances come only from Builder. Round caps and joins give the check mark
	 * rounded ends and corners.
	 */
	private CheckBoxDrawable(int width, int height, int boxSize, float cornerRadius, float strokeSize,
							 int strokeColor, int checkedColor, int tickColor, int animDuration) {
		this.width = width;
		this.height = height;
		this.boxSize = boxSize;
		this.cornerRadius = cornerRadius;
		this.strokeSize = strokeSize;
		this.strokeColor = strokeColor;
		this.checkedColor = checkedColor;
		this.tickColor = tickColor;
		this.animDuration = animDuration;
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setInEditMode(boolean inEditMode) {
		this.inEditMode = inEditMode;
	}

	public void setAnimEnable(boolean animEnable) {
		this.animEnable = animEnable;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Centres the box in the bounds: bounds 0 to 64 with boxSize 36 give a box from 14 to 50
		// on each axis.
		float left = bounds.exactCenterX() - boxSize / 2f;
		float top = bounds.exactCenterY() - boxSize / 2f;
		boxRect.set(left, top, left + boxSize, top + boxSize);
		tickPath.reset();
		// The check mark's three points are fractions of the box side, so the mark scales with
		// boxSize.
		tickPath.moveTo(left + boxSize * 0.2f, top + boxSize * 0.52f);
		tickPath.lineTo(left + boxSize * 0.42f, top + boxSize * 0.72f);
		tickPath.lineTo(left + boxSize * 0.8f, top + boxSize * 0.3f);
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean newChecked = false;
		for (int s : state) {
			if (s == android.R.attr.state_checked) {
				newChecked = true;
				break;
			}
		}
		// An unchanged state returns false, so nothing is redrawn and no animation restarts.
		if (newChecked == checked)
			return false;
		checked = newChecked;
		// Edit mode (layout preview) has no animation frames, so the change is drawn at once.
		if (animEnable && !inEditMode) {
			start();
		} else {
			progress = checked ? 1f : 0f;
			invalidateSelf();
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		float half = strokeSize / 2f;
		// A stroke is centred on its path, so the outline is inset by half its width to stay
		// inside boxRect.
		RectF inner = new RectF(boxRect.left + half, boxRect.top + half, boxRect.right - half, boxRect.bottom - half);
		// The outline is still drawn while progress is between 0 and 1, so during the animation it
		// shows under the fading fill.
		if (progress < 1f) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeSize);
			paint.setColor(strokeColor);
			canvas.drawRoundRect(inner, cornerRadius, cornerRadius, paint);
		}
		if (progress > 0f) {
			// The filled box fades in while the check mark grows from the box centre.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(checkedColor);
			// The fill's alpha follows progress: an opaque checkedColor at progress 0.5 gives
			// alpha 127.
			paint.setAlpha((int) (Color.alpha(checkedColor) * progress));
			canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeSize);
			paint.setColor(tickColor);
			// Save and restore keep the scale for the check mark only, so later drawing is not
			// scaled.
			int save = canvas.save();
			canvas.scale(progress, progress, boxRect.centerX(), boxRect.centerY());
			canvas.drawPath(tickPath, paint);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the rounded corners and the unchecked outline leave pixels
		// uncovered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		// The clock restarts at each start, and the first frame runs one frame duration later.
		startTime = SystemClock.uptimeMillis();
		running = true;
		scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_DURATION);
		invalidateSelf();
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(updater);
		// Snaps progress to 1 or 0 to match the checked state.
		progress = checked ? 1f : 0f;
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	private final Runnable updater = new Runnable() {
		@Override
		public void run() {
			// With animDuration 200 and 50 ms elapsed, fraction is 0.25, giving progress 0.25 when
			// checking and 0.75 when unchecking. Math.min keeps a late frame from overshooting, so
			// the last frame lands exactly on the end.
			float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) animDuration);
			progress = checked ? fraction : 1f - fraction;
			if (fraction >= 1f) {
				stop();
			} else {
				scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_DURATION);
				invalidateSelf();
			}
		}
	};

	/**
	 * Sizes in dp and colours from the theme: the box uses colorControlNormal when unchecked and
	 * colorAccent when checked.
	 */
	public static class Builder {
		private int width;
		private int height;
		private int boxSize;
		private float cornerRadius;
		private float strokeSize;
		private int strokeColor;
		private int checkedColor;
		private int tickColor = Color.WHITE;
		private int animDuration;

		public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			// Converts dp to pixels. At density 2, the drawable is 64 pixels and the box 36.
			float density = context.getResources().getDisplayMetrics().density;
			width = Math.round(32 * density);
			height = Math.round(32 * density);
			boxSize = Math.round(18 * density);
			cornerRadius = 2 * density;
			strokeSize = 2 * density;
			strokeColor = themeColor(context, android.R.attr.colorControlNormal, 0xFF757575);
			checkedColor = themeColor(context, android.R.attr.colorAccent, 0xFF2196F3);
			// The platform's short animation time, in milliseconds.
			animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		}

		/**
		 * Returns the attribute's colour when it holds one directly. Otherwise it resolves the
		 * attribute's resource as a colour state list and takes its default colour. It returns
		 * fallback when the attribute is missing or that lookup throws.
		 */
		private static int themeColor(Context context, int attr, int fallback) {
			TypedValue value = new TypedValue();
			if (context.getTheme().resolveAttribute(attr, value, true)) {
				if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
					return value.data;
				if (value.resourceId != 0) {
					try {
						return context.getResources().getColorStateList(value.resourceId, context.getTheme()).getDefaultColor();
					} catch (Exception ignored) {
					}
				}
			}
			return fallback;
		}

		public CheckBoxDrawable build() {
			return new CheckBoxDrawable(width, height, boxSize, cornerRadius, strokeSize, strokeColor, checkedColor, tickColor, animDuration);
		}
	}
}
