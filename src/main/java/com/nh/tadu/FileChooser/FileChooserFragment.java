/*
 * Browses the device file system starting at the external storage root. It lists folders first and
 * then files, each group sorted, with a ".." entry on top whenever a parent exists. Tapping a
 * folder or ".." relists that directory. Tapping a file returns its absolute path to the host
 * activity as "fileSelected" with RESULT_OK and finishes the activity. FileChooserActivity
 * forwards back presses to myOnKeyDown, and an optional extension list from the arguments limits
 * which files appear.
 */
package com.nh.tadu.FileChooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooserFragment extends  Fragment implements AdapterView.OnItemClickListener {

    private File currentDir;
    private FileArrayAdapter adapter;
    private File selectedFile;
    private ListView listView;
    private TextView emptyView;
    private FileFilter fileFilter;
    private ArrayList<String> extensionFilter;

    /**
     * Lists dir through the extension filter when one is set, and rebuilds the adapter from
     * scratch on every call. The title becomes the directory name, or "File chooser" when the name
     * is empty, as it is for the file-system root.
     */
    private void listDirectory(File dir) {
        File[] listOfFiles = null;
        if (fileFilter != null) {
            listOfFiles = dir.listFiles(fileFilter);
        } else {
            listOfFiles = dir.listFiles();
        }
       FileChooserActivity.getInstace().ChangeTitleText((dir.getName() == null || dir.getName().length() == 0) ? "File chooser" : dir.getName());

        List<Option> options = new ArrayList<>();
        List<Option> fileOptions = new ArrayList<>();
        // If listFiles returns null, iterating it throws and the exception is caught, leaving no
        // entries except the parent. A failure part-way through keeps the entries gathered so far.
        // Hidden files and folders are skipped.
        try {
            for (File file : listOfFiles) {
                if (file.isDirectory() && !file.isHidden()) {
                    options.add(new Option(file.getName(), this.getString(R.string.folder), file.getAbsolutePath(), true, false));
                } else if (!file.isHidden()) {
                    // Files show their length in bytes after the fileSize label, so a 2048-byte
                    // file reads "<label>: 2048".
                    fileOptions.add(new Option(file.getName(), this.getString(R.string.fileSize) + ": " + file.length(), file.getAbsolutePath(), false, false));
                }
            }
        } catch (Exception e) {
        }
        // Folders and files are sorted separately by Option's natural order, so every folder
        // precedes every file.
        Collections.sort(options);
        Collections.sort(fileOptions);
        options.addAll(fileOptions);
        if (dir.getParentFile() != null) {
            // The parent entry is inserted at index 0 after sorting, so it stays first.
            options.add(0, new Option("..", this.getString(R.string.parentDirectory), dir.getParent(), false, true));
        }
        adapter = new FileArrayAdapter(this.getActivity(), R.layout.file_view, options);

        listView.setAdapter(adapter);
        // The empty message appears only when there is no parent entry and nothing is listed, that
        // is, at a root with no visible entries.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(this);
    }

    public boolean myOnKeyDown(int keyCode) {
        // Returns false both after climbing one level and after finishing the activity at the
        // root.
        if (currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
            listDirectory(currentDir);
        } else {
            this.getActivity().finish();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.file_fragment, container, false);
        Bundle args = getArguments();
        listView = v.findViewById(R.id.listview);
        emptyView = v.findViewById(R.id.tv_nofiles);

        // An empty extension list accepts everything. Otherwise directories always pass, so
        // navigation keeps working, and a file passes when its suffix from the last dot, dot
        // included, is in the list. Entries must therefore look like ".pdf", and the match is
        // case-sensitive, so "a.PDF" is rejected by ".pdf".
        if (args != null && args.getStringArrayList("filterFileExtension") != null) {
            extensionFilter = args.getStringArrayList("filterFileExtension");
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (extensionFilter.size() == 0) return true;
                    return file.isDirectory() || (file.getName().contains(".") && extensionFilter.contains(file.getName().substring(file.getName().lastIndexOf("."))));
                }

            };
        }

        // Browsing always starts at the external storage root, even when the fragment is
        // recreated.
        currentDir = Environment.getExternalStorageDirectory();
        listDirectory(currentDir);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Option o = adapter.getItem(position);
        // The ".." entry carries isParent and the parent path, so it takes the same branch as a
        // folder.
        if (o.isFolder() || o.isParent()) {
            currentDir = new File(o.getPath());
            listDirectory(currentDir);
        } else {
            selectedFile = new File(o.getPath());
            Intent intent = new Intent();

            intent.putExtra("fileSelected", selectedFile.getAbsolutePath());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    }
}
