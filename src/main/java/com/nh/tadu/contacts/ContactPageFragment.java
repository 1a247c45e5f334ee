/*
 * Shows one page of a contacts pager: page 0 lists device contacts (ContactLoad) and any other
 * page lists the numbers of the PBX contact (ContactPhone). A ContactLoadTask refetches and sorts
 * the static lists in ContactFetcher off the main thread and fills the fragment's shared
 * sectionPositions/sectionLabels arrays. Its onPostExecute then either builds the page's adapter
 * once or re-runs that adapter's filter. Each adapter's Filter copies the static list, keeps
 * matches for filterText, sorts the copy, recomputes the section arrays and publishes the list.
 * Call buttons go through one shared CallButton and runtime permission requests with codes 1
 * (microphone) and 3 (microphone plus camera); a grant resumes the pending call.
 */
package com.nh.tadu.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.BaseActivity;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.R;
import com.nh.tadu.contacts.contactLoader.ContactFetcher;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.contacts.contactLoader.ContactPhone;
import com.nh.tadu.enums.SortType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nh.tadu.platform.ContactManager;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.utils.contactUtils;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.AmazingAdapter;
import com.nh.tadu.widgets.AmazingListView;
import com.nh.tadu.widgets.CallButton;
import com.nh.tadu.widgets.CustomSwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Implements the swipe layout's callback so pull-to-refresh can be blocked while the list is
 * scrolled away from its top.
 */
public class ContactPageFragment extends Fragment implements CustomSwipeRefreshLayout.CanChildScrollUpCallback{
	
	/**
	 * Hosts whichever adapter the page uses; the first completed load gives it a pinned section
	 * header view.
	 */
	private AmazingListView listView;
	private TextView emptyView;
	/**
	 * Read from the "page" argument in onCreateView; 0 selects device contacts and any other value
	 * selects PBX numbers.
	 */
	private int pageIndex;
	/**
	 * Null until the first load task finishes; after that it is a ContactListAdapter or a
	 * PhoneListAdapter. Later loads check it for null to decide between building the adapter and
	 * re-filtering.
	 */
	private AmazingAdapter listAdapter;
	/**
	 * The load task in flight or last run; execute, reExecute and onRefresh flag and cancel it
	 * before replacing it.
	 */
	private ContactLoadTask loadTask ;
	private CustomSwipeRefreshLayout refreshLayout;
	private View syncView;
	/**
	 * Start index of each section in the adapter's current list, ascending and beginning at 0 for
	 * a non-empty list. Both adapters read it, and updateNameSections or updatePhoneSections
	 * rewrite it after each load or filter.
	 */
	private int[] sectionPositions;
	/**
	 * First character of the sort key at each entry of sectionPositions, so its length matches
	 * sectionPositions; returned as the adapter's sections.
	 */
	private Character[] sectionLabels;
	/**
	 * Built with the fragment, so posted runnables run on that thread's looper; used for the
	 * delayed re-enable of pager swiping.
	 */
	private Handler handler = new Handler();
	/**
	 * From the "pick_contact" argument. When true, rows hide the call button and a tap returns the
	 * chosen item as the activity result.
	 */
	private boolean pickMode = false;
	private ImageView sortIcon;
	/**
	 * Last text given to filter(); re-applied after reloads and sort changes so the visible list
	 * keeps the user's query.
	 */
	private String filterText = "";
	/**
	 * Loaded from the "contact_sort_type" preference. An ordinal below 2 sorts phones by label,
	 * otherwise by number. getIntValue() is both the stored code and the factor the phone
	 * comparators multiply by.
	 */
	private SortType sortType;
	/**
	 * First visible row seen by the previous onScrollChange call, used to detect scrolling back
	 * toward the top.
	 */
	private int lastFirstVisible = 0;
	private TextView countView;
	/**
	 * Created lazily by setCallNumber and reused for every call. The permission callbacks call
	 * onClick on it, so it must be pointed at the number before a permission request goes out.
	 */
	CallButton callButton;
	/**
	 * Set by the first execute; after that, execute does nothing unless mustReExecute is set.
	 */
	private boolean started = false;
	/**
	 * Set by onResume and by taps on the empty view, so the next execute reloads even though the
	 * fragment has already started; execute clears it.
	 */
	public boolean mustReExecute = false;

