/*
 * Shows the device's images grouped by album in a grid, and opens the chosen album's images in a
 * detail gallery. onCreateView builds the adapter, then starts a background thread that queries
 * the media store. The result is cached on the activity so later views reuse it. The thread posts
 * back to the creating thread to fill the adapter and toggle the empty-view text. loadAlbums turns
 * the query rows into AlbumEntry objects, with an all-pictures entry and the camera album moved to
 * the front. Item clicks and onResume hand control back to the activity.
 */
package com.nh.tadu.FileChooser;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.LogManager;
import com.nh.tadu.FragmentsAvailable;
import com.nh.tadu.R;
import com.nh.tadu.entity.ImageEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumsFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private GridView gridView;
	AlbumAdapter adapter;
	private TextView emptyView;
	private Handler handler;
	private LayoutInflater inflater;
	
	/**
	 * Called after each adapter refresh, so the no-files text shows only while the adapter holds
	 * zero albums.
	 */
	private void updateEmptyView() {
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds an entry from the row's file path column alone; the second constructor argument is
	 * always an empty string.
	 */
	private ImageEntry readImageEntry(Cursor cursor) {
		String data = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));

		return new ImageEntry(data,"");
	}

	@SuppressWarnings("resource")
	private ArrayList<AlbumEntry> loadAlbums() {
		String[] projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.ORIENTATION };

		ArrayList<AlbumEntry> entries = new ArrayList<AlbumEntry>();
		Cursor cursor = null;
		// Maps bucket id to its album, so later rows of the same bucket join the existing entry
		// instead of creating a duplicate.
		HashMap<Integer, AlbumEntry> albumMap = new HashMap<Integer, AlbumEntry>();
		// Path prefix that marks an image as lying in the camera folder under the public DCIM
		// directory.
		String cameraPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath()
				+ "/Camera/";
				
		AlbumEntry allPictures = null;
		try {
			// Rows come sorted newest-taken first, so the row that creates an album, and the
			// all-pictures entry, supplies its newest image as the cover.
			cursor = MediaStore.Images.Media.query(getActivity()
					.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, "", null, MediaStore.Images.Media.DATE_TAKEN
							+ " DESC");
			if (cursor != null) {
				int nameColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				
				int albumIdColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				// Set to the first camera bucket once it is moved forward, so no later camera
				// bucket also moves to the front.
				Integer lastAlbum = null;
				while (cursor.moveToNext()) {

					Integer albumId = cursor.getInt(albumIdColumn);
					String albumName = cursor.getString(nameColumn);
					ImageEntry image = readImageEntry(cursor);
					// Rows with a null or empty path are skipped entirely and counted in no album.
					if (image.getUrl() != null && image.getUrl().length() != 0) {
						// Created on the first valid row, with id 0 and that image as cover, and
						// inserted at index 0; every valid image is also added to it.
						if (allPictures == null) {
							allPictures = new AlbumEntry(
									0,
									getResources().getString(R.string.button_all_call),
									image);
							entries.add(0, allPictures);
						}
						if (allPictures != null)
							allPictures.addPhoto(image);
						AlbumEntry entry = albumMap.get(albumId);
						if (entry == null) {
							entry = new AlbumEntry(albumId, albumName, image);
							albumMap.put(albumId, entry);
							// the first camera album is placed at the front
							if (lastAlbum == null && cameraPath != null
									&& image.getUrl() != null
									&& image.getUrl().startsWith(cameraPath)) {
								// The all-pictures entry already exists by now, so this lands
								// ahead of it. Example, newest first: image 1 in bucket B, then
								// images 2 and 3 in camera bucket A, gives [A, all, B] with counts
								// 2, 3 and 1.
								entries.add(0, entry);
								lastAlbum = albumId;

							} else {
								entries.add(entry);
							}
						}
						// Runs for new and existing albums alike, so an album's cover image is
						// also the first element of its list.
						entry.addPhoto(image);
					}
				}
			}

		} catch (Exception e) {
			Log.e("getAlbums", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entries;
	}
	
	/**
	 * Keeps its own list; setAlbums replaces the contents and then tells the grid to redraw.
	 */
	private class AlbumAdapter extends BaseAdapter {
		private ArrayList<AlbumEntry> albums = new ArrayList<AlbumEntry>();

		public void setAlbums(ArrayList<AlbumEntry> list) {
			try {
				albums.clear();
				albums.addAll(list);

			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@Override
		public AlbumEntry getItem(int i) {
			return albums.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ViewHolder holder;
			// Recycled views carry their ViewHolder as a tag, so id lookups happen only when a
			// cell is first inflated.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.square_grid_item, viewGroup,
						false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			AlbumEntry album = albums.get(i);
			holder.nameView.setText(album.name);
			// The count shown is the album's image list size; the thumbnail is loaded from the
			// cover image path through the activity's shared image loader.
			holder.countView.setText(String.valueOf(album.imageList.size()));
			FileChooserActivity.getInstace().getImageLoader().DisplayImage(album.coverImage.getUrl(), holder.thumbnail);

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.gallery_fragment, container, false);
		gridView = view.findViewById(R.id.gridview);
		emptyView = view.findViewById(R.id.tv_nofiles);
		
		getArguments();
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// The handler is created on the thread running onCreateView, and the adapter is updated
		// there. The first loadAlbums call runs on the new thread, whose looper then quits.
		handler = new Handler();
		Thread thread = new Thread(){
			@Override
			public void run(){
				Looper.prepare();
				
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						// The activity caches the list, so the media query runs only while no list
						// is stored; otherwise the stored list is shown again.
						if(FileChooserActivity.getInstace().getListFile() == null){
							FileChooserActivity.getInstace().setListFile( loadAlbums());
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.setAlbums(FileChooserActivity.getInstace().getListFile());
								updateEmptyView();
							}
						});
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		};
		thread.start();
		FileChooserActivity.getInstace().ChangeTitleText(getString(R.string.gallery_text));
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's item is the adapter's AlbumEntry; its full image list and name go to the
		// activity's detail gallery.
		AlbumEntry item = (AlbumEntry)parent.getItemAtPosition(position);
		FileChooserActivity.getInstace().displayDetailGallery(item.imageList,item.name);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Marks the gallery-folder menu entry as selected each time this fragment resumes, before
		// the superclass call.
		FileChooserActivity.getInstace().selectMenu(FragmentsAvailable.GALLERY_FOLDER);
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only logs a string from a restored state bundle; the grid's contents come from the
		// cached list, not from this bundle.
		if(savedInstanceState != null){
			LogManager.i("TestString", savedInstanceState.getString("TestString"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
