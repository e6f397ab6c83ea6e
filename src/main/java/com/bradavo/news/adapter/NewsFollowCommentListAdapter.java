/*
 * Builds follow-up comment rows from NewsComment items. Each row joins the user name and the raw
 * content with "@", colours the name and the "@" green, and shows the creation time. Each inflated
 * row caches its two text views in a holder kept in its tag. Data comes from the constructor or
 * from setmList, which swaps the reference without redrawing.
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
import com.bradavo.news.db.news.NewsComment;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NewsFollowCommentListAdapter extends BaseAdapter{

	private static final String TAG = NewsCommentlistAdapter.class.getName();
	private List<BaseMode> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public NewsFollowCommentListAdapter(Context context) {
		// An empty starting list keeps getCount at 0 until data is set.
		mList = new ArrayList<BaseMode>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	public NewsFollowCommentListAdapter(Context context, List<BaseMode> data) {
		mContext = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
	}

	public List<BaseMode> getmList() {
		return mList;
	}

	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}

	class HoldView {
		TextView commentBody;
		TextView time;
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
		// A new row is inflated and tagged with its holder. A recycled row reuses the holder, so
		// both fields are rewritten for each position.
		if (null == convertview) {
			convertview = mInflater.inflate(R.layout.i_newsfollowcommentlist_item,
					null);
			hold = new HoldView();
			hold.commentBody = (TextView) convertview
					.findViewById(R.id.comment);
			hold.time = (TextView) convertview.findViewById(R.id.time);
			convertview.setTag(hold);
		} else {
			hold = (HoldView) convertview.getTag();
		}
		NewsComment mode = (NewsComment) mList.get(position);
		// Unlike the colon-joined comment list, the content is used as is and is not passed
		// through HttpRegex.SubHtmlA.
		String commentInfo = mode.UserName + "@"
				+ mode.Content;
		// The span ends at the name length plus one to include the separator. For "Tom" and "hi",
		// the text is "Tom@hi", and indices 0 to 4 colour "Tom@".
		SpannableString one = new SpannableString(commentInfo);
		// user name and the "@" shown in green
		one.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.green)), 0, mode.UserName.length()+1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		hold.commentBody.setText(one);
		hold.time.setText(mode.creatTime);
		return convertview;
	}

}
