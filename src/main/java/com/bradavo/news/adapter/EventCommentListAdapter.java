package com.bradavo.news.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityCommentMode;
import com.bradavo.news.ui.R;
import com.bradavo.news.unit.HttpRegex;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EventCommentListAdapter extends BaseAdapter {
	private static final String TAG = NewsCommentlistAdapter.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseMode> mList;
	public EventCommentListAdapter(Context context)
	{
		this.mContext=context;
		mInflater = LayoutInflater.from(context);
		mList=new ArrayList<BaseMode>();
	}
	public EventCommentListAdapter(Context context,List<BaseMode> mList)
	{
		this.mContext=context;
		this.mList=mList;
		mInflater = LayoutInflater.from(context);
		
	}
	public List<BaseMode> getmList() {
		return mList;
	}
	public void setmList(List<BaseMode> mList) {
		this.mList = mList;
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
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		convertView = mInflater.inflate(R.layout.i_eventcommentlist_item,null);
		HoldView hold = new HoldView();
		hold.headportrait=(HttpImageView)convertView.findViewById(R.id.headportrait);
		hold.commentBody = (TextView)convertView.findViewById(R.id.commentBody);
		hold.images = (LinearLayout)convertView.findViewById(R.id.images);
		hold.image1 = (HttpImageView)convertView.findViewById(R.id.image1);
		// All three picture slots start hidden; the loop below shows only the slots it fills.
		hold.image1.setVisibility(View.INVISIBLE);
		hold.image2 = (HttpImageView)convertView.findViewById(R.id.image2);
		hold.image2.setVisibility(View.INVISIBLE);
		hold.image3 = (HttpImageView)convertView.findViewById(R.id.image3);
		hold.image3.setVisibility(View.INVISIBLE);
		hold.source=(TextView)convertView.findViewById(R.id.source);
		hold.time=(TextView)convertView.findViewById(R.id.time);
		hold.comment=(TextView)convertView.findViewById(R.id.comment);
		hold.forword = (ImageView)convertView.findViewById(R.id.forword);
		convertView.setTag(hold);
		hold.headportrait.setImageResource(R.drawable.headportrait);//现将图片设置未默认头像
		ActivityCommentMode item =(ActivityCommentMode)mList.get(position);
		// The prefix is written back into the item itself, so later binds of the same item already
		// see the scheme and skip this step.
		if(!item.PhotoPath_1.startsWith("http://")&&!item.PhotoPath_1.startsWith("https://")){
			item.PhotoPath_1 = "http://"+item.PhotoPath_1;
		}
		try {
			hold.headportrait.setImageUrl(item.PhotoPath_1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String comment = item.UserName+":"+HttpRegex.SubHtmlA(item.Content);
		Spannable sp = new SpannableString(comment);
		// The green span covers only the name: for a 3-character name it spans indexes 0 to 2,
		// leaving the colon and the content in the default color.
		sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), 0, item.UserName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		hold.commentBody.setText(sp);
		int imgsize = item.attimg.size();
		// An empty attachment list hides the whole picture row with GONE, so it takes no space.
		if(imgsize <= 0){
			hold.images.setVisibility(View.GONE);
		}else{
			hold.images.setVisibility(View.VISIBLE);
			for(int i=0;i<imgsize;i++){
				HttpImageView himg = null;
				String imgurl = item.attimg.get(i);
				// Indexes 0 to 2 pick the three slots; a fourth or later attachment reaches
				// default, leaves himg null and is skipped, so at most three pictures show.
				switch(i){
				case 0:
					himg = hold.image1;
					break;
				case 1:
					himg = hold.image2;
					break;
				case 2:
					himg = hold.image3;
					break;
				default:
						break;
				}
				if(himg != null){
					// The slot shows the transparent drawable until its URL finishes loading.
					himg.setImageResource(R.drawable.transparent);
					himg.setVisibility(View.VISIBLE);
					if(!imgurl.startsWith("http://")&&!imgurl.startsWith("https://")){
						imgurl = "http://"+imgurl;
					}
					try {
						himg.setImageUrl(imgurl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// R.string.bracket is a format string filled with the item's SonCount.
		hold.comment.setText(mContext.getResources().getString(R.string.bracket, item.SonCount));
		hold.time.setText(item.PostTime);
		hold.source.setText(item.ext1);//设置评论源
		return convertView;
	}
	class HoldView 
	{
		HttpImageView headportrait;
		TextView commentBody;
		LinearLayout images;
		HttpImageView image1;
		HttpImageView image2;
		HttpImageView image3;
		TextView source;
		TextView time;
		TextView comment;
		ImageView forword;
	}
}
