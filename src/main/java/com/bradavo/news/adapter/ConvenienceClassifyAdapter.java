/*
 * Renders classification entries as rows of a name and a count, reusing row views through a view
 * holder kept in each row's tag. The backing list comes from either constructor or setmList and is
 * held by reference, not copied.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.convenience.HomeType;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceClassifyAdapter extends BaseAdapter {
	private static final String TAG = ConvenienceClassifyAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public ConvenienceClassifyAdapter(Context context) 
	{
		mContext = context;
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
		
		
	}
	
	public ConvenienceClassifyAdapter(Context context,List<BaseMode> mList) {
		this.mContext = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public List<BaseMode> getmList() {
		return mList;
	}
	public void setmList(List<BaseMode> mList) {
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
		// With no view to recycle, the row is inflated once and its two TextViews are looked up
		// and cached; later calls get them back through getTag.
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
		HomeType hometype = (HomeType) mList.get(position);
		// A null element skips the binding, so a recycled row keeps whatever text it held before.
		if (hometype != null) 
		{
			hold.name.setText(hometype.Name+"");
			// Appending "" makes the value a String, so setText shows it as text; an int passed
			// straight in would be read as a resource id. A null field shows as "null".
			hold.detail.setText(hometype.SonCount+"");
		}
		return convertView;
	}
	class HoldView 
	{
		TextView name;
		TextView detail;
	}
	
}
