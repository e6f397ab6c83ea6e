/*
 * Renders event rows with a picture, a colored state badge, a name, an organizer, a start time, an
 * address and a joined-person count. Each row is inflated once and recycled through a view holder
 * in its tag, so each bind rewrites every field to clear the previous item's values. The state
 * badge is chosen by comparing the event's state text with three string resources.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityMode;
import com.bradavo.news.ui.R;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends BaseAdapter {
	private static final String TAG = EventListAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public EventListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
	}
	
	public EventListAdapter(Context context,List<BaseMode> mList) {
		this.mContext = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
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
		// The position is returned as the id, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.i_eventlist_item, null);
			hold = new HoldView();
			hold.image = (HttpImageView) convertView.findViewById(R.id.image);
			hold.state = (TextView) convertView.findViewById(R.id.state);
			hold.name = (TextView) convertView.findViewById(R.id.title);
			hold.author = (TextView) convertView.findViewById(R.id.name);
			hold.time = (TextView) convertView.findViewById(R.id.time);
			hold.location = (TextView) convertView.findViewById(R.id.location);
			hold.attendNumber = (TextView) convertView.findViewById(R.id.attendNumber);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		// Every element must be an ActivityMode; the cast fails on any other BaseMode subtype.
		ActivityMode activityMode = (ActivityMode)mList.get(position);
		hold.image.setImageResource(R.drawable.transparent);
		// The state is matched against three localized strings. If none matches, the badge stays
		// blank rather than keeping a recycled view's text and background.
		hold.state.setText("");
		hold.state.setBackgroundDrawable(null);
		// AtiveState is compared with the localized resource text, so it must equal the device's
		// string exactly; a null AtiveState throws here.
		if(activityMode.AtiveState.equals(mContext.getString(R.string.state_in))){
			hold.state.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.state_in_left));
			hold.state.setText(mContext.getString(R.string.state_in));
		}
		if(activityMode.AtiveState.equals(mContext.getString(R.string.state_apply))){
			hold.state.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.state_apply_left));
			hold.state.setText(mContext.getString(R.string.state_apply));
		}
		if(activityMode.AtiveState.equals(mContext.getString(R.string.state_end))){
			hold.state.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.state_end_left));
			hold.state.setText(mContext.getString(R.string.state_end));
		}
		hold.image.setImageResource(R.drawable.transparent);
		// Only a picture path longer than five characters is requested; shorter or empty values
		// leave the transparent placeholder set just above.
		if(activityMode.ActivePicture3.length()>5){
			try {
				hold.image.setImageUrl(activityMode.ActivePicture3);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		hold.name.setText(activityMode.AtiveName);
		hold.author.setText(activityMode.GenActivePerson);
		hold.time.setText(activityMode.StartTime);
		hold.location.setText(activityMode.ActiveAdress);
		// Appending "" makes the count a String, so setText shows it as text instead of reading an
		// int as a resource id.
		hold.attendNumber.setText(activityMode.joinPersonCount+"");
		return convertView;
	}
	class HoldView {
		HttpImageView image;// 活动图片
		TextView state;// 点击状态 火热报名 进行中 已结束
		TextView name;// 活动名
		TextView author;// 活动主办
		TextView time;// 活动时间
		TextView location;// 主题地点
		TextView attendNumber;// 参与人数
	}
	public List<BaseMode> getmList() {
		return mList;
	}
	/**
	 * Replaces the reference only; call notifyDataSetChanged afterwards so the list redraws.
	 */
	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}
	
}
