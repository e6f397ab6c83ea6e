/*
 * A RelativeLayout that slides a highlight image under the selected tab. move swaps the child
 * tagged "movebg" for a new image sized to the tab, at the old image's laid-out position. It then
 * animates the new image horizontally from the previous offset to the tab's centre.
 */
package com.bradavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradavo.news.ui.R;

public class MoveTable extends RelativeLayout {
	private static final String TAG = MoveTable.class.getName();
	private int markid = R.drawable.topbar_select;
	private int select_width = 0;
	private int select_height = 0;
	/**
	 * Offset reached by the previous animation; it becomes the start of the next one, so each
	 * slide continues from where the highlight appeared.
	 */
	private int startLeft;
	private int firstLeft;
	private Context mContext;

	public MoveTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setMarkid(int markid) {
		this.markid = markid;
	}

	public void move(View v) {
		// Requires a child ImageView tagged "movebg" whose parent is a RelativeLayout; otherwise
		// the cast or the following calls fail.
		ImageView old = (ImageView) findViewWithTag("movebg");
		select_width = v.getWidth();
		select_height = v.getHeight();
		LayoutParams rl = new LayoutParams(select_width, select_height);
		rl.leftMargin = old.getLeft()	+ ((RelativeLayout) old.getParent()).getLeft();
		rl.topMargin = old.getTop();
		firstLeft = old.getLeft()+ ((RelativeLayout) old.getParent()).getLeft();
		ImageView iv = new ImageView(mContext);
		iv.setTag("movebg");
		iv.setImageResource(markid);
		addView(iv, rl);
		removeView(old);

		// Tab centre in this layout's coordinates, with the tab inside a LinearLayout; e.g. left
		// 100, parent left 0, width 80 gives 140, so endLeft is 100.
		int tabLeft = v.getLeft()+((LinearLayout) v.getParent()).getLeft()+ v.getWidth() / 2;
		int endLeft = tabLeft - select_width / 2;
		TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft	- firstLeft, 0.0f, 0.0f);
		startLeft = endLeft	- firstLeft;
		animation.setDuration(200);
		// Keeps the image drawn at the end offset, since its layout position stays at firstLeft.
		animation.setFillAfter(true);
		iv.bringToFront();
		iv.startAnimation(animation);

	}
}
