package com.nh.tadu.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nh.tadu.R;

import java.util.ArrayList;

/**
 * Builds a list dialog of icon and text rows. Clicks are reported to the listener by each item's
 * action tag, not by its row position.
 */
public class IconContextMenu
		implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private IconMenuAdapter adapter = null;
	private Activity activity = null;
	private int dialogId = 0;
	private IconContextMenuOnClickListener clickListener = null;
	/**
	 * Static, so every menu shares it. Each constructor overwrites it, and all adapters read the
	 * latest value when binding rows.
	 */
	private static int itemMinHeight = 60;

	/**
	 * Constructor
	 *
	 * @param activity The activity
	 * @param menuId   The menu id
	 */
	public IconContextMenu(Activity activity, int menuId) {
		this.activity = activity;
		this.dialogId = menuId;

		// getDimension returns pixels as a float and the cast truncates it, so 47.9 becomes 47.
		itemMinHeight = (int) activity.getResources().getDimension(R.dimen.avatar_size);

		adapter = new IconMenuAdapter(this.activity);

	}

	/**
	 * Add a menu item
	 *
	 * @param res           The resources
	 * @param titleResourceId The text resource id
	 * @param imageResourceId The image resource id
	 * @param actionTag     The tag assigned to the item
	 */
	public void addItem(Resources res, int titleResourceId,
						int imageResourceId, int actionTag) {
		adapter.addItem(new IconContextMenuItem(res, titleResourceId,
				imageResourceId, actionTag));
	}

	/**
	 * Add a menu item
	 *
	 * @param res             The resources
	 * @param titleResourceId   The text resource id
	 * @param imageResourceId   The image resource id
	 * @param actionTag       The tag assigned to the item
	 * @param description the description
	 */
	public void addItem(Resources res, int titleResourceId,
						int imageResourceId, int actionTag, CharSequence description) {
		adapter.addItem(new IconContextMenuItem(res, titleResourceId,
				imageResourceId, actionTag, description));
	}

	/**
	 * Add menu item
	 *
	 * @param res           The resources
	 * @param title         The text String
	 * @param imageResourceId The image resource id
	 * @param actionTag     The tag assigned to the item
	 */
	public void addItem(Resources res, CharSequence title,
						int imageResourceId, int actionTag) {
		adapter.addItem(new IconContextMenuItem(res, title, imageResourceId,
				actionTag));
	}

	/**
	 * Add menu item
	 *
	 * @param res             The resources
	 * @param title           The text String
	 * @param imageResourceId   The image resource id
	 * @param actionTag       The tag assigned to the item
	 * @param description The description String
	 */
	public void addItem(Resources res, CharSequence title,
						int imageResourceId, int actionTag, CharSequence description) {
		adapter.addItem(new IconContextMenuItem(res, title, imageResourceId,
				actionTag, description));
	}

	/**
	 * Create the menu
	 *
	 * @param menuDescription the menu description
	 * @return the menu dialog
	 */
	public Dialog createMenu(String menuDescription) {
		// Each call builds a new dialog, but every dialog from this menu shares the one adapter
		// and its item list.
		Dialog menu = new Dialog(activity);
		menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menu.setContentView(R.layout.dialog_listview);
		menu.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

		menu.setCanceledOnTouchOutside(true);

		// The transparent background leaves the row layout to draw the visible frame. The window
		// spans the full width and is only as tall as its rows.
		menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menu.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		menu.getWindow().setGravity(Gravity.CENTER);
		menu.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				adjustWindow(activity.getWindow());
			}
		});
		adjustWindow(menu.getWindow());

		ListView list = menu.findViewById(R.id.listview);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				IconContextMenuItem item = (IconContextMenuItem) adapter
						.getItem(position);
				// The menu is dismissed before the listener runs. The listener gets the item's
				// actionTag, and nothing is reported when no listener is set.
				IconContextMenu.this.dismissMenu();
				if (clickListener != null) {
					clickListener.onClick(item.actionTag);
				}
			}
		});

		return menu;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling uses the same activity-managed dismissal as an item click.
		dismissMenu();
	}

	/**
	 * Receives the actionTag passed to addItem, not the row position.
	 */
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * The IconContextMenuItem class
	 */
	protected class IconContextMenuItem {
		/**
		 * Row data that never changes after construction. image is null when the item was added
		 * with imageResourceId -1.
		 */
		public final CharSequence text;
		public final Drawable image;
		public final CharSequence desc;
		public final int actionTag;

		public IconContextMenuItem(Resources res, int title,
								   int imageResourceId, int actionTag) {
			this.text = res.getString(title);
			// -1 means no icon. Any other value must be a valid drawable id, or getDrawable
			// throws.
			if (imageResourceId != -1) {
				this.image = res.getDrawable(imageResourceId);
			} else {
				this.image = null;
			}
			this.actionTag = actionTag;
			this.desc = null;
		}

		public IconContextMenuItem(Resources res, int title,
								   int imageResourceId, int actionTag, CharSequence description) {
			this.text = res.getString(title);
			if (imageResourceId != -1) {
				this.image = res.getDrawable(imageResourceId);
			} else {
				this.image = null;
			}
			this.actionTag = actionTag;
			this.desc = description;
		}

		public IconContextMenuItem(Resources res, CharSequence title,
								   int imageResourceId, int actionTag) {
			this.text = title;
			if (imageResourceId != -1) {
				this.image = res.getDrawable(imageResourceId);
			} else {
				this.image = null;
			}
			this.actionTag = actionTag;
			this.desc = null;
		}

		public IconContextMenuItem(Resources res, CharSequence title,
								   int imageResourceId, int actionTag, CharSequence description) {
			this.text = title;
			if (imageResourceId != -1) {
				this.image = res.getDrawable(imageResourceId);
			} else {
				this.image = null;
			}
			this.actionTag = actionTag;
			this.desc = description;
		}
	}

	/**
	 * The IconMenuAdapter class
	 */
	protected class IconMenuAdapter extends BaseAdapter {
		/**
		 * Rows appear in the order they were added. Items with the same tag are kept as separate
		 * rows.
		 */
		private ArrayList<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();

		/**
		 * Add an item
		 *
		 * @param item The item
		 */
		public void addItem(IconContextMenuItem item) {
			items.add(item);
		}

		public IconMenuAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the item's action tag, so two items with equal tags get equal ids.
			IconContextMenuItem item = (IconContextMenuItem) getItem(position);
			return item.actionTag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IconContextMenuItem item = (IconContextMenuItem) getItem(position);

			Resources res = activity.getResources();
			// Recycled rows are reused as they are, so every field below is set on each bind to
			// replace values left from the previous item.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.context_menu_item, parent, false);
			}
			TextView text = convertView.findViewById(R.id.tv_text);
			TextView desc = convertView.findViewById(R.id.tv_desc);

			// An empty description hides the line, the same as null.
			if (item.desc != null && item.desc.length() != 0) {
				desc.setVisibility(View.VISIBLE);
				desc.setText(item.desc);
			} else {
				desc.setVisibility(View.GONE);
			}

			text.setMinHeight(itemMinHeight);
			/* Set icon drawable */
			ImageView icon = convertView.findViewById(R.id.iv_icon);
			if (item.image != null) {
				icon.setImageDrawable(item.image);
				icon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so the text stays aligned with rows that have
				// icons.
				icon.setVisibility(View.INVISIBLE);
			}
			/* Set text */
			text.setText(item.text);
			// A TextView only scrolls a marquee while selected; this matters only if the row
			// layout uses marquee ellipsizing.
			text.setSelected(true);
			convertView.setTag(item);
			return convertView;
		}
	}

	/**
	 * Dismisses the menu
	 */
	private void dismissMenu() {
		// dismissDialog throws if no dialog with dialogId was shown through the activity. The
		// exception is swallowed so that cancelling or clicking never crashes.
		try {
			activity.dismissDialog(dialogId);
		} catch (Exception ex) {
		}
	}

	private void adjustWindow(Window window) {
	}

}
