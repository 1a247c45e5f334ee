package com.nh.tadu.chatbackground;

import android.graphics.Bitmap;

import com.nh.LogManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache keyed by url, limited to a quarter of the heap. When full, the least recently used
 * bitmaps are dropped first.
 */
public class MemoryCache {
    /**
     * Access order, so iteration starts at the least recently used entry.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;
    private long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id) {
        return cache.get(id);
    }

    /**
     * A null bitmap is not stored, so a failed load is retried next time.
     */
    public void put(String id, Bitmap bitmap) {
        if (id == null || bitmap == null)
            return;
        synchronized (cache) {
            Bitmap old = cache.put(id, bitmap);
            if (old != null)
                size -= sizeInBytes(old);
            size += sizeInBytes(bitmap);
            checkSize();
        }
    }

    private void checkSize() {
        if (size <= limit)
            return;
        Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
        while (iter.hasNext() && size > limit) {
            Map.Entry<String, Bitmap> entry = iter.next();
            size -= sizeInBytes(entry.getValue());
            iter.remove();
        }
        LogManager.i(this, "Cache size " + size + " of " + limit + ", " + cache.size() + " bitmaps");
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }

    private long sizeInBytes(Bitmap bitmap) {
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
