/*
 * Shows one full-size news picture per item in a gallery-style view, loading each picture from the
 * item's HotNewsPic URL. The list starts empty and is replaced as a whole through setmList.
 * getCount and getItem treat a null list as empty.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewsMode;
import com.bradavo.news.ui.R;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<BaseMode> mList;

	public ImageAdapter(Context c) {
		mContext = c;
		mList = new ArrayList<BaseMode>();
	}

	public int getCount() {
		return null == mList ? 0 : mList.size();
	}

	public Object getItem(int position) {
		// Returns null rather than throwing for a null list or a position past the end, e.g.
		// position 3 of a 3-item list.
		return null == mList || position >= mList.size() ? null : mList
				.get(position);
	}

	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HttpImageView iv;
		if (convertView == null) {
			iv = new HttpImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			iv = (HttpImageView) convertView;
		}
		// Clears the picture a recycled view still holds before the new URL is set.
		iv.setImageResource(R.drawable.transparent);
		try {
			// Every entry must be a NewsMode or the cast fails. A URL encoding failure is only
			// logged, and the view is still returned.
			NewsMode mode = (NewsMode) mList.get(position);
			iv.setImageUrl(mode.HotNewsPic);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return iv;
	}

	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}

}
