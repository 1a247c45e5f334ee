package com.nh.tadu.widgets.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a group row. A tap on the row is passed to the adapter, which expands or collapses the
 * group.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnGroupClickListener {
        void onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onGroupClick(position);
        }
    }
}
