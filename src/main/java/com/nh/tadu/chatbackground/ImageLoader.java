/*
 * Loads bitmaps for ImageViews and VideoView backgrounds on a five-thread pool. A bitmap comes
 * from the memory cache, a file cache, an optional thumbnail folder, a local path, or an HTTP
 * download. Display calls record the url each view wants. ImageLoadTask loads and caches the
 * bitmap off the main thread, then posts an ImageDisplayTask through handler. Both check
 * isRequestStale, so a reused view shows only its latest url. cropAndRound and requiredSize are
 * read when each load runs, not when it is queued, while localPath is taken at queue time and then
 * cleared.
 */
package com.nh.tadu.chatbackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Shown in an ImageView when a load ends with no bitmap; replaceable with setStubID.
     */
    int stubId = R.drawable.no_file_display;
    private MemoryCache memoryCache = new MemoryCache();
    private MyFileManager fileManager;
    private MyFileManager thumbFileManager;
    /**
     * Target size passed to the ImageUtils decode and crop helpers.
     */
    private int requiredSize = 85;
    private boolean cropAndRound = false;  
    /**
     * The url each view currently wants; it decides staleness for results that arrive late.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Map<VideoView, String> videoViews = Collections.synchronizedMap(new WeakHashMap<VideoView, String>());
    /**
     * Built without a Looper argument, so display tasks run on the thread that created the loader.
     */
    private Handler handler = new Handler();
    private ExecutorService executor;

    /**
     * One-shot path, taken by the next image queued after it is set.
     */
    private String localPath;

    public ImageLoader(Context context, String path, boolean isCreate){
        fileManager = new MyFileManager(context, path, isCreate);
        executor = Executors.newFixedThreadPool(5);
    }  

    public void CropAndRounder(boolean enabled){
        cropAndRound = enabled;
    }
    
    /**
     * The view's wanted url is recorded before the cache check, so any load still pending for its
     * previous url is discarded.
     */
    public void DisplayImage(String url, ImageView imageView){  
        imageViews.put(imageView, url);  
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queueImage(url, imageView);
        }
    }  
      
    public void DisplayVideo(String url, VideoView videoView){
    	videoViews.put(videoView,url);
    	Bitmap bitmap = memoryCache.get(url);
    	if(bitmap != null){
    		BitmapDrawable drawable = new BitmapDrawable(bitmap);
    		videoView.setBackgroundDrawable(drawable);
    	
    	} else{
    		queueVideo(url, videoView);
    	}
    }
    
    private void queueImage(String url, ImageView imageView){  
    	ImageRequest request = new ImageRequest(url, imageView);
        request.localPath = localPath;
        // Cleared right after being taken, so a path set with setLocalpath applies to exactly one
        // queued image. A memory-cache hit does not consume it.
        localPath = null;
        executor.submit(new ImageLoadTask(request));		
    }    

    private void queueVideo(String url, VideoView videoView){
    	 ImageRequest request = new ImageRequest(url, videoView);
         executor.submit(new ImageLoadTask(request));		
    }
    
    class ImageLoadTask implements Runnable{
        ImageRequest request;
        
        ImageLoadTask(ImageRequest request) {
        	this.request = request;
		}
		@Override
        public void run(){  
            try {
                if (isRequestStale(request)) return;  
                Bitmap bitmap = loadBitmap(request.key, request.localPath);  
                // The result is cached even when the view has moved on, so a later request for the
                // same url can use it.
                memoryCache.put(request.key, bitmap);  
                // Checked again because the view may have been rebound while the load ran.
                if(isRequestStale(request)) return;  
                ImageDisplayTask imageDisplayTask = new ImageDisplayTask(bitmap, request);
                handler.post(imageDisplayTask);
            } catch(Throwable th){  
                th.printStackTrace();
            }  
        }  
    }  
    
    private class ImageRequest{
    	VideoView videoView;
    	ImageView imageView;
    	public String key;
    	String localPath;
    	
		public ImageRequest(String key, ImageView imageview) {
			this.key = key;
			this.imageView = imageview;
		}
		public ImageRequest(String key, VideoView videoView){
			this.key = key;
			this.videoView = videoView;
		}
    }
    private Bitmap loadBitmap(String url, String localPath){  
        File f = fileManager.getFile(url);
        int size = requiredSize;  
        Bitmap bitmap = null;  
 
        // With a thumbnail folder set, any key not starting with "http" (which also covers https)
        // is served only from that folder, or rebuilt from the key into it. It never reaches the
        // download below.
        if(thumbFileManager != null && !url.startsWith("http")) {
            f = thumbFileManager.getThumbFile(url);
            if (f.exists()) {
                bitmap = ImageUtils.decodeFile(f, requiredSize);
                if (bitmap != null){
                    return bitmap;
                } else {
                    return ImageUtils.CreateThumbBitmap(url, f.getAbsolutePath());
                }
            } else {
                return ImageUtils.CreateThumbBitmap(url, f.getAbsolutePath());
            }
        }

        // The file cache is tried next, e.g. a file saved by an earlier download of the same url.
        if (!cropAndRound) { 
            bitmap = ImageUtils.decodeFile(f, size); 
        } else { 
            bitmap = ImageUtils.CropSquareAndRounder(f, size, 5); 
        } 
        if (bitmap != null){ 
            return bitmap; 
        }  

        try {  
            // localPath is the one taken by this request when it was queued.
            if(cropAndRound && localPath != null && localPath.length() > 0){
                // Builds a thumbnail from the local file, then crops it square and rounds its
                // corners with radius 5. The result is returned without being written to the file
                // cache.
                bitmap = ImageUtils.CreateThumbBitmap(localPath, url);
                if (bitmap != null){
                    return ImageUtils.getRoundedCornerBitmap(ImageUtils.CropImageSquare(bitmap), 5);
                }
            }
            // Downloads with 30-second timeouts and follows redirects, writes the bytes into the
            // cache file, then decodes that file with the same crop rule.
            URL imageUrl = new URL(url);  
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();  
            connection.setConnectTimeout(30000);  
            connection.setReadTimeout(30000);  
            connection.setInstanceFollowRedirects(true);  
            InputStream is = connection.getInputStream();  
            OutputStream os = new FileOutputStream(f);  
            copyStream(is, os);  
            os.close();  
            connection.disconnect();  
            if (cropAndRound) {  
                bitmap = ImageUtils.CropSquareAndRounder(f, size, 5);  
            } else {  
                bitmap = ImageUtils.decodeFile(f, size);  
            }  
            return bitmap;  
        } catch(Throwable ex){  
            ex.printStackTrace();  
            // An OutOfMemoryError empties the memory cache before null is returned.
            if(ex instanceof OutOfMemoryError) {
                memoryCache.clear();  
            }
            // A file that did not decode here is not kept, so a partial download is fetched again.
            f.delete();
            return null;  
        }  
    }  
 
    /**
     * Copies in 1024-byte chunks. An error ends the copy and is thrown on to the caller.
     */
    private void copyStream(InputStream instream, OutputStream outstream){  
        try {  
            byte[] buffer = new byte[1024];  
            int length;  
            while ((length = instream.read(buffer, 0, buffer.length)) != -1) {
                outstream.write(buffer, 0, length);  
            }  
        } catch(Exception ex) {
            // Wrapped as a RuntimeException, which loadBitmap's catch receives, so the cache file
            // is deleted.
            throw new RuntimeException(ex);
        }  
    }  
 
    public void clearCache() {
        memoryCache.clear();  
    }  
 
    boolean isRequestStale(ImageRequest request) {
        if (request.imageView != null){
            String wantedUrl = imageViews.get(request.imageView);
            if (wantedUrl == null) {
                return true;
            }
            return !wantedUrl.equals(request.key);
        } else if(request.videoView != null) {
            String wantedUrl = videoViews.get(request.videoView);
            if(wantedUrl == null){
                return true;
            }
            return !wantedUrl.equals(request.key);
        }
        // A request with neither view set is never stale.
        return false;
    }
      
    class ImageDisplayTask implements Runnable{  
        Bitmap bitmap;
        ImageRequest request;
        public ImageDisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked again on the posting thread, because the view may have been rebound after
            // the task was posted.
            if(isRequestStale(request)) return;  
            if(request.imageView != null){
                if(bitmap != null){  
                    request.imageView.setImageBitmap(bitmap);  
                } else {  
                    request.imageView.setImageResource(stubId);  
                }  
                request.imageView.invalidate();
            } else if( request.videoView != null){
                if(bitmap != null){
                    BitmapDrawable bmp = new BitmapDrawable(bitmap);
                    request.videoView.setBackgroundDrawable(bmp);
                } else {
                    // A failed video load falls back to the bg_index colour instead of the stub
                    // image.
                    request.videoView.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.bg_index));
                }
            }
        }
    }  
    
    public MyFileManager getThumbFile(){  
        return thumbFileManager;  
    }  
 
    public void setLocalpath(String localpath) {
        localPath = localpath;
    }
    
    public void setRequiredSize(int requiredSize){
        this.requiredSize = requiredSize;
    }  
 
    public void setStubID(int stubResId){  
        stubId = stubResId;  
    }  
 
    /**
     * Enables the thumbnail branch in loadBitmap for every later load whose key does not start
     * with "http".
     */
    public void setThumbFile(Context context ,String path, boolean isCreate){
        thumbFileManager = new MyFileManager(context, path, isCreate);
    }
}
