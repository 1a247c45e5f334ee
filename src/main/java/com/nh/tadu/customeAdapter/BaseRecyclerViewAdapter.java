package com.nh.tadu.customeAdapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. The notifyMy* methods take positions in that list;
 * subclasses with extra rows (headers) map them to adapter positions.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   protected Context context;
   private List<T> data = new ArrayList<T>();

   public BaseRecyclerViewAdapter(Context context) {
      this.context = context;
   }

   /**
    * The adapter's own list; changes to it show after a notify call.
    */
   public List<T> getData() {
      return data;
   }

   public void notifyMyItemChanged(int dataPosition) {
      notifyItemChanged(dataPosition);
   }

   public void notifyMyItemInserted(int dataPosition) {
      notifyItemInserted(dataPosition);
   }

   public void notifyMyItemRemoved(int dataPosition) {
      notifyItemRemoved(dataPosition);
   }
}
