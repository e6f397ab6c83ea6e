/*
 * Lets a signed-in user fill in an event form and send it to the server, either as a new event or
 * as an edit of one handed over through DefaultString.ACTIVITYDETAIL. onCreate builds the views,
 * loads the category list from the local database and then, in edit mode, copies the stored event
 * into the form. Each time field is filled by a date picker followed by a time picker; both
 * pickers share the mYear to mMinute fields. The poster comes from the gallery or the camera and
 * is saved as a JPEG whose path is kept in the ImageView's tag. On submit the form is checked
 * field by field, packed into sendServerMap and sent by a worker Runnable whose outcome comes back
 * to the UI thread through mHandler.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bradavo.news.ui.R;
import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.activity.ActivityDetail;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.DateHelp;
import com.bradavo.news.unit.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartEventActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{
	
	private static final String TAG=StartEventActivity.class.getName();
	private Button mBack;
	private Button mSubmit;
	private TextView mTitle;
	
	/** 标题 **/
	private EditText mEventTitle;
	/** 开始时间 **/
	private EditText mStartTime;
	/** 结束时间 **/
	private EditText mEndTime;
	/** 报名时间 开始**/
	private EditText mApplyTimeStart;
	/** 报名时间  结束**/
	private EditText mApplyTimeEnd;
	/** 人数限制 **/
	private EditText mNumberRestrict;
	/** 地点 **/
	private EditText mLocation;
	
	/** 费用是否 **/
	private RadioGroup mCostGroup;
	/** 免费 **/
	private RadioButton mFree;
	/** AA **/
	private RadioButton mAA;
	/** 低费用 **/
	private RadioButton mLow;
	/** 中等费用 **/
	private RadioButton mMiddle;
	/** 高费用**/
	private RadioButton mHight;
	/**活动分类 **/
	private Spinner  mClassify;
	
	/** 线上下**/
	private RadioGroup mEventStyleGroup;
	/** 线上**/
	private RadioButton mOnline;
	/** 线下**/
	private RadioButton mUnderline;
	/** 公共组织  段位表示**/
	private RadioGroup mPublicMainbodyGroup;
	/** 单位社团**/
	private RadioButton mUnits;
	/** 个人 **/
	private RadioButton mPersonnal;
	/** 活动内容 **/
	private EditText mEventDetail;
	/** 海报 **/
	private ImageView mEvevtPoster;
	/** 弹出选择 **/
	private Dialog mDailog;
	/** true 在前台  false 在后台 **/
	private boolean mOnLine=true;
	/** 提交成功 **/
	private final static int SENDSUCCESS=2001;
	/** 服务器返回错误 **/
	private final static int SENDERROR=2002;
	/** 未知错误 **/
	private final static int UNKNOW=2003;
	
	/**0表示免费,1表示AA分摊,2表示低费用，3表示中等费用，4表示高费用,默认为0**/
	private int mCost=0;
	/** 0线上 1 线下**/
	private int mOnlines=0;
	/** 主体 0表示社团 1个人 默认为0 **/
	private int mUnit=0;
	/** 活动分类 **/
	private List<BaseMode> mActivityTypeList;
	/** 分类id **/
	private int mActivitytype=-1;
	/** 用来判断是否包含附件**/
	private boolean isaddatt=false;
	/** 提交给服务器的参数 **/
	private Map<String, String> sendServerMap;
	private InteractionMode mInteractionMode;
	
	/**
	 * Dialog ids for showDialog: 1 to 4 open the date picker of each time field and 5 to 8 the
	 * matching time picker; updateDisplay_2 also uses 1 to 4 to choose the field that receives the
	 * text.
	 */
	private static final int STARTTIME=1;
	private static final int ENDTIME=2;
	private static final int APPLYTIMESTART=3;
	private static final int APPLYTIMEEND=4;
	private static final int TIMEDIALOG_STARTTIME=5;
	private static final int TIMEDIALOG_ENDTIME=6;
	private static final int TIMEDIALOG_APPLYTIMESTART=7;
	private static final int TIMEDIALOG_APPLYTIMEEND=8;
	/** 用于修改 **/
	private ActivityDetail mMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, and setDate has to run
		// before CheckIntent, since CheckIntent looks up the edited event's category in
		// mActivityTypeList.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_startevent_activity);
		initView();
		setDate();
		CheckIntent();
	}
	/**
	 * Takes the event left in DefaultString.ACTIVITYDETAIL and clears that static at once, so the
	 * hand-off is consumed by this screen alone; when nothing was left the form stays empty for a
	 * new event. The radio listeners are already registered, so each setChecked call here also
	 * sets mCost, mOnlines or mUnit through onCheckedChanged.
	 */
	private void CheckIntent(){
		mMode=DefaultString.ACTIVITYDETAIL;
		DefaultString.ACTIVITYDETAIL=null;
		if(mMode!=null){//修改活动
			mTitle.setText(getString(R.string.editEvent));
			mEventTitle.setText(mMode.AtiveName);
			mStartTime.setText(mMode.StartTime);
			mEndTime.setText(mMode.EndTime);
			mApplyTimeStart.setText(mMode.EnjoyStartTime);
			mApplyTimeEnd.setText(mMode.EnjoyEndTime);
			mNumberRestrict.setText(mMode.PersonCount+"");
			mLocation.setText(mMode.ActiveAdress);
			
			// Money must hold an integer string; codes 0 to 4 match the cost codes of
			// onCheckedChanged, and any other value checks no button.
			int money=Integer.parseInt(mMode.Money);
			switch (money) {
			case 0:
				mFree.setChecked(true);
				break;
			case 1:
				mAA.setChecked(true);
				break;
			case 2:
				mLow.setChecked(true);
				break;
			case 3:
				mMiddle.setChecked(true);
				break;
			case 4:
				mHight.setChecked(true);
				break;

			default:
				break;
			}
			// The category is matched by name; when no entry matches, or the list is null,
			// position 0 is selected.
			int index=0;//用来获取分类
			if(mActivityTypeList!=null){
				int length=mActivityTypeList.size();
				String typename=mMode.ActiveClassName;
				for(int ii=0;ii<length;ii++){
					ActivityType type=(ActivityType) mActivityTypeList.get(ii);
					if(type.ClassName.equals(typename)){
						index=ii;
						break;
					}
				}
			}
			
			// Selecting a position makes the spinner report it to onItemSelected, which is what
			// sets mActivitytype in edit mode.
			mClassify.setSelection(index);
			// Any ActivityType other than 1 falls back to online.
			switch (mMode.ActivityType) {
			case 0:
				mOnline.setChecked(true);
				break;
			case 1:
				mUnderline.setChecked(true);
				break;
			default:
				mOnline.setChecked(true);
				break;
			}
			
			// Only the exact string 个人 selects personal; any other value selects the unit option.
			if(mMode.PublicEntity.equals("个人")){
				mPersonnal.setChecked(true);
			}else{
				mUnits.setChecked(true);
			}
			mEventDetail.setText(mMode.Content);

			// The stored poster name is URL-encoded to form the file name under
			// DefaultString.IMAGEDIR; if encoding fails the method returns before the tag is set,
			// so submitting will then ask for a new poster.
			String s=mMode.ActivePicture3;
			String filename;
			try {
				filename = URLEncoder.encode(s,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return ;
			}
			String imagedir=DefaultString.IMAGEDIR+filename;
			mEvevtPoster.setImageDrawable(BitmapDrawable.createFromPath(imagedir));

			// The tag holds the poster path that submitNewActivity checks and the upload Runnable
			// reads.
			mEvevtPoster.setTag(imagedir);
		}
		
	}
	/**
	 * Finds and wires the views; the three radio groups and the poster route their events to this
	 * activity's onCheckedChanged and onClick.
	 */
	private void initView(){
		mBack=(Button) findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mBack.setBackgroundResource(R.drawable.back);;
		
		mTitle=(TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.startEvent));
		
		mSubmit=(Button) findViewById(R.id.titlebar_right1);
		mSubmit.setOnClickListener(this);
		mSubmit.setVisibility(View.VISIBLE);
		mSubmit.setBackgroundResource(R.drawable.sure_white);;	
		
		/** 标题 **/
		 mEventTitle=(EditText) findViewById(R.id.eventTitle);
		 mEventTitle.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On every touch this forces plain text input, hands the event to the EditText
				// itself and consumes it by returning true.
				mEventTitle.setInputType(InputType.TYPE_CLASS_TEXT);     
				mEventTitle.onTouchEvent(event);
				return true;
			}
		});
		/** 开始时间 **/
		mStartTime=(EditText) findViewById(R.id.start);
		// TYPE_NULL keeps the soft keyboard away, so the time fields are filled only through the
		// pickers or by CheckIntent.
		mStartTime.setInputType(InputType.TYPE_NULL);
		mStartTime.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Seeds the picker with today's date and clears any validation error; returning
				// false lets the EditText handle the touch as well. showDialog builds each id's
				// dialog once through onCreateDialog and reuses it afterwards, so this seed only
				// shapes the first opening.
				final Calendar c = Calendar.getInstance();
				mYear   = c.get(Calendar.YEAR);
				mMonth= c.get(Calendar.MONTH);
				mDay   = c.get(Calendar.DAY_OF_MONTH);
				mStartTime.setError(null);
				showDialog(STARTTIME);
				return false;
			}
		});
		
		/** 结束时间 **/
		mEndTime=(EditText) findViewById(R.id.end);
		mEndTime.setInputType(InputType.TYPE_NULL);
		mEndTime.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same flow as the start time, with ENDTIME leading on to TIMEDIALOG_ENDTIME.
				final Calendar c = Calendar.getInstance();
				mYear   = c.get(Calendar.YEAR);
				mMonth= c.get(Calendar.MONTH);
				mDay   = c.get(Calendar.DAY_OF_MONTH);
				mEndTime.setError(null);
				showDialog(ENDTIME);
				return false;
			}
		});
		/** 报名时间 开始**/
		mApplyTimeStart=(EditText) findViewById(R.id.applyTimeSart);
		mApplyTimeStart.setInputType(InputType.TYPE_NULL);
		mApplyTimeStart.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same flow again for the registration start, leading on to
				// TIMEDIALOG_APPLYTIMESTART.
				final Calendar c = Calendar.getInstance();
				mYear   = c.get(Calendar.YEAR);
				mMonth= c.get(Calendar.MONTH);
				mDay   = c.get(Calendar.DAY_OF_MONTH);
				mApplyTimeStart.setError(null);
				showDialog(APPLYTIMESTART);
				return false;
			}
		});

		/** 报名时间  结束**/
		mApplyTimeEnd=(EditText) findViewById(R.id.applyTimeEnd);
		mApplyTimeEnd.setInputType(InputType.TYPE_NULL);
		mApplyTimeEnd.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final Calendar c = Calendar.getInstance();
				mYear   = c.get(Calendar.YEAR);
				mMonth= c.get(Calendar.MONTH);
				mDay   = c.get(Calendar.DAY_OF_MONTH);
				mApplyTimeEnd.setError(null);
				showDialog(APPLYTIMEEND);
				return false;
			}
		});
		
		
		
		/** 人数限制 **/
		mNumberRestrict=(EditText) findViewById(R.id.numberRestrict);
		/** 地点 **/
		mLocation=(EditText) findViewById(R.id.location);
		
		/** 费用是否 **/
		mCostGroup=(RadioGroup) findViewById(R.id.costgroup);
		// The cost, style and subject groups share this activity as their listener, and
		// onCheckedChanged tells them apart by group id.
		mCostGroup.setOnCheckedChangeListener(this);
		/** 免费 **/
		mFree=(RadioButton) findViewById(R.id.free);
		/** AA **/
		mAA=(RadioButton) findViewById(R.id.AA);
		/** 低费用 **/
		mLow=(RadioButton) findViewById(R.id.low);
		/** 中等费用 **/
		mMiddle=(RadioButton) findViewById(R.id.middle);
		/** 高费用**/
		mHight=(RadioButton) findViewById(R.id.hight);
		/**活动分类 **/
		 mClassify=(Spinner) findViewById(R.id.classify);
		
		/** 线上下**/
		 mEventStyleGroup=(RadioGroup) findViewById(R.id.eventStylegroup);
		 mEventStyleGroup.setOnCheckedChangeListener(this);
		/** 线上**/
		 mOnline=(RadioButton) findViewById(R.id.online);
		/** 线下**/
		 mUnderline=(RadioButton) findViewById(R.id.underline);
		 /** 公共组织  段位表示**/
		mPublicMainbodyGroup=(RadioGroup) findViewById(R.id.publicMainbodygroup);
		mPublicMainbodyGroup.setOnCheckedChangeListener(this);
		/** 单位社团**/
		 mUnits=(RadioButton) findViewById(R.id.units);
		/** 个人 **/
		 mPersonnal=(RadioButton) findViewById(R.id.personal);
		/** 活动内容 **/
		 mEventDetail=(EditText) findViewById(R.id.eventDetail);
		/** 海报 **/
		 mEvevtPoster=(ImageView) findViewById(R.id.evevtPoster);
		 mEvevtPoster.setOnClickListener(this);
	}
	private void setDate(){

		// Loads categories with ext0=1, leaving out two class names by literal match.
		String sql="select * from "+ActivityType.getTableNames()+" where ext0=1 and ClassName!='时报活动' and ClassName!='不限' ";  
		mActivityTypeList=BaseMode.SelectList(ActivityType.getDBDIRs(), sql, ActivityType.class, null);//获取分类
		// The adapter lists names in the same order as mActivityTypeList, so a spinner position is
		// also an index into the list. When the query returns null the spinner gets no adapter and
		// mActivitytype stays -1, which blocks submission.
		if(mActivityTypeList!=null){

			ArrayAdapter<String> adapter =new ArrayAdapter<String>(StartEventActivity.this, 
					android.R.layout.simple_spinner_item); 
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			for (BaseMode basemode : mActivityTypeList) {
				ActivityType mode=(ActivityType) basemode;
				adapter.add(mode.ClassName);
			}
			mClassify.setAdapter(adapter);
			mClassify.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ActivityType mode=(ActivityType) mActivityTypeList.get(position);
					// mActivitytype takes the entry's ParentID, and that value is sent as ClassID.
					mActivitytype=mode.ParentID;
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
	}
	@Override
	public void onClick(View view) {
		// One handler serves the title-bar buttons, the poster and the three buttons of the
		// chooser dialog, told apart by view id.
		switch (view.getId()) {
		case R.id.evevtPoster://海报
			// The chooser is built on first use and kept; only Cancel drops it, so the tap after
			// that builds a new one.
			if(mDailog==null){
				mDailog=getDialog();
			}
			mDailog.show();
			break;
			
		case R.id.poto://从相册
			Intent intents = new Intent(Intent.ACTION_GET_CONTENT, null);
			intents.setType("image/*");
			// Request code 20000 marks a gallery pick in onActivityResult.
			startActivityForResult(intents, 20000);
			if(mDailog!=null){
				mDailog.dismiss();
			}
			
			
			break;
		case R.id.takePicture://拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 20001 marks a camera shot; no output location is given, so the picture
			// comes back in the result Intent.
			startActivityForResult(intent, 20001); 
			if(mDailog!=null){
				mDailog.dismiss();
			}
			
			
			break;
		case R.id.cancel:
			if(mDailog!=null){
				mDailog.dismiss();//先关闭掉
				mDailog=null;//然后销毁掉
			}
			
			
			break;
			
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			submitNewActivity();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Checks the form in screen order and stops at the first failing field, marking it with an
	 * error or a toast. sendServerMap is built and the upload started only after every check and
	 * the network test pass. With no logged-in user the login screen opens instead.
	 */
	private void submitNewActivity(){
		UserInfoMode user=UserInfoMode.getUserEntry();
		if(user==null){
			startActivity(IntentManager.getLoginActivity(StartEventActivity.this, "", false));
			return;
		}
		
		String title=mEventTitle.getText().toString().trim();
		int titlelength=title.length();
		// The trimmed title must be 2 to 88 characters; for a 90-character title the message
		// reports 90 - 88 = 2 characters too many.
		if(titlelength<2){
			mEventTitle.setError("标题长度太短");
			return;
		}else if(titlelength>88){
			mEventTitle.setError("标题长度太长，已超出:"+(titlelength-88)+"字");
			return;
		}
		
		
		String starttime=mStartTime.getText().toString().trim();
		// The start time needs one character while the other time fields need two; a value set
		// through the pickers is 19 characters long.
		if(starttime.length()<1){
			mStartTime.setError("请设置活动开始时间");
			return;
		}
		String endtime=mEndTime.getText().toString().trim();
		if(endtime.length()<2){
			mEndTime.setError("请设置活动结束时间");
			return;
		}else if(!ISDateBig(starttime, endtime)){//活动结束时间要大于活动开始时间
			mEndTime.setError("活动结束时间要大于活动开始时间");
			Toast.makeText(StartEventActivity.this, "活动结束时间要大于活动开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		String applstarttime=mApplyTimeStart.getText().toString().trim();
		if(applstarttime.length()<2){
			mApplyTimeStart.setError("请设置报名开始时间");
			return;
		}
		String applendtime=mApplyTimeEnd.getText().toString().trim();
		if(applendtime.length()<2){
			mApplyTimeEnd.setError("请设置报名结束时间");
			return;
		}else if(!ISDateBig(applstarttime, applendtime)){//报名结束时间要大于报名开始时间
			mApplyTimeEnd.setError("活动报名结束时间要大于活动报名开始时间");
			Toast.makeText(StartEventActivity.this, "活动报名结束时间要大于活动报名开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		String numberrestrict=mNumberRestrict.getText().toString().trim();
		// The limit is only checked for being non-empty and goes to the server as the entered
		// text.
		if(numberrestrict.length()<1){
			mNumberRestrict.setError("请设置报名人数限制数");
			return;
		}
		
		String location=mLocation.getText().toString().trim();
		if(location.length()<2){
			mLocation.setError("请设置活动地点");
			return;
		}
		// -1 means no category was ever selected, as when the category list failed to load.
		if(mActivitytype==-1){
			Toast.makeText(StartEventActivity.this, "请选择活动类型", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String detail=mEventDetail.getText().toString().trim();
		if(detail.length()<2){
			mEventDetail.setError("请设置活动详情信息");
			return;
		}
		String att=(String)mEvevtPoster.getTag();
		// The poster is required: the tag must hold a path of at least 3 characters, put there by
		// setImage or by CheckIntent.
		if(att==null||att.length()<3){
			Toast.makeText(StartEventActivity.this, "请设置活动海报", Toast.LENGTH_SHORT).show();;
			return;
		}
		
	int temp=	AndroidHelp.isConnectInternet(StartEventActivity.this);
	// Values of 0 or below from isConnectInternet are treated as no connection.
	if(temp<=0){
		startActivity(IntentManager.getNoticeNeteError(StartEventActivity.this, getString(R.string.notnet)));
		return ;
	}
		sendServerMap=new HashMap<String, String>();
		sendServerMap.put("UserID",user.UserId+"");
		
		sendServerMap.put("AtiveName",title);
		
		sendServerMap.put("StartTime",starttime);
		
		sendServerMap.put("EndTime", endtime);
		
		// The registration start goes under BaoMingTimek and the registration end under
		// BaoMingTime.
		sendServerMap.put("BaoMingTimek", applstarttime+"");
		
		sendServerMap.put("AddRess",location);
		
		// Money, ActivityType and Activityunit carry the numeric codes kept by onCheckedChanged.
		sendServerMap.put("Money",mCost+"");
		
		sendServerMap.put("ClassID", mActivitytype+"");
		
		sendServerMap.put("ActivityType",mOnlines+"");
		
		sendServerMap.put("Activityunit", mUnit+"");
		
		sendServerMap.put("Content", detail);
		
		sendServerMap.put("PersionNumber", numberrestrict+"");
		
		sendServerMap.put("BaoMingTime", applendtime);
		for (String key : sendServerMap.keySet()) {
			LOG.e(TAG, key+"="+sendServerMap.get(key));
		}
		// The loading indicator stays until mHandler handles the Runnable's result.
		ShowLoading();
		mThreadPoolExecutor.execute(sendServerNewActivity);
		
	}

	/**
	 * Parses both strings with the pattern that updateDisplay_2 writes and returns true only when
	 * date2 is strictly later than date1. For 10:00:00 and 10:00:01 on the same day the difference
	 * is 1000 ms, so the result is true; for equal times it is 0 and the result is false. Both
	 * strings must match the pattern.
	 */
	private boolean ISDateBig(String date1,String date2) {
		//Format：yyyy-MM-dd HH:mm:ss
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_1 = null,date_2 = null;
		try {
			date_1 = df.parse(date1);
			date_2= df.parse(date2);
		}  catch (ParseException e) {
			e.printStackTrace();
		}
		return ((date_2.getTime()-date_1.getTime())-0>0)?true:false;
	}
	
	/**
	 * Runs on the worker pool and reports back only through mHandler: SENDSUCCESS, SENDERROR
	 * carrying the server message, or UNKNOW when no response object came back.
	 */
	private Runnable  sendServerNewActivity=new Runnable() {
		
		@Override
		public void run() {
			List<File> att=new ArrayList<File>(1);
			String attdir=(String)mEvevtPoster.getTag();
			File file=	new File(attdir);
			att.add(file);
			InteractionMode interactionmode=null;
			// An edit sends the same fields plus ActiveID through editNewActivity, while a new
			// event goes through addNewActivity. Both upload the poster file as the single
			// attachment.
			if(mMode!=null){
				LOG.e(TAG, "修改活动......");
				sendServerMap.put("ActiveID", mMode.AtiveId+"");
				interactionmode=ActivityHelp.editNewActivity(sendServerMap, att);
			}else{
				LOG.e(TAG, "添加活动......");
				interactionmode=ActivityHelp.addNewActivity(sendServerMap, att);
				
			}
			
			if(interactionmode!=null){
				// Only code 1 counts as success; any other code shows the server's own message.
				if(interactionmode.code==1){
					mHandler.sendEmptyMessage(SENDSUCCESS);
				}else{
					
					Message msg=new Message();
					msg.what=SENDERROR;
					msg.obj=interactionmode.msg;
					mHandler.sendMessage(msg);
				}
				
			}else{
				mHandler.sendEmptyMessage(UNKNOW);
			}
		}
	};
	
	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// While the activity is stopped, the message is handed to keepUntilResume instead of
			// being handled here.
			if(mOnLine){
				switch (msg.what) {
				
				case SENDSUCCESS:
					HiddenLoading();
					Toast.makeText(StartEventActivity.this, "操作成功",
							Toast.LENGTH_SHORT).show();
					// Finishing returns to the previous screen after a successful add or edit.
					finish();
					
					break;
				case SENDERROR:
					HiddenLoading();
					String showmsg=(String)msg.obj;
					startActivity(IntentManager.getNoticeNeteError(StartEventActivity.this, showmsg));

					break;
				case UNKNOW:
					HiddenLoading();
					startActivity(IntentManager.getNoticeNeteError(StartEventActivity.this, getString(R.string.resulterror)));

					break;
				default:
					break;
				}
				
			}else{
				keepUntilResume(msg);
			}
			
		};
	};


	/**
	 * Turns the checked button of each group into the numeric code sent to the server. An id
	 * outside a group's buttons leaves that group's previous code unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.costgroup:
			switch (checkedId) {
			case R.id.free:
				mCost=0;
				break;
			case R.id.AA:
				mCost=1;
				break;

			case R.id.low:
				mCost=2;
				break;

			case R.id.middle:
				mCost=3;
				break;

			case R.id.hight:
				mCost=4;
				break;

			default:
				break;
			}
			break;
		case R.id.eventStylegroup:
			if(checkedId==mOnline.getId()){
				mOnlines=0;
			}else if(checkedId==mUnderline.getId()){
				mOnlines=1;
			}
			break;
		case R.id.publicMainbodygroup:
			if(checkedId==mUnits.getId()){
				mUnit=0;
			}else if(checkedId==mPersonnal.getId()){
				mUnit=1;
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * 附件dialog*/
	private Dialog getDialog() {
		// The three buttons of the inflated layout call back into onClick. Touching outside
		// cancels the dialog without clearing mDailog, so the same instance is shown the next
		// time.
		View textEntryView = LayoutInflater.from(StartEventActivity.this).inflate(R.layout.attdailog, null);
		textEntryView.findViewById(R.id.poto).setOnClickListener(this);
		textEntryView.findViewById(R.id.takePicture).setOnClickListener(this);
		textEntryView.findViewById(R.id.cancel).setOnClickListener(this);
		Dialog dialog=new Dialog(StartEventActivity.this, R.style.attDialog);
		dialog.setContentView(textEntryView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	/**
	 * Scratch values shared by all four date-then-time flows; updateDisplay_2 writes whatever the
	 * most recent picker callbacks stored here.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * mHour and mMinute start at 0 and keep the last picked time, which seeds a time picker on its
	 * first opening.
	 */
	private int mHour;
	private int mMinute;
	/**
	 * showDialog calls this only the first time each id is shown and then reuses the cached
	 * dialog, so the initial date or time passed here applies to that first showing. Ids 1 to 4
	 * give date pickers and 5 to 8 give 24-hour time pickers; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case STARTTIME:
			dialog = new DatePickerDialog(
		            this,
		            mDateSetListener1,
		            mYear, mMonth, mDay);
			break;
		case ENDTIME:
			dialog = new DatePickerDialog(
		            this,
		            mDateSetListener2,
		            mYear, mMonth, mDay);
			break;
		case APPLYTIMESTART:
			dialog = new DatePickerDialog(
		            this,
		            mDateSetListener3,
		            mYear, mMonth, mDay);
			break;
		case APPLYTIMEEND:
			dialog = new DatePickerDialog(
		            this,
		            mDateSetListener4,
		            mYear, mMonth, mDay);
			break;
		case TIMEDIALOG_STARTTIME:
			dialog = new TimePickerDialog(
	            	StartEventActivity.this,
		            mTimeSetListener1,
		            mHour, mMinute, true);
			break;
			
		case TIMEDIALOG_ENDTIME:
			dialog = new TimePickerDialog(
	            	StartEventActivity.this,
		            mTimeSetListener2,
		            mHour, mMinute, true);
			break;
			
		case TIMEDIALOG_APPLYTIMESTART:
			dialog = new TimePickerDialog(
	            	StartEventActivity.this,
		            mTimeSetListener3,
		            mHour, mMinute, true);
			break;
		case TIMEDIALOG_APPLYTIMEEND:
			dialog = new TimePickerDialog(
	            	StartEventActivity.this,
		            mTimeSetListener4,
		            mHour, mMinute, true);
			break;
		default:
			break;
		}
		return dialog;
	}
	/**
	 * Each date listener stores the picked date and opens the time picker for the same field; the
	 * time listener then completes the text.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener1=
			new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear=year;
			mMonth=monthOfYear;
			mDay=dayOfMonth;
			
			showDialog(TIMEDIALOG_STARTTIME);
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener2=
			new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear=year;
			mMonth=monthOfYear;
			mDay=dayOfMonth;
			
			showDialog(TIMEDIALOG_ENDTIME);
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener3=
			new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear=year;
			mMonth=monthOfYear;
			mDay=dayOfMonth;
			
			showDialog(TIMEDIALOG_APPLYTIMESTART);
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener4=
			new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear=year;
			mMonth=monthOfYear;
			mDay=dayOfMonth;
			
			showDialog(TIMEDIALOG_APPLYTIMEEND);
		}
	};
	/**
	 * Each time listener stores the time and writes the combined value into the field named by its
	 * date-dialog id.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener1=
			new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour=hourOfDay;
			mMinute=minute;
			updateDisplay_2(STARTTIME);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2=
			new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour=hourOfDay;
			mMinute=minute;
			updateDisplay_2(ENDTIME);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener3=
			new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour=hourOfDay;
			mMinute=minute;
			updateDisplay_2(APPLYTIMESTART);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener4=
			new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour=hourOfDay;
			mMinute=minute;
			updateDisplay_2(APPLYTIMEEND);
		}
	};

	/**
	 * Formats the shared fields as yyyy-MM-dd HH:mm:00, the pattern ISDateBig parses. The picker
	 * month is zero-based, hence mMonth + 1. For month index 0, day 5, hour 9 and minute 7, the
	 * text after the year is -01-05 09:07:00.
	 */
	private void updateDisplay_2(int id) {
   
		String str=new StringBuilder()
        		.append(mYear).append("-")
        		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
        		.append((mDay < 10) ? "0" + mDay : mDay)
        		.append(" ")
        		.append(mHour < 10 ? "0" + mHour : mHour).append(":")
        		.append(mMinute < 10 ? "0" + mMinute : mMinute)
        		.append(":").append("00")
        		.toString();
		
		switch (id) {
		case STARTTIME:
			mStartTime.setText(str);
			break;
		case ENDTIME:
			mEndTime.setText(str);
			break;
		case APPLYTIMESTART:
			mApplyTimeStart.setText(str);
			break;
		case APPLYTIMEEND:
			mApplyTimeEnd.setText(str);
			break;

		default:
			break;
		}
	}
	/**
	 * A result other than OK is only logged. For both accepted requests the image is scaled with
	 * imageScale(bitmap, 400, 340) and written as a quality-100 JPEG under DefaultString.TEMPDIR,
	 * named by the current date string. Both bitmaps are then recycled and the poster points at
	 * the new file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		LOG.e(TAG, requestCode+":"+resultCode);
		if(resultCode!=Activity.RESULT_OK){
			
			LOG.e(TAG, "no do..... ");
			
		}else{
			switch (requestCode) {
			case 20000://相册
				Uri uri = data.getData();
				// getPath returns null when the query yields no cursor, and then the pick is
				// refused with a toast.
				String selectedImagePath = getPath(uri);
				if(selectedImagePath==null){
					Toast.makeText(StartEventActivity.this, "文件格式不支持", Toast.LENGTH_SHORT).show();
					return ;
					
				}
				String fileName =DefaultString.TEMPDIR+DateHelp.getDateString2()+".jpg";
				bitmap = BitmapFactory.decodeFile(selectedImagePath);
				Bitmap smaill=AndroidHelp.imageScale(bitmap,400,340);
				try {
					FileOutputStream out = new FileOutputStream(fileName);
					smaill.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					// No poster file was written, so the tag keeps its old path.
					e.printStackTrace();
					return;
				}
				// The bitmaps are not needed after the write, because setImage reloads the poster
				// from the saved file.
				if(bitmap!=null){
					bitmap.recycle();
				}
				if(smaill!=null){
					smaill.recycle();
				}
				
				setImage(fileName);
				break;
			case 20001://拍照
			
				// Without an output location the camera returns its picture as a Bitmap in the
				// data extra; when there are no extras the Uri's path is decoded instead.
				Bundle budle = data.getExtras(); 
				if(budle != null){ 
					Object obj = budle.get("data"); 
					bitmap = (Bitmap) obj; 
				}else{
					 uri = data.getData();   
					 LOG.e(TAG, uri.toString());
					 LOG.e(TAG, uri.getScheme());
					 bitmap = BitmapFactory.decodeFile(uri.getPath());
				}
					
				if(true){
					fileName =DefaultString.TEMPDIR+DateHelp.getDateString2()+".jpg";
					
					 smaill=AndroidHelp.imageScale(bitmap,400,340);
					try {
						FileOutputStream out = new FileOutputStream(fileName);
						smaill.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (IOException e) {
						// No poster file was written, so the tag keeps its old path.
						e.printStackTrace();
						return;
					}
					if(bitmap!=null){
						bitmap.recycle();
					}
					if(smaill!=null){
						smaill.recycle();
					}
					LOG.e(TAG, "filename"+fileName);
					setImage(fileName);
				}
			
				break;

			default:
				break;
			}
		}
	
	
	}
	
	/**
	 * Shows the saved file and records its path in the tag, which submission and upload read.
	 */
	private void setImage(String fileName){
		mEvevtPoster.setImageDrawable(BitmapDrawable.createFromPath(fileName));
		mEvevtPoster.setTag(fileName);
	}
	/**
	 * Queries the MediaStore DATA column for the Uri and returns the value in the first row; it
	 * relies on the cursor having at least one row.
	 */
	public  String getPath(Uri uri) {
	    String[] projection = {MediaStore.Images.Media.DATA};
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if(cursor!=null) {
	      int column_index = cursor
	      .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();
	      return cursor.getString(column_index);
	    }
	    else return null;
	  } 

	@Override
	protected void onStop() {
		// Cleared on stop and set again on resume, so that handler messages only touch the UI
		// while the activity is showing; one that comes meanwhile is sent again on resume.
		mOnLine=false;
		super.onStop();
	}
	@Override
	protected void onResume() {
		// Messages that reach mHandler from here on are handled directly again.
		mOnLine=true;
		super.onResume();
	}

}
