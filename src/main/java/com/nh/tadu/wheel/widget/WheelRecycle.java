package com.nh.tadu.wheel.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycle {
	// Cached items
	private List<View> cachedItems;
	
	// Cached items that can be reused
	private List<View> emptyItems;
	
	// Wheel view
	private WheelView wheel;
	
	/**
	 * Constructor
	 * @param wheel the wheel view
	 */
	public WheelRecycle(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * Adds view to list
	 * 
	 * @param view the view to be added
	 * @param list the list of cached views
	 * @return new list with cached view
	 */
	private List<View> addView(View view, List<View> list) {
		// The caches are created lazily and stay null until the first view is recycled into them.
		if (list == null) {
		   list = new LinkedList<View>();
		}
		
		list.add(view);
		
		return list;
	}
	
	/**
	 * Adds view to cache. Determines view type (item view or empty one) by index.
	 * @param view the view to be cached
	 * @param index the index of view
	 */
    private void recycleView(View view, int index) {
    	int count = wheel.getViewAdapter().getItemsCount();
    	
    	// On a non-cyclic wheel, positions outside 0..count-1 have no item, so their views go to
    	// the empty-item cache. All other views go to the item cache.
    	if ((index < 0 || index >= count) && !wheel.isCyclic()) {
    		// empty view
    		emptyItems = addView(view, emptyItems);
    	} else {
        	while (index < 0) {
        		index = count + index;
    		}
        	
        	index %= count;
    		cachedItems = addView(view, cachedItems);
    	}
	}
    
	/**
	 * Clears wheel cache
	 */
	public void clearAll() {
		if (cachedItems != null) {
			cachedItems.clear();
		}
		if (emptyItems != null) {
			emptyItems.clear();
		}
	}

	/**
	 * Gets view from specified cache.
	 * @param cache the cache
	 * @return the first view from cache.
	 */
	private View getCachedView(List<View> cache) {
		// Views come back in the order they were cached. Returns null when the cache is empty or
		// has not been created yet.
		if (cache != null && cache.size() > 0) {
			View view = cache.get(0);
			cache.remove(0);
			return view;
		}
		return null;
	}
	
	/**
	 * Gets view from empty cache.
     * @return the first view from empty cache.
     */
    public View getEmptyItem(){
    	return getCachedView(emptyItems);
    }
    
	/**
	 * Gets view from item cache. 
	 * @return the first view from item cache.
	 */
    public View getItem(){
    	return getCachedView(cachedItems);
    }
    
    /**
     * Removes the views outside the range and adds them to cache.
     * 
     * @param list the list with items
     * @param firstItem the number of first item in list 
     * @param range the range of current wheel items 
     * @return the new value of first item number
     */
    public int recycleItems(LinearLayout list, int firstItem, ItemsRange range) {
        int index = firstItem;
    	// i advances only when a child is kept, because removeViewAt shifts the next child into
    	// slot i. index advances on every pass to track the wheel position.
    	for (int i = 0; i < list.getChildCount();) {
            if (!range.contains(index)) {
            	recycleView(list.getChildAt(i), index);
                list.removeViewAt(i);
                // Only removals at the front move the first item number. For example, with
                // firstItem 3, children for 3, 4 and 5, and a range that starts at 5, two views
                // are removed and 5 is returned.
                if (i == 0) { // first item
                	firstItem++;
                }
            } else {
            	i++; // go to next item
            }
            index++;
        }
        return firstItem;
	}
}
