package com.nh.tadu.widgets.expandablerecyclerview.models;

import java.util.List;

/**
 * A group of an ExpandableRecyclerViewAdapter: a title, a queue number and the child items shown
 * when the group is expanded.
 */
public class ExpandableGroup<T> {
    private String title;
    private String queue;
    private List<T> items;

    public ExpandableGroup(String title, String queue, List<T> items) {
        this.title = title;
        this.queue = queue;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The number dialled to call the whole group.
     */
    public String getQueue() {
        return queue;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null item list counts as empty.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String toString() {
        return "ExpandableGroup{title='" + title + "', queue='" + queue + "', items=" + getItemCount() + "}";
    }
}
