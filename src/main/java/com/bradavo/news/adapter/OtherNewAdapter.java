/*
 * Shows a plain text list with one row per NewType, displaying its newsClassName. A null data list
 * counts as empty in getCount and getItem. Each inflated row caches its single text view in a
 * holder kept in its tag.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.ui.R;

import java.util.List;

public class OtherNewAdapter extends BaseAdapter {

	private static final String TAG = OtherNewAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mData;

	/**
	 * Swaps the list reference without notifying the view.
	 */
	public void setmData(List<BaseMode> mData) {
		this.mData = mData;
	}

	public OtherNewAdapter(Context context, List<BaseMode> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mData ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	class HoldView {
		TextView title;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		HoldView hold;
		if (null == convertview) {
			convertview = mInflater.inflate(R.layout.i_newslistitem_text, null);
			hold = new HoldView();
			hold.title = (TextView) convertview.findViewById(R.id.name);
			convertview.setTag(hold);
		} else {
			hold = (HoldView) convertview.getTag();
		}
		// Entries must be NewType. This line only runs when getCount is above 0, so a null list
		// never reaches it.
		NewType mode = (NewType) mData.get(position);
		hold.title.setText(mode.newsClassName);
		return convertview;
	}

}
