package com.nh.tadu;

/**
 * Told by ImageviewFragment when the image of a pager page has loaded.
 */
public interface CallbackViewpagerLoaded {
    void ImageLoaded(int page);
}
