/*
 * An ImageView that reshapes itself after the normal measure. It scales one measured side by
 * percent and sets the other side to that size times ratio. Width drives the size when orientation
 * equals 0, otherwise height does. The values come from the squareImageView styleable and default
 * to orientation 0, percent 100 and ratio 0.5.
 */
package com.nh.tadu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class HalfImageView extends AppCompatImageView {

    private int defaultOrientation=0;
    private int percent=100;

    int orientation = 0;
    float ratio = 0.5f;



    public HalfImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The one-argument constructor passes null, keeping the field defaults.
        if( attrs != null ) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.squareImageView,
                    defStyle, 0);

            orientation = a.getInt(R.styleable.squareImageView_orientation, defaultOrientation);
            percent = a.getInt(R.styleable.squareImageView_percent, 100);
            ratio = a.getFloat(R.styleable.squareImageView_ratio, 0.5f);
            // Returns the TypedArray to the framework's pool.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // scale the measured side by percent, then derive the other side from ratio
        int newSize = (int)((orientation == defaultOrientation ? getMeasuredWidth() : getMeasuredHeight()) * percent / 100f);
        if(orientation == defaultOrientation)
            setMeasuredDimension(newSize, (int)(newSize *  (ratio)));
        else
            setMeasuredDimension((int)(newSize *  (ratio)),newSize);
    }

    public HalfImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public HalfImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

}
