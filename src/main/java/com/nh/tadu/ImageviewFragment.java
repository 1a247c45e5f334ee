/*
 * Shows one image as a pager page. It reads the URL, page index, expiry flag and zoom flag from
 * its arguments, then loads the image with Universal Image Loader into a GestureImageView while a
 * progress bar is shown. Expired images are replaced by a mask. Non-zoomable pages open
 * ImageGalleryViewActivity at this page on a confirmed single tap, passing on the image list and
 * product name from the arguments. An optional callback is told the page index when loading
 * finishes.
 */
package com.nh.tadu;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.nh.LogManager;
import com.nh.tadu.gestureimage.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageviewFragment extends Fragment {

    /**
     * Null until onCreateView, and hideImage, reset and onConfigurationChanged all use it, so they
     * must not be called earlier.
     */
    private ImageHolder holder;
    private String imageUrl;
    private int page;
    private boolean isExpire = false;
    private GestureDetector gestureDetector;
    private CallbackViewpagerLoaded callback;
    /**
     * Never set in the shown code; it is only written to the log.
     */
    private boolean holding = false;
    private boolean zoomable = true;
    private int pageNumber;

    /**
     * Writes "page" into the given bundle, or into a new one when none is passed, and sets that
     * bundle as the arguments.
     */
    public static ImageviewFragment create(int page, Bundle arguments) {
        ImageviewFragment imageviewFragment = new ImageviewFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt("page", page);
        imageviewFragment.setArguments(arguments);
        return imageviewFragment;
    }

    /**
     * Holds the same value as page; it is 0 until onCreateView finishes.
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Has an effect only on expired pages: it shows the mask and hides the image.
     */
    public void hideImage() {
        if (isExpire) {
            holder.mask.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations reset the image view; any other orientation value does nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                holder.image.reset();
                LogManager.i("onConfigurationChanged", "LANDSCAPE");
                LogManager.i(this, "holding: " + holding);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                holder.image.reset();
                LogManager.i("onConfigurationChanged", "PORTRAIT");
                LogManager.i(this, "holding: " + holding);
                break;
        }
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments, which create and the gallery's page bundles both supply.
        page = getArguments().getInt("page");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.viewimage_item, container, false);
        holder = new ImageHolder(rootView);
        rootView.setTag(holder);
        imageUrl = getArguments().getString("ImageUrl");
        if (imageUrl == null)
            imageUrl = "";
        isExpire = getArguments().getBoolean("isExpire", false);
        zoomable = getArguments().getBoolean("zoomable", true);
        holder.image.setZoomable(zoomable);
        // On non-zoomable images every touch goes to the gesture detector. The touch is consumed
        // only when the detector handles it, as a confirmed single tap does.
        if (!zoomable) {
            gestureDetector = new GestureDetector(getActivity(), new TapListener());
            holder.image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector.onTouchEvent(event))
                        return true;
                    return false;
                }
            });
        }

        LogManager.e(this, imageUrl);
        ImageLoader.getInstance().displayImage(
                imageUrl.startsWith("http") ? imageUrl : "file://" + imageUrl,
                holder.image, new DisplayImageOptions.Builder()

                        .showImageForEmptyUri(R.drawable.no_file_display)
                        .showImageOnFail(R.drawable.no_file_display).resetViewBeforeLoading(true)
                        .cacheOnDisk(false)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true).build(),
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progress.setVisibility(View.GONE);
                        if (callback != null)
                            callback.ImageLoaded(page);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                break;
                            case DECODING_ERROR:
                                break;
                            case NETWORK_DENIED:
                                break;
                            case OUT_OF_MEMORY:
                                break;
                            case UNKNOWN:
                                break;
                        }
                        holder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progress.setVisibility(View.VISIBLE);
                    }
                });

        // An expired page shows the mask and also disables the hidden image so it takes no input.
        if (!isExpire) {
            holder.mask.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.image.setEnabled(false);
        }

        // Copies the expiry flag and the URL onto the view.
        holder.image.isExpireImage = isExpire;
        holder.image.uri = imageUrl;
        pageNumber = getArguments().getInt("page");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets and redraws the image view; it needs onCreateView to have run.
     */
    public void reset() {

        holder.image.reset();
        holder.image.refreshDrawableState();
        holder.image.redraw();
        LogManager.i("Reset:", "Reset");
    }

    public void setCallbackViewpagerLoaded(CallbackViewpagerLoaded callback) {
        this.callback = callback;
    }

    /**
     * A confirmed single tap, not part of a double tap, opens the gallery at this page with the
     * list and title taken from this fragment's arguments.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Intent intent = new Intent(getActivity(), ImageGalleryViewActivity.class);
            intent.putExtra("position", page);
            intent.putExtra("listImage", getArguments().getSerializable("listImage"));
            intent.putExtra("product_name", getArguments().getString("product_name"));
            startActivity(intent);
            return true;
        }
    }

    /**
     * Caches the image, mask and progress views found in the page layout; it is also stored as the
     * root view's tag.
     */
    private static class ImageHolder {
        private GestureImageView image;
        private RelativeLayout mask;
        private ProgressBar progress;

        public ImageHolder(View view) {
            image = view.findViewById(R.id.iv_picture_file);
            mask = view.findViewById(R.id.layout_mask);
            progress = view.findViewById(R.id.pb_loading);
        }
    }

}
