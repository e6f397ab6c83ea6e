/*
 * Lists follow-up comments on an event, each row showing the user name in green, an "@", the
 * comment text, and a line joining ext1 with the post time. Rows are recycled through a view
 * holder held in the view's tag. The list is held by reference from the constructor or setmList.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityCommentMode;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;

public class EventFollowCommentListAdapter extends BaseAdapter {
	private static final String TAG = NewsCommentlistAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public EventFollowCommentListAdapter(Context context)
	{
		this.mList = new ArrayList<BaseMode>();
		this.mContext=context;
		mInflater = LayoutInflater.from(context);
	}
	
	public EventFollowCommentListAdapter(Context context,List<BaseMode> mList)
	{
		this.mContext=context;
		this.mList=mList;
		mInflater = LayoutInflater.from(context);
		
	}
	public List<BaseMode> getmList() {
		return mList;
	}
	public void setmList(List<BaseMode> mList) {
		// Swaps the list reference only; the caller must call notifyDataSetChanged for the rows to
		// redraw.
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
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		HoldView hold ;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.i_newsfollowcommentlist_item,null);
			hold = new HoldView();
			hold.commentBody = (TextView)convertView.findViewById(R.id.comment);
			hold.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(hold);
		}else{
			hold = (HoldView) convertView.getTag();
		}
		ActivityCommentMode item =(ActivityCommentMode)mList.get(position);
		String comment = item.UserName+"@"+item.Content;
		Spannable sp = new SpannableString(comment);
		// The span ends at the name length plus one, so the "@" is green too: for "Ann@hi" it
		// covers indexes 0 to 3.
		sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), 0, item.UserName.length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		hold.commentBody.setText(sp);
		// ext1 and PostTime are joined by one space; a null field shows as the text "null".
		hold.time.setText(item.ext1+" "+item.PostTime);
		return convertView;
	}
	class HoldView 
	{
		TextView commentBody;
		TextView time;
	}
}
