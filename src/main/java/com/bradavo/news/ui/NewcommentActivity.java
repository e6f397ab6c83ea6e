/*
 * Lets a user write a text comment of at most 140 characters and, for type 2, attach up to three
 * images taken from the gallery or the camera, then posts it on a worker thread. CheckIntent reads
 * the type, target id and parent code, and InitView builds the title bar, the character counter
 * and, for type 2, the image slots. A confirm click checks the text, the network and the login,
 * then runs sendNewsComment for type 1 or sendActivityComment for types 2 and 3 on the thread
 * pool. Results come back through mHandler, which shows a toast and finishes on success or opens
 * an error notice. Each slot stores its saved image path in its image view's tag, and the upload
 * reads it from there.
 */
package com.bradavo.news.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.DateHelp;
import com.bradavo.news.unit.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewcommentActivity extends BaseActivity implements OnClickListener,
		OnLongClickListener {

	private static final String TAG = NewcommentActivity.class.getName();

	private TextView mResidueCharacters; // 剩余字数
	/**
	 * Acts as the fixed character limit, not as a running count. The counter, the TextWatcher
	 * truncation and the send check all measure against it.
	 */
	private int mResidueCharactersNumber = 140; // 现在可以评论的总字数
	private EditText mCommentText;
	/**
	 * Slot index chosen by the last slot click. setImage reads it to know which slot receives the
	 * next picked image.
	 */
	private int mIndex = 0;
	private Set<String> ATTSET = new HashSet<String>();
	private LinearLayout mAttgroup;
	/**
	 * True while the delete buttons of the slots are shown. A slot click then hides them instead
	 * of opening the picker.
	 */
	private boolean mAtt_show = false;
	private String mId = "";
	private String mParentid = "";
	private int mType = -1;
	/**
	 * True only between onResume and onStop. mHandler uses it to decide whether to act on a
	 * message now or hold it.
	 */
	private boolean mOnLine = false;
	private Dialog mDailog;
	/**
	 * Message codes for mHandler. Worker runnables post these so that UI work happens on the main
	 * thread.
	 */
	private static final int STARTSEND = 10019;
	private static final int SENDACTIVITYSUCCESS = 10020;
	private static final int SENDACTIVITYERROR = 10021;
	private static final int SENDNEWSSUCCESS = 10022;
	private static final int SENDNEWSERROR = 10023;
	private static final int UNEXCPTION = 10024;
	private static final int FINISH = 10025;

	private static final int TAKEPICTURE = 20001;
	private static final int ALBUM = 20002;

	/**
	 * View id bases for the slots: each image view gets ATTIMGID plus its index, and each delete
	 * button gets ATTIMGDELEID plus its index. Every slot container shares ATTROOT and is told
	 * apart by its integer tag.
	 */
	private static final int ATTIMGID = 15000;
	private static final int ATTIMGDELEID = 16000;
	private static final int ATTROOT = 17000;
	private static final int MAXATT = 3;

	private void setResidueCharacters(int residue) {
		// Colors from offset 6 up to 6 plus the digit count, so the number must start at offset 6
		// of the formatted string. For residue 140 the span covers offsets 6 to 9.
		Spannable sp = new SpannableString(getString(
				R.string.residueCharacters, residue + ""));
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.yellow)), 6,
				String.valueOf(residue).length() + 6,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mResidueCharacters.setText(sp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.e(TAG, "onCreate...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_newcomment_activity);

		// Must run before InitView, because InitView switches on the mType that CheckIntent sets.
		CheckIntent();
		InitView();
	}

	@Override
	protected void onStop() {
		mOnLine = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		mOnLine = true;
		super.onResume();
	}

	private void CheckIntent() {
		// Type 1 posts a news comment, type 2 posts an activity comment with image slots, and type
		// 3 posts an activity comment with no slots. Any other value builds no slots and sends
		// nothing.
		mType = getIntent().getIntExtra("type", -1);
		mId = getIntent().getStringExtra("id");
		mParentid = getIntent().getStringExtra("Code");
		LOG.e(TAG, "mType:" + mType);
		LOG.e(TAG, "mId:" + mId);
		LOG.e(TAG, "mParentid:" + mParentid);
	}

	private void InitView() {

		Button mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mBack.setBackgroundResource(R.drawable.back);
		TextView mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);

		Button mIssue = (Button) findViewById(R.id.titlebar_right1);
		mIssue.setVisibility(View.VISIBLE);
		mIssue.setOnClickListener(this);
		mIssue.setBackgroundResource(R.drawable.sure_white);
		mCommentText = (EditText) findViewById(R.id.commentText);
		mCommentText.addTextChangedListener(mTextWatcher);
		mResidueCharacters = (TextView) findViewById(R.id.residueCharacters);
		setResidueCharacters(mResidueCharactersNumber);
		mAttgroup = (LinearLayout) findViewById(R.id.attgroup);

		// Only type 2 adds image slots. The upload loop relies on this: for other types it finds
		// no slot views and sends an empty attachment list.
		switch (mType) {
		case 1:
			mTitle.setText("撰写评论");
			break;
		case 2:
			mTitle.setText("撰写评论");
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.weight = 1;
			layout.leftMargin = 5;

			ImageView root;
			for (int i = 0; i < MAXATT; i++) {
				RelativeLayout att = new RelativeLayout(this);
				att.setOnClickListener(this);
				att.setOnLongClickListener(this);
				att.setId(ATTROOT);
				// The tag gives the slot index, which a click copies into mIndex.
				att.setTag(i);
				root = new ImageView(this);
				root.setScaleType(ScaleType.CENTER_CROP);
				root.setId(ATTIMGID + i);
				// An empty tag marks a slot with no image. sendActivityComment skips tags of
				// length 3 or less.
				root.setTag("");
				root.setBackgroundResource(R.drawable.defaultimage);
				RelativeLayout.LayoutParams relalayout = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				relalayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				relalayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				att.addView(root, relalayout);

				ImageView delete = new ImageView(this);
				delete.setId(ATTIMGDELEID + i);
				delete.setTag(i);
				delete.setOnClickListener(this);
				// Delete buttons start hidden. A long press on any slot reveals them through
				// setAttdelet.
				delete.setVisibility(View.GONE);
				delete.setImageResource(R.drawable.delete_bg);
				RelativeLayout.LayoutParams dele_layout = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dele_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				dele_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				att.addView(delete, dele_layout);

				mAttgroup.addView(att, layout);
			}
			break;
		case 3:
			mTitle.setText("撰写评论");
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		ImageView img;
		switch (v.getId()) {
		case ATTIMGDELEID:
		case ATTIMGDELEID + 1:
		case ATTIMGDELEID + 2:
		case ATTIMGDELEID + 3:
		case ATTIMGDELEID + 4:
			int index = (Integer) v.getTag();
			// The delete button's tag holds its slot index, which maps it back to its image view.
			// Clearing the tag to "" removes the image from the next upload.
			img = (ImageView) findViewById(index + ATTIMGID);
			img.setImageResource(R.drawable.defaultimage);
			img.setTag("");
			break;

		case ATTROOT:
			// While delete mode is on, a slot click only leaves delete mode and does not open the
			// picker.
			if (mAtt_show) {
				setAttdelet(false);
			} else {
				mIndex = (Integer) v.getTag();

				// The picker dialog is built once and reused after a pick. Cancel drops it, so the
				// next slot click inflates a new one.
				if (mDailog == null) {
					mDailog = getDialog();
				}
				mDailog.show();
			}
			break;
		case R.id.poto:
			Intent intents = new Intent(Intent.ACTION_GET_CONTENT, null);
			intents.setType("image/*");// 相片类型
			startActivityForResult(intents, ALBUM);
			if (mDailog != null) {
				mDailog.dismiss();
			}
			break;
		case R.id.takePicture:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, TAKEPICTURE);
			if (mDailog != null) {
				mDailog.dismiss();
			}
			break;
		case R.id.cancel:
			if (mDailog != null) {
				mDailog.dismiss();
				mDailog = null;
			}
			break;
		case R.id.titlebar_left1:
			// The back button returns result code 20003. A successful send returns ALBUM, 20002,
			// from the FINISH message.
			setResult(20003);
			finish();
			break;
		case R.id.titlebar_right1:
			// 完工
			sendNewComment();
			break;
		default:
			break;

		}
	}

	private void sendNewComment() {
		// The text is trimmed, so whitespace alone counts as empty. The 140 limit also applies to
		// the trimmed length.
		String commenttext = mCommentText.getText().toString().trim();
		if (commenttext.length() < 1) {
			mCommentText.setError(getString(R.string.comment_small));
			return;
		}
		if (commenttext.length() > mResidueCharactersNumber) {
			mCommentText.setError(getString(R.string.comment_long));
			return;
		}

		UserInfoMode user = UserInfoMode.getUserEntry();
		// Checks the connection first, then the login. Without a user the login screen opens and
		// nothing is sent.
		if (AndroidHelp.isConnectInternet(this) > 0) {
			if (user != null) {
				switch (mType) {
				case 1:
					// The loading indicator is shown here and is hidden by each result message in
					// mHandler.
					ShowLoading();
					mThreadPoolExecutor.execute(sendNewsComment);
					break;
				case 2:
					ShowLoading();
					mThreadPoolExecutor.execute(sendActivityComment);
					break;
				case 3:
					ShowLoading();
					mThreadPoolExecutor.execute(sendActivityComment);
					break;
				default:
					break;
				}
			} else {
				// 开登陆activity
				startActivity(IntentManager.getLoginActivity(this, "", false));
			}
		} else {
			// 没联网
			startActivity(IntentManager.getNoticeNeteError(this,
					getString(R.string.notnet)));
		}
	}

	private Dialog getDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.attdailog, null);

		textEntryView.findViewById(R.id.poto).setOnClickListener(this);
		textEntryView.findViewById(R.id.takePicture).setOnClickListener(this);
		textEntryView.findViewById(R.id.cancel).setOnClickListener(this);
		Dialog dialog = new Dialog(this, R.style.attDialog);
		dialog.setContentView(textEntryView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.e(TAG, requestCode + ":" + resultCode);
		// A cancelled or failed pick leaves the selected slot untouched.
		if (resultCode != RESULT_OK) {
			LOG.e(TAG, "no do..... ");
			return;
		}
		LOG.e(TAG, requestCode + ":" + TAKEPICTURE);
		String fileName = "";
		switch (requestCode) {
		case TAKEPICTURE:
			Bundle budle = data.getExtras();
			boolean fileok = false;
			Bitmap bitmap;
			if (budle != null) {
				// Some camera apps return a bitmap in the "data" extra. Others leave the extras
				// empty and give a URI, which is decoded as a file path.
				bitmap = (Bitmap) budle.get("data");
				fileok = true;
			} else {
				// 这里是有些拍照后的图片是直接存储到新uri的，有些是直接返回              Bitmap 的
				// 所以存在在 “data”里面拿不到数据的情况，这里我们格局 URI 去拿相应的资源
				Uri uri = data.getData();
				LOG.e(TAG, uri.toString());
				LOG.e(TAG, uri.getScheme());
				bitmap = BitmapFactory.decodeFile(uri.getPath());
				fileok = true;
			}
			if (fileok) {
				// The scaled image is saved as a JPEG at quality 100 under a date-based name in
				// the temp directory. If the write throws, the method returns and the slot keeps
				// its old image.
				fileName = DefaultString.TEMPDIR + DateHelp.getDateString2()
						+ ".jpg";
				// Camera images are scaled with 400 and 340, while gallery images below use 200
				// and 200.
				Bitmap smaill = AndroidHelp.imageScale(bitmap, 400, 340);
				try {
					FileOutputStream b = new FileOutputStream(fileName);
					smaill.compress(Bitmap.CompressFormat.JPEG, 100, b);
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				if (bitmap != null) {
					// Both bitmaps are recycled after the file is written. The slot then shows the
					// image reloaded from disk.
					bitmap.recycle();
				}
				if (smaill!= null) {
					smaill.recycle();
				}

				LOG.e(TAG, "filename" + fileName);
				setImage(fileName);
			}
			break;
		case ALBUM:
			Uri uri = data.getData();
			// Resolves the gallery URI to a file path through the media store. If no path is
			// found, a toast says the format is not supported and nothing is saved.
			String selectedImagePath = getPath(uri);
			if (selectedImagePath == null) {
				Toast.makeText(this, "文件格式不支持", Toast.LENGTH_SHORT).show();
				return;
			}
			fileName = DefaultString.TEMPDIR + DateHelp.getDateString2()
					+ ".jpg";
			Bitmap bitmaps = BitmapFactory.decodeFile(selectedImagePath);
			Bitmap smaills = AndroidHelp.imageScale(bitmaps, 200, 200);
			try {
				FileOutputStream b = new FileOutputStream(fileName);
				smaills.compress(Bitmap.CompressFormat.JPEG, 100, b);
				b.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (bitmaps != null) {
				bitmaps.recycle();
			}
			if (smaills != null) {
				smaills.recycle();
			}

			setImage(fileName);
			break;
		default:
			break;
		}
	}

	private void setImage(String selectedImagePath) {
		// Uses the slot chosen by the last slot click. Resetting mIndex to -1 afterwards means a
		// new click is needed to choose the slot for the next image.
		ImageView view = (ImageView) findViewById(mIndex + ATTIMGID);
		Drawable bd = BitmapDrawable
				.createFromPath(selectedImagePath);
		view.setImageDrawable(bd);
		// The tag stores the saved file path, which sendActivityComment reads at send time.
		view.setTag(selectedImagePath);
		mIndex = -1;
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifetime to the activity. Only the first row's DATA
		// column is read.
		Cursor cursor = this
				.managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// While the text fits the limit, the counter shows what is left, so 25 characters
			// gives 115.
			if (s.length() <= mResidueCharactersNumber) {
				setResidueCharacters(mResidueCharactersNumber - s.length());
			} else {
				int selectionEnd = mCommentText.getText().toString().length();
				// Over the limit, everything past character 140 is cut. Pasting into 130 typed
				// characters to make 150 leaves 140. setText fires this watcher again, and that
				// second pass shows 0 remaining.
				s.delete(mResidueCharactersNumber, selectionEnd);
				mCommentText.setText(s);
				// Places the cursor at 139, just before the last kept character.
				mCommentText.setSelection(mResidueCharactersNumber - 1);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	private int commenttype = 0;// 评论类型

	private Runnable sendNewsComment = new Runnable() {
		@Override
		public void run() {
			UserInfoMode user = UserInfoMode.getUserEntry();
			String commenttext = mCommentText.getText().toString().trim();
			// Reads the comment text again on the worker thread and sends the user id as a string.
			// A null result is reported as UNEXCPTION.
			InteractionMode mode = NewsHelp.imAddNewsComment(mId, user
					.UserId
					+ "", commenttext);
			if (mode != null) {
				// A code of 1 means success. Any other code sends the server's msg as the error
				// text.
				if (mode.code == 1) {
					mHandler.sendEmptyMessage(SENDNEWSSUCCESS);
				} else {
					Message msg = new Message();
					msg.what = SENDNEWSERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNEXCPTION);
			}
		}
	};

	private Runnable sendActivityComment = new Runnable() {
		@Override
		public void run() {
			InteractionMode mode;

			List<File> attparam = new ArrayList<File>();
			File f;
			StringBuilder builder = new StringBuilder();
			View view;
			String attfile;
			// Walks the slot image views in index order and stops at the first id with no view.
			// For type 1 or 3 the first lookup fails, so the file list stays empty.
			for (int i = ATTIMGID; i < ATTIMGID + MAXATT; i++) {
				view = findViewById(i);
				if (view == null) {
					break;
				}
				attfile = (String) view.getTag();

				if (attfile.length() > 3) {
					LOG.e(TAG, attfile);
					f = new File(attfile);

					// Only files still on disk are attached. A missing file is logged and skipped,
					// and the comment is still sent.
					if (f.exists()) {
						attparam.add(f);
					} else {
						LOG.e(TAG, "NO FIND ATT:" + attfile);
					}
				}
			}
			String commenttext = mCommentText.getText().toString().trim();
			UserInfoMode user = UserInfoMode.getUserEntry();
			// Both type 2 and type 3 go through this call. mParentid comes from the "Code" intent
			// extra.
			mode = ActivityHelp.sendActivityComment(user.UserId, mId, mParentid, commenttext, attparam);

			if (mode != null) {
				if (mode.code == 1) {
					mHandler.sendEmptyMessage(SENDACTIVITYSUCCESS);
				} else {
					Message msg = new Message();
					msg.what = SENDACTIVITYERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNEXCPTION);
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message that arrives between onStop and onResume, such as a send result, is kept
			// and sent again on resume.
			if (!mOnLine) {
				keepUntilResume(msg);
				return;
			}
			// Every result case hides the loading indicator first.
			switch (msg.what) {
			case STARTSEND:
				sendNewComment();
				break;
			case SENDACTIVITYSUCCESS:
				HiddenLoading();
				Toast.makeText(NewcommentActivity.this,
						getString(R.string.newsactivitysuccess),
						Toast.LENGTH_SHORT).show();
				// The 200 ms delay lets the toast appear before FINISH closes the screen.
				mHandler.sendEmptyMessageDelayed(FINISH, 200);
				break;
			case SENDNEWSSUCCESS:
				HiddenLoading();
				Toast.makeText(NewcommentActivity.this,
						getString(R.string.newscommentsuccess),
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(FINISH, 200);
				break;
			case SENDACTIVITYERROR:
				HiddenLoading();
				String info = (String) msg.obj;
				startActivity(IntentManager.getNoticeNeteError(
						NewcommentActivity.this, info));
				break;
			case SENDNEWSERROR:
				HiddenLoading();
				String infos = (String) msg.obj;
				startActivity(IntentManager.getNoticeNeteError(
						NewcommentActivity.this, infos));
				break;
			case UNEXCPTION:
				HiddenLoading();
				// A null message is passed to the error notice when the network call returned
				// nothing.
				startActivity(IntentManager.getNoticeNeteError(
						NewcommentActivity.this, null));
				break;

			case FINISH:
				setResult(ALBUM);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onLongClick(View v) {
		LOG.e(TAG, "onLongClick......." + v.getId());
		switch (v.getId()) {
		case ATTROOT:
			setAttdelet(true);
			break;

		default:
			break;
		}
		// Returning true consumes the long press, so no click follows it and the picker does not
		// open.
		return true;
	}

	private void setAttdelet(boolean show) {
		mAtt_show = show;
		int shows;
		if (show) {
			shows = View.VISIBLE;
		} else {
			// Hiding uses INVISIBLE, not the GONE used when the slots are built.
			shows = View.INVISIBLE;
		}
		for (int i = 0; i < MAXATT; i++) {
			findViewById(i + ATTIMGDELEID).setVisibility(shows);
		}

	}
}
