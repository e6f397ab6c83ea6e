/*
 * Supplies a list widget with one row per news item, showing the item's title and its edit time.
 * Rows are built from one layout and reused through a view holder kept in each row's tag. The list
 * starts empty and is replaced whole by setmList.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewsMode;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CommentNewsAdapter extends BaseAdapter{
	private static final String TAG = CommentNewsAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public CommentNewsAdapter(Context context)
	{
		this.mContext=context;
		mInflater = LayoutInflater.from(context);
		mList=new ArrayList<BaseMode>();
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
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		HoldView hold;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.i_newslistitem_sequenceimage, null);
			hold = new HoldView();
			hold.title = (TextView) convertView.findViewById(R.id.title);
			hold.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(hold);
		}
		else 
		{
			hold = (HoldView) convertView.getTag();
		}
		// The cast assumes every element is a NewsMode; any other BaseMode subtype throws
		// ClassCastException here.
		NewsMode mode = (NewsMode) mList.get(position);
		hold.title.setText(mode.NewsTitle);
		hold.message.setText(mode.EditTime);
		return convertView;
	}
	class HoldView 
	{
		TextView title;
		TextView message;
	}
	/**
	 * Swaps the reference only; the widget redraws once the caller calls notifyDataSetChanged, and
	 * a null list makes getCount throw.
	 */
	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}
}
