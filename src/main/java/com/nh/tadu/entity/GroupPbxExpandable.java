package com.nh.tadu.entity;

import com.nh.tadu.widgets.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * Adds no state of its own; title, icon and items all go to ExpandableGroup.
 */
public class GroupPbxExpandable extends ExpandableGroup<PbxMember> {
    public GroupPbxExpandable(String title, String icon, List<PbxMember> items) {
        super(title, icon, items);
    }
}
