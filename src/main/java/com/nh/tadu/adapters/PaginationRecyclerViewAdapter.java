package com.nh.tadu.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nh.tadu.customeAdapter.BaseRecyclerViewAdapter;

/**
 * Adds an optional header at list position 0 and an optional footer after the data. With a header,
 * every data position is shifted by one.
 */
public abstract class PaginationRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<T> {
   /**
    * Header and footer take the two highest int values, so data view types must stay below them.
    */
   public static final int TYPE_HEADER = Integer.MAX_VALUE;
   public static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;
   private RecyclerView.ViewHolder headerHolder;
   private RecyclerView.ViewHolder footerHolder;
   private View loadingView;
   int pageNumber = 1;

   public PaginationRecyclerViewAdapter(Context context) {
      super(context);
   }

   /**
    * With a header, list position 3 is data position 2. Without one, the two are equal.
    */
   private int toDataPosition(int listPosition) {
      return listPosition - (hasHeader() ? 1 : 0);
   }

   private int toListPosition(int dataPosition) {
      return dataPosition + (hasHeader() ? 1 : 0);
   }

   /**
    * Use this instead of {@link #getItemCount()}.
    */
   public int getDataItemCount() {
      // Null data counts as zero items.
      return getData() != null ? getData().size() : 0;
   }

   /**
    * Returns the total number of items in the data set held by the adapter, including headers and footers.
    */
   @Override
   public int getItemCount() {
      int count = getDataItemCount();
      count += (hasHeader() ? 1 : 0);
      count += (hasFooter() ? 1 : 0);
      return count;
   }

   @Override
   public int getItemViewType(int position) {
      int viewType;
      if (isHeader(position)) {
         viewType = TYPE_HEADER;
      } else if (isFooter(position)) {
         viewType = TYPE_FOOTER;
      } else {
         viewType = getDataItemType(toDataPosition(position));
         // A data type equal to the header or footer type is refused, since onCreateViewHolder
         // would hand out the static holder instead.
         if (viewType > Integer.MAX_VALUE - 2) {
            throw new IllegalStateException(
                    "getDataItemType() must be less than 2147483645.");
         }
      }
      return viewType;
   }

   public boolean hasFooter() {
      return footerHolder != null;
   }

   public boolean hasHeader() {
      return headerHolder != null;
   }

   /**
    * Returns whether the item at the specified position is a footer.
    */
   public boolean isFooter(int position) {
      // With a header and 5 data items, the footer is at list position 6.
      return hasFooter() && (position >= getDataItemCount() + (hasHeader() ? 1 : 0));
   }

   /**
    * Returns whether the item at the specified position is a header.
    */
   public boolean isHeader(int position) {
      return hasHeader() && (position == 0);
   }

   public void nextPage() {
      pageNumber++;
   }

   /**
    * Prompts this adapter that there may be more pages to load.
    *
    */
   public void notifyMayHaveMorePages() {
      // Restores the footer only if a loading view was set before, and tells the list.
      if (loadingView != null) {
         footerHolder = new StaticViewHolder(loadingView);
         notifyDataSetChanged();
      }
   }

   @Override
   public void notifyMyItemChanged(int dataPosition) {
      notifyItemChanged(toListPosition(dataPosition));
   }

   @Override
   public void notifyMyItemInserted(int dataPosition) {
      notifyItemInserted(toListPosition(dataPosition));
   }

   @Override
   public void notifyMyItemRemoved(int dataPosition) {
      notifyItemRemoved(toListPosition(dataPosition));
   }

   /**
    * Indicates that the end of the list has been reached and {@link #onNextPageRequested(int)} should not be called.
    */
   public void notifyNoMorePages() {
      removeFooter();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
      if (!isHeader(listPosition) && !isFooter(listPosition)) {
         onBindDataItemViewHolder((VH) holder, toDataPosition(listPosition));
      }
      // Binding the footer is what requests the next page. pageNumber moves only through nextPage,
      // so every footer bind until then asks for the same page.
      if (isFooter(listPosition)) {
         onNextPageRequested(pageNumber + 1);
      }
   }

   public abstract void onBindDataItemViewHolder(VH holder, int dataPosition);

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      if (viewType == TYPE_HEADER) {
         // The header and footer each have a single holder instance, which is returned every time
         // that type is created.
         holder = headerHolder;
      } else if (viewType == TYPE_FOOTER) {
         holder = footerHolder;
      } else {
         holder = onCreateDataItemViewHolder(parent, viewType);
      }
      return holder;
   }

   public abstract VH onCreateDataItemViewHolder(ViewGroup parent, int viewType);

   /**
    * Called when the adapter requests the {@code pageNumber}'th page of data. Call {@link #notifyNoMorePages()} if the
    * requested page does not exist (i.e. the end of the list has been reached).
    */
   protected abstract void onNextPageRequested(int pageNumber);

   public void removeFooter() {
      if (footerHolder != null) {
         footerHolder = null;
         notifyDataSetChanged();
      }
   }

   public void removeHeader() {
      if (headerHolder != null) {
         headerHolder = null;
         notifyDataSetChanged();
      }
   }

   /**
    * While the next page is being fetched, display {@code view} at the end of the recycler view.
    */
   public void setFooterView(View view) {
      // Setting the same view again is skipped to avoid a full refresh. The view is also kept as
      // loadingView so notifyMayHaveMorePages can bring it back after removal.
      if (footerHolder != null && view == footerHolder.itemView) return;
      loadingView = view;
      footerHolder = new StaticViewHolder(view);
      notifyDataSetChanged();
   }

   /**
    * Displays {@code view} at the start of the recycler view.
    */
   public void setHeaderView(View view) {
      if (headerHolder != null && view == headerHolder.itemView) return;
      headerHolder = new StaticViewHolder(view);
      notifyDataSetChanged();
   }

   public void setLoadingView(View view) {
      loadingView = view;
   }


   public int getDataItemType(int dataPosition) {
      // Override to have different view types for different data items.
      return 0;
   }

   class StaticViewHolder extends RecyclerView.ViewHolder {
      StaticViewHolder(View itemView) {
         super(itemView);
      }
   }
}
