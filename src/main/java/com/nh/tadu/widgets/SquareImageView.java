package com.nh.tadu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.nh.tadu.R;

/**
 * Image view kept square. It reads R.styleable.squareImageView as HalfImageView does: orientation
 * 0 sizes from the measured width, any other from the height, scaled by percent.
 */
public class SquareImageView extends AppCompatImageView {

    private int defaultOrientation = 0;
    private int orientation = 0;
    private int percent = 100;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.squareImageView, defStyle, 0);
            // Same indices as HalfImageView: 0 orientation, 1 percent. The ratio at 2 is unused,
            // the sides are always equal.
            orientation = a.getInt(0, defaultOrientation);
            percent = a.getInt(1, 100);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A width of 300 with percent 100 gives 300 x 300.
        int size = (int) ((orientation == defaultOrientation ? getMeasuredWidth() : getMeasuredHeight()) * percent / 100f);
        setMeasuredDimension(size, size);
    }
}
