/*
 * Lists recorded calls, one history_cell_simple row each. Each row shows the destination's avatar
 * and display name, the number with the billed duration, and the call's date and time.
 * formatDuration turns the billed seconds, converted to milliseconds, into a clock-style string. A
 * RecordAudioHolder stored as each row's tag keeps its child views, so recycled rows skip the
 * lookups.
 */
package com.nh.tadu.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.chatbackground.DisplaynameContactsLoader;
import com.nh.tadu.entity.RecordAudio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nh.tadu.utils.TaldazoDateTimeUtils;
import com.nh.tadu.utils.TaldazoStringUtils;

import java.util.List;

public class RecordAudioAdapter extends BaseAdapter {
   /**
    * Public and held by reference, so callers can change the rows directly and then notify the
    * adapter.
    */
   public List<RecordAudio> data;
   private Context context;

   public RecordAudioAdapter(Context context, List<RecordAudio> data) {
      this.context = context;
      this.data = data;
   }

   /**
    * Splits millis into whole hours, minutes and seconds. Minutes and seconds are padded to two
    * digits, and hours appear, unpadded, only when at least one. For example, 3725000 gives 1, 2
    * and 5, so "1:02:05", and 65000 gives "01:05".
    */
   String formatDuration(long millis) {
      int hours = (int) (millis / (1000 * 60 * 60));
      int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
      int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

      String hoursStr = (hours >= 1) ? hours + ":" : "";
      String secondStr = (seconds >= 10) ? seconds + "" : "0" + seconds;
      String minuteStr = (minutes >= 10) ? minutes + "" : "0" + minutes;

      return hoursStr + minuteStr + ":" + secondStr;
   }

   @Override
   public int getCount() {
      return data.size();
   }

   @Override
   public RecordAudio getItem(int position) {
      return data.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View view, ViewGroup viewGroup) {
      // Inflates a row and attaches its holder only when there is no view to recycle; after that,
      // every row's tag is a RecordAudioHolder.
      if (view == null) {
         LayoutInflater inflater = LayoutInflater.from(context);
         view = inflater.inflate(R.layout.history_cell_simple, null);
         view.setTag(new RecordAudioHolder(view));
      }
      RecordAudioHolder viewHolder = (RecordAudioHolder) view.getTag();
      RecordAudio entry = getItem(position);

      //<editor-fold desc="Show information">

      viewHolder.callButton.setImageResource(R.drawable.conf_play_default);
      viewHolder.countView.setVisibility(View.GONE);

      // Picks the avatar URI scheme by whether the destination is the user's own number. The
      // default avatar covers loading, an empty URI and failure, with a 300 ms fade-in and
      // memory-only caching.
      ImageLoader.getInstance().displayImage((Application.getInstance().isSelf(entry.dst) ? "myavatar://" : "contactnumber://") + entry.dst
              , viewHolder.pictureView, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                      .showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
                      .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
                      .displayer(new FadeInBitmapDisplayer(300)).build());
      DisplaynameContactsLoader.getInstance().Displayname(entry.dst, viewHolder.sipUriView, entry.dst);
      // billsec is parsed with a fallback of 0, then turned from seconds into the milliseconds
      // that formatDuration expects. For example, "65" shows as "number(01:05)".
      viewHolder.phoneView.setText(entry.dst + "(" + formatDuration(TaldazoStringUtils.tryParseToInt(entry.billsec, 0) * 1000) + ")");
      viewHolder.sipUriView.setSelected(true);
      viewHolder.sipUriView.setTypeface(null, Typeface.NORMAL);

      // createDate is in epoch seconds.
      String dateTimeCallHistory = TaldazoDateTimeUtils.format(entry.createDate * 1000, "dd/MM/yy");
      viewHolder.timeView.setText(dateTimeCallHistory);
      viewHolder.durationView.setText(TaldazoDateTimeUtils.format(entry.createDate * 1000, "HH:mm"));

      //</editor-fold>

      viewHolder.separatorView.setVisibility(View.GONE);
      // A destination other than the user shows the outgoing icon, and the user's own number shows
      // the incoming one.
      if (!Application.getInstance().isSelf(entry.dst))
         viewHolder.statusIconView.setImageResource(R.drawable.call_status_outgoing);
      else
         viewHolder.statusIconView.setImageResource(R.drawable.call_status_incoming);

      return view;

   }

   static class RecordAudioHolder {
      final ImageView callButton;
      final TextView countView;
      final TextView durationView;
      final ImageView pictureView;
      final TextView phoneView;
      final ImageView statusIconView;
      final TextView separatorView;
      final TextView sipUriView;
      final TextView timeView;

      public RecordAudioHolder(View rootView) {
         durationView = rootView.findViewById(R.id.tv_duration);
         phoneView = rootView.findViewById(R.id.tv_phone_number);
         sipUriView = rootView.findViewById(R.id.sipUri);
         countView = rootView.findViewById(R.id.tv_count);
         timeView = rootView.findViewById(R.id.timeWhenCall);
         pictureView = rootView.findViewById(R.id.picture);
         statusIconView = rootView.findViewById(R.id.icon_statusmode);
         callButton = rootView.findViewById(R.id.iv_call);
         separatorView = rootView.findViewById(R.id.separator);
      }
   }
}
