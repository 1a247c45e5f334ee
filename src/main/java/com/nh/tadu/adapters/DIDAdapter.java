/*
 * Shows a list of DID entries, one did_item row each, with the entry's name and number. The
 * adapter keeps the list it is given rather than a copy, so later changes to that list appear
 * after the adapter is notified.
 */
package com.nh.tadu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nh.tadu.R;
import com.nh.tadu.entity.DID;

import java.util.List;

public class DIDAdapter extends BaseAdapter {
   private List<DID> dids;
   private Context context;

   public DIDAdapter(Context context, List<DID> dids) {
      this.context = context;
      this.dids = dids;
   }


   @Override
   public int getCount() {
      return dids.size();
   }

   @Override
   public DID getItem(int position) {
      return dids.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View view, ViewGroup viewGroup) {

      // Builds a row only when there is no view to recycle; a recycled row is filled in again
      // below.
      if (view == null) {
         LayoutInflater inflater = LayoutInflater.from(context);
         view = inflater.inflate(R.layout.did_item, null);
      }

      DID did = getItem(position);
      TextView nameText = view.findViewById(R.id.tv_name);
      TextView didText = view.findViewById(R.id.tv_number);

      nameText.setText(did.name);
      didText.setText(did.did);
      // Marks the number view as selected, since a TextView only runs a marquee while it is
      // selected or focused.
      didText.setSelected(true);

      return view;
   }

}
