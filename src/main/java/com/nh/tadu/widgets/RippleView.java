package com.nh.tadu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.nh.tadu.pjsip.RippleStyle;

/**
 * Rings that grow from the centre and fade out while the call rings. Several rings run at once,
 * each started a fraction of the duration after the previous one. Nothing is drawn while stopped.
 */
public class RippleView extends View {
	private static final int RIPPLE_AMOUNT = 3;
	private static final long RIPPLE_DURATION = 3000;
	/**
	 * Starting radius, as a fraction of the largest radius that fits the view.
	 */
	private static final float START_FRACTION = 0.4f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RippleStyle style = RippleStyle.FILL;
	private int rippleColor;
	private float strokeWidth;
	private boolean running = false;
	private long startTime;

	public RippleView(Context context) {
		super(context);
		init(context);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// The ring colour is the theme's accent colour, or white when the theme has none.
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			rippleColor = value.data;
		} else {
			rippleColor = Color.WHITE;
		}
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		applyStyle();
	}

	private void applyStyle() {
		paint.setColor(rippleColor);
		if (style == RippleStyle.STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
	}

	public void setRippleStyle(RippleStyle style) {
		this.style = style;
		applyStyle();
		invalidate();
	}

	public void startRipple() {
		if (running)
			return;
		running = true;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		postInvalidateOnAnimation();
	}

	public void stopRipple() {
		if (!running)
			return;
		running = false;
		invalidate();
	}

	public boolean isRippleRunning() {
		return running;
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running)
			return;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy) - (style == RippleStyle.STROKE ? strokeWidth : 0);
		if (maxRadius <= 0)
			return;
		float startRadius = maxRadius * START_FRACTION;
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
		for (int i = 0; i < RIPPLE_AMOUNT; i++) {
			long ringTime = elapsed - i * RIPPLE_DURATION / RIPPLE_AMOUNT;
			if (ringTime < 0)
				continue;
			// Progress 0 is a small opaque ring, progress 1 a full-size ring that has faded out.
			float progress = (ringTime % RIPPLE_DURATION) / (float) RIPPLE_DURATION;
			float radius = startRadius + (maxRadius - startRadius) * progress;
			paint.setAlpha((int) (Color.alpha(rippleColor) * (1f - progress)));
			canvas.drawCircle(cx, cy, radius, paint);
		}
		postInvalidateOnAnimation();
	}
}
