/*
 * Shows search options as rows built from string maps. Each row puts the value under "type" in the
 * title view and the value under "Msg" in the choose view. Each inflated row caches both text
 * views in a holder kept in its tag. Data comes from the constructor or from setmList.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeniorsearchListAdapter extends BaseAdapter {
	private static final String TAG = SeniorsearchListAdapter.class.getName();
	private List<Map<String, String>> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public SeniorsearchListAdapter(Context context) {
		mContext = context;
		// An empty starting list keeps getCount at 0 before data is set.
		mList = new ArrayList<Map<String, String>>();
		mInflater = LayoutInflater.from(context);
	}
	public SeniorsearchListAdapter(Context context,
			List<Map<String, String>> data) {
		mContext = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the list the adapter reads from, so changes to it appear after the next refresh.
	 */
	public List<Map<String, String>> getmList() {
		return mList;
	}

	public void setmList(List<Map<String, String>> mList) {
		this.mList = mList;
	}
	
	class HoldView {
		TextView title;
		TextView choose;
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
	public View getView(int position, View convertview, ViewGroup arg2) {
		HoldView hold;
		// A new row is inflated and tagged. A recycled row reuses the holder, so both texts are
		// rewritten for each position.
		if (null == convertview) {
			convertview = mInflater.inflate(R.layout.i_seniorsearchlist_item,
					null);
			hold = new HoldView();
			hold.title = (TextView) convertview
					.findViewById(R.id.title);
			hold.choose = (TextView) convertview
					.findViewById(R.id.choose);
			convertview.setTag(hold);
		} else {
			hold = (HoldView) convertview.getTag();
		}
		// Map keys are case-sensitive. Keys spelled "Type" or "msg" would not match.
		Map<String, String> map = mList.get(position);
		hold.title.setText(map.get("type"));
		hold.choose.setText(map.get("Msg"));
		return convertview;
	}

}
