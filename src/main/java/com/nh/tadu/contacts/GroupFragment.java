package com.nh.tadu.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.adapters.GroupAdapter;
import com.nh.tadu.entity.GroupPbx;
import com.nh.tadu.entity.GroupPbxExpandable;
import com.nh.tadu.entity.PbxMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts page of the PBX queues (pager position 2, given as the "page" argument). The queues
 * are read from the stored JSON list under "pbx_group_sync", in the GroupPbx shape; each queue is
 * one expandable group of its members.
 */
public class GroupFragment extends Fragment {

	private RecyclerView recyclerView;
	private TextView summaryView;
	private GroupAdapter adapter;
	private String filterText = "";
	private int pageIndex;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		pageIndex = getArguments() != null ? getArguments().getInt("page") : 2;
		LinearLayout mainView = new LinearLayout(getActivity());
		mainView.setOrientation(LinearLayout.VERTICAL);
		summaryView = new TextView(getActivity());
		mainView.addView(summaryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mainView.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		execute();
		return mainView;
	}

	/**
	 * Reloads the queues and shows them through the current filter text. Before the view exists
	 * it does nothing.
	 */
	public void execute() {
		if (recyclerView == null || getActivity() == null) {
			return;
		}
		LogManager.i(this, "Load groups of page " + pageIndex);
		adapter = new GroupAdapter(getActivity(), loadGroups(), summaryView);
		recyclerView.setAdapter(adapter);
		filter(filterText);
	}

	/**
	 * Narrows the groups to those whose queue, title or members contain the text.
	 */
	public void filter(String text) {
		filterText = text == null ? "" : text;
		if (adapter != null) {
			adapter.getFilter().filter(filterText);
		}
	}

	private List<GroupPbxExpandable> loadGroups() {
		List<GroupPbxExpandable> groups = new ArrayList<GroupPbxExpandable>();
		String json = Application.getInstance().getPref().getString("pbx_group_sync", null);
		if (TextUtils.isEmpty(json)) {
			return groups;
		}
		try {
			List<GroupPbx> queues = new Gson().fromJson(json, new TypeToken<List<GroupPbx>>() {}.getType());
			if (queues != null) {
				for (GroupPbx queue : queues) {
					List<PbxMember> members = queue.members != null ? queue.members : new ArrayList<PbxMember>();
					groups.add(new GroupPbxExpandable(queue.queuename, queue.queue, members));
				}
			}
		} catch (JsonParseException e) {
			LogManager.exception(this, e);
		}
		return groups;
	}
}
