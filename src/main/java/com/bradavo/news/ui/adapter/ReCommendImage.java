/*
 * Builds a clickable picture tile for one recommended item and routes taps by the item's detail
 * link. The constructor inflates the layout and registers the tile as its own click listener.
 * setNewsHomeMode must then be called to store the item and start loading its image, because
 * onClick reads the stored item. A tap either performs one of four in-app actions chosen by a
 * numeric code or opens the link in the app's web view.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bradavo.news.db.news.NewsHomeMode;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.R;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;

public class ReCommendImage implements View.OnClickListener
{
	private LayoutInflater mInflater;
	private Context mContext;
	private HttpImageView mImageView;
	private View mView;

	private NewsHomeMode mNewsHomeMode;

	public ReCommendImage(Context context) {
		mContext = context;
		InitView();
	}

	public void InitView() {
		mInflater = LayoutInflater.from(mContext);
		mView = mInflater.inflate(R.layout.recommend_image, null);
		mImageView = (HttpImageView) mView.findViewById(R.id.imgs);
		// Shows a transparent placeholder until setNewsHomeMode supplies a real image URL.
		mImageView.setImageResource(R.drawable.transparent);

		mView.setOnClickListener(this);
	}

	public View getView() {
		return mView;
	}

	public void setNewsHomeMode(NewsHomeMode newsHomeMode) {
		mNewsHomeMode = newsHomeMode;
		try {
			// The image loader can throw UnsupportedEncodingException while handling the URL; it
			// is only printed, and the item is already stored for onClick.
			mImageView.setImageUrl(newsHomeMode.ImgUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
			String url = mNewsHomeMode.DetailPageUrl;
			if (url != null) {
				url = url.trim();
				// After trimming, any link shorter than four characters, such as "abc", only shows
				// a toast; the four-digit action codes pass this check.
				if (url.length() < 4) {
					Toast.makeText(mContext, "不是有效滴url:" + url, Toast.LENGTH_SHORT).show();
				} else {
					// Codes 1000-1003 are in-app actions; anything else is opened as a web page
					boolean islocal = false;
					if (url.equals("1000")) {
						islocal = true;
						try {
							// Code 1000 opens the scanner screen; if starting it throws, a
							// download screen opens instead with an APK link built from the
							// news.download system property or its built-in default.
							mContext.startActivity(IntentManager
									.getScanningActivity(mContext));
						} catch (Exception e) {
							mContext.startActivity(IntentManager
									.getDownAppActivity(
											mContext,
											System.getProperty("news.download", "https://m.news.example") + "/androidapp/qrscanner.apk",
											"安装时报二维码扫描"));
						}
					}

					if (url.equals("1001")) {
						islocal = true;
						// Codes 1001 to 1003 send the jump broadcast with type 1, 2 or 3
						// respectively; whatever receives that action decides where to go.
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
						if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
						{
							url = "http://"+url;
						}
						if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
							mContext.startActivity(IntentManager
									.getCommonWebViewActivity(mContext, url,
											true));
						}
					}

				}
			}
	}
}
