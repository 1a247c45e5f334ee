/*
 * Shows contact names in place of phone numbers in TextViews, doing the contact search off the
 * main thread. Each call first records in viewNames which number the view now wants. A cached name
 * is shown at once; otherwise a placeholder is shown and a LoadNameTask on a five-thread pool
 * searches ContactFetcher.listContactSearch. That task caches the result and posts an
 * UpdateTextTask through mainHandler. Both the worker and the posted task compare their request
 * with the view's latest number and stop if it changed, so a reused view does not get an older
 * name. mainHandler binds to the Looper of the thread that builds the instance.
 */
package com.nh.tadu.chatbackground;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.nh.LogManager;
import com.nh.tadu.contacts.contactLoader.ContactFetcher;
import com.nh.tadu.contacts.contactLoader.ContactSearch;
import com.nh.tadu.utils.Constants;
import com.nh.tadu.utils.TaldazoStringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class DisplaynameContactsLoader {
    private static DisplaynameContactsLoader instance;
    /**
     * Number to display name. A WeakHashMap entry can also vanish once nothing else references its
     * key string.
     */
    private Map<String, String> nameCache = Collections.synchronizedMap(new WeakHashMap<String, String>());
    /**
     * The number each view currently wants. isRequestStale reads it to drop results meant for an
     * earlier binding of the same view.
     */
    private Map<TextView, String> viewNames = Collections.synchronizedMap(new WeakHashMap<TextView, String>());
    /**
     * Created with no Looper argument, so posts run on the thread that built the loader, which
     * must have a Looper.
     */
    private Handler mainHandler = new Handler();
    private int cacheLimit = 50;
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Returns the first contact whose number matches the key ignoring case, directly or after
     * non-digits are stripped from one or both sides. If none matches, or the list is null, it
     * returns the key itself, which LoadNameTask reads as "not found".
     */
    private String lookupContactName(String key){
        LogManager.d(this, "get displayname from contact:" + key);
        ContactSearch contactSearch = CollectionUtils.find(ContactFetcher.listContactSearch, new Predicate<ContactSearch>() {
            @Override
            public boolean evaluate(ContactSearch object) {
                return object.number.equalsIgnoreCase(key)
                        || TaldazoStringUtils.removeNoneNumber(object.number, true).equalsIgnoreCase(key)
                        || TaldazoStringUtils.removeNoneNumber(object.number, true).equalsIgnoreCase(TaldazoStringUtils.removeNoneNumber(key, true));
            }
        });
        return contactSearch != null ? contactSearch.name : key;
    }
    private class UpdateTextTask implements Runnable{
        String text;
        NameRequest request;

        public UpdateTextTask(String text, NameRequest request) {
            this.text = text;
            this.request = request;
        }

        @Override
        public void run() {
            if (isRequestStale(request)){
                return;
            }
            if (text != null && text.length() > 0) {
                request.view.setText(text);
            } else {
                request.view.setText(request.number);
            }
        }
    }
    /**
     * Once the map holds more than 50 entries, entries are removed in iteration order until 50
     * remain. WeakHashMap iteration order does not follow insertion, so the entry just added can
     * be the one removed.
     */
    private synchronized void cacheName(String key, String displayName){
        nameCache.put(key, displayName);
        if (nameCache.size() > cacheLimit) {
            for (Iterator iter = nameCache.entrySet().iterator(); iter.hasNext();)
            {
                iter.next();
                iter.remove();
                if(nameCache.size() <= cacheLimit){
                    break;
                }
            }
        }
    }
    private class LoadNameTask implements Runnable{
        NameRequest request;
        LoadNameTask(NameRequest request){
            this.request = request;
        }
        @Override
        public void run() {
            try {
                // Checked before the search so that views rebound in the meantime cost no lookup.
                if (isRequestStale(request))
                    return;
                String name = lookupContactName(request.number);

                String shownText = "hotline";
                // The fallback name is used only when the search found nothing. That name is not
                // cached, so a later call searches again. A default equal to Constants.hotLine
                // keeps the text "hotline".
                if (request.defaultName != null && request.defaultName.length() > 0
                    && name.equals(request.number)) {
                    name = request.defaultName;
                    if(!Constants.hotLine.equals(name)){
                        shownText = name;
                    }
                } else {
                    if(Constants.hotLine.equals(name)){
                        name = "hotline";
                    }
                    // Found names are cached, and so are misses: a miss caches the number as its
                    // own name, so later calls show it without searching.
                    cacheName(request.number, name);
                    shownText = name;
                }
                UpdateTextTask updateTextTask = new UpdateTextTask(shownText, request);
                mainHandler.post(updateTextTask);

            } catch (Exception e){
                LogManager.exception(this, e);
            }
        }
    }
    private class SpannableTask implements Runnable{
        private NameRequest request;
        private Spannable spannable;

        SpannableTask(NameRequest request){
            this.request = request;
        }

        @Override
        public void run() {
            try {
                spannable = new SpannableStringBuilder(this.request.number);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (spannable != null) {
                            request.view.setText(spannable);
                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Binds a number to the view that asked for it. defaultName is set only by
     * loadNameAsyncWithDefault.
     */
    private class NameRequest{
        public TextView view;
        public String number;
        public String defaultName;

        public NameRequest(String number,TextView view) {
            this.view = view;
            this.number = number;
        }
    }
    private void loadNameAsync(String number, TextView textView){
        NameRequest request = new NameRequest(number, textView);
        executor.submit(new LoadNameTask(request));
    }
    public static DisplaynameContactsLoader getInstance(){
        if (instance == null){
            instance = new DisplaynameContactsLoader();
        }
        return instance;
    }
    private void loadNameAsyncWithDefault(String number, TextView textView, String displayname){
        NameRequest request = new NameRequest(number, textView);
        request.defaultName = displayname;
        executor.submit(new LoadNameTask(request));
    }
    private boolean isRequestStale(NameRequest request) {
        String pendingNumber = viewNames.get(request.view);
        // A view with no recorded number counts as stale. A call with a null key records null, so
        // its task ends at once.
        if (pendingNumber == null) {
            return true;
        }
        return !pendingNumber.equals(request.number);

    }
    /**
     * An empty or null key shows defaultName directly. A cache miss shows defaultName as a
     * placeholder while the search runs.
     */
    public void Displayname(String key, TextView textView, String defaultName){
        viewNames.put(textView, key);
        String displayName = key;

        if (key == null || key.length() == 0){
            displayName = defaultName;
        } else {
            displayName = nameCache.get(key);
        }

        if (displayName != null && displayName.length() > 0) {
            LogManager.d(this, "get displayname from memory:" + displayName);
            textView.setText(displayName);
        } else {
            loadNameAsyncWithDefault(key, textView, defaultName);
            textView.setText(defaultName);
        }
    }

    public void clearCache() {
        nameCache.clear();
        viewNames.clear();
    }

    /**
     * Returns "hotline" for Constants.hotLine, the cached name when one exists, and the key itself
     * otherwise. It never starts a lookup.
     */
    public String getCache(String key){
        String result = key;
        if (Constants.hotLine.equals(key)) {
            result = "hotline";
        } else {
            if (nameCache.containsKey(key)){
                result = nameCache.get(key);
            }
        }

        return result;
    }

    /**
     * An empty text hides the view and clears it. Otherwise the view is shown and the text is set
     * from the pool without a staleness check.
     */
    public void queueSpannable(String text, TextView textView){
        if(text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
            textView.setText("");
        } else {
            textView.setVisibility(View.VISIBLE);
            NameRequest request = new NameRequest(text, textView);
            executor.submit(new SpannableTask(request));
        }
    }

    public void removeCache(String messageId) {
        nameCache.remove(messageId);
        viewNames.remove(messageId);
    }
    public void setDisplayname(String key, TextView textView){
        // "4113" is shown as "hotline" without touching the cache or the lookup. It is still the
        // view's pending number, so an older lookup for the view is dropped.
        if (Constants.hotLine.equals(key)) {
            viewNames.put(textView, key);
            textView.setText("hotline");
            return;
        }
        viewNames.put(textView, key);
        String displayName = nameCache.get(key);
        if (displayName != null) {
            LogManager.d(this, "get displayname from memory:" + displayName);
            textView.setText(displayName);
        } else {
            loadNameAsync(key, textView);
            textView.setText(key);
        }
    }
    /**
     * Same as the two-argument form but without the Constants.hotLine shortcut, so that key goes
     * through the cache and the contact search.
     */
    public void setDisplayname(String key, TextView textView, boolean number){
        viewNames.put(textView, key);
        String displayName = nameCache.get(key);
        if (displayName != null) {
            LogManager.d(this, "get displayname from memory:" + displayName);
            textView.setText(displayName);
        } else {
            loadNameAsync(key, textView);
            textView.setText(key);
        }
    }
}
