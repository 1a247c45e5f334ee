/*
 * Adapts a list of LocalAccess entries for a Spinner: the closed spinner shows an entry's value,
 * while the drop-down rows show its name. Each row view is inflated once, and its TextView is kept
 * in the view's tag so that recycled views skip findViewById.
 */
package com.nh.tadu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nh.tadu.entity.LocalAccess;

import java.util.List;

public class SpinnerCountryListAdapter extends ArrayAdapter<LocalAccess>{
	private List<LocalAccess> items;
	private Context context;
	
	public SpinnerCountryListAdapter(Context context,
            int layoutResourceId, List<LocalAccess> items) 
	{
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// Counts the list held in this adapter, the same one getItem and both view methods index,
		// so positions stay in step across them.
		return items.size();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		TextView holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.country_spinner, null);	

			holder = convertView.findViewById(R.id.tv_spinner_country);
			
			convertView.setTag(holder);
		}
		else{
			holder = (TextView) convertView.getTag();
		}
		holder.setText(items.get(position).getName());
		return convertView;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.access_number_item, null);	
			holder = convertView.findViewById(R.id.tv_spinner_country);	
			
			convertView.setTag(holder);
		}
		else{
			holder = (TextView) convertView.getTag();
		}
		// getValue() must be non-null here, or toString throws while the closed spinner is drawn.
		holder.setText(items.get(position).getValue().toString());
		return convertView;
	}
		
	@Override
	public LocalAccess getItem(int position) {
		return items.get(position);
	}
}
