/*
 * Shows the sub-entries of a convenience category as rows of title and price with unit, using the
 * same item layout as the category list. Row views are reused through a view holder in the tag,
 * and the list is held by reference from the constructor or setmList.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.convenience.ConvenienceSubMode;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceSubAdapter extends BaseAdapter{
	private static final String TAG = ConvenienceSubAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public ConvenienceSubAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
		
	}
	
	public ConvenienceSubAdapter(Context context,List<BaseMode> mList) {
		this.mContext = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public List<BaseMode> getmList() {
		return mList;
	}
	public void setmList(List<BaseMode> mList) {
		// Replaces the reference only; callers must call notifyDataSetChanged for the rows to
		// update.
		this.mList = mList;
	}



	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.i_convenience_listviewitem, null);
			hold = new HoldView();
			hold.name = (TextView) convertView.findViewById(R.id.name);
			hold.detail = (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(hold);
		} 
		else 
		{
			hold = (HoldView) convertView.getTag();
		}
		ConvenienceSubMode subMode = (ConvenienceSubMode) mList.get(position);
		// A null element skips the binding, so a recycled row keeps its earlier text.
		if (subMode != null) 
		{
			hold.name.setText(subMode.NewsTitle+"");
			// Price and unit are joined with no separator: a price of 5 and a unit of "/h" show as
			// "5/h".
			hold.detail.setText(subMode.Price+""+subMode.Unit);
		}
		return convertView;
	}
	class HoldView 
	{
		TextView name;
		TextView detail;
	}
	
}
