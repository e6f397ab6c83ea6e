/*
 * Builds a clickable tile showing a recommended item's picture, title, time and summary text, and
 * routes taps by the item's detail link. The constructor inflates the layout, looks up the four
 * views and registers the tile as its own click listener. setNewsHomeMode fills the views and
 * stores the item that onClick later reads, so it must be called before the first tap. A tap
 * performs an in-app action for codes 1000 to 1003 or opens the link in the web view.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradavo.news.db.news.NewsHomeMode;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.R;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;

public class ReCommendImageText implements View.OnClickListener
{
	private LayoutInflater mInflater;
	private Context mContext;
	private HttpImageView mImageView;
	private View mView;

	private TextView mContent;
	private TextView mTitle;
	private TextView mTime;

	private NewsHomeMode mNewsHomeMode;

	public ReCommendImageText(Context context) {
		mContext = context;
		InitView();
	}

	public void InitView() {
		mInflater = LayoutInflater.from(mContext);
		mView = mInflater.inflate(R.layout.recommend_imageandtext, null);

		mImageView = (HttpImageView) mView.findViewById(R.id.img);
		// Transparent placeholder until setNewsHomeMode supplies the image URL.
		mImageView.setImageResource(R.drawable.transparent);

		mTitle = (TextView) mView.findViewById(R.id.title);
		mTime = (TextView) mView.findViewById(R.id.time);
		mContent = (TextView) mView.findViewById(R.id.content);

		mView.setOnClickListener(this);
	}

	public View getView() {
		return mView;
	}

	public void setNewsHomeMode(NewsHomeMode newsHomeMode) {
		mNewsHomeMode = newsHomeMode;

		mTitle.setText(newsHomeMode.Title);
		mTime.setText(newsHomeMode.Time);
		mContent.setText(newsHomeMode.LayerTxt);

		try {
			// An encoding failure while setting the image URL is only printed; the text views are
			// already filled by then.
			mImageView.setImageUrl(newsHomeMode.ImgUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
			String url = mNewsHomeMode.DetailPageUrl;
			// The link is used as stored, without trimming or a minimum length check, so any
			// non-null value reaches the checks below.
			if (url!=null) {
				// Codes 1000-1003 are in-app actions; anything else is opened as a web page
				boolean islocal = false;
				if (url.equals("1000")) {
					islocal = true;
					try {
						// If starting the scanner screen throws, a download screen opens instead
						// with an APK link from the news.download system property or its default.
						mContext.startActivity(IntentManager.getScanningActivity(mContext));
					} catch (Exception e) {
						mContext.startActivity(IntentManager.getDownAppActivity(mContext,
										System.getProperty("news.download", "https://m.news.example") + "/androidapp/qrscanner.apk",
										"安装时报二维码扫描"));
					}
				}
				
				// Codes 1001 to 1003 send the jump broadcast with type 1, 2 or 3; the receiver of
				// that action picks the destination.
				if (url.equals("1001")) {
					islocal = true;
					Intent intennt = new Intent("com.bradavo.news.broadcast.action.jump");
					intennt.putExtra("type", 1);
					mContext.sendBroadcast(intennt);
				}
				
				if (url.equals("1002")) {
					islocal = true;
					Intent intennt = new Intent("com.bradavo.news.broadcast.action.jump");
					intennt.putExtra("type", 2);
					mContext.sendBroadcast(intennt);
				}
				
				if (url.equals("1003")) {
					islocal = true;
					Intent intennt = new Intent("com.bradavo.news.broadcast.action.jump");
					intennt.putExtra("type", 3);
					mContext.sendBroadcast(intennt);
				}
				
				if (islocal == false) {
					if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
						url = "http://" + url;
					}
					if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
						mContext.startActivity(IntentManager
								.getCommonWebViewActivity(mContext, url, true));
					}
				}
			}
	}

}
