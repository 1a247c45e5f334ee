package com.nh.tadu.widgets.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nh.tadu.widgets.expandablerecyclerview.models.ExpandableGroup;
import com.nh.tadu.widgets.expandablerecyclerview.viewholders.ChildViewHolder;
import com.nh.tadu.widgets.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter over groups and their children. Rows are laid out flat: each group row is
 * followed by its children while it is expanded. For example, groups A (2 children, expanded) and
 * B (collapsed) give flat positions 0 A, 1 A's child 0, 2 A's child 1, 3 B. Tapping a group row
 * expands or collapses it. Groups start collapsed.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {
    public static final int GROUP_VIEW_TYPE = 2;
    public static final int CHILD_VIEW_TYPE = 1;

    private List<? extends ExpandableGroup> groups;
    /**
     * Expanded groups, by object, so a group keeps its state when updateData reorders or filters
     * the list.
     */
    private Set<ExpandableGroup> expandedGroups = new HashSet<ExpandableGroup>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups != null ? groups : new ArrayList<ExpandableGroup>();
    }

    /**
     * Replaces the groups; the caller then notifies the change.
     */
    public void updateData(List<? extends ExpandableGroup> groups) {
        this.groups = groups != null ? groups : new ArrayList<ExpandableGroup>();
        expandedGroups.retainAll(this.groups);
    }

    /**
     * Group index and child index of a flat position; the child index is -1 for a group row.
     */
    private int[] unflatten(int flatPosition) {
        int position = 0;
        for (int i = 0; i < groups.size(); i++) {
            ExpandableGroup group = groups.get(i);
            if (position == flatPosition) {
                return new int[]{i, -1};
            }
            position++;
            if (expandedGroups.contains(group)) {
                int count = group.getItemCount();
                if (flatPosition < position + count) {
                    return new int[]{i, flatPosition - position};
                }
                position += count;
            }
        }
        throw new IndexOutOfBoundsException("Flat position " + flatPosition + " of " + getItemCount());
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count++;
            if (expandedGroups.contains(group)) {
                count += group.getItemCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] == -1 ? GROUP_VIEW_TYPE : CHILD_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_VIEW_TYPE) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] index = unflatten(position);
        ExpandableGroup group = groups.get(index[0]);
        if (index[1] == -1) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, index[1]);
        }
    }

    /**
     * True when the group at flatPosition is expanded; false for a child row.
     */
    public boolean isGroupExpanded(int flatPosition) {
        int[] index = unflatten(flatPosition);
        return index[1] == -1 && expandedGroups.contains(groups.get(index[0]));
    }

    /**
     * Expands a collapsed group or collapses an expanded one; the group row is rebound too, so it
     * can show its new state.
     */
    public boolean toggleGroup(int flatPosition) {
        int[] index = unflatten(flatPosition);
        if (index[1] != -1) {
            return false;
        }
        ExpandableGroup group = groups.get(index[0]);
        int count = group.getItemCount();
        boolean expand = !expandedGroups.contains(group);
        if (expand) {
            expandedGroups.add(group);
            if (count > 0)
                notifyItemRangeInserted(flatPosition + 1, count);
        } else {
            expandedGroups.remove(group);
            if (count > 0)
                notifyItemRangeRemoved(flatPosition + 1, count);
        }
        notifyItemChanged(flatPosition);
        return expand;
    }

    @Override
    public void onGroupClick(int flatPosition) {
        toggleGroup(flatPosition);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);
}
