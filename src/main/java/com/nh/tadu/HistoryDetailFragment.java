/*
 * Shows the call history for one SIP address, split into an outgoing section and an incoming
 * section. onCreateView reads the "SipUri", "DisplayName" and "PictureUri" arguments and fills the
 * contact header and dial-back button. onResume rebuilds the rows from CallHistoryTable on every
 * resume. loadHistory fills three lists that the inner adapter reads directly: allHistory holds
 * the outgoing entries first and the incoming entries after them. getView depends on that order
 * and on outgoingHistory.size(), so all three lists must be rebuilt together before the adapter is
 * set.
 */
package com.nh.tadu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.entity.History;
import com.nh.tadu.utils.TaldazoDateTimeUtils;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.AvatarWithShadow;
import com.nh.tadu.widgets.CallButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryDetailFragment extends Fragment implements View.OnClickListener {

	private LayoutInflater inflater;
	private View rootView = null;
	private ListView historyList;
	private List<History> allHistory;
	private List<History> outgoingHistory;
	private List<History> incomingHistory;
	private String sipUri;
	private String displayName;
	private String pictureUri;
	private CallButton callButton;
	private TextView nameText;

	/**
	 * Copies one cursor row into a History through the CallHistoryTable accessors, so the cursor
	 * must already sit on a valid row.
	 */
	private void addHistory(Cursor cursor) {
		History historyEntry = new History();
		historyEntry.setId(CallHistoryTable.getInstance().getId(cursor));
		historyEntry.setCallid(CallHistoryTable.getInstance().getCallId(cursor));
		historyEntry.setStatus(CallHistoryTable.getInstance().getStatus(cursor));
		historyEntry.setContactNumber(CallHistoryTable.getInstance()
				.getContactNumber(cursor));
		historyEntry.setDirection(CallHistoryTable.getInstance()
				.getCallDirection(cursor));
		historyEntry.setRecordFiles(CallHistoryTable.getInstance()
				.getRecordFiles(cursor));
		historyEntry.setIsmissed(CallHistoryTable.getInstance().isMissed(cursor));
		historyEntry.setRecordedFile(CallHistoryTable.getInstance()
				.recordedFile(cursor));
		historyEntry.setCallDuration(CallHistoryTable.getInstance()
				.getDuration(cursor));
		historyEntry.setDate(CallHistoryTable.getInstance().getDate(cursor));
		historyEntry.setRate(CallHistoryTable.getInstance().getRate(cursor));
		historyEntry.setSipUri(CallHistoryTable.getInstance().getSipUri(cursor));
		// The section is chosen from raw column 4, not from getCallDirection. Any value other than
		// exactly "Outgoing", null included, puts the entry in the incoming list.
		if ("Outgoing".equals(cursor.getString(4))) {
			outgoingHistory.add(historyEntry);
		} else {
			incomingHistory.add(historyEntry);
		}
	}

	/**
	 * The dial-back button gets an AddressText holding only the username part of sipUri. The name
	 * falls back to the raw sipUri when no display name was passed. The picture is loaded only
	 * when pictureUri is set; otherwise the layout's own image stays.
	 */
	private void bindContact() {
		AddressText addressText = new AddressText(getActivity(), null);
		addressText.setText(TaldazoStringUtils.getUsernameFromAddress(sipUri));
		callButton.setAddressWidget(addressText);
		callButton.setisInDialer(false);
		if (displayName != null) {
			nameText.setText(displayName);
		} else {
			nameText.setText(sipUri);
		}

		AvatarWithShadow contactPicture = rootView
				.findViewById(R.id.contactPicture);
		if (pictureUri != null) {
			TaldazoUtils.setImagePictureFromUri(getActivity(),
					contactPicture.getView(), Uri.parse(pictureUri),
					R.drawable.default_avatar);
		}
	}

	private void loadHistory() {
		Cursor c = CallHistoryTable.getInstance().getHistoryByNumberPhone(
				TaldazoStringUtils.getUsernameFromAddress(sipUri));
		allHistory = new ArrayList<>();
		outgoingHistory = new ArrayList<>();
		incomingHistory = new ArrayList<>();
		// Walking from the last row backwards reverses the cursor order within each section:
		// cursor rows A, B, C become C, B, A. An empty cursor fails moveToLast, leaves every list
		// empty, and the list shows only its header.
		if (c.moveToLast()) {
			do {
				addHistory(c);
			} while (c.moveToPrevious());
		}
		// The cursor can be closed here because every field has already been copied into History
		// objects.
		c.close();
		// Outgoing entries go first, so adapter positions 0 to outgoingHistory.size()-1 are
		// outgoing and the rest are incoming; getView's separator and date logic relies on this.
		allHistory.addAll(outgoingHistory);
		allHistory.addAll(incomingHistory);
		// A fresh adapter is set on every resume, so the list always reflects the lists just
		// rebuilt.
		HistoryAdapter adapter = new HistoryAdapter(getActivity());
		historyList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// getArguments() must be non-null here, or this line throws.
		sipUri = getArguments().getString("SipUri");
		displayName = getArguments().getString("DisplayName");
		pictureUri = getArguments().getString("PictureUri");
		rootView = inflater.inflate(R.layout.history_detail, container, false);
		historyList = rootView.findViewById(R.id.historyDetailList);
		callButton = rootView.findViewById(R.id.dialBack);
		TextView address = rootView.findViewById(R.id.tv_phone_number);

		nameText = rootView.findViewById(R.id.contactName);
		bindContact();

		// The header row is inflated without a parent and added here. The adapter is only set
		// later, in onResume.
		View view = this.inflater.inflate(R.layout.syncphonebookrow, null, false);
		historyList.addHeaderView(view);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu highlight is updated only when the activity instance exists.
		if (TaldazoActivity.isInstanciated()) {
			TaldazoActivity.instance().selectMenu(FragmentsAvailable.HISTORY_DETAIL);
		}
		loadHistory();
	}

	class HistoryAdapter extends BaseAdapter {

		HistoryAdapter(Context context) {}

		@Override
		public int getCount() {
			return allHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return allHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Divides by 60 with integer truncation. For example, 179 gives 2 with the plural text,
		 * 119 gives 1 with the singular text, and 59 gives 0, also with the singular text.
		 */
		private String formatDuration(long duration) {
			long time = duration;
			time /= 60;
			return time <= 1 ? time + getString(R.string.minute_text) : time + getString(R.string.minutes_text);
		}

		/**
		 * A null on either side counts as different, so a null direction always makes the
		 * separator show.
		 */
		private boolean isSameText(String data1, String data2) {
			if (data1 == null || data2 == null) {
				return false;
			}
			if (data1.equals(data2)) {
				return true;
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {
				rowView = inflater.inflate(R.layout.history_detail_cell_simple, parent, false);
			}
			TextView timeAtCall = rowView.findViewById(R.id.timeAtCall);
			TextView time = rowView.findViewById(R.id.time);
			TextView consumption = rowView.findViewById(R.id.consumption);
			TextView date = rowView.findViewById(R.id.date);
			TextView seperator = rowView.findViewById(R.id.separator);
			History history = allHistory.get(position);

			long dateTime = history.getDate();
			long duration = history.getCallDuration();

			Calendar newestDate = Calendar.getInstance();
			newestDate.setTimeInMillis(dateTime);

			timeAtCall.setText(TaldazoDateTimeUtils.timestampToHumanTimer(newestDate));

			// getStatus() must not be null, because equals is called on it. Any status other than
			// "Success" gets the failure colour. Missed, Declined and Aborted are matched
			// case-insensitively and replaced by localized strings; other statuses are shown as
			// stored.
			if (history.getStatus().equals("Success")) {
				time.setTextColor(Color.parseColor("#8ec105"));
				time.setText(formatDuration(duration));
			} else {
				time.setTextColor(Color.parseColor("#ff0000"));
				String status = history.getStatus();
				if ("Missed".equalsIgnoreCase(status)) {
					status = getString(R.string.call_state_missed);
				} else if ("Declined".equalsIgnoreCase(status)) {
					status = getString(R.string.call_state_declined);
				} else if ("Aborted".equalsIgnoreCase(status)) {
					status = getString(R.string.call_state_aborted);
				}
				time.setText(status);
			}

			// Cost is shown only for outgoing calls. A zero rate shows the free text, and Aborted
			// or Missed (exact case) show nothing. Otherwise the rate times the currency exchange
			// is passed as a string to getDisplayRate.
			if (history.getDirection().equals("Outgoing")) {
				if (history.getRate() == 0) {
					consumption.setText(R.string.free_text);
				} else if ("Aborted".equals(history.getStatus()) || "Missed".equals(history.getStatus())) {
					consumption.setText("");
				} else {
					consumption.setText(Application.getInstance().getDisplayRate(String.valueOf(history.getRate() * Application.getInstance().getCurrencyExchange())));
				}
			} else {
				consumption.setText("");
			}

			// The separator appears wherever a row's direction differs from the previous row.
			// Position 0 always shows one (see the else branch).
			if (position > 0) {
				History oldHistory = allHistory.get(position - 1);
				if (isSameText(oldHistory.getDirection(), history.getDirection())) {
					seperator.setVisibility(View.GONE);
				} else {
					seperator.setVisibility(View.VISIBLE);
					if (history.getDirection().equals("Outgoing")) {
						seperator.setText("Outgoing calls");
					} else {
						seperator.setText("Incoming calls");
					}
				}

				long oldTime = oldHistory.getDate();

				Calendar oldDate = Calendar.getInstance();
				oldDate.setTimeInMillis(oldTime);

				// Position outgoingHistory.size() is the first incoming row after a non-empty
				// outgoing section, so its date is always shown, even on the same day. With 3
				// outgoing entries, that is position 3. When the outgoing section is empty, the
				// size is 0 and position 0 takes the else branch instead.
				if (position != outgoingHistory.size()) {

					if (TaldazoDateTimeUtils.isSameDay(oldDate, newestDate)) {
						date.setVisibility(View.GONE);
					} else {
						date.setVisibility(View.VISIBLE);
						date.setText(TaldazoDateTimeUtils.timestampToHumanDate(newestDate));
					}
				} else {
					date.setVisibility(View.VISIBLE);
					date.setText(TaldazoDateTimeUtils.timestampToHumanDate(newestDate));
				}
			} else {

				seperator.setVisibility(View.VISIBLE);
				if (history.getDirection().equals("Outgoing")) {
					seperator.setText("Outgoing calls");
				} else {
					seperator.setText("Incoming calls");
				}

				date.setVisibility(View.VISIBLE);
				date.setText(TaldazoDateTimeUtils.timestampToHumanDate(newestDate));
			}

			// Tag, background and long-click listener are reset on every bind, so a recycled row
			// carries no state from its earlier use.
			rowView.setTag(sipUri);
			rowView.setBackgroundColor(Color.TRANSPARENT);
			rowView.setOnLongClickListener(null);

			return rowView;
		}
	}
}
