package com.nh.tadu.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading row shown above the list while pulling and refreshing, built in code. Its height
 * follows the pull; its content (arrow or spinner, and the last-updated label) stays at the
 * bottom edge and is clipped while the row is shorter than the content.
 */
public class LoadingLayout extends FrameLayout {
	private static final int CONTENT_HEIGHT_DP = 60;

	private final int contentHeight;
	private final ImageView arrowView;
	private final ProgressBar progressView;
	private final TextView lastUpdatedView;

	public LoadingLayout(Context context) {
		super(context);
		contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CONTENT_HEIGHT_DP,
				getResources().getDisplayMetrics());

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);

		arrowView = new ImageView(context);
		arrowView.setImageResource(android.R.drawable.arrow_down_float);
		content.addView(arrowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressView.setVisibility(GONE);
		content.addView(progressView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		lastUpdatedView = new TextView(context);
		lastUpdatedView.setVisibility(GONE);
		lastUpdatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		int margin = contentHeight / 4;
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.leftMargin = margin;
		content.addView(lastUpdatedView, labelParams);

		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight,
				Gravity.BOTTOM));
	}

	/**
	 * A pull at least this tall starts a refresh when released.
	 */
	public int getContentHeight() {
		return contentHeight;
	}

	/**
	 * Shown next to the arrow or spinner; null or empty hides it.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedView.setText(label);
		lastUpdatedView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	/**
	 * Sets the row height to the pulled distance. Past the content height the arrow turns up, to
	 * show that releasing will refresh.
	 */
	void onPull(int height) {
		setRowHeight(height);
		arrowView.setVisibility(VISIBLE);
		progressView.setVisibility(GONE);
		arrowView.setRotation(height >= contentHeight ? 180 : 0);
	}

	void refreshing() {
		setRowHeight(contentHeight);
		arrowView.setVisibility(GONE);
		progressView.setVisibility(VISIBLE);
	}

	void reset() {
		setRowHeight(0);
		arrowView.setRotation(0);
		arrowView.setVisibility(VISIBLE);
		progressView.setVisibility(GONE);
	}

	int getRowHeight() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		return lp != null ? lp.height : 0;
	}

	private void setRowHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}
}
