package com.nh.tadu.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.tadu.R;
import com.nh.tadu.widgets.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Row of a PBX group (R.layout.group_header_item): title, member count, expand arrow and the
 * button that calls the group's queue.
 */
public class GroupHolder extends GroupViewHolder {
   public TextView tv_title;
   public TextView tv_count;
   public ImageView iv_arrow;
   public ImageView iv_call;

   public GroupHolder(View itemView) {
      super(itemView);
      tv_title = itemView.findViewById(R.id.tv_title);
      tv_count = itemView.findViewById(R.id.tv_count);
      iv_arrow = itemView.findViewById(R.id.iv_arrow);
      iv_call = itemView.findViewById(R.id.iv_call);
   }
}
