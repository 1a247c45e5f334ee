package com.nh.tadu.FileChooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.FragmentsAvailable;
import com.nh.tadu.R;
import com.nh.tadu.entity.ImageEntry;

import java.util.ArrayList;

/**
 * The pictures of one album as a grid of thumbnails. A tap picks that picture and ends the
 * activity with it under "resultData". When "multienable" allows it, a long press starts
 * multi-select: taps then mark pictures, and the activity's done button returns getSelectedItems.
 */
public class ImagesThumbFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private GridView gridView;
	private TextView emptyView;
	private ThumbAdapter adapter;
	private LayoutInflater inflater;
	private ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();
	private boolean multiEnable;
	private String folderName;

	private class ThumbAdapter extends BaseAdapter {

		@Override
		public ImageEntry getItem(int i) {
			return images.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.square_grid_item, viewGroup, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			ImageEntry image = images.get(i);
			// Thumbnails carry no name; the count line marks a selected picture.
			holder.nameView.setVisibility(View.GONE);
			if (image.isSelected()) {
				holder.countView.setText("\u2713");
				holder.countView.setVisibility(View.VISIBLE);
			} else {
				holder.countView.setVisibility(View.GONE);
			}
			FileChooserActivity.getInstace().getImageLoader().DisplayImage(image.getUrl(), holder.thumbnail);
			return view;
		}
	}

	static class ViewHolder {
		final TextView nameView;
		final TextView countView;
		final ImageView thumbnail;

		public ViewHolder(View view) {
			thumbnail = view.findViewById(R.id.picture_thumb);
			nameView = view.findViewById(R.id.tv_name);
			countView = view.findViewById(R.id.tv_count);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.gallery_fragment, container, false);
		gridView = view.findViewById(R.id.gridview);
		emptyView = view.findViewById(R.id.tv_nofiles);

		Bundle args = getArguments();
		if (args != null) {
			if (args.getSerializable("ListChild") != null) {
				images = (ArrayList<ImageEntry>) args.getSerializable("ListChild");
			}
			multiEnable = args.getBoolean("multienable", false);
			folderName = args.getString("Foldername");
		}
		// The entries are shared with the album list, so marks from an earlier visit are cleared.
		for (ImageEntry image : images) {
			image.setisSelected(false);
		}
		FileChooserActivity.getInstace().setMultiselect(false);

		adapter = new ThumbAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageEntry image = adapter.getItem(position);
		if (multiEnable && FileChooserActivity.getInstace().isMultiSelect()) {
			image.setisSelected(!image.isSelected());
			adapter.notifyDataSetChanged();
			return;
		}
		// Single pick: the same result the done button gives, with this one picture.
		image.setisSelected(true);
		ArrayList<ImageEntry> result = new ArrayList<ImageEntry>();
		result.add(image);
		Intent intent = new Intent();
		intent.putExtra("resultData", result);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!multiEnable) {
			return false;
		}
		if (!FileChooserActivity.getInstace().isMultiSelect()) {
			FileChooserActivity.getInstace().setMultiselect(true);
		}
		ImageEntry image = adapter.getItem(position);
		image.setisSelected(!image.isSelected());
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * The marked pictures, in grid order.
	 */
	public ArrayList<ImageEntry> getSelectedItems() {
		ArrayList<ImageEntry> selected = new ArrayList<ImageEntry>();
		for (ImageEntry image : images) {
			if (image.isSelected()) {
				selected.add(image);
			}
		}
		return selected;
	}

	@Override
	public void onResume() {
		FileChooserActivity.getInstace().selectMenu(FragmentsAvailable.GALLERY_DETAIL);
		if (folderName != null) {
			FileChooserActivity.getInstace().ChangeTitleText(folderName);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Back on the album list the done button has nothing to act on.
		FileChooserActivity.getInstace().setMultiselect(false);
		super.onDestroyView();
	}
}
