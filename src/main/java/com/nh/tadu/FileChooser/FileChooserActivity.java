/*
 * Hosts the gallery and file picker. Depending on whether the launching intent carries a
 * "filterFileExtension" list, it starts either an album browser or a file-system browser in
 * fragmentContainer, and returns the user's choice to the caller through setResult. Hosted
 * fragments reach it through the static instance set in onCreate, for example to change the title.
 * It also exposes the ImageLoader, the album list and the multi-select state, and toggling
 * multi-select shows or hides the done bar. Opening an album goes through displayDetailGallery,
 * which puts an ImagesThumbFragment on the back stack. The back bar, the done bar and the hardware
 * back key then act according to activeFragment.
 */
package com.nh.tadu.FileChooser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nh.tadu.BaseActivity;
import com.nh.tadu.FragmentsAvailable;
import com.nh.tadu.R;
import com.nh.tadu.chatbackground.ImageLoader;
import com.nh.tadu.entity.ImageEntry;

import java.util.ArrayList;

public class FileChooserActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private LinearLayout backLayout;
    private LinearLayout doneLayout;
    private ArrayList<AlbumEntry> albumEntries;
    private ImageLoader imageLoader;
    /**
     * Toggled through setMultiselect; while true, the done bar is visible.
     */
    private boolean multiSelect = false;
    /**
     * Read from the "multienable" extra (default true) and forwarded into the detail fragment's
     * arguments.
     */
    private boolean multiEnabled = true;



    /**
     * Returns the most recently created activity, or null before any onCreate. FileChooserFragment
     * uses it to set the title, so it must only be called after onCreate has run.
     */
    public static FileChooserActivity getInstace() {
        return instance;
    }

    public static boolean isInstaced() {
        return instance != null;
    }


    /**
     * Assigned in onCreate; backs getInstace and isInstaced.
     */
    private static FileChooserActivity instance;


    private void showFragment(FragmentsAvailable fragment, Bundle args) {
        switchFragment(fragment, args, false);
    }

    /**
     * activeFragment is the type treated as visible, and it selects the behaviour of the back and
     * done handlers and of onKeyDown.
     */
    private FragmentsAvailable activeFragment, requestedFragment;
    private Fragment.SavedState savedFolderState;
    private Fragment fileChooserFragment, albumsFragment, detailFragment;

    private void switchFragment(FragmentsAvailable fragmentType, Bundle args, boolean back) {
        // Switching to the type already shown does nothing, so a second GALLERY_DETAIL request
        // does not stack another grid.
        if (fragmentType == activeFragment) {
            // fragment already set
            return;
        }
        requestedFragment = fragmentType;
        // Leaving the album list snapshots its state into savedFolderState. Any exception is
        // ignored so that the switch still proceeds.
        if (activeFragment == FragmentsAvailable.GALLERY_FOLDER) {
            try {
                savedFolderState = getSupportFragmentManager().saveFragmentInstanceState(albumsFragment);
            } catch (Exception ignore) {
            }
        }
        Fragment targetFragment = null;
        // Only GALLERY_DETAIL creates a fragment. Any other type leaves targetFragment null, so
        // nothing is committed, although requestedFragment has already been updated.
        switch (fragmentType) {
                       case GALLERY_DETAIL:
                targetFragment= new ImagesThumbFragment();

                detailFragment = targetFragment;
                break;

        }
        if (targetFragment != null) {
            targetFragment.setArguments(args);
            if(isTabletLayout()){
                commitFragment(targetFragment, fragmentType, back);
            }
            else {

                commitFragment(targetFragment, fragmentType, back);
            }

        }
    }
    private boolean isTabletLayout() {
        return this.getResources().getBoolean(R.bool.isTablet);
    }
    private void commitFragment(Fragment targetFragment, FragmentsAvailable fragmentType, boolean back) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        try {
            // Popping inclusively by tag removes an earlier entry for this type, and everything
            // above it, before the new one is added, so the type appears only once on the back
            // stack. An IllegalStateException raised while popping after state was saved is
            // ignored.
            getSupportFragmentManager().popBackStackImmediate(fragmentType.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException ignored) {}
        ft.addToBackStack(fragmentType.toString());
        ft.replace(R.id.fragmentContainer, targetFragment, fragmentType.toString());
        // commitAllowingStateLoss lets the switch go through even after state is saved.
        // executePendingTransactions applies it at once, so activeFragment changes only after the
        // new fragment is in place.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        activeFragment = fragmentType;
    }

    public void ChangeTitleText(String txt){
        titleText.setText(txt);
    }
    public void selectMenu(FragmentsAvailable fragmentType) {
        // Lets a fragment mark its type as visible without any transaction; the back and done
        // handlers then act on that type.
        activeFragment = fragmentType;
    }
  /**
   * Passes the album's images, the multi-select permission and the folder name as the ListChild,
   * multienable and Foldername arguments, sets the title to the folder name, and then shows the
   * image grid.
   */
  public void displayDetailGallery(ArrayList<ImageEntry> folder_images,String foldername) {
        Bundle args = new Bundle();
        args.putSerializable("ListChild", folder_images);
        args.putBoolean("multienable", multiEnabled);
        titleText.setText(foldername);
        args.putString("Foldername", foldername);
        showFragment(FragmentsAvailable.GALLERY_DETAIL, args);
    }
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
    public ArrayList<AlbumEntry> getListFile() {
        return albumEntries;
    }
    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back bar: on the album list it closes the activity. In the file browser it climbs
            // one directory, finishing at the root. Anywhere else it pops the top back-stack
            // entry.
            case R.id.layout_back:
                if(activeFragment.equals(FragmentsAvailable.GALLERY_FOLDER))
                {

                    finish();
                }
                else {
                    if(activeFragment.equals(FragmentsAvailable.FILE_CHOOSER)){
                        ((FileChooserFragment) fileChooserFragment).myOnKeyDown(KeyEvent.KEYCODE_BACK);
                    }
                    else {
                        getSupportFragmentManager().popBackStackImmediate();
                    }

                }
                break;


            case R.id.layout_done:

                // Done acts only on the image grid. The selected entries are returned under
                // "resultData" with RESULT_OK and the activity closes; taps from any other
                // fragment are ignored.
                if(activeFragment.equals(FragmentsAvailable.GALLERY_DETAIL)){
                   ArrayList<ImageEntry> selectedArrayList=((ImagesThumbFragment) detailFragment).getSelectedItems();

                   Intent intent = new Intent();
                   intent.putExtra("resultData", selectedArrayList);
                   setResult(RESULT_OK, intent);
                   finish();
                }
                break;



        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_choose_activity);
        instance = this;
        imageLoader = new ImageLoader(this,".cache",false);
        imageLoader.setThumbFile(this,".Thumbs",false);
        titleText = findViewById(R.id.tv_title);
        backLayout = findViewById(R.id.layout_back);
        doneLayout = findViewById(R.id.layout_done);
        backLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            multiEnabled = extras.getBoolean("multienable", true);
        }
        // Any "filterFileExtension" list, even an empty one, selects the file browser; without
        // one, the album browser is shown.
        if (extras == null || extras.getStringArrayList("filterFileExtension") == null) {

            activeFragment = requestedFragment = FragmentsAvailable.GALLERY_FOLDER;
            // Adding a fragment only on a fresh start avoids placing a second fragment over the
            // one the FragmentManager restores.
            if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
                albumsFragment = new AlbumsFragment();
                albumsFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, albumsFragment,
                        activeFragment.toString()).commit();
            } else {
                // On recreation the FragmentManager has restored an open album under its tag.
                detailFragment = getSupportFragmentManager().findFragmentByTag(FragmentsAvailable.GALLERY_DETAIL.toString());
            }
        } else {
            activeFragment = requestedFragment = FragmentsAvailable.FILE_CHOOSER;
            if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
                fileChooserFragment = new FileChooserFragment();
                fileChooserFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer,
                        fileChooserFragment, activeFragment.toString()).commit();
            } else {
                // On recreation the FragmentManager has restored the browser under its tag.
                fileChooserFragment = getSupportFragmentManager().findFragmentByTag(activeFragment.toString());
            }
        }

    }
    @Override
    protected void onDestroy() {
        // Drops the loader's cache and empties the album list set through setListFile. The list is
        // cleared in place, so any holder of the same list sees it empty.
        if (imageLoader != null ) {
            imageLoader.clearCache();
        }
        if (albumEntries != null) {
            albumEntries.clear();
        }
        super.onDestroy();
    }

    public void setMultiselect(boolean isCheck) {
        multiSelect = isCheck;
        if(multiSelect){
            doneLayout.setVisibility(View.VISIBLE);
        }
        else {
            doneLayout.setVisibility(View.GONE);
        }

    }
    public void setListFile(ArrayList<AlbumEntry> albumCameraArray) {
        albumEntries = albumCameraArray;

    }

    /**
     * In the file browser, the hardware back key is handed to myOnKeyDown, which climbs one
     * directory or finishes at the root. Other keys, and back presses in other fragments, fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

           if (activeFragment == FragmentsAvailable.FILE_CHOOSER) {
               return ((FileChooserFragment) fileChooserFragment).myOnKeyDown(keyCode);
           }
       }
        return super.onKeyDown(keyCode, event);
    }
}
