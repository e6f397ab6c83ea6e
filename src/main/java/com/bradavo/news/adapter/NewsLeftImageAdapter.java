/*
 * Lists news items with a title, a body passed through HttpRegex.SubHtmlA, and an optional picture
 * on the left loaded from HotNewsPic. Each inflated row caches its image and two text views in a
 * holder kept in its tag. Because rows are recycled, every bind rewrites the texts and sets the
 * image's visibility again. The list is swapped through setmList or given at construction.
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
import com.bradavo.news.unit.HttpRegex;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NewsLeftImageAdapter extends BaseAdapter {

	private static final String TAG = NewsLeftImageAdapter.class.getName();
	private List<BaseMode> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public NewsLeftImageAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<BaseMode>();
		mInflater = LayoutInflater.from(context);
	}

	public NewsLeftImageAdapter(Context context, List<BaseMode> data) {
		mContext = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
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

	class HoldView {
		HttpImageView image;
		TextView title;
		TextView news;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		HoldView hold;
		if (null == convertview) {
			convertview = mInflater.inflate(R.layout.i_newslistitem_imageleft,
					null);
			hold = new HoldView();
			hold.image = (HttpImageView) convertview
					.findViewById(R.id.image);
			hold.title = (TextView) convertview
					.findViewById(R.id.title);
			hold.news = (TextView) convertview
					.findViewById(R.id.news);
			convertview.setTag(hold);
		} else {
			hold = (HoldView) convertview.getTag();
		}

		NewsMode n = (NewsMode) mList.get(position);
		hold.title.setText(n.NewsTitle);
		hold.news.setText(HttpRegex.SubHtmlA(n.NewsContent));
		// Only picture strings longer than 10 characters are loaded. A 6-character value takes the
		// else branch, and GONE removes the image from the row's layout.
		if (n.HotNewsPic.length() > 10) {
			try {
				// Clears a recycled row's old picture before the new URL is set.
				hold.image.setImageResource(R.drawable.transparent);
				hold.image.setImageUrl(n.HotNewsPic);
				hold.image.setVisibility(View.VISIBLE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			hold.image.setVisibility(View.GONE);
		}
		return convertview;
	}

	public List<BaseMode> getmList() {
		return mList;
	}

	/**
	 * Only the reference changes. Callers trigger the redraw themselves.
	 */
	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}

}
