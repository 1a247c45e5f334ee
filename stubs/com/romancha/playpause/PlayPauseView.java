/*
 * Stands in for the PlayPauseView UI library (com.romancha.playpause, not served here): a round
 * button that shows a play triangle or pause bars. Only the members the app calls.
 */
package com.romancha.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isPlay = true;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        int color = 0xFF2196F3;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        circlePaint.setColor(color);
        iconPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    /**
     * true shows the play triangle (playback stopped or paused), false the pause bars.
     */
    public void change(boolean isPlay) {
        // The icon switches at once, on the next draw; the library's view animates between the
        // play and pause shapes instead.
        if (this.isPlay != isPlay) {
            this.isPlay = isPlay;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        float iconHalf = radius * 0.45f;
        path.reset();
        if (isPlay) {
            // Triangle pointing right, nudged right so it looks centred.
            path.moveTo(cx - iconHalf * 0.7f, cy - iconHalf);
            path.lineTo(cx + iconHalf, cy);
            path.lineTo(cx - iconHalf * 0.7f, cy + iconHalf);
            path.close();
        } else {
            float bar = iconHalf * 0.6f;
            path.addRect(cx - iconHalf * 0.8f, cy - iconHalf, cx - iconHalf * 0.8f + bar, cy + iconHalf, Path.Direction.CW);
            path.addRect(cx + iconHalf * 0.8f - bar, cy - iconHalf, cx + iconHalf * 0.8f, cy + iconHalf, Path.Direction.CW);
        }
        canvas.drawPath(path, iconPaint);
    }
}
