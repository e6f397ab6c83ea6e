/*
 * Binds rolling news rows that show a title, edit time, optional source and a mark icon. Whether
 * the mark shows depends on READIDS, a static set shared by every instance. Binding a row whose
 * ext0 is 1 adds that row's NewsId to the set, and this code never removes ids. So once an id has
 * been seen flagged, its mark stays hidden across list reloads and other instances.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewsMode;
import com.bradavo.news.ui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rolling news list; a mark icon is shown unless the item's id is in the shared READIDS.
 */
public class RollNewsAdapter extends BaseAdapter {

	private static final String TAG = RollNewsAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	// ids of news items whose mark is hidden
	public static Set<String> READIDS = new HashSet<String>(80);

	public RollNewsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<BaseMode>();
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

	static class HoldView {
		TextView title;
		TextView message;
		TextView source;
		ImageView mark;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		HoldView hold;
		// A new row is inflated once with its four views cached in the tag. A recycled row is
		// fully rewritten below.
		if (null == convertview) {
			convertview = mInflater.inflate(
					R.layout.i_newslistitem_sequenceimage, null);
			hold = new HoldView();
			hold.title = (TextView) convertview.findViewById(R.id.title);
			hold.message = (TextView) convertview.findViewById(R.id.message);
			hold.source = (TextView) convertview.findViewById(R.id.source);
			hold.mark = (ImageView) convertview.findViewById(R.id.mark);
			convertview.setTag(hold);
		} else {
			hold = (HoldView) convertview.getTag();
		}
		NewsMode mode = (NewsMode) mList.get(position);
		hold.title.setText(mode.NewsTitle);
		hold.message.setText(mode.EditTime);
		// Only an exactly empty Source hides the line. Any other value is formatted into
		// R.string.source.
		if ("".equals(mode.Source)) {
			hold.source.setVisibility(View.GONE);
		} else {
			hold.source.setVisibility(View.VISIBLE);
			hold.source.setText(mContext.getString(R.string.source,
					mode.Source));
		}
		// Adding before the check lets a flagged item hide its own mark on its first bind. Its id
		// then keeps the mark hidden even if a later list brings the same NewsId with ext0 0.
		if (mode.ext0 == 1) {
			READIDS.add(mode.NewsId);
		}
		if (READIDS.contains(mode.NewsId)) {
			// INVISIBLE keeps the icon's space, so the row layout does not shift.
			hold.mark.setVisibility(View.INVISIBLE);
		} else {
			hold.mark.setVisibility(View.VISIBLE);
		}

		return convertview;
	}

	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
	}
}
