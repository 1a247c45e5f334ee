package com.nh.tadu.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a refreshable view. When the view is scrolled to its top and the user drags down, the
 * loading row grows with the drag (at half the finger's distance); releasing with the row at least
 * its content height starts a refresh and calls the listener, releasing earlier folds it away.
 * onRefreshComplete folds it away after a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	static final float FRICTION = 2.0f;

	public enum Mode {
		/**
		 * Pulling is off.
		 */
		DISABLED,
		/**
		 * Pulling down from the top refreshes.
		 */
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private LoadingLayout loadingLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing = false;
	private boolean beingDragged = false;
	private float initialY;
	private int touchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addLoadingLayout(refreshableView, loadingLayout);
	}

	/**
	 * Creates the wrapped view from the same attributes as this one.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Puts the loading row at the top of the wrapped view's content, with a height of 0.
	 */
	protected abstract void addLoadingLayout(T refreshableView, LoadingLayout loadingLayout);

	/**
	 * True when the wrapped view shows its very top, so a drag down should pull.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * DISABLED stops new pulls; a refresh in progress goes on until onRefreshComplete.
	 */
	public final void setMode(Mode mode) {
		this.mode = mode;
		if (mode == Mode.DISABLED && beingDragged) {
			beingDragged = false;
			loadingLayout.reset();
		}
	}

	public final Mode getMode() {
		return mode;
	}

	public final Mode getCurrentMode() {
		return mode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		beingDragged = false;
		loadingLayout.reset();
	}

	private boolean canPull() {
		return mode == Mode.PULL_FROM_START && !refreshing && isEnabled() && isReadyForPull();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				beingDragged = false;
				initialY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag down past the touch slop, starting from the top, becomes a pull; the
				// wrapped view then gets a cancel and the rest of the gesture comes here.
				if (!beingDragged && canPull() && ev.getY() - initialY > touchSlop) {
					beingDragged = true;
					initialY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when the wrapped view did not take the touch, e.g. an empty list.
				initialY = ev.getY();
				return canPull();
			case MotionEvent.ACTION_MOVE:
				if (!beingDragged && canPull() && ev.getY() - initialY > touchSlop) {
					beingDragged = true;
					initialY = ev.getY();
				}
				if (beingDragged) {
					int height = Math.max(0, Math.round((ev.getY() - initialY) / FRICTION));
					loadingLayout.onPull(height);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP
							&& loadingLayout.getRowHeight() >= loadingLayout.getContentHeight()) {
						startRefresh();
					} else {
						loadingLayout.reset();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void startRefresh() {
		refreshing = true;
		loadingLayout.refreshing();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