	/**
	 * Adapter for page 0 over its own list of ContactLoad. Its filter swaps that list out, and its
	 * section lookups use the fragment's shared arrays.
	 */
	class ContactListAdapter extends AmazingAdapter {
		private ContactFilter contactFilter = new ContactFilter();
		List<ContactLoad> contacts;
		boolean enabled = true;
		/**
		 * Re-enables swiping between pager pages; onScrollStateChanged posts it 500 ms after the
		 * list stops scrolling.
		 */
		Runnable scrollRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (TaldazoActivity.isInstanciated()) {
					TaldazoActivity.instance().setContactViewPagerEnable(true);
				}
			}
		};
		public ContactListAdapter() {
			// Copies the static list so the load task's later in-place sorts of
			// ContactFetcher.listContacts do not reorder the shown rows until the filter publishes
			// a new list.
			contacts = new ArrayList<ContactLoad>(ContactFetcher.listContacts);
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public ContactLoad getItem(final int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Ids are row positions, so they are not stable across filtering.
			return position;
		}

		@Override
		protected void onNextPageRequested(final int page) {
			
		}
		
		@Override
		protected void bindSectionHeader(final View view, final int position,
				final boolean displaySectionHeader) {
			// Returns -1 when there are no sections; the guard below then leaves the header text
			// empty.
			final int section = getSectionForPosition(position);
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				final TextView lSectionHeader = view
						.findViewById(R.id.header);
				Object[] sections = getSections();
				lSectionHeader.setText((section >= 0 && sections.length > 0 )? 	sections[section].toString() : "");
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}
		
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView lSectionHeader = (TextView)header;
			int section = getSectionForPosition(position);
			Object[] sections = getSections();
			lSectionHeader.setText((section >= 0 && sections.length > 0 )? 	sections[section].toString() : "");
			alpha = alpha << 24;
			int backroundColor = alpha | (0xdddddd);
			int textColor = alpha | (0x555555);
			lSectionHeader.setBackgroundColor(backroundColor);
			lSectionHeader.setTextColor(textColor);
		}

		@Override
		public View getAmazingView(final int position, final View convertView,
				final ViewGroup parent) {
			// Reuses the recycled row when the list provides one, so every visible field below
			// must be set or cleared on each bind.
			View res = convertView;
			if (res == null)
				res = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.contact_cell, parent, false);
		
			final ContactLoad contact = getItem(position);

			final TextView name = res.findViewById(R.id.name);
			View callBtn = res.findViewById(R.id.iv_call);
			// Device contact rows offer audio calls only, so the video button is always hidden
			// here.
			res.findViewById(R.id.iv_call_video).setVisibility(View.GONE);
			// Shows the call button only outside pick mode and when the contact has at least one
			// number; the first number is the one dialled.
			if (!pickMode && contact.numbers.size() > 0) {
				callBtn.setVisibility(View.VISIBLE);
				final String num = contact.numbers.get(0).number;
				callBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// checkMICPermission returns true when it had to ask, so the call starts
						// here only if audio is already granted. Otherwise
						// onRequestPermissionsResult with code 1 calls the same callButton after a
						// grant, which is why callButton is shared and set up for this number first.
						setCallNumber(num);
						if (!checkMICPermission()){
							callButton.onClick();
						}
					}
				});
			}else{
				// Clearing the listener keeps a recycled row from dialling the number of the
				// contact it showed before.
				callBtn.setVisibility(View.GONE);
				callBtn.setOnClickListener(null);
			}
			
			final TextView statusSay = res.findViewById(R.id.statusSay);
			final TextView tvAvatar = res.findViewById(R.id.tv_avatar);
			// Letter avatar from the upper-cased first character of the name; this expects a
			// non-empty name.
			tvAvatar.setText(Character.toString(contact.name.charAt(0)).toUpperCase());
			statusSay.setSelected(true);
			final CircleImageView icon = res.findViewById(R.id.icon);
			
			// The photo URI carries the contact id. The default avatar is shown while loading, for
			// an empty URI and on failure, and results are cached in memory only. The listener
			// swaps between the letter avatar and the photo.
			ImageLoader.getInstance().displayImage("contactid://" + contact.id, icon,
					new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
							.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.default_avatar)
							.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(false)
							.considerExifParams(true).build(),
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// The letter avatar stays visible unless a bitmap actually
									// arrives, because failures and cancellations leave this state
									// unchanged.
									tvAvatar.setVisibility(View.VISIBLE);
									icon.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									tvAvatar.setVisibility(View.GONE);
									icon.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							});
			name.setText(contact.name);
			// Subtitle falls back from the first number to the first email, then to no text.
			// Emails can still be null here because the row click loads them lazily.
			if (!contact.numbers.isEmpty()) {
				statusSay.setText(contact.numbers.get(0).number);
			} else if(contact.emails != null && !contact.emails.isEmpty()) {
				statusSay.setText(contact.emails.get(0).address);
			} else {
				statusSay.setText(null);
			}
			return res;
		}
		

		@Override
		public boolean isEnabled(final int position) {
			// One flag enables or disables every row at once.
			return enabled;
		}

		/**
		 * android.widget.Filter runs performFiltering on a worker thread and publishResults on the
		 * main thread.
		 */
		class ContactFilter extends Filter {

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				// Despite its name this is matched as a case-insensitive substring anywhere, not
				// as a prefix; an empty constraint keeps every contact.
				final String prefixString = constraint.toString().toLowerCase();
				final FilterResults results = new FilterResults();
				// Make a copy
				final ArrayList<ContactLoad> filteredItems = new ArrayList<ContactLoad>(ContactFetcher.listContacts);
				if (prefixString.length() > 0) {
					// Keeps a contact if the display name, the lower-cased unsignName or any phone
					// number contains the text. Numbers are not lower-cased, so "090" matches a
					// contact with a number such as "0901234". unsignName must be non-null.
					CollectionUtils.filter(filteredItems, new Predicate<ContactLoad>() {

						@Override
						public boolean evaluate(final ContactLoad item) {
							String unsignName = item.unsignName.toLowerCase();
							String name = item.name;
							return (name != null && name.toLowerCase().contains(prefixString))
									|| unsignName.contains(prefixString)
									|| CollectionUtils.find(item.numbers, new Predicate<ContactPhone>() {
										@Override
										public boolean evaluate(ContactPhone phone) {
											return phone.number.contains(prefixString);
										}
									}) != null;
						}
					});
				}
				
				// Sorts by label with case-sensitive String order, the same order the load task
				// applies to the static list. sortType plays no part on this page.
				Collections.sort(filteredItems, new Comparator<ContactLoad>() {
					@Override
					public int compare(ContactLoad lhs, ContactLoad rhs) {
						return lhs.label.compareTo(rhs.label);
					}
				});

				if (filteredItems.isEmpty()) {
					
				}
				
				// Recomputes the shared section arrays from the filtered list on the filter
				// thread, before publishResults hands the same list to the adapter.
				updateNameSections(filteredItems);
				results.values = filteredItems;
				results.count = filteredItems.size();
				return results;
			}

			@Override
			protected void publishResults(final CharSequence constraint,
					final FilterResults results) {
				// Swaps in the filtered list, toggles the empty text, refreshes the rows and
				// updates the count label on the main thread.
				contacts = (ArrayList<ContactLoad>) results.values;
				if (contacts.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				countView.setText(countView.getContext().getString(R.string.all_contact_count, contacts.size()));
			}
		}

		@Override
		public Filter getFilter() {
			return contactFilter;
		}

		@Override
		public Object[] getSections() {
			return sectionLabels;
		}

		@Override
		public int getPositionForSection(int section) {
			LogManager.w(this, listView.getHeaderViewsCount());
			// Clamps the requested section into range. With starts [0,4,9], section 5 becomes 2
			// and maps to row 9, section -1 maps to row 0, and an empty index maps to row 0.
			if (sectionPositions.length == 0) {
				return 0;
			}
			if (section >= sectionPositions.length) {
				section = sectionPositions.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return sectionPositions[section];
		}

		@Override
		public int getSectionForPosition(final int position) {
			for (int i = 0; i < sectionPositions.length; i++) {
				if (position < sectionPositions[i] ) {
					return i - 1;
				}
			}
			return sectionPositions.length - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(TaldazoActivity.isInstanciated()){
				TaldazoActivity.instance().setContactViewPagerEnable(false);
				handler.removeCallbacks(scrollRunnable);
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					handler.postDelayed(scrollRunnable, 500);
				}
			}
			LogManager.i("ContactsSlider", "onScrollStateChanged");
			super.onScrollStateChanged(view, scrollState);
		}
	}
	
	
	/**
	 * Adapter for the PBX page over a copy of PBXContact.numbers, or an empty list when that
	 * contact is not loaded yet.
	 */
	class PhoneListAdapter extends AmazingAdapter {
		private PhoneFilter phoneFilter = new PhoneFilter();
		List<ContactPhone> phones;
		boolean enabled = true;
		Runnable scrollRunnable = new Runnable() {

			@Override
			public void run() {
				if (TaldazoActivity.isInstanciated()) {
					TaldazoActivity.instance().setContactViewPagerEnable(true);
				}
			}
		};

		public PhoneListAdapter() {
			if(ContactFetcher.PBXContact != null){
				phones = new ArrayList<ContactPhone>(ContactFetcher.PBXContact.numbers);
			}else{
				phones = new ArrayList<ContactPhone>();
			}
		}

		@Override
		public int getCount() {
			return phones.size();
		}

		@Override
		public ContactPhone getItem(final int position) {
			return phones.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(final int page) {

		}

		@Override
		protected void bindSectionHeader(final View view, final int position,
				final boolean displaySectionHeader) {
			final int section = getSectionForPosition(position);
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				final TextView lSectionHeader = view
						.findViewById(R.id.header);
				Object[] sections = getSections();
				lSectionHeader.setText((section >= 0 && sections.length > 0 )? 	sections[section].toString() : "");
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView lSectionHeader = (TextView)header;
			int section = getSectionForPosition(position);
			Object[] sections = getSections();
			lSectionHeader.setText((section >= 0 && sections.length > 0 )? 	sections[section].toString() : "");
			alpha = alpha << 24;
			int backroundColor = alpha | (0xdddddd);
			int textColor = alpha | (0x555555);
			lSectionHeader.setBackgroundColor(backroundColor);
			lSectionHeader.setTextColor(textColor);
		}


		@Override
		public View getAmazingView(final int position, final View convertView,
				final ViewGroup parent) {
			View res = convertView;
			if (res == null)
				res = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.contact_cell, parent, false);

			final ContactPhone contact = getItem(position);

			final TextView name = res.findViewById(R.id.name);
			View callBtn = res.findViewById(R.id.iv_call);
			View callVideoBtn = res.findViewById(R.id.iv_call_video);
			// Both buttons carry the row's number as their tag so the shared clickListener knows
			// what to dial.
			callBtn.setTag(contact.number);
			callVideoBtn.setTag(contact.number);
			callBtn.setOnClickListener(clickListener);
			callVideoBtn.setOnClickListener(clickListener);
			
			final TextView statusSay = res.findViewById(R.id.statusSay);
			final TextView tvAvatar = res.findViewById(R.id.tv_avatar);
			// Name line and letter avatar both come from the number's type label; typeStr must be
			// non-empty.
			tvAvatar.setText(Character.toString(contact.typeStr.charAt(0)).toUpperCase());
			statusSay.setSelected(true);
			final CircleImageView icon = res.findViewById(R.id.icon);
			
			// Photo URI joins the PBX contact id, or an empty id when there is none, and the
			// number with "|", so each number can have its own image.
			ImageLoader.getInstance().displayImage("contactid://" + (ContactFetcher.PBXContact != null ? ContactFetcher.PBXContact.id : "") + "|" + contact.number, icon,
					new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
							.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.default_avatar)
							.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(false)
							.considerExifParams(true).build(),
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									tvAvatar.setVisibility(View.VISIBLE);
									icon.setVisibility(View.GONE);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									tvAvatar.setVisibility(View.GONE);
									icon.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							});
			name.setText(contact.typeStr);
			statusSay.setText(contact.number);
			return res;
		}


		/**
		 * An audio tap checks only the microphone; a video tap checks camera and microphone. Both
		 * set the number and videoEnable on callButton before deciding, so a later permission
		 * grant can start the same call. Example: a video tap with the camera not granted requests
		 * code 3 and gets true back, so granted is false and onRequestPermissionsResult places the
		 * call.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean granted = true;
				if(v.getId() == R.id.iv_call)
					granted = !checkMICPermission();
				else
					granted = !checkCameraPermission();
				String number = (String) v.getTag();
				setCallNumber(number);
				callButton.videoEnable = (v.getId() == R.id.iv_call_video);
				if(granted)
					callButton.onClick();
			}
		};

		@Override
		public boolean isEnabled(final int position) {
			return enabled;
		}

		private class PhoneFilter extends Filter {

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				final String prefixString = constraint.toString().toLowerCase();
				final FilterResults results = new FilterResults();
				// Make a copy
				final ArrayList<ContactPhone> filteredItems;
				if (ContactFetcher.PBXContact != null) {
					filteredItems = new ArrayList<ContactPhone>(ContactFetcher.PBXContact.numbers);
				} else {
					filteredItems = new ArrayList<ContactPhone>();
				}
				// Keeps a number whose type label, lower-cased unsignLabel or number contains the
				// text; an empty constraint keeps all.
				if (prefixString.length() > 0) {
					CollectionUtils.filter(filteredItems, new Predicate<ContactPhone>() {

						@Override
						public boolean evaluate(final ContactPhone item) {
							String unsignLabel = item.unsignLabel.toLowerCase();
							String label = item.typeStr;
							return (label != null && label.toLowerCase().contains(prefixString))
									|| unsignLabel.contains(prefixString)
									|| item.number.contains(prefixString);
						}
					});
				}
				
				// Label modes (ordinal below 2) compare only the lower-cased first letter of
				// unsignLabel and break ties by the parsed number. Number modes compare parsed
				// numbers only when the first characters match; otherwise they use plain string
				// order. Ordered results are multiplied by sortType.getIntValue(), except the
				// plain string order.
				Collections.sort(filteredItems, new Comparator<ContactPhone>() {
					@Override
					public int compare(ContactPhone lhs, ContactPhone rhs) {

						if (sortType.ordinal() < 2) {
							String sortValueForLeftItem = !TextUtils.isEmpty(lhs.unsignLabel) ? String.valueOf(lhs.unsignLabel.charAt(0)) : "";
							String sortValueForRightItem = !TextUtils.isEmpty(rhs.unsignLabel) ? String.valueOf(rhs.unsignLabel.charAt(0)) : "";

							int nameComparedValue = sortValueForLeftItem.toLowerCase().compareTo(sortValueForRightItem.toLowerCase()) * sortType.getIntValue();

							// Example: labels "Sales" and "support" both start with 's', so
							// numbers 102 and 101 decide; with a factor of 1, 101 comes first.
							if (nameComparedValue == 0) { //sort by alphabol case names are equals --> sort by phone number
								int leftNumber = lhs.number != null ? TaldazoStringUtils.tryParseToInt(lhs.number) : 0;
								int rightNumber = rhs.number != null ? TaldazoStringUtils.tryParseToInt(rhs.number) : 0;

								if (leftNumber < rightNumber) {
									nameComparedValue = -1 * sortType.getIntValue();
								} else if (leftNumber > rightNumber) {
									nameComparedValue = sortType.getIntValue();
								}
							}
							return nameComparedValue;
						} else {
							String leftNumber = !TextUtils.isEmpty(lhs.number) ? String.valueOf(lhs.number.charAt(0)) : "";
							String rightNumber = !TextUtils.isEmpty(rhs.number) ? String.valueOf(rhs.number.charAt(0)) : "";

							if (leftNumber.equalsIgnoreCase(rightNumber)) { // sort not by alphabol -> sort base on phone number
								int leftNumberValue = 0;
								int rightNumberValue = 0;

								if (lhs.number != null) {
									leftNumberValue = TaldazoStringUtils.tryParseToInt(lhs.number);
								}
								if (rhs.number != null) {
									rightNumberValue = TaldazoStringUtils.tryParseToInt(rhs.number);
								}

								int phoneNumberComparedValue = 0;
								if (leftNumberValue < rightNumberValue) {
									phoneNumberComparedValue = -1 * sortType.getIntValue();
								} else if (leftNumberValue > rightNumberValue) {
									phoneNumberComparedValue = sortType.getIntValue();
								}

								if (phoneNumberComparedValue == 0) { // phone numbers are equals --> sort by name
									String sortValueForLeftItem = !TextUtils.isEmpty(lhs.unsignLabel) ? String.valueOf(lhs.unsignLabel.charAt(0)) : "";
									String sortValueForRightItem = !TextUtils.isEmpty(rhs.unsignLabel) ? String.valueOf(rhs.unsignLabel.charAt(0)) : "";
									phoneNumberComparedValue = sortValueForLeftItem.toLowerCase().compareTo(sortValueForRightItem.toLowerCase()) * sortType.getIntValue();
								}
								return phoneNumberComparedValue;
							} else {
								return lhs.number.compareTo(rhs.number);
							}
						}
					}
				});

				if (filteredItems.isEmpty()) {

				}

				// Section keys follow the same mode as the sort: first letter of unsignLabel in
				// label modes, first digit of the number otherwise.
				updatePhoneSections(filteredItems);
				results.values = filteredItems;
				results.count = filteredItems.size();
				return results;
			}

			@Override
			protected void publishResults(final CharSequence constraint,
										  final FilterResults results) {
				try {
					// Drops the result when the fragment is detached, because getString below
					// needs an attached fragment; any other failure is printed and ignored.
					if (getActivity() == null) {
						return;
					}
					phones = (ArrayList<ContactPhone>) results.values;
					if (phones.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					countView.setText(getString(R.string.all_contact_count, phones.size()));
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public Filter getFilter() {
			return phoneFilter;
		}

		@Override
		public Object[] getSections() {
			return sectionLabels;
		}

		@Override
		public int getPositionForSection(int section) {
			// Same clamping as ContactListAdapter. Any exception, for example while
			// sectionPositions is still null, falls back to row 0.
			try {
				LogManager.w(this, listView.getHeaderViewsCount());
				if (sectionPositions.length == 0) {
					return 0;
				}
				if (section >= sectionPositions.length) {
					section = sectionPositions.length - 1;
				} else if (section < 0) {
					section = 0;
				}
				return sectionPositions[section];
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getSectionForPosition(final int position) {
			try {
				for (int i = 0; i < sectionPositions.length; i++) {
					if (position < sectionPositions[i]) {
						return i - 1;
					}
				}
				return sectionPositions.length - 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (TaldazoActivity.isInstanciated()) {
				TaldazoActivity.instance().setContactViewPagerEnable(false);
				handler.removeCallbacks(scrollRunnable);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					handler.postDelayed(scrollRunnable, 500);
				}
			}
			LogManager.i("ContactsSlider", "onScrollStateChanged");
			super.onScrollStateChanged(view, scrollState);
		}
	}	
	
	

	

	/**
	 * Starts a new section whenever a label's first character differs from the first character of
	 * the label that opened the current section. Labels ["Anh","An","Binh","Chi","Cuong"] give
	 * [0,2,3]; an empty list gives an empty array. Sections are contiguous only if the list is
	 * sorted by label, and characters compare case-sensitively.
	 */
	private int[] computeNameSections(List<ContactLoad> contacts) {
		List<Integer> positions = new ArrayList<Integer>();
		int[] res;
		String lastName;
		if (contacts.isEmpty()) {
			lastName = null;
		} else {
			lastName = contacts.get(0).label;
			positions.add(0);
			
			for (int i = 1; i < contacts.size(); i++) {
				String name = contacts.get(i).label;
				if (name.charAt(0) != lastName.charAt(0)) {
					lastName = name;
					positions.add(i);
				}
			}
		}
		
		res = new int[positions.size()];
		for(int i = 0; i < positions.size(); i++) {
			res[i] = positions.get(i);
		}
		return res;
	}

	/**
	 * Same scheme keyed on unsignLabel in label modes and on number otherwise. Numbers
	 * ["101","105","201"] in a number mode give [0,2]. Keys must be non-empty.
	 */
	private int[] computePhoneSections(List<ContactPhone> phones) {
		List<Integer> positions = new ArrayList<Integer>();
		int[] res;
		String lastName;
		if (phones.isEmpty()) {
			lastName = null;
		} else {
			if(sortType.ordinal() < 2) {
				lastName  =phones.get(0).unsignLabel;
			} else {
				lastName  =phones.get(0).number;
			}
			positions.add(0);
			
			for (int i = 1; i < phones.size(); i++) {
				String name;
				if(sortType.ordinal() < 2) {
					name  =phones.get(i).unsignLabel;
				} else {
					name  =phones.get(i).number;
				}
				if (name.charAt(0) != lastName.charAt(0)) {
					lastName = name;
					positions.add(i);
				}
			}
		}
		
		res = new int[positions.size()];
		for(int i = 0; i < positions.size(); i++) {
			res[i] = positions.get(i);
		}
		return res;
	}
	
	
	/**
	 * Reads sectionPositions, so it must run after the positions for the same list are stored;
	 * updateNameSections keeps that order. For the labels above it gives ['A','B','C'].
	 */
	private Character[] buildNameLabels(List<ContactLoad> contacts) {
		Character[] res = new Character[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {

			res[i] = contacts.get(sectionPositions[i]).label.charAt(0);
		}
		return res;
	}
	
	

	/**
	 * Chooses the key the same way as computePhoneSections; sortType must not change between the
	 * two calls, or labels would come from a different key than the positions.
	 */
	private Character[] buildPhoneLabels(List<ContactPhone> phones) {
		Character[] res = new Character[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {
			String key;
			if(sortType.ordinal() < 2) {
				key  =phones.get(sectionPositions[i]).unsignLabel;
			} else {
				key  =phones.get(sectionPositions[i]).number;
			}
			res[i] = key.charAt(0);
		}
		return res;
	}

	
	/**
	 * Wires up views and listeners and reads the arguments and saved sort order; it does not load
	 * data, which starts only through execute, reExecute or a pull-to-refresh.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_contact_page, container,
				false);
		listView = mainView.findViewById(R.id.pull_refresh_list);
		emptyView = mainView.findViewById(R.id.tv_no_data);
		syncView = mainView.findViewById(R.id.ln_sync);
		sortIcon = mainView.findViewById(R.id.iv_sort_name);
		countView = mainView.findViewById(R.id.tv_contact_count);
		refreshLayout = mainView.findViewById(R.id.refresh_layout);
		// The layout asks canSwipeRefreshChildScrollUp before starting a refresh gesture.
		refreshLayout.setCanChildScrollUpCallback(this);
		refreshLayout.setColorSchemeResources(R.color.btn_green,
				R.color.blue,
				R.color.text_view_color);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Flags and cancels the current task so its onPostExecute returns early, then
				// starts a fresh one. The condition skips only a task that is both flagged and
				// cancelled.
				if(loadTask != null && (!loadTask.cancelRequested || !loadTask.isCancelled())) {
					loadTask.cancelRequested = true;
					loadTask.cancel(true);
				}
				loadTask = new ContactLoadTask();
				TaskHelper.execute(loadTask);
			}
		});
		
		// Requires arguments to be set; "page" has no default here.
		pageIndex = getArguments().getInt("page");
		pickMode = getArguments().getBoolean("pick_contact", false);
		// Page 0 (device contacts) has no sync row or sort control; other pages show both.
		if(pageIndex == 0) {
			syncView.setVisibility(View.GONE);
			sortIcon.setVisibility(View.GONE);
			emptyView.setText(R.string.no_contact);
		} else {
			emptyView.setText(R.string.no_pbx_contact);
			syncView.setVisibility(View.VISIBLE);
			sortIcon.setVisibility(View.VISIBLE);
			syncView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					checkNetworkAndLogin();
				}
			});
		}
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the "no contacts" text forces a full reload through execute.
				mustReExecute = true;
				execute();
			}
		});
		
		((BaseActivity) getActivity()).setupUI(mainView);
		
		// Falls back to NAME_AZ when no sort order has been saved.
		sortType = SortType.forCode(Application.getInstance().getPref().getInt("contact_sort_type", SortType.NAME_AZ.getIntValue()));
		sortIcon.setImageResource(sortType.getIcon());
		sortIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cycles to the next order, saves it synchronously with commit, and re-filters so
				// the PBX list is re-sorted and its sections rebuilt. ContactFilter ignores
				// sortType, so page 0 only re-filters.
				sortType = sortType.next();
				Application.getInstance().getPref().edit().putInt("contact_sort_type", sortType.getIntValue()).commit();
				sortIcon.setImageResource(sortType.getIcon());
				filter(filterText);
			}
		});
		return mainView;
	}
	
	/**
	 * Shows a toast when there is no internet or no saved user name; with both present it does
	 * nothing.
	 */
	private void checkNetworkAndLogin() {
		if (TaldazoUtils.checkConnectInternet(getActivity())) {
			if (Application.getInstance().getDefaultUserName().isEmpty()) {
				ToastHelper.showLongToast(getActivity(), R.string.please_login_first);
			}
		} else {
			ToastHelper.showToastCenter(getActivity(), R.string.internet_required);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * cancelRequested marks a task that was superseded or has already posted, so its onPostExecute
	 * touches the UI at most once.
	 */
	private class ContactLoadTask extends AsyncTask<String, String, String> {
		
		boolean cancelRequested = false;

		@Override
		protected String doInBackground(String... params) {
			// A non-null params array forces a refetch after a 3 s pause. Otherwise the fetch runs
			// only when the contacts changed since (a save or delete, or the contacts observer),
			// when the contact cache is empty or, on the PBX page, when PBXContact is missing; a
			// change also lifts fetchAll's 5 s throttle. A failed fetch is logged and the task
			// continues with whatever lists already exist.
			ContactFetcher fetcher;
			// Consumes the "contacts changed" flag and removes "last_fetch" in the same commit, so
			// the change triggers exactly one refetch.
			String changedKey = Application.getInstance().getString(R.string.pref_contact_has_changed);
			boolean changed = Application.getInstance().getPref().getBoolean(changedKey, false);
			if (changed)
				Application.getInstance().getPref().edit().putBoolean(changedKey, false).remove("last_fetch").commit();
			if (params != null || changed || ContactFetcher.listContacts.isEmpty()
					|| (pageIndex == 1 && ContactFetcher.PBXContact == null)) {
				try {
					if (params != null) {
						SystemClock.sleep(3000);
					}
					fetcher = new ContactFetcher(Application.getInstance());
					fetcher.fetchAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A detached fragment skips sorting and section building; onPostExecute returns early
			// as well.
			if(getActivity() == null)
				return null;
			
			// Sorts the shared static list in place by label, which the adapter copies on
			// creation. The PBX comparator below has no tie-breaker in label modes and compares
			// numbers numerically only, unlike PhoneFilter.
			if(pageIndex == 0){
				Collections.sort(ContactFetcher.listContacts,
                     new Comparator<ContactLoad>() {
                         @Override
                         public int compare(ContactLoad lhs, ContactLoad rhs) {
                             return lhs.label.compareTo(rhs.label);
                         }
				});
			}else if(ContactFetcher.PBXContact != null){
				Collections.sort(ContactFetcher.PBXContact.numbers,
							new Comparator<ContactPhone>() {
								@Override
								public int compare(final ContactPhone lhs, final ContactPhone rhs) {
									if (sortType.ordinal() < 2) { //sort by alphabol
										String sortValueForLeftItem = !TextUtils.isEmpty(lhs.unsignLabel) ? String.valueOf(lhs.unsignLabel.charAt(0)) : "";
										String sortValueForRightItem = !TextUtils.isEmpty(rhs.unsignLabel) ? String.valueOf(rhs.unsignLabel.charAt(0)) : "";
										return sortValueForLeftItem.toLowerCase().compareTo(
												sortValueForRightItem.toLowerCase()) * sortType.getIntValue();
									} else { //sort not by alphabol -> sort base on phone number
										int left = lhs.number != null ? TaldazoStringUtils.tryParseToInt(lhs.number) : 0;
										int right = rhs.number != null ? TaldazoStringUtils.tryParseToInt(rhs.number) : 0;
										if(left < right){
											return - 1 * sortType.getIntValue();
										}else if(left > right){
											return  sortType.getIntValue();
										}
										return 0;
									}
								}
				});
			}
			// Build the section index if it is not there yet
			if(listAdapter == null || sectionPositions == null || sectionLabels == null){
				if(pageIndex == 0){
					updateNameSections(ContactFetcher.listContacts);
				}else if (ContactFetcher.PBXContact != null){
					updatePhoneSections(ContactFetcher.PBXContact.numbers);
				}
			} 
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A superseded task stops here. Setting the flag afterwards makes later cancel checks
			// treat this task as finished.
			if(cancelRequested)
				return;
			
			cancelRequested = true;
			if(getActivity() == null)
				return;
			
			// Stops the spinner started in onPreExecute.
			refreshLayout.setRefreshing(false);
			try {
				// On the first completed load this builds the pinned header, the page's adapter,
				// the empty state and the row click handler. Later loads only re-run the filter,
				// which recomputes sections and the count.
				if(listAdapter == null){
					View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_header, listView, false);
					listView.setPinnedHeaderView(header);
					listView.setIsPullToFresh(false);
					if(pageIndex == 0){
						listView.setAdapter(listAdapter = new ContactListAdapter());
					} else{
						listView.setAdapter(listAdapter = new PhoneListAdapter());
					}
					if (listAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// On page 0, pick mode returns the contact together with the original
							// arguments and closes the activity. Otherwise company, address and
							// emails are fetched from ContactManager only if missing, and cached
							// on the contact object, before the detail screen opens. PBX numbers
							// are returned directly or wrapped in a ContactLoad for display.
							if (pageIndex == 0) {
								ContactLoad contact = (ContactLoad) listAdapter.getItem(position);
								if (pickMode) {
									Intent intent = new Intent();
									intent.putExtras(getArguments());
									intent.putExtra("SELECTED_CONTACT", contact);
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
								} else {
									if (TextUtils.isEmpty(contact.company)) {
										contact.company = ContactManager.findContactCompany(getActivity().getContentResolver(), contact.id);
									}
									if (TextUtils.isEmpty(contact.address)) {
										contact.address = ContactManager.findContactAddress(getActivity().getContentResolver(), contact.id);
									}
									if (contact.emails == null) {
										contact.emails = ContactManager.findContactEmails(getActivity(), contact.id);
									}
									if (pickMode) {
										Intent intent = new Intent();
										intent.putExtra("SELECTED_CONTACT", contact);
										getActivity().setResult(Activity.RESULT_OK, intent);
									} else {
										contactUtils.displayContact(getActivity(), contact, 0);
									}
								}
							} else {
								ContactPhone contact = (ContactPhone) listAdapter.getItem(position);
								if (pickMode) {
									Intent intent = new Intent();
									intent.putExtra("SELECTED_CONTACT", contact);
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
								} else {
									contactUtils.displayContact(getActivity(), new ContactLoad(contact), 0);
								}
							}
						}
					});
				}else{
					listAdapter.getFilter().filter(filterText);
				}
				// When re-filtering, this shows the old count until publishResults writes the new
				// one.
				countView.setText(getString(R.string.all_contact_count, listAdapter.getCount()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Posted to the layout's queue instead of called directly, so the spinner is set from
			// the view's own message loop.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
	}

	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		if(listAdapter != null && listAdapter.getCount() != 0) {
			final View child = listView.getChildAt(0);
			if (child != null) {
				return child.getTop() < 0;
			}
			return false;
		}
		return true;
	}

	/**
	 * Loads only on the first call or when mustReExecute is set, cancelling any running task
	 * first.
	 */
	public void execute() {
		if (!started || mustReExecute) {
			if(loadTask != null && (!loadTask.cancelRequested || !loadTask.isCancelled())) {
				loadTask.cancelRequested = true;
				loadTask.cancel(true);
			}
			if (mustReExecute) {
				mustReExecute = false;
			}
			started = true;
			loadTask = new ContactLoadTask();
			TaskHelper.execute(loadTask);
		}
	}

	/**
	 * Opens the contact detail screen in new-contact mode with no preset SIP address.
	 */
	public void AddContactClick() {
		Intent intent_contact = new Intent(getActivity(), ContactDetailActivity.class);
		intent_contact.putExtra("NewSipAdress", (String) null);
		intent_contact.putExtra("OnNewContact", true);
		startActivity(intent_contact);
	}

	/**
	 * Stores the text for later loads; before the adapter exists nothing is filtered.
	 */
	public void filter(String filterText) {
		this.filterText = filterText;
		if (listAdapter != null) {
			listAdapter.getFilter().filter(filterText);
		}
	}
	
	/**
	 * Synchronized because the filter thread and the load task thread both rewrite the two arrays;
	 * the lock keeps positions and labels paired from one list. Does nothing while detached.
	 */
	private synchronized void updateNameSections(List<ContactLoad> contacts){
		if(getActivity() == null)
			return;
		sectionPositions = computeNameSections(contacts);
		sectionLabels = buildNameLabels(contacts);
	}
	
	private synchronized void updatePhoneSections(List<ContactPhone> phones){
		if(getActivity() == null)
			return;
		sectionPositions = computePhoneSections(phones);
		sectionLabels = buildPhoneLabels(phones);
	}
	

	/**
	 * Hides the soft keyboard when the first visible row moves back toward the top, for example
	 * from 10 to 7; moving down or staying put changes nothing.
	 */
	public void onScrollChange() {
		int firstVisible = listView.getFirstVisiblePosition();
		if(firstVisible > lastFirstVisible || firstVisible == lastFirstVisible) {
			
		}else {
			if(firstVisible < lastFirstVisible) {
				if(getActivity() != null && getActivity() instanceof BaseActivity) {
					((BaseActivity)getActivity()).hideKeyboard();
				}
			}
		}
		lastFirstVisible = firstVisible;
	}

	/**
	 * Requests any missing of microphone and camera with code 3. Returns true if a request was
	 * made, meaning the call must wait for onRequestPermissionsResult.
	 */
	public boolean checkCameraPermission() {
		List<String> permissionsRequest = new ArrayList<>();
		
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissionsRequest.add(Manifest.permission.RECORD_AUDIO);
		}

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			permissionsRequest.add(Manifest.permission.CAMERA);
		}

		if(permissionsRequest.size() > 0){
			String permissions[] = new String[permissionsRequest.size()];
			permissionsRequest.toArray(permissions);
			this.requestPermissions(permissions, 3);
		}
		return permissionsRequest.size() > 0;
	}

	/**
	 * Points the shared call button at the number; the permission callbacks call the same button.
	 */
	private void setCallNumber(String number) {
		if(callButton == null){
			callButton = new CallButton(getActivity(), null);
		}
		AddressText addressCall = new AddressText(getActivity(), null);
		addressCall.setText(number);
		callButton.setAddressWidget(addressCall);
		callButton.setisInDialer(false);
	}

	/**
	 * Requests the microphone with code 1 if it is missing; returns true when a request was made.
	 */
	public boolean checkMICPermission() {
		List<String> permissionsRequest = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissionsRequest.add(Manifest.permission.RECORD_AUDIO);
		}

		if(permissionsRequest.size() > 0){
			String permissions[] = new String[permissionsRequest.size()];
			permissionsRequest.toArray(permissions);
			this.requestPermissions(permissions, 1);
		}
		return permissionsRequest.size() > 0;
	}

	/**
	 * Re-checks the live permission state instead of reading grantResults. For code 3, camera is
	 * checked first and then microphone; code 1 checks only the microphone. A grant places the
	 * pending call on callButton. When the system will not show a rationale, which includes
	 * permanent denial, a dialog offers the app settings screen; otherwise a toast is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		if (requestCode == 3) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					callButton.onClick();
				} else {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.notify)
								.setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
								.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
										intent.setData(uri);
										// onActivityResult only forwards to super, so coming back
										// from settings does not place the call.
										startActivityForResult(intent, 3);
									}
								})
								.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					} else {
						ToastHelper.showLongToast(getActivity(), "MIC is Denied");
					}
				}
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.notify)
							.setMessage("Ứng dụng Taldazo cần quyền truy cập Camera để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
							.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, 3);
								}
							})
							.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					ToastHelper.showLongToast(getActivity(), "Camera is Denied");
				}
			}
		} else if (requestCode == 1) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				callButton.onClick();
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.notify)
							.setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
							.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, 1);
								}
							})
							.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					ToastHelper.showLongToast(getActivity(), "MIC is Denied");
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the next execute call reload, so returning to the page picks up changes made
		// elsewhere.
		mustReExecute = true;
	}

	/**
	 * Unlike execute, reloads every time once the fragment has started, cancelling the current
	 * task first; before the first execute it does nothing.
	 */
	public void reExecute() {
		if (started) {
			if(loadTask != null && (!loadTask.cancelRequested || !loadTask.isCancelled())) {
				loadTask.cancelRequested = true;
				loadTask.cancel(true);
			}
			loadTask = new ContactLoadTask();
			TaskHelper.execute(loadTask);
		}
	}
}
