package com.nh.tadu.entity;

import android.text.TextUtils;

import com.nh.tadu.widgets.expandablerecyclerview.models.ExpandableGroup;

import java.util.Arrays;
import java.util.List;

/**
 * Adds no state of its own; title, icon and items all go to ExpandableGroup.
 */
public class GroupPbxExpandable extends ExpandableGroup<PbxMember> {
    public GroupPbxExpandable(String title, String icon, List<PbxMember> items) {
        super(title, icon, items);
    }

    /**
     * Equal by title and queue, so a group keeps its expanded state when a filter pass hands the
     * adapter a new copy of it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GroupPbxExpandable && TextUtils.equals(getTitle(), ((GroupPbxExpandable) o).getTitle())
                && TextUtils.equals(getQueue(), ((GroupPbxExpandable) o).getQueue());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{getTitle(), getQueue()});
    }
}
