/*
 * Fills a grid with one cell per ActivityUser, each showing the user's photo from UserPhoto1 over
 * a default picture, with the user's name below it. The list starts empty and is swapped out whole
 * by setmList. That method does not call notifyDataSetChanged, so the caller has to call it for
 * the grid to redraw.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.activity.ActivityUser;
import com.bradavo.news.ui.R;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 报名人数界面的头像表格, 每格一个报名用户的头像和名字.
 */
public class HeadportraitGridViewAdapter extends BaseAdapter {
	private static final String TAG = HeadportraitGridViewAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ActivityUser> mList;

	public HeadportraitGridViewAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<ActivityUser>();
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes by the caller show on the next
	 * redraw. The list must not be null, because getCount calls size on it.
	 */
	public void setmList(ArrayList<ActivityUser> mList) {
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
		// Positions double as ids, so an id belongs to a place in the list, not to a user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		// Only a fresh cell is inflated and has its child views looked up into a HoldView. A
		// recycled cell gets its holder back from the tag, which skips findViewById on every
		// scroll.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.i_headportrait_gridviewitem, null);
			hold = new HoldView();
			hold.headportrait = (HttpImageView) convertView.findViewById(R.id.headportrait);
			hold.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		ActivityUser user = mList.get(position);
		// 先显示默认头像, 再加载网络头像
		hold.headportrait.setImageResource(R.drawable.headportrait);
		// The URL load declares UnsupportedEncodingException. If it throws, the default picture
		// set just above stays in the cell.
		try {
			hold.headportrait.setImageUrl(user.UserPhoto1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hold.name.setText(user.UserName);
		return convertView;
	}

	class HoldView {
		HttpImageView headportrait;
		TextView name;
	}
}
