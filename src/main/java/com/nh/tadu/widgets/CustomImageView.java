/*
 * An ImageView that, after the normal measure pass, can force one side to follow the other by a
 * ratio read from its XML attributes.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nh.LogManager;
import com.nh.tadu.R;

public class CustomImageView extends ImageView {

	private int orientation;
	private float ratio;

	public CustomImageView(Context context) {
		this(context, null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.cus_iv);
		// The ratio comes from index 1 of the cus_iv styleable and defaults to 1.0; orientation
		// comes from index 0 and defaults to 2, which keeps the measured size.
		ratio = ta.getFloat(1, 1.0f);
		LogManager.e("CustomImageView", "Ratio:" + ratio);
		orientation = ta.getInt(0, 2);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LogManager.e("Onmeasure", "width:" + widthMeasureSpec + "-height:" + heightMeasureSpec + "-ratio:" + ratio
				+ "-orientation:" + orientation);
		switch (orientation) {
		// CustomImageView is width-based
		// Resize its height to fit the ratio
		case 0: {
			// Height follows width: a width of 200 with ratio 0.5 gives a height of 100.
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));

			break;
		}
		// CustomImageView is height-based
		// Resize its width to fit the ratio
		case 1: {
			// Width follows height: a height of 100 with ratio 1.5 gives a width of 150; the cast
			// drops fractions.
			setMeasuredDimension((int) (getMeasuredHeight() * ratio), getMeasuredHeight());
			break;
		}

		case 2:
		default: {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
			break;
		}

		}
	}
}
