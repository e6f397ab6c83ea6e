/*
 * Shows the signed-in user's profile from the local UserInfoMode record and lets the user edit
 * phone and sex, change the password, replace the head portrait, or log out. Network calls run on
 * mThreadPoolExecutor inside the Runnables updatauserinfo, updatapassword and upHeadPortrait.
 * These post integer codes to mHandler, which shows toasts or error screens on the main thread
 * while mOnLine is true. A portrait goes from onClick to the chooser dialog, then to the camera or
 * gallery, then to onActivityResult, which writes a scaled JPEG, then to setImage, which shows it,
 * stores it and queues the upload. onCreate must run initView before setDate, because setDate
 * writes into the views initView looks up.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.DateHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.HttpImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料;
 */
@SuppressWarnings("all")
public class PersonDocumentActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	private final static String TAG = PersonDocumentActivity.class.getName();
	// 标题
	private Button mBack;
	private TextView mTitle;
	private Button mQuit;
	/**
	 * Built lazily on the first portrait tap. The cancel button nulls it, so the next tap builds a
	 * fresh one. The gallery and camera buttons only dismiss it, so it is reused.
	 */
	private Dialog mDailog;

	// 资料内容
	private HttpImageView mHeadPortrait;// 用户头像
	private ImageView mFindHeadPortrait;
	private TextView mName;// 昵称
	private HttpImageView mGrade;// 等级图
	private TextView mIntegral;// 用户积分
	private TextView mGender;// 性别
	private TextView mEmail;// 通讯邮箱

	private RadioGroup mRadioGroup;
	private RadioButton mMan;
	private RadioButton mWoman;

	private TextView mModifyMessage;// 修改基本资料
	private TextView mModifyPassword;// 修改密码
	private LinearLayout mModifyMessageLayout;
	private LinearLayout mModifyPasswordLayout;

	private EditText mModifyPhone;// 修改手机号码
	private EditText mOldPassword;// 原密码
	private EditText mNewPassword;// 新密码
	private EditText mSurePassword;// 确定密码

	/**
	 * Snapshot read in setDate. setDate rewrites its UserGradePhoto in memory only, and
	 * updatauserinfo later sends its Email, not the one from a fresh read.
	 */
	private UserInfoMode userMode;
	/**
	 * If the stored Sex is neither "0" nor "1", this keeps its initial 0, so saving without
	 * touching the radio buttons sends 0.
	 */
	private int upDataSex = 0;// 要同步到服务器的性别：0 男，1 女

	/**
	 * Message.what codes passed from the worker Runnables to mHandler. UNKNOWEXCEPTION is sent by
	 * all three workers when the server call returns null.
	 */
	private final static int UPPASSWORDOK = 2001;
	private final static int UPPASSWORDERROR = 2002;
	private final static int UNKNOWEXCEPTION = 2003;

	/**
	 * RUNUPDATAUSERINFO is posted from the main thread itself, while the other three come from
	 * worker threads.
	 */
	private final static int RUNUPDATAUSERINFO = 2004;// 开始编辑用户基本信息
	private final static int UPDATAUSERINFOSUCCESS = 2005;// 服务器同步用户信息成功
	private final static int UPHEADSUCCESS = 2006;// 服务器头像同步成功;
	private final static int UPHEADERROR = 2007;// 服务器头像同步失败;

	/**
	 * Starts true, so messages are handled from creation until the first onStop.
	 */
	private boolean mOnLine = true;
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the camera result from the
	 * gallery result by them, so the two must differ.
	 */
	final private static int TAKEPICTURE = 20001;
	final private static int ALBUM = 20002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_persondocument_activity);
		initView();

		// Must follow initView, since every field it writes into is assigned there; reversing the
		// two calls would hit null views.
		setDate();

	}

	/**
	 * 设置内容
	 */
	private void setDate() {
		// Unlike the save paths, this does not test the entry for null, so the screen expects a
		// stored user.
		userMode = UserInfoMode.getUserEntry();
		// 设置昵称
		mName.setText(userMode.UserName);
		// 设置头像
		String userhead = userMode.UserPhoto3.trim();
		// After trimming, a value of 5 characters or fewer, such as "" or "null", counts as no
		// portrait, and the layout's default image stays.
		if (userhead.length() > 5) {// 用户已经有头像了
			// A URL in UserPhoto3 makes the view load UserPhoto1 from the network. Otherwise
			// UserPhoto3 is treated as a local file path, which is the form setImage stores after
			// a new photo.
			if (userMode.UserPhoto3.startsWith("http://")) {
				try {
					mHeadPortrait.setImageUrl(userMode.UserPhoto1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// createFromPath gives null for a missing or undecodable file, and passing that
				// null leaves the view with no image.
				Drawable pic = Drawable.createFromPath(userhead);
				mHeadPortrait.setImageDrawable(pic);
			}
		}

		// 设置等级图
		try {
			if (!userMode.UserGradePhoto.startsWith("http://")) {
				userMode.UserGradePhoto = "http://" + userMode.UserGradePhoto;
			}
			LOG.e(TAG, userMode.UserGradePhoto);
			mGrade.setImageUrl(userMode.UserGradePhoto);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 设置积分
		mIntegral.setText("" + userMode.UserIntegral);
		// 设置性别
		if ("0".equals(userMode.Sex)) {
			// Checking a button inside the group also fires onCheckedChanged, which sets upDataSex
			// to the same value. A Sex other than "0" or "1" leaves the label and the buttons as
			// laid out.
			mGender.setText(getString(R.string.man));
			mMan.setChecked(true);
			upDataSex = 0;
		} else if ("1".equals(userMode.Sex)) {
			mGender.setText(getString(R.string.woman));
			mWoman.setChecked(true);
			upDataSex = 1;
		}
		// 设置邮箱
		mEmail.setText(userMode.Email);
		// 设置号码
		mModifyPhone.setText(userMode.Mobile);

	}

	/**
	 * Looks up the views and registers this activity as their click listener. It ends by opening
	 * the basic-info tab, so save1 is the visible save button at start.
	 */
	private void initView() {
		// 标题
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.persondocument));

		// 内容
		mHeadPortrait = (HttpImageView) findViewById(R.id.headPortrait);
		mHeadPortrait.setOnClickListener(this);
		mFindHeadPortrait = (ImageView) findViewById(R.id.findHeadPortrait);
		mName = (TextView) findViewById(R.id.name);
		mGrade = (HttpImageView) findViewById(R.id.grade);
		mGrade.setOnClickListener(this);
		mIntegral = (TextView) findViewById(R.id.integral);
		mGender = (TextView) findViewById(R.id.gender);
		mEmail = (TextView) findViewById(R.id.email);
		mQuit = (Button) findViewById(R.id.quit);
		mQuit.setOnClickListener(this);

		mModifyMessage = (TextView) findViewById(R.id.modifyMessage);
		mModifyMessage.setOnClickListener(this);
		mModifyPassword = (TextView) findViewById(R.id.modifyPassword);
		mModifyPassword.setOnClickListener(this);

		mModifyMessageLayout = (LinearLayout) findViewById(R.id.modifyMessageLayout);
		mModifyPasswordLayout = (LinearLayout) findViewById(R.id.modifyPasswordLayout);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		mMan = (RadioButton) findViewById(R.id.man);
		mWoman = (RadioButton) findViewById(R.id.woman);

		mModifyPhone = (EditText) findViewById(R.id.modifyphone);
		mOldPassword = (EditText) findViewById(R.id.oldPassword);
		mNewPassword = (EditText) findViewById(R.id.newPassword);
		mSurePassword = (EditText) findViewById(R.id.surePassword);

		showModify(1);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// One listener serves the title bar, the profile views and the three buttons that
		// getDialog wires inside the chooser dialog.
		switch (view.getId()) {
		case R.id.quit:
			// Logging out deletes every row of the user table, broadcasts the login action and
			// closes the screen, in that order.
			BaseMode
					.ExeclSql(UserInfoMode.getDBDIRs(), "delete from " + UserInfoMode.getTableNames());
			intent = new Intent("com.bradavo.news.broadcast.action.login");
			this.sendBroadcast(intent);
			finish();
			break;
		case R.id.headPortrait:
		case R.id.findHeadPortrait:
			if (mDailog == null) {
				mDailog = getDialog();
			}
			mDailog.show();
			break;
		case R.id.modifyMessage:
			showModify(1);
			break;
		case R.id.modifyPassword:
			showModify(2);
			break;
		case R.id.save1:
			updateUserInfo();
			break;
		case R.id.save2:
			updataPassWord();
			break;
		case R.id.poto:
			// 调用系统图库
			Intent intents = new Intent(Intent.ACTION_GET_CONTENT, null);
			intents.setType("image/*");
			startActivityForResult(intents, ALBUM);
			if (mDailog != null) {
				mDailog.dismiss();
			}
			break;
		case R.id.takePicture:
			// Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the result
			// extras under "data", which is what onActivityResult reads first.
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent2, TAKEPICTURE);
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
			finish();
		default:
			break;
		}
	}

	/**
	 * Inflates attdailog and points its poto, takePicture and cancel buttons at this activity's
	 * onClick. Touching outside the dialog dismisses it but keeps mDailog, so the next tap reuses
	 * it.
	 */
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

	// ################用户修改####################

	/**
	 * 修改用户基本信息
	 */
	private void updateUserInfo() {
		// With no stored user, this opens the login screen instead. isConnectInternet above 0 is
		// taken as connected.
		final UserInfoMode user = UserInfoMode.getUserEntry();
		if (user == null) {
			startActivity(IntentManager.getLoginActivity(PersonDocumentActivity.this, "", false));
		} else {
			if (AndroidHelp.isConnectInternet(this) > 0) {
				// The upload is started through the handler instead of directly. That way it is
				// put off until the screen is visible again, because RUNUPDATAUSERINFO is only
				// handled while mOnLine is true.
				mHandler.sendEmptyMessage(RUNUPDATAUSERINFO);
			} else {
				startActivity(IntentManager.getNoticeNeteError(PersonDocumentActivity.this,
						getString(R.string.notnet)));
			}
		}

	}

	/**
	 * 修改密码
	 */
	private void updataPassWord() {
		// Checks run in order, and only the first failure is marked. Each trimmed field must be 6
		// to 18 characters long, and then the confirmation must equal the new password. For
		// example, an old password "abc12" (5 characters) marks the old field, while a new
		// "abcdef" with a confirmation "abcdeg" marks the confirmation field.
		String oldpass = mOldPassword.getText().toString().trim();
		String newpass = mNewPassword.getText().toString().trim();
		String newpass2 = mSurePassword.getText().toString().trim();

		if (oldpass.length() < 6 || oldpass.length() > 18) {
			mOldPassword.setError(getString(R.string.passwordError_length));
		} else if (newpass.length() < 6 || newpass.length() > 18) {
			mNewPassword.setError(getString(R.string.passwordError_length));
		} else if (newpass2.length() < 6 || newpass2.length() > 18) {
			mSurePassword.setError(getString(R.string.passwordError_length));
		} else if (!newpass2.equals(newpass)) {
			mSurePassword.setError(getString(R.string.passwordError_Unified));
		} else {
			final UserInfoMode user = UserInfoMode.getUserEntry();
			if (user == null) {
				startActivity(IntentManager.getLoginActivity(PersonDocumentActivity.this, "", false));
			} else {
				if (AndroidHelp.isConnectInternet(this) > 0) {
					ShowLoading();
					mThreadPoolExecutor.execute(updatapassword);
				} else {
					startActivity(IntentManager.getNoticeNeteError(PersonDocumentActivity.this,
							getString(R.string.notnet)));
				}
			}
		}

	}

	/**
	 * Reads the fields again when it runs on the worker, rather than receiving the validated
	 * values. ServerHelp.editPassword takes the id, then the new password, then the old one.
	 */
	private Runnable updatapassword = new Runnable() {
		@Override
		public void run() {
			String oldpass = mOldPassword.getText().toString().trim();
			String newpass = mNewPassword.getText().toString().trim();
			LOG.e(TAG, "用户修改密码与服务器同步");
			UserInfoMode user = UserInfoMode.getUserEntry();
			InteractionMode mode = ServerHelp.editPassword(user.UserId + "", newpass, oldpass);
			// A null result means no usable reply, and it is reported as UNKNOWEXCEPTION. Any code
			// other than 1 counts as a rejection and carries mode.msg to the handler.
			if (mode != null) {
				if (mode.code == 1) {
					mHandler.sendEmptyMessage(UPPASSWORDOK);
				} else {
					Message msg = new Message();
					msg.what = UPPASSWORDERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNKNOWEXCEPTION);
			}

		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper, where the views and toasts may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A message that arrives after onStop (mOnLine false), such as a background result, is
			// kept and sent again on resume, so the loading indicator is hidden and the outcome
			// shows when the user returns.
			if (!mOnLine) {
				keepUntilResume(msg);
			} else {// 只在界面可见期间处理
				switch (msg.what) {
				case RUNUPDATAUSERINFO:
					// The loading indicator shown here is hidden by the UPDATAUSERINFOSUCCESS,
					// UPPASSWORDERROR or UNKNOWEXCEPTION case that updatauserinfo later posts.
					ShowLoading();
					mThreadPoolExecutor.execute(updatauserinfo);
					break;
				case UPPASSWORDOK:// 用户修改密码成功
					HiddenLoading();
					// Clears all three password fields only on success. On failure they keep their
					// text, so the user can retry.
					mOldPassword.setText("");
					mNewPassword.setText("");
					mSurePassword.setText("");
					Toast.makeText(PersonDocumentActivity.this,
							getString(R.string.uppassword_success), Toast.LENGTH_SHORT).show();

					break;
				case UPPASSWORDERROR:
					HiddenLoading();
					String info = (String) msg.obj;
					startActivity(IntentManager.getNoticeNeteError(PersonDocumentActivity.this,
							info));
					break;
				case UNKNOWEXCEPTION:// 未知错误,返回结果为空
					HiddenLoading();
					startActivity(IntentManager.getNoticeNeteError(PersonDocumentActivity.this,
							getString(R.string.resulterror)));
					break;
				case UPDATAUSERINFOSUCCESS:// 用户修改基本信息成功
					HiddenLoading();
					Toast.makeText(PersonDocumentActivity.this, "修改用户信息成功",
							Toast.LENGTH_SHORT).show();

					break;
				// The portrait upload never called ShowLoading, so its two result cases show only
				// a toast.
				case UPHEADSUCCESS:// 头像修改成功
					Toast.makeText(PersonDocumentActivity.this, "同步服务器头像成功",
							Toast.LENGTH_SHORT).show();

					break;
				case UPHEADERROR:// 头像修改失败
					String showmsg = (String) msg.obj;
					Toast.makeText(PersonDocumentActivity.this, "同步服务器头像失败:" + showmsg,
							Toast.LENGTH_SHORT).show();

					break;
				default:
					break;
				}
			}
		}

	};

	/**
	 * The local record gets the new Mobile and Sex only after the server replies with code 1. For
	 * example, upDataSex 1 is stored as "1". A rejection is posted as UPPASSWORDERROR, so it
	 * appears through the same error screen as a password rejection.
	 */
	private Runnable updatauserinfo = new Runnable() {
		@Override
		public void run() {
			String phone = mModifyPhone.getText().toString().trim();
			UserInfoMode user = UserInfoMode.getUserEntry();
			InteractionMode mode;
			LOG.e(TAG, "开始同步服务器用户基本信息");
			// This reads the Email from the userMode field loaded in setDate, while the id comes
			// from a fresh getUserEntry(). The sex sent is whatever onCheckedChanged or setDate
			// last stored in upDataSex.
			mode = ServerHelp.EditUserInfo(user.UserId + "", userMode.Email, upDataSex + "", phone);
			if (mode != null) {
				if (mode.code == 1) {
					user.Mobile = phone;
					user.Sex = upDataSex + "";
					BaseMode.Update(UserInfoMode.getDBDIRs(), user, null);
					mHandler.sendEmptyMessage(UPDATAUSERINFOSUCCESS);
				} else {
					Message msg = new Message();
					msg.what = UPPASSWORDERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNKNOWEXCEPTION);
			}

		}
	};

	/**
	 * 切换修改资料与修改密码界面
	 */
	private void showModify(int i) {
		// 1 shows the basic-info panel with save1, and 2 shows the password panel with save2,
		// swapping the two tab backgrounds. Any other value changes nothing.
		if (i == 1) {
			mModifyMessageLayout.setVisibility(View.VISIBLE);
			mModifyPasswordLayout.setVisibility(View.GONE);
			mModifyMessage.setBackgroundResource(R.drawable.persondocument_selectbutton_press);
			mModifyPassword.setBackgroundResource(R.drawable.persondocument_selectbutton_normal);

			findViewById(R.id.save1).setVisibility(View.VISIBLE);
			findViewById(R.id.save2).setVisibility(View.GONE);
		} else if (i == 2) {
			mModifyMessageLayout.setVisibility(View.GONE);
			mModifyPasswordLayout.setVisibility(View.VISIBLE);
			mModifyMessage.setBackgroundResource(R.drawable.persondocument_selectbutton_normal);
			mModifyPassword.setBackgroundResource(R.drawable.persondocument_selectbutton_press);

			findViewById(R.id.save1).setVisibility(View.GONE);
			findViewById(R.id.save2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
		// Only records the choice in upDataSex. Nothing is sent until save1 leads to
		// updateUserInfo.
		switch (radiogroup.getId()) {
		case R.id.radioGroup:
			switch (checkedId) {
			case R.id.man:
				upDataSex = 0;
				break;
			case R.id.woman:
				upDataSex = 1;
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 处理拍照或选择图库图片的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick only logs, and the portrait stays as it was.
		if (resultCode != RESULT_OK) {
			LOG.e(TAG, "用户图库选择图片或者照相什么也没做哦 ");
		} else {
			boolean fileok = false;
			switch (requestCode) {
			case TAKEPICTURE:// 拍照修改头像
				Bitmap bitmap = null;
				// The thumbnail in the extras is used when present. Otherwise the returned Uri's
				// path is decoded as a file. Both branches set fileok.
				Bundle budle = data.getExtras();
				if (budle != null) {
					bitmap = (Bitmap) budle.get("data");
					fileok = true;
				} else {
					Uri uri = data.getData();
					LOG.e(TAG, uri.toString());
					LOG.e(TAG, uri.getScheme());
					bitmap = BitmapFactory.decodeFile(uri.getPath());
					fileok = true;
				}
				if (fileok) {
					// The name is built from TEMPDIR and DateHelp.getDateString2(). The bitmap is
					// passed to AndroidHelp.imageScale with 400 and 340, and written as a JPEG at
					// quality 100.
					String fileName = DefaultString.TEMPDIR + DateHelp.getDateString2() + ".jpg";
					Bitmap smaill = AndroidHelp.imageScale(bitmap, 400, 340);
					FileOutputStream b = null;
					try {
						b = new FileOutputStream(fileName);
						smaill.compress(Bitmap.CompressFormat.JPEG, 100, b);
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
						fileName = null; // not written: setImage skips it
					}
					// Both bitmaps are recycled once the file is written. setImage reloads the
					// picture from the file, so no recycled bitmap is put on screen.
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (smaill != null) {
						smaill.recycle();
					}
					LOG.e(TAG, "filename" + fileName);
					setImage(fileName);
				}
				break;
			case ALBUM:// 选择图库修改头像
				// data 返回的是一个Uri
				Uri uri = data.getData();
				// Gallery Uris are resolved to a file path through the MediaStore DATA column. A
				// null result means no cursor, no such column or no row.
				String selectedImagePath = getPath(uri);
				if (selectedImagePath == null) {
					Toast.makeText(this, "文件格式不支持", Toast.LENGTH_SHORT).show();
				} else {
					FileOutputStream b = null;
					String fileName = DefaultString.TEMPDIR + DateHelp.getDateString2() + ".jpg";
					// Reuses the bitmap variable declared in the TAKEPICTURE case. All cases of a
					// switch share one block scope, and the variable is assigned here before use.
					// This path passes 200 and 200 to imageScale, unlike the camera path.
					bitmap = BitmapFactory.decodeFile(selectedImagePath);
					Bitmap smaill = AndroidHelp.imageScale(bitmap, 200, 200);
					try {
						b = new FileOutputStream(fileName);
						smaill.compress(Bitmap.CompressFormat.JPEG, 100, b);
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
						fileName = null; // not written: setImage skips it
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (smaill != null) {
						smaill.recycle();
					}
					setImage(fileName);
				}
				break;
			default:
				break;
			}
		}
	}

	// 待上传到服务器的新头像文件路径
	private String newheadimagepath = "";

	/**
	 * 设置头像图片
	 * 
	 * @param selectedImagePath
	 */
	private void setImage(String selectedImagePath) {
		// The JPEG is shown and recorded in newheadimagepath first. Only when online is it written
		// to the local record's UserPhoto3 and queued for upload. Offline, it is shown but neither
		// stored nor uploaded, so the next setDate shows the earlier portrait.
		if (selectedImagePath != null) {
			Drawable pic = BitmapDrawable.createFromPath(selectedImagePath);
			mHeadPortrait.setImageDrawable(pic);
			// The path is kept for the upload thread, which reads newheadimagepath when it runs
			// rather than taking it as an argument.
			newheadimagepath = selectedImagePath;
			// 同步服务器
			if (AndroidHelp.isConnectInternet(this) > 0) {
				UserInfoMode user = UserInfoMode.getUserEntry();
				if (user != null) {
					user.UserPhoto3 = selectedImagePath;
					BaseMode.Update(UserInfoMode.getDBDIRs(), user, null);
				}
				mThreadPoolExecutor.execute(upHeadPortrait);
			} else {
				Toast.makeText(this, "网络不可用，同步图像信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the single file in newheadimagepath as a one-element list. The local UserPhoto3 was
	 * already updated in setImage, whatever the server answers.
	 */
	private Runnable upHeadPortrait = new Runnable() {

		@Override
		public void run() {
			final UserInfoMode user = UserInfoMode.getUserEntry();
			if (user != null) {
				LOG.e(TAG, "开始同步服务器个人头像图片");
				List<File> att = new ArrayList<File>();
				att.add(new File(newheadimagepath));
				InteractionMode mode = ServerHelp.EditUserHeadPortrait(user.UserId + "", att);
				if (mode != null) {
					if (mode.code == 1) {
						mHandler.sendEmptyMessage(UPHEADSUCCESS);
					} else {
						Message msg = new Message();
						msg.what = UPHEADERROR;
						msg.obj = mode.msg;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(UNKNOWEXCEPTION);
				}

			}
		}
	};

	/**
	 * Queries the Uri for the MediaStore DATA column through managedQuery, which ties the cursor
	 * to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// Only the first row is read. A provider without the data column, or with no row,
			// gives null.
			if (column_index >= 0 && cursor.moveToFirst())
				return cursor.getString(column_index);
		}
		return null;
	}

	@Override
	protected void onStop() {
		// This is cleared on stop and set again on resume, so handler results are processed only
		// between those two points; one that comes in between is kept for onResume.
		mOnLine = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// This also runs on the first show after onCreate, when the flag is already true.
		mOnLine = true;
		super.onResume();
	}

}
