package com.nh.tadu.FileChooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.tadu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {

    /**
     * Kept so that getItem and getView can index entries by position, the same positions the
     * ListView reports.
     */
    private List<Option> options;

    private Context context;
    /**
     * Row layout inflated for each new row; getView fills its img1, TextView01 and TextView02
     * views.
     */
    private int layoutId;

    public FileArrayAdapter(Context context, int textViewResourceId, List<Option> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.layoutId = textViewResourceId;
        this.options = objects;
    }

    @Override
    public Option getItem(int i) {
        return options.get(i);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when no recycled one is supplied. A recycled row keeps its old
        // icon until one of the branches below sets a new one, and every branch does.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutId, null);
        }

        final Option option = options.get(position);

        if (option != null) {
            ImageView imageView = v.findViewById(R.id.img1);
            TextView nameView = v.findViewById(R.id.TextView01);
            TextView dataView = v.findViewById(R.id.TextView02);

            // Folder and parent rows are recognised by their data text, compared without regard to
            // case. FileChooserFragment sets that text from string resources, so these literals
            // match only when those resources read "folder" or "parent directory".
            if (option.getData().equalsIgnoreCase("folder")) {
                imageView.setImageResource(R.drawable.folder);
            } else if (option.getData().equalsIgnoreCase("parent directory")) {
                imageView.setImageResource(R.drawable.back32);
            } else {
                // Extensions are tested on the lower-cased name, so "Report.PDF" matches ".pdf".
                // The first matching suffix wins, and any unlisted extension falls through to the
                // blank-page icon.
                String fileName = option.getName().toLowerCase();
                if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                    imageView.setImageResource(R.drawable.xls);
                } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                    imageView.setImageResource(R.drawable.doc);
                } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                    imageView.setImageResource(R.drawable.ppt);
                } else if (fileName.endsWith(".pdf")) {
                    imageView.setImageResource(R.drawable.pdf);
                } else if (fileName.endsWith(".apk")) {
                    // APK icons load asynchronously. resetViewBeforeLoading clears the recycled
                    // image, and android32 is shown while loading, for an empty URI and on
                    // failure. Results are cached in memory only.
                    ImageLoader.getInstance().displayImage("apk://" + option.getPath(), imageView, new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.android32)
                            .resetViewBeforeLoading(true)
                            .showImageForEmptyUri(R.drawable.android32)
                            .showImageOnFail(R.drawable.android32)
                            .cacheInMemory(true)
                            .cacheOnDisk(false)
                            .considerExifParams(true)
                            .build());
                } else if (fileName.endsWith(".txt")) {
                    imageView.setImageResource(R.drawable.txt32);
                } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
                    imageView.setImageResource(R.drawable.jpg32);
                } else if (fileName.endsWith(".png")) {
                    imageView.setImageResource(R.drawable.png32);
                } else if (fileName.endsWith(".zip")) {
                    imageView.setImageResource(R.drawable.zip32);
                } else if (fileName.endsWith(".rtf")) {
                    imageView.setImageResource(R.drawable.rtf32);
                } else if (fileName.endsWith(".gif")) {
                    imageView.setImageResource(R.drawable.gif32);
                } else {
                    imageView.setImageResource(R.drawable.whitepage32);
                }
            }

            // The name and data views are optional in the layout; a missing one is skipped instead
            // of failing.
            if (nameView != null) {
                nameView.setText(option.getName());
            }
            if (dataView != null) {
                dataView.setText(option.getData());
            }
        }
        return v;
    }


}
