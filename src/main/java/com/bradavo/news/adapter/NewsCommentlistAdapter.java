/*
 * Builds comment rows from NewsComment items. Each row joins the user name and the content, after
 * the content goes through HttpRegex.SubHtmlA, with a colon, colours the name green and shows
 * creation time and ext1 in their own text views. A view holder stored in each inflated row's tag
 * saves repeating the view lookups. The adapter also serves as a click listener that reacts to one
 * view id.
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
import android.widget.Toast;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewsComment;
import com.bradavo.news.ui.R;
import com.bradavo.news.unit.HttpRegex;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentlistAdapter extends BaseAdapter implements View.OnClickListener{

	private static final String TAG = NewsCommentlistAdapter.class.getName();
	private List<BaseMode> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public NewsCommentlistAdapter(Context context) {
		mContext = context;
		// Starting with an empty list lets getCount return 0 before any data arrives. The
		// two-argument constructor keeps whatever list it is given.
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
	}
	public NewsCommentlistAdapter(Context context, List<BaseMode> data) {
		mContext = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
	}

	public List<BaseMode> getmList() {
		return mList;
	}

	/**
	 * Only the reference is swapped and nothing redraws, so callers follow this with
	 * notifyDataSetChanged.
	 */
	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}

	class HoldView {
		TextView commentBody;
		TextView time;
	    TextView source;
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
		// A new row is inflated once and its lookups are cached in the tag. A recycled row reuses
		// that holder, so each field below is reset for every position.
		if (null == convertview) {
			convertview = mInflater.inflate(R.layout.i_newscommentlistitem,
					null);
			hold = new HoldView();
			hold.commentBody = (TextView) convertview
					.findViewById(R.id.text);
			hold.time = (TextView) convertview.findViewById(R.id.time);
		    hold.source = (TextView)convertview.findViewById(R.id.source);
			convertview.setTag(hold);
		} else {
			hold = (HoldView) convertview.getTag();
		}
		NewsComment mode = (NewsComment) mList.get(position);
		String commentInfo = mode.UserName + ":"
				+ HttpRegex.SubHtmlA(mode.Content);
		// The span covers only the name. For UserName "Tom" and content "hi", the text is
		// "Tom:hi", and indices 0 to 3 colour "Tom" but not the colon.
		SpannableString one = new SpannableString(commentInfo);
		// user name shown in green
		one.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.green)), 0, mode.UserName.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		hold.commentBody.setText(one);
		hold.time.setText(mode.creatTime);
		hold.source.setText(mode.ext1);
		return convertview;
	}

	@Override
	public void onClick(View v) {
		// Only a click on the view with id comment shows a short toast. Any other id is ignored.
		switch (v.getId()) {
		case R.id.comment:
			Toast.makeText(mContext, "转发", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

}
