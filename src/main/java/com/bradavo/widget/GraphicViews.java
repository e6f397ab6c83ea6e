/*
 * Lays a single-line, half-transparent title strip along the bottom of a full-size Gallery.
 * setList hands the list to an ImageAdapter, selects the first item and shows its title. After
 * that, each selection event from the Gallery rewrites the title from that item's NewsTitle.
 * Elements are cast to NewsMode when a title is shown, so every element must be one.
 */
package com.bradavo.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.bradavo.news.adapter.ImageAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewsMode;

import java.util.List;

/**
 * 热门新闻图片栏: Gallery显示每条热门新闻的HotNewsPic, 底部文字显示当前这条的标题.
 * 由布局graphicview(id graphic)生成.
 */
public class GraphicViews extends FrameLayout implements AdapterView.OnItemSelectedListener {
	private static final String TAG = GraphicViews.class.getName();
	private Gallery mGallery;
	private TextView mTitle;
	private ImageAdapter mAdapter;
	private List<BaseMode> mList;

	/**
	 * The only constructor is the two-argument one used when inflating from a layout.
	 */
	public GraphicViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView(context);
	}

	private void InitView(Context context) {
		mGallery = new Gallery(context);
		mGallery.setSpacing(0);
		mAdapter = new ImageAdapter(context);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(this);
		addView(mGallery, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// 0x88 alpha on black is a little over half opacity, so the picture shows through behind
		// the text.
		mTitle.setBackgroundColor(0x88000000);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		// Converts 5 dp to pixels; for example, density 2.0 gives 10 px.
		int pad = (int) (5 * context.getResources().getDisplayMetrics().density);
		mTitle.setPadding(pad, pad, pad, pad);
		addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** 设置热门新闻列表(元素为NewsMode) */
	public void setList(List<BaseMode> list) {
		mList = list;
		mAdapter.setmList(list);
		mAdapter.notifyDataSetChanged();
		// Selection is set only for a non-empty list, but setTitle(0) still runs and clears the
		// title when the list is null or empty.
		if (list != null && list.size() > 0) {
			mGallery.setSelection(0);
		}
		setTitle(0);
	}

	private void setTitle(int position) {
		// The null and range checks keep a stale position, or a missing list, from throwing.
		if (mList != null && position >= 0 && position < mList.size()) {
			mTitle.setText(((NewsMode) mList.get(position)).NewsTitle);
		} else {
			mTitle.setText("");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		setTitle(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
