/*
 * The view keeps two pieces of state: the checked flag, which setChecked changes at once, and
 * progress, which an animator or a direct assignment moves between 0 and 1, redrawing each time.
 * onSizeChanged must run before drawing, because it sets the stroke widths and builds the tick
 * path from the padded area. onDraw then uses progress for three things: the border colour blend,
 * the radius of the filled disc and how much of the tick is drawn.
 */
package com.nh.tadu.smoothcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box: an outlined circle when unchecked, a filled circle with a tick when checked.
 * A tap toggles it with an animation until the caller sets its own click listener.
 */
public class SmoothCheckBox extends View implements Checkable {
	private static final int ANIM_DURATION = 250;
	/**
	 * Preferred side in dp when the layout does not fix the size; on a density-2 screen this is 50
	 * px.
	 */
	private static final int DEFAULT_SIZE_DP = 25;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The whole tick, rebuilt in onSizeChanged; tickPart and tickMeasure are reused every frame to
	 * cut out the visible part without allocating in onDraw.
	 */
	private final Path tickPath = new Path();
	private final Path tickPart = new Path();
	private final PathMeasure tickMeasure = new PathMeasure();

	private int checkedColor;
	private int uncheckedColor = Color.WHITE;
	/**
	 * Border colour while unchecked; it is blended toward checkedColor as progress rises.
	 */
	private int borderColor = 0xFFDFDFDF;
	private boolean checked;
	/**
	 * 0 shows the unchecked look, 1 the checked look; values between are animation frames.
	 */
	private float progress;
	/**
	 * The running animation, or null when none runs.
	 */
	private ValueAnimator animator;
	private OnCheckedChangeListener listener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
	}

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedValue value = new TypedValue();
		// The theme accent is used only when it resolves to a plain colour int; any other value
		// type, or no accent at all, gives the fixed colour below.
		if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			checkedColor = value.data;
		} else {
			checkedColor = 0xFF2196F3;
		}
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setStrokeCap(Paint.Cap.ROUND);
		tickPaint.setStrokeJoin(Paint.Join.ROUND);
		tickPaint.setColor(Color.WHITE);
		setClickable(true);
		// Taps toggle with animation only through this listener; a caller's own setOnClickListener
		// replaces it, and from then on taps no longer toggle by themselves.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		// Toggling animates, while setChecked(boolean) changes the look at once.
		setChecked(!checked, true);
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}

	/**
	 * With animate the look changes over ANIM_DURATION ms, otherwise at once. The listener is told
	 * only when the state really changes.
	 */
	public void setChecked(boolean checked, boolean animate) {
		// Compared before the field is overwritten, because the animation and the listener depend
		// on it.
		boolean changed = this.checked != checked;
		this.checked = checked;
		// The running animation is stopped so that two animators never write progress. The new one
		// starts from the current progress: unchecking at progress 0.4 animates 0.4 to 0 over the
		// full ANIM_DURATION.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		float target = checked ? 1f : 0f;
		if (animate && changed) {
			animator = ValueAnimator.ofFloat(progress, target);
			animator.setDuration(ANIM_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					progress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			progress = target;
			invalidate();
		}
		// Called right after the animation starts, not when it ends.
		if (changed && listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
		// resolveSize keeps an exact size from the layout, caps the preferred size at an AT_MOST
		// limit, and uses the preferred size when unconstrained.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Side of the largest centred square inside the padding. Example: w 100, h 60, no padding
		// gives size 60, left 20, top 0.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// Stroke widths scale with the box and are at least 1 px; with size 60 the border is 5 px
		// and the tick 6 px.
		borderPaint.setStrokeWidth(Math.max(1f, size / 12f));
		tickPaint.setStrokeWidth(Math.max(1f, size / 10f));
		// Tick points as fractions of the box side.
		tickPath.reset();
		tickPath.moveTo(left + size * 0.28f, top + size * 0.52f);
		tickPath.lineTo(left + size * 0.44f, top + size * 0.68f);
		tickPath.lineTo(left + size * 0.73f, top + size * 0.36f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius are worked out again from the current size, using the smaller side of
		// the padded area.
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		// Nothing is drawn when the padding leaves no room.
		if (radius <= 0)
			return;
		float border = borderPaint.getStrokeWidth();

		fillPaint.setColor(uncheckedColor);
		// The circle is inset by half the stroke so the border stays inside the view.
		canvas.drawCircle(cx, cy, radius - border / 2f, fillPaint);
		// Each channel moves linearly; at progress 0.5 the border is halfway between the two
		// colours.
		borderPaint.setColor(blend(borderColor, checkedColor, progress));
		canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);
		if (progress > 0f) {
			// The coloured disc grows from the centre; the tick is drawn along its path.
			fillPaint.setColor(checkedColor);
			// At progress 1 the disc reaches the full radius and covers the whole border stroke.
			canvas.drawCircle(cx, cy, radius * progress, fillPaint);
			tickMeasure.setPath(tickPath, false);
			tickPart.reset();
			// Draws the first progress fraction of the tick's length, so at 0.5 only the first
			// half of the stroke shows; the true flag starts the segment with a moveTo.
			tickMeasure.getSegment(0, tickMeasure.getLength() * progress, tickPart, true);
			canvas.drawPath(tickPart, tickPaint);
		}
	}

	/**
	 * Linear per-channel blend, truncated by the int cast: fraction 0 returns from, fraction 1
	 * returns to, and 0 to 255 at 0.5 gives 127.
	 */
	private static int blend(int from, int to, float fraction) {
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
		return Color.argb(a, r, g, b);
	}
}
