package com.nh.tadu.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.tadu.R;
import com.nh.tadu.widgets.expandablerecyclerview.viewholders.ChildViewHolder;

/**
 * Row of a PBX group member (R.layout.contact_item): picture or initial letter, name, number and
 * call button.
 */
public class ContactHolder extends ChildViewHolder {
   public ImageView icon;
   public TextView tv_avatar;
   public TextView tv_name;
   public TextView tv_num;
   public ImageView iv_call;

   public ContactHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.icon);
      tv_avatar = itemView.findViewById(R.id.tv_avatar);
      tv_name = itemView.findViewById(R.id.tv_name);
      tv_num = itemView.findViewById(R.id.tv_num);
      iv_call = itemView.findViewById(R.id.iv_call);
   }
}
