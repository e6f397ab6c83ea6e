/*
 * Feeds a Gallery a looping strip of hot service entries, each showing title, type and price with
 * unit. A non-empty list is reported as Integer.MAX_VALUE items, and every position is folded back
 * onto the real list with a modulo, so scrolling seems endless. Rows are reused through a view
 * holder kept in the tag.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.convenience.ConvenienceSubMode;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceHotServerAdapter extends BaseAdapter{
	private static final String TAG = ConvenienceHotServerAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public ConvenienceHotServerAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
	}
	public ConvenienceHotServerAdapter(Context context,List<BaseMode> list) {
		mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// An empty list reports 0, so the Gallery never asks for a view; any other size reports
		// Integer.MAX_VALUE.
		return mList.size() != 0 ? Integer.MAX_VALUE : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 entries, position 7 maps to 7 % 3 = 1, the second entry; getView folds positions
		// the same way.
		return mList.get(position % mList.size());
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
			convertView = mInflater.inflate(R.layout.i_conveniencehotserver_item, null);
			// Inflating with a null parent drops the layout root's own params, so Gallery params
			// are set here: width wraps the content and height fills the strip.
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
			hold = new HoldView();
			hold.name = (TextView) convertView.findViewById(R.id.name);
			hold.classify = (TextView) convertView.findViewById(R.id.classify);
			hold.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(hold);
		} 
		else 
		{
			hold = (HoldView) convertView.getTag();
		}
		int index = (mList.size() != 0) ? (position % mList.size()) : position;
		ConvenienceSubMode mode = (ConvenienceSubMode) mList.get(index);
		hold.name.setText(mode.NewsTitle);
		hold.classify.setText(mode.ConvenienceType);
		hold.price.setText(mode.Price+""+mode.Unit);
		return convertView;
	}
	class HoldView 
	{
		TextView name;
		TextView classify;
		TextView price;
	}
	
}
