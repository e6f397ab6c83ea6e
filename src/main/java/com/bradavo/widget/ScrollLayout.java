/*
 * A horizontal pager: each child is measured at this view's own size and laid side by side, and
 * the view scrolls by whole widths. onInterceptTouchEvent takes a gesture once it moves sideways
 * more than vertically and beyond the touch slop. onTouchEvent then drags the content within the
 * first and last page. On release it picks a page from the fling speed or the nearest page, and
 * animates there with a Scroller that computeScroll steps through. mCurScreen holds the page, and
 * each change is reported to NoticCallBack.setChang with an empty first argument.
 */
package com.bradavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bradavo.news.ui.adapter.NoticCallBack;

/**
 * 横向分页控件: 每个子View占满一屏, 左右滑动切换, 松手后对齐到整屏.
 * 页码变化时通过NoticCallBack.setChang通知.
 */
public class ScrollLayout extends ViewGroup {
	private static final String TAG = ScrollLayout.class.getName();

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/** 快速滑动翻页的速度阈值 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * The current page index; snapToScreen keeps it between 0 and the last child.
	 */
	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	private NoticCallBack mCall;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCall(NoticCallBack call) {
		mCall = call;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets this view's own specs, so each one is as large as a page.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the scroll after a size change so the current page stays in view. Example:
		// page 2 at 480 px wide scrolls to x = 960.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// GONE children take no room, so the children after them move left.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	/** 重新装载页面时回到第一页 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Stopping the Scroller keeps an unfinished snap from scrolling the emptied view away from
		// page 0.
		mScroller.forceFinished(true);
		mCurScreen = 0;
		scrollTo(0, 0);
	}

	/** 松手后对齐到最近的一屏 */
	private void snapToDestination() {
		int width = getWidth();
		// Before layout the width is 0; returning early avoids a division by zero.
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page. With width 480, scrollX 700 gives (700 +
		// 240) / 480 = 1, and scrollX 730 gives 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to existing pages. With no children, the range collapses to page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is two milliseconds per pixel; for example, a 240 px move takes 480 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The callback fires only when the page index actually changes, not on every snap.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mCall != null) {
				mCall.setChang("", mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing. While the Scroller is active, it moves one step and asks for
		// another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once scrolling has started, moves are taken without checking the slop again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch during an unfinished snap is taken over at once, so the finger can catch the
			// moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(mLastMotionX - x);
			int yDiff = (int) Math.abs(mLastMotionY - y);
			// Sideways wins only past the slop and over the vertical motion, which leaves vertical
			// scrolling to the children.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture; it is recycled and cleared on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不越过第一页和最后一页
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Example: with 3 pages at 480 px, maxX is 960, so a drag keeps scrollX between 0 and
			// 960.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second. A positive value means a rightward fling, which
			// goes back one page.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps coming here.
		return true;
	}
}
