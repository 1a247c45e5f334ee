/*
 * A Spinner that wraps every adapter it is given so the collapsed view is always built for the
 * selected position. Drop-down rows still use their real positions, and the remaining
 * SpinnerAdapter methods pass straight to the wrapped adapter. Because every getView request
 * returns the selected item's view, the width the spinner measures from those views is that of the
 * selected item.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * The dynamic width spinner solves the problem of the fixed width layout
 * spinner by using the width of the current item, rather than the width of the
 * widest item.
 */
public class DynamicWidthSpinner extends Spinner {
    public DynamicWidthSpinner(final Context context) {
        super(context);
    }

    public DynamicWidthSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null adapter is passed through unwrapped, so clearing the adapter still works; any other
     * adapter is wrapped before the base Spinner sees it.
     */
    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        super.setAdapter(
                (null != adapter) ? new WrapperSpinnerAdapter(adapter) : null);
    }

    public DynamicWidthSpinner(final Context context,
                               final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds the caller's adapter and forwards all calls to it, except that getView replaces the
     * requested position.
     */
    public final class WrapperSpinnerAdapter implements SpinnerAdapter {
        private final SpinnerAdapter baseAdapter;

        public WrapperSpinnerAdapter(final SpinnerAdapter baseAdapter) {
            super();

            this.baseAdapter = baseAdapter;
        }

        /**
         * getAdapter on the spinner returns this wrapper, so callers needing the original adapter
         * reach it here.
         */
        public final SpinnerAdapter getBaseAdapter() {
            return this.baseAdapter;
        }

        @Override
        public int getCount() {
            return this.getBaseAdapter().getCount();
        }

        /**
         * Uses the real position so the open list still shows every item.
         */
        @Override
        public View getDropDownView(final int position, final View convertView,
                                    final ViewGroup parent) {
            return this.getBaseAdapter().getDropDownView(position, convertView,
                    parent);
        }

        @Override
        public Object getItem(final int position) {
            return this.getBaseAdapter().getItem(position);
        }

        @Override
        public long getItemId(final int position) {
            return this.getBaseAdapter().getItemId(position);
        }

        @Override
        public int getItemViewType(final int position) {
            return this.getBaseAdapter().getItemViewType(position);
        }

        /**
         * The position argument is ignored in favour of the spinner's current selection; e.g. with
         * item 2 selected, a request for position 0 returns item 2's view.
         */
        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            return this.getBaseAdapter().getView(
                    DynamicWidthSpinner.this.getSelectedItemPosition(),
                    convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return this.getBaseAdapter().getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return this.getBaseAdapter().hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return this.getBaseAdapter().isEmpty();
        }

        /**
         * Observers are registered on the wrapped adapter, so its data change notifications reach
         * the spinner directly.
         */
        @Override
        public void registerDataSetObserver(
                final DataSetObserver dataSetObserver) {
            this.getBaseAdapter().registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(
                final DataSetObserver dataSetObserver) {
            this.getBaseAdapter().unregisterDataSetObserver(dataSetObserver);
        }
    }
}
