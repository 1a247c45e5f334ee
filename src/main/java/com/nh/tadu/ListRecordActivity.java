/*
 * Lists the audio recordings in the hidden records folder under the app directory, plays one on
 * tap, and lets the user select several to delete or share. onResume gates loading on the storage
 * write permission. reloadRecords rebuilds recordFiles and a fresh RecordAdapter, or nulls the
 * adapter when the folder is empty. Edit mode is a flag shared by the click handlers and the
 * adapter: entering it shows the action bar and the row check boxes, and leaving it clears
 * selectedFiles. Selection changes rewrite the delete and share counts and call
 * notifyDataSetChanged so rows redraw their check state.
 */
package com.nh.tadu;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.nh.tadu.api.RestApi;
import com.nh.tadu.smoothcheckbox.SmoothCheckBox;
import com.nh.tadu.utils.FileUtils;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Used both as the permission request code and as the request code when opening the app's
	 * system settings page.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 3;

	/**
	 * Fixed-size list from Arrays.asList, in whatever order File.listFiles returns; positions in
	 * the list view index straight into it. An empty folder leaves the previous value in place.
	 */
	private List<File> recordFiles;

	private ListView listView;
	private TextView editButton, deleteButton, shareButton, noDataText;
	private RecordAdapter adapter;
	private boolean inEditMode;
	private PlayerDialog playerDialog;
	/**
	 * Selected recordings; contains and remove go through File.equals, which compares paths, so a
	 * toggle finds the same file again even from a new File object.
	 */
	private List<File> selectedFiles = new ArrayList<File>();
	private View actionLayout;
	private View editLayout;
	private SmoothCheckBox selectAllCheckBox;
	/**
	 * Only ever set to true, so the system prompt is shown at most once per activity instance;
	 * afterwards onResume just rechecks the permission without asking again.
	 */
	private boolean permissionRequested;

	private void reloadRecords() {
		File folder = new File(FileUtils.getTaldazoDir(getActivity(), false), ".records");

		// An empty folder nulls the adapter as well as showing the no-data text; toggleEditMode
		// relies on a null adapter to refuse entering edit mode when there is nothing to select.
		if (!folder.exists() || folder.listFiles() == null || folder.listFiles().length <= 0) {
			noDataText.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter = null);
			editLayout.setVisibility(View.INVISIBLE);
			return;
		}

		editLayout.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);

		recordFiles = Arrays.asList(folder.listFiles());

		// A new adapter on every reload makes the list rebuild from the freshly read recordFiles.
		listView.setAdapter(adapter = new RecordAdapter());
		listView.setOnItemClickListener(this);
	}

	/**
	 * Returns true while the permission is missing; it is requested only the first time, and the
	 * records then load from onRequestPermissionsResult. Returns false when already granted, so
	 * the caller can load immediately.
	 */
	public boolean checkStoragePermission() {
		List<String> permissions = new ArrayList<String>();

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// The returned value still reports a missing permission even when no prompt is shown, so
		// the caller skips loading until the permission is granted.
		if (permissions.size() > 0 && !permissionRequested) {
			permissionRequested = true;
			String[] array = new String[permissions.size()];
			permissions.toArray(array);

			ActivityCompat.requestPermissions(getActivity(), array, REQUEST_EXTERNAL_STORAGE);
		}

		return (permissions.size() > 0);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode, which drops the selection; only a second press closes the
		// screen.
		if (inEditMode)
			toggleEditMode();
		else finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_backPhone:
				if (inEditMode)
					toggleEditMode();
				else finish();
				break;

			case R.id.tv_edit:
				toggleEditMode();
				break;

			// Tapping the empty-state text reads the folder again.
			case R.id.tv_no_data:
				reloadRecords();
				break;

			case R.id.tv_delete:
				if (selectedFiles.isEmpty()) {
					ToastHelper.showLongToast(getActivity(), "Vui lòng chọn file để xóa");
					break;
				}

				// Deletion happens only after confirmation. Files are removed on a background
				// thread, and the UI updates run back on the main thread afterwards.
				ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
				confirmDialog.setOnclickListener(new ConfirmDialog.ConfirmDialogClickListener() {
					@Override
					public void onOkClick() {
						RestApi.getInstance().showProgressDialog(getActivity());
						TaskHelper.runInBackground(new Runnable() {
							@Override
							public void run() {
								try {
									for (File file : selectedFiles)
										file.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										RestApi.getInstance().dissmissProgressDialog();
										// The flag is toggled before reloading because deletion
										// runs from edit mode: toggling while the old adapter
										// still exists turns edit mode off and clears the
										// selection. If reloadRecords ran first and found the
										// folder empty, the null adapter would make toggleEditMode
										// return early and leave edit mode on.
										toggleEditMode();
										reloadRecords();
									}
								});
							}
						});
					}

					@Override
					public void onCancelClick() {
					}
				});
				confirmDialog.createDialog("Xóa file ghi âm", "Bạn có chắc muốn xóa các file ghi âm đã chọn?", null).show();
				break;

			case R.id.tv_share:
				if (selectedFiles.isEmpty()) {
					ToastHelper.showLongToast(getActivity(), "Vui lòng chọn ít nhất 1 file để gửi");
					break;
				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Chia sẻ file ghi âm.");
				shareIntent.setType("audio/*");


				ArrayList<Uri> uris = new ArrayList<>();
				for (File file : selectedFiles) {
					// FileProvider content URIs stand in for raw file paths for the receiving app;
					// the authority is the package name plus ".provider", which must match the
					// provider the app declares.
					uris.add(FileProvider.getUriForFile(getActivity(),
							getActivity().getApplicationContext().getPackageName() + ".provider", file));
				}
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivity(Intent.createChooser(shareIntent, "Chia sẻ file ghi âm."));
				break;

			case R.id.cb_selected:
			case R.id.tv_cb:
				// Acts as select-all or clear-all. With 3 files and 2 selected, 2 < 3 so all 3 are
				// selected; the next tap sees 3 >= 3 and clears the list.
				if (selectedFiles.size() >= adapter.getCount())
					selectedFiles.clear();
				else {
					selectedFiles.clear();
					for (int i = 0; i < adapter.getCount(); i++) {
						selectedFiles.add(adapter.getItem(i));
					}
				}
				deleteButton.setText(getString(R.string.delete_, selectedFiles.size()));
				shareButton.setText(getString(R.string.share_, selectedFiles.size()));
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_record);

		editButton = findViewById(R.id.tv_edit);
		actionLayout = findViewById(R.id.layout_action);
		listView = findViewById(R.id.listview);
		// The same listener is attached to the back layout twice; registering again just replaces
		// it.
		findViewById(R.id.layout_backPhone).setOnClickListener(this);
		editButton.setOnClickListener(this);

		deleteButton = findViewById(R.id.tv_delete);
		shareButton = findViewById(R.id.tv_share);

		(noDataText = findViewById(R.id.tv_no_data)).setOnClickListener(this);

		editLayout = findViewById(R.id.layout_edit);
		selectAllCheckBox = findViewById(R.id.cb_selected);

		editLayout.setOnClickListener(this);

		findViewById(R.id.layout_backPhone).setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		selectAllCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_cb).setOnClickListener(this);
		// A long press on a row outside edit mode enters edit mode and toggles that row's file.
		// Inside edit mode it returns false and leaves the event unconsumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (inEditMode)
					return false;

				File file = recordFiles.get(position);

				inEditMode = true;
				editButton.setText("Hủy");
				actionLayout.setVisibility(View.VISIBLE);

				deleteButton.setText(getString(R.string.delete_, selectedFiles.size()));
				shareButton.setText(getString(R.string.share_, selectedFiles.size()));

				if (!selectedFiles.contains(file))
					selectedFiles.add(file);
				else selectedFiles.remove(file);

				deleteButton.setText(getString(R.string.delete_, selectedFiles.size()));
				shareButton.setText(getString(R.string.share_, selectedFiles.size()));
				actionLayout.setVisibility(View.VISIBLE);

				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = recordFiles.get(position);

		// Outside edit mode a tap plays the file, and any player still showing is dismissed so
		// only one is open. In edit mode the tap toggles the file's selection instead.
		if (!inEditMode) {
			if (playerDialog != null && playerDialog.isShowing())
				playerDialog.dismiss();

			playerDialog = new PlayerDialog(getActivity(), R.style.Theme_Dialog, file);
			playerDialog.show();
		} else {
			if (!selectedFiles.contains(file))
				selectedFiles.add(file);
			else selectedFiles.remove(file);

			deleteButton.setText(getString(R.string.delete_, selectedFiles.size()));
			shareButton.setText(getString(R.string.share_, selectedFiles.size()));
			actionLayout.setVisibility(View.VISIBLE);

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The current permission state is checked again rather than reading grantResults.
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				reloadRecords();
			} else {
				// After a denial, a false rationale flag means the system will not prompt again,
				// so the dialog sends the user to the app's settings page. The records then load
				// on the next onResume, once the permission is granted.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.notify)
							.setMessage("Ứng dụng Taldazo cần quyền truy cập Bộ nhớ để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
							.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE);
								}
							})
							.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				} else {
					ToastHelper.showLongToast(getActivity(), "Bộ nhớ không thể truy cập");
				}
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so recordings added while the screen was in the background, or a
		// permission granted in settings, show up on return.
		if (!checkStoragePermission())
			reloadRecords();
	}

	void toggleEditMode() {
		if (adapter == null)
			return;

		// The assignment flips the flag and the branch tests the new value. Entering keeps the
		// current selection and shows its counts; leaving hides the action bar and empties the
		// selection.
		if (inEditMode = !inEditMode) {
			editButton.setText("Hủy");
			actionLayout.setVisibility(View.VISIBLE);

			deleteButton.setText(getString(R.string.delete_, selectedFiles.size()));
			shareButton.setText(getString(R.string.share_, selectedFiles.size()));
		} else {
			editButton.setText("Chọn");
			actionLayout.setVisibility(View.GONE);
			selectedFiles.clear();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over recordFiles, which it reads at call time; item ids are list positions.
	 */
	private class RecordAdapter extends BaseAdapter {

		@Override
		public File getItem(int position) {
			return recordFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return recordFiles.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled row views are reused as they are, so every field of the row is set again
			// below, including the check box listener.
			if (view == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.record_file_item, null);

			final File file = getItem(position);

			((TextView) view.findViewById(R.id.tv_name)).setText(file.getName());

			SmoothCheckBox checkBox = view.findViewById(R.id.iv_check);

			if (!inEditMode)
				checkBox.setVisibility(View.GONE);
			else {
				checkBox.setVisibility(View.VISIBLE);
				if (selectedFiles.contains(file))
					checkBox.setChecked(true, false);
				else
					checkBox.setChecked(false, false);
				// The select-all box is updated while each row draws, so it is checked exactly
				// when the selection size equals the row count.
				selectAllCheckBox.setChecked(selectedFiles.size() == getCount());
				// The check box has its own listener that toggles the same selection as a row tap,
				// so tapping the box does not need the list's item click.
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!selectedFiles.contains(file))
							selectedFiles.add(file);
						else selectedFiles.remove(file);

						deleteButton.setText(getString(R.string.delete_, selectedFiles.size()));
						shareButton.setText(getString(R.string.share_, selectedFiles.size()));
						actionLayout.setVisibility(View.VISIBLE);

						adapter.notifyDataSetChanged();
					}
				});
			}

			return view;
		}
	}
}
