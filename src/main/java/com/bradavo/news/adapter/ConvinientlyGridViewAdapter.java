/*
 * Fills a grid with news cells showing a remote picture, a time, a title and an author label. Each
 * cell is built once from its layout and recycled through a view holder kept in its tag. The
 * picture is requested by URL through HttpImageView on every bind. The backing list is held by
 * reference, set by a constructor or by setmList.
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
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ConvinientlyGridViewAdapter extends BaseAdapter{
	private static final String TAG = ConvinientlyGridViewAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public ConvinientlyGridViewAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
	}
	
	public ConvinientlyGridViewAdapter(Context context,List<BaseMode> mList) {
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
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.i_gridview_item, null);
			hold = new HoldView();
			hold.image = (HttpImageView) convertView.findViewById(R.id.image);
			hold.author = (TextView) convertView.findViewById(R.id.author);
			hold.time = (TextView) convertView.findViewById(R.id.time);
			hold.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(hold);
		} 
		else 
		{
			hold = (HoldView) convertView.getTag();
		}
		// Every element is cast to NewsMode, so the list must hold only that type.
		NewsMode reportPictures = (NewsMode)mList.get(position);
		// Clearing to the transparent drawable first keeps a recycled cell from showing the
		// previous item's picture while the new one loads.
		hold.image.setImageResource(R.drawable.transparent);
		try {
			hold.image.setImageUrl(reportPictures.HotNewsPic);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hold.author.setText("123");
		hold.time.setText(reportPictures.EditTime);
		hold.title.setText(reportPictures.NewsTitle);
		return convertView;
	}
	class HoldView 
	{
		HttpImageView image;
		TextView author;
		TextView time;
		TextView title;
	}	
}
