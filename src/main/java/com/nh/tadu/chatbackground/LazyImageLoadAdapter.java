/*
 * Grid adapter that shows one square thumbnail per path. Cell layouts are reused, their bottom bar
 * and checkbox are hidden, and the image is requested from an ImageLoader backed by a ".Theme"
 * file folder. That loader records which path each view wants, so a recycled cell drops loads
 * meant for its earlier position.
 */
package com.nh.tadu.chatbackground;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.widgets.SquareImageView;

public class LazyImageLoadAdapter extends BaseAdapter {
    private String[] paths;
    private Activity activity;
    public ImageLoader imageLoader;

    public LazyImageLoadAdapter(Activity activity, String[] paths){
        this.activity = activity;
        this.paths = paths;
        Application.getInstance().getPref();
        // Built with the application context, so the loader does not hold a reference to the
        // activity.
        imageLoader = new ImageLoader(this.activity.getApplicationContext(), ".Theme", true);
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = this.activity.getLayoutInflater().inflate(R.layout.square_grid_item, parent, false);
        }
        View relativeLayout = v.findViewById(R.id.relative_bottom);
        relativeLayout.setVisibility(View.GONE);

        View checkBox = v.findViewById(R.id.cb_selected);
        checkBox.setVisibility(View.GONE);
        SquareImageView squareImageView = v.findViewById(R.id.picture_thumb);
        squareImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Called on every bind. A memory-cache hit is set at once, and anything else is loaded
        // from the pool.
        imageLoader.DisplayImage(paths[position], squareImageView);
        return v;
    }

}
