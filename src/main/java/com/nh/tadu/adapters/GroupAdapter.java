/*
 * Shows phone groups in an expandable list, with each group's members as child rows, and filters
 * and sorts them by a search query. The constructor copies the groups into a master list. On each
 * query, GroupFilter rebuilds copies from that master list, keeps the groups that match, removes
 * non-matching members from groups that matched only through a member, and sorts both levels by
 * the sort type saved in preferences. publishResults then swaps the result into the displayed data
 * and updates the summary count. Tapping a call icon passes a member number or a group queue to
 * callActionListener, if one is set.
 */
package com.nh.tadu.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.entity.GroupPbxExpandable;
import com.nh.tadu.entity.PbxMember;
import com.nh.tadu.enums.SortType;
import com.nh.tadu.holder.ContactHolder;
import com.nh.tadu.holder.GroupHolder;
import com.nh.tadu.listeners.CallActionListener;
import com.nh.tadu.utils.contactUtils;
import com.nh.tadu.widgets.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.nh.tadu.widgets.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import static com.nh.tadu.utils.TaldazoStringUtils.ConvertToUnsign;
import static com.nh.tadu.utils.TaldazoStringUtils.tryParseToInt;

public class GroupAdapter extends ExpandableRecyclerViewAdapter<GroupHolder, ContactHolder>
        implements Filterable {
   public CallActionListener callActionListener;
   private Context context;
   private TextView summaryView;
   private GroupFilter filter = new GroupFilter();
   /**
    * Master list for filtering, separate from the list the base adapter shows, so filtering never
    * shrinks the source.
    */
   private List<GroupPbxExpandable> groups;
   /**
    * Sort type used by the most recent filtering pass; it starts as null, so the first pass always
    * counts as a change.
    */
   private SortType sortType;

   public GroupAdapter(Context context, List<GroupPbxExpandable> groups, TextView summaryView) {
      super(groups);
      this.context = context;
      this.groups = new ArrayList<GroupPbxExpandable>(groups);
      this.summaryView = summaryView;
   }


   @Override
   public Filter getFilter() {
      return filter;
   }

   @Override
   public void onBindChildViewHolder(ContactHolder holder, int flatPosition, ExpandableGroup group, final int childIndex) {
      final PbxMember member = ((GroupPbxExpandable) group).getItems().get(childIndex);
      holder.icon.setVisibility(View.INVISIBLE);
      holder.tv_avatar.setVisibility(View.VISIBLE);
      // The first character of the name, upper-cased, serves as a text avatar; an empty name
      // throws here.
      holder.tv_avatar.setText(Character.toString(member.name.charAt(0)).toUpperCase());
      holder.tv_name.setText(member.name);
      holder.tv_num.setText(member.number);

      holder.iv_call.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (callActionListener != null) {
               callActionListener.onCallTo(member.number, false);
            }
         }
      });

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            contactUtils.displayContact(context, new ContactLoad(member), 0);
         }
      });
   }

   @Override
   public void onBindGroupViewHolder(GroupHolder holder, int flatPosition, final ExpandableGroup group) {
      holder.tv_title.setText(group.getTitle());
      if (group.getItemCount() == 0) {
         // A group with no members gets the "no members yet" text instead of a count.
         holder.tv_count.setText("Chưa có thành viên");
      } else
         holder.tv_count.setText(String.format(Locale.getDefault(), "%d thành viên", group.getItemCount()));

      // The arrow turns 90 degrees only for an expanded group that has members, so an empty group
      // never looks open.
      if (isGroupExpanded(flatPosition) && group.getItemCount() > 0) {
         holder.iv_arrow.setRotation(90);
      } else
         holder.iv_arrow.setRotation(0);

      holder.iv_call.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (callActionListener != null) {
               // Calling a group dials its queue number rather than any member's number.
               callActionListener.onCallTo(((GroupPbxExpandable) group).getQueue(), false);
            }
         }
      });
   }

   @Override
   public ContactHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View view = inflater.inflate(R.layout.contact_item, viewGroup, false);
      return new ContactHolder(view);
   }

   @Override
   public GroupHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View view = inflater.inflate(R.layout.group_header_item, viewGroup, false);
      return new GroupHolder(view);

   }

   class GroupFilter extends Filter {
      private boolean sortChanged;

      private GroupFilter() {}

      @Override
      protected Filter.FilterResults performFiltering(CharSequence charSequence) {
         final String query = charSequence.toString().toLowerCase();
         SharedPreferences pref = Application.getInstance().getPref();
         // Reads the sort type on every pass, defaulting to code 1, so a changed preference
         // applies on the next filter call without rebuilding the adapter.
         final SortType sortType = SortType.forCode(pref.getInt("group_sort_name_type", 1));
         Filter.FilterResults results = new Filter.FilterResults();
         sortChanged = (sortType != GroupAdapter.this.sortType);
         if (sortChanged) {
            GroupAdapter.this.sortType = sortType;
         }
         // Works on copies of the groups and their member lists, so groups and members dropped by
         // an earlier query come back when the query widens, and the lists on screen stay as they
         // are until publishResults.
         List<GroupPbxExpandable> filterList = new ArrayList<GroupPbxExpandable>();
         for (GroupPbxExpandable group : groups)
            filterList.add(new GroupPbxExpandable(group.getTitle(), group.getQueue(), new ArrayList<PbxMember>(group.getItems())));
         // Keeps a group if the query appears in its queue, its lower-cased title or the unsigned
         // form of that title, or if any one member matches. An empty query matches every title,
         // since name is at least "", so all groups stay.
         CollectionUtils.filter(filterList, new Predicate<GroupPbxExpandable>() {
            @Override
            public boolean evaluate(final GroupPbxExpandable entity) {
               final String name = entity.getTitle() != null ? entity.getTitle().toLowerCase() : "";
               return (entity.getQueue() != null ? entity.getQueue().toLowerCase().contains(query) : false)
                       || name.contains(query)
                       || ConvertToUnsign(name).contains(query)
                       || (CollectionUtils.find(entity.getItems(), new Predicate<PbxMember>() {
                  @Override
                  public boolean evaluate(final PbxMember member) {
                     // Member numbers are matched as they are, while member names are lower-cased
                     // and also tried in unsigned form.
                     return (member.number != null ? member.number.contains(query) : false) || (member.name != null ? member.name.toLowerCase().contains(query) : false) || ConvertToUnsign(member.name).toLowerCase().contains(query);
                  }
               }) != null);
            }
         });
         //<editor-fold desc="Sort group">
         java.util.Collections.sort(filterList, new java.util.Comparator<GroupPbxExpandable>() {
            @Override
            public int compare(GroupPbxExpandable e1, GroupPbxExpandable e2) {
               // The first two sort types order groups by unsigned, lower-cased title. Every other
               // type orders them by the queue parsed as an int, with a null queue counted as 0.
               // Each result is multiplied by the sort type's int value, so a negative value
               // reverses the order.
               if (sortType.ordinal() < 2) {
                  return ConvertToUnsign(e1.getTitle()).toLowerCase().compareTo(ConvertToUnsign(e2.getTitle()).toLowerCase()) * sortType.getIntValue();
               } else {
                  int phone1 = e1.getQueue() != null ? tryParseToInt(e1.getQueue()) : 0;
                  int phone2 = e2.getQueue() != null ? tryParseToInt(e2.getQueue()) : 0;
                  if (phone1 < phone2) {
                     return -1 * sortType.getIntValue();
                  } else if (phone1 > phone2) {
                     return sortType.getIntValue();
                  } else
                     return 0;
               }
            }
         });
         //</editor-fold>

         for (GroupPbxExpandable entity : filterList) {
            final String name = entity.getTitle() != null ? entity.getTitle().toLowerCase() : "";
            // Members are pruned only when the query is non-empty and the group itself does not
            // match. For example, with query "an", a group titled "Sales" with members An and Binh
            // keeps only An, while a group titled "Hanoi" keeps both members.
            if (query.length() > 0 && !((entity.getQueue() != null ? entity.getQueue().toLowerCase().contains(query) : false)
                    || (name.contains(query))
                    || ConvertToUnsign(name).contains(query)
            )) {
               // Removes members from this pass's copy of the group's item list.
               CollectionUtils.filter(entity.getItems(), new Predicate<PbxMember>() {
                  @Override
                  public boolean evaluate(final PbxMember member) {
                     return (member.number != null ? member.number.contains(query) : false) || (member.name != null ? member.name.toLowerCase().contains(query) : false) || ConvertToUnsign(member.name).toLowerCase().contains(query);
                  }
               });
            }
            //<editor-fold desc="Sort Member">
            java.util.Collections.sort(entity.getItems(), new java.util.Comparator<PbxMember>() {
               @Override
               public int compare(PbxMember e1, PbxMember e2) {
                  // Sort types past the second order members by parsed number and break ties by
                  // unsigned name. The first two order by unsigned name and break ties by number.
                  // Both keys use the same direction multiplier as the group sort.
                  if (sortType.ordinal() > 1) {
                     int phone1 = e1.number != null ? tryParseToInt(e1.number) : 0;
                     int phone2 = e2.number != null ? tryParseToInt(e2.number) : 0;
                     int compareByPhone = 0;
                     if (phone1 < phone2) {
                        compareByPhone = -1 * sortType.getIntValue();
                     } else if (phone1 > phone2) {
                        compareByPhone = sortType.getIntValue();
                     }
                     if (compareByPhone == 0) {
                        return ConvertToUnsign(e1.name).toLowerCase().compareTo(ConvertToUnsign(e2.name).toLowerCase()) * sortType.getIntValue();
                     } else {
                        return compareByPhone;
                     }
                  } else {
                     int compareByname = ConvertToUnsign(e1.name).toLowerCase().compareTo(ConvertToUnsign(e2.name).toLowerCase()) * sortType.getIntValue();
                     if (compareByname == 0) {
                        int phone1 = e1.number != null ? tryParseToInt(e1.number) : 0;
                        int phone2 = e2.number != null ? tryParseToInt(e2.number) : 0;
                        if (phone1 < phone2) {
                           return -1 * sortType.getIntValue();
                        } else if (phone1 > phone2) {
                           return sortType.getIntValue();
                        } else
                           return 0;
                     } else
                        return compareByname;
                  }
               }
            });
            //</editor-fold>
         }
         results.values = filterList;
         results.count = filterList.size();
         return results;
      }

      @Override
      protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
         try {
            // Replaces the shown groups with this pass's copies and redraws everything. The
            // summary then counts groups, not members.
            updateData((ArrayList<GroupPbxExpandable>) filterResults.values);
            notifyDataSetChanged();
            if (summaryView != null)
               summaryView.setText("Tổng cộng " + filterResults.count + " nhóm");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
