/*
 * Shows a full-screen, swipeable image gallery. It builds one ImageviewFragment page for each URL
 * in the "listImage" intent extra, shows the "product_name" extra as the title, and opens at the
 * "position" extra. A static instance is set in onCreate and cleared in onDestroy; getInstance
 * throws outside that span.
 */
package com.nh.tadu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.nh.tadu.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageGalleryViewActivity extends BaseActivity {
    private static ImageGalleryViewActivity instance;

    /**
     * Starts empty, so the gallery has no pages unless the intent carries "listImage".
     */
    private ArrayList<String> imageUrls = new ArrayList<String>(Arrays.asList());
    private MyViewPager viewPager;

    public static ImageGalleryViewActivity getInstance() {
        if (instance == null) {
            throw new RuntimeException("ImageGalleryViewActivity not instanced yet");
        }
        return instance;
    }

    public static boolean isInstanced() {
        return instance != null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_view_activity);
        instance = this;
        viewPager = findViewById(R.id.viewimage_pager);

        ViewGroup tab = findViewById(R.id.tab);
        // Adds the tab indicator layout into the tab container before the tab strip is linked to
        // the pager.
        tab.addView(LayoutInflater.from(this).inflate(R.layout.tab_indicator_trick, tab, false));
        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagercircletab);

        FragmentPagerItems pages = new FragmentPagerItems(this);
        if (getIntent().hasExtra("listImage"))
            imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("listImage");
        for (String url : imageUrls) {
            // indexOf returns the first match, so repeated URLs share an index. For example, [a,
            // b, a] gives pages with page values 0, 1 and 0.
            int position = imageUrls.indexOf(url);
            Bundle bundle = new Bundle();
            bundle.putInt("page", position);
            bundle.putString("ImageUrl", imageUrls.get(position));
            // Each page gets an empty title and a bundle with "page" and "ImageUrl", which
            // ImageviewFragment reads in onCreateView.
            pages.add(FragmentPagerItem.of("", ImageviewFragment.class, bundle));
        }
        if (getIntent().hasExtra("product_name")) {
            TextView tv = findViewById(R.id.tv_phone_title);
            tv.setText(getIntent().getStringExtra("product_name"));
            tv.setSelected(true);
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                pages);

        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
        // With no "position" extra the gallery opens at the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        findViewById(R.id.layout_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Lets code outside the activity lock or unlock swiping. It needs onCreate to have run,
     * because viewPager is null before then.
     */
    public void setEnablePageView(boolean enabled) {
        viewPager.setenable(enabled);
    }
}
