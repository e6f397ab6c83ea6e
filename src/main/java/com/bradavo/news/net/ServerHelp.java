/*
 * Calls the user-facing endpoints under ServerInfo's public base address: login, registration,
 * profile and password edits, feedback, the home feed, version and push checks, and access
 * logging. Each method builds a parameter map, calls HttpHelp (GET, or post for the avatar upload)
 * and reads the JSON Code field. It then returns a type chosen per method: InteractionMode, an
 * android Message using what and obj, a boolean, a VersionMode or a UserInfoMode. Login is the
 * only method here that writes to local storage, where it replaces the stored user rows. The
 * methods share only the logging TAG, so they can be called in any order.
 */
package com.bradavo.news.net;

import android.os.Message;
import android.util.Log;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.VersionMode;
import com.bradavo.news.db.impl.DevErrorMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.db.news.NewsHomeMode;
import com.bradavo.news.unit.DateHelp;
import com.bradavo.news.unit.LOG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHelp {
	/**
	 * Log tag, set to the fully qualified class name.
	 */
	private final static String TAG=ServerHelp.class.getName();
	
	
	/**
	 * 用户登陆
	 * @param username
	 * @param password
	 * @return
	 */
	public static UserInfoMode Login(String username,String password){
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("UserName", username);
		parm.put("PassWord", password);
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"LoginHandler.ashx", parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					//***正确返回数据***
					
					//清空以前所有的登陆user数据
					BaseMode.ExeclSql(UserInfoMode.getDBDIRs(), "delete from "+UserInfoMode.getTableNames());
					
					//保存新的登陆用户信息
					JSONObject userjson=json.getJSONObject("UserInfo");
					// The delete above runs before any UserInfo field is read. If a field is
					// missing, the JSONException comes after the stored users are gone and null is
					// returned; on any other Code nothing is deleted.
					UserInfoMode user=new UserInfoMode();
					user.UserName=userjson.getString("UserName");
					user.Email=userjson.getString("Email");
					user.Sex=userjson.getString("Sex");
					user.AttentionCount=userjson.getInt("AttentionCount");
					user.UserId=userjson.getInt("UserId");
					user.UserAddress=userjson.getString("UserAddress");
					user.Presentation=userjson.getString("Presentation");
					user.UserIntegral=userjson.getInt("UserIntegral");
					user.UserGradePhoto=userjson.getString("UserGradePhoto");
					user.UserGrade=userjson.getString("UserGrade");
					user.AttentionCount=userjson.getInt("AttentionCount");
					user.FansCount=userjson.getInt("FansCount");
					user.LogCount=userjson.getInt("LogCount");
					user.UserPhoto1=userjson.getString("UserPhoto1");
					user.UserPhoto2=userjson.getString("UserPhoto2");
					user.UserPhoto3=userjson.getString("UserPhoto3");
					user.Mobile=userjson.getString("Mobile");
					user.lastlogin=1;
					// nexttime is now plus 604800 seconds (7 × 24 × 3600); at 1,000,000 s it is
					// 1,604,800.
					user.nexttime=(int)(System.currentTimeMillis()/1000)+604800;//一周
					user.lasttime=DateHelp.getDateString();
					user.println();
					// This is saved only after the earlier delete, so it is written into the
					// cleared user table.
					BaseMode.Save(UserInfoMode.getDBDIRs(), user, null);
					
					DevErrorMode.SaveErrorinfo(DefaultString.I, "用户登陆成功");
					return user;
				}else{
					// A refused login is logged and falls through to null, the same return as no
					// response or bad JSON, so callers cannot tell these cases apart.
					DevErrorMode.SaveErrorinfo(DefaultString.I, "用户登陆失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	
	/**
	 * 检查用户名是否可用
	 * @param username
	 * @return
	 */
	public static boolean CheckUserName(String username){
		// username must be non-null because trim is called on it; spaces around it are removed
		// before sending, so " bob " is checked as bob.
		username=username.trim();
		String url=ServerInfo.$SERVERURL+"CheckUserName.ashx";
		boolean is=false;
		Map<String,String> map=new HashMap<String, String>();
		map.put("UserName", username);
		String result=HttpHelp.GET(url, map);
		if(result!=null){
			LOG.e(TAG, result);
			try{
				JSONObject json=new JSONObject(result);
				String code=json.getString("Code");
				if(code.equals("00000")){
					is=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// True only for Code 00000; no response, unreadable JSON or any other code all give false.
		return is;
	}
	
	/**
	 * Returns a Message: what is 0 on Code 00000, 10014 when the server sends that code, and -1
	 * otherwise, with obj holding the server Msg or the text "Server exception" after a parse
	 * error. With no response, what stays -1 and obj stays null.
	 */
	public static Message RegistUser(String MachineCode,String Mail,String Sex,String UserName,String PassWord){
		String url=ServerInfo.$SERVERURL+"RegistHandler.ashx";
		
		Map<String,String> map=new HashMap<String, String>();
		map.put("MachineCode",MachineCode);
		map.put("Mail",Mail);
		map.put("Sex",Sex);
		map.put("UserName",UserName);
		map.put("PassWord",PassWord);
		
		Log.e(TAG, "MachineCode:"+MachineCode);
		Log.e(TAG, "Mail:"+Mail);
		Log.e(TAG, "Sex:"+Sex);
		Log.e(TAG, "UserName:"+UserName);
		Log.e(TAG, "PassWord:******");
		
		String result=HttpHelp.GET(url, map);
		Message message=new Message();
		message.what=-1;
		if(result!=null){
			LOG.e(TAG, result);
			try{
				JSONObject json=new JSONObject(result);
				String code=json.getString("Code");
				if(code.equals("00000")){
					message.what=0;
				}else if(code.equals("10014")){
					message.what=10014;
				}else{
					message.what=-1;
					message.obj=json.getString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what=-1;
				message.obj="Server exception";
			}
		}
		return message;
	}
	
	
	/**
	 * Registers the device by machine code with MachineType android; the Message follows
	 * RegistUser's scheme, except that no code other than 00000 gets its own what value.
	 */
	public static Message AutoRegister(String MachineCode){
		String url=ServerInfo.$SERVERURL+"CreateNewMachine.ashx";
		
		Map<String,String> map=new HashMap<String, String>();
		map.put("MachineCode",MachineCode);
		map.put("MachineType","android");
		
		String result=HttpHelp.GET(url, map);
		Message message=new Message();
		message.what=-1;
		if(result!=null){
			LOG.e(TAG, result);
			try{
				JSONObject json=new JSONObject(result);
				String code=json.getString("Code");
				if(code.equals("00000")){
					message.what=0;
				}else{
					message.what=-1;
					message.obj=json.getString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what=-1;
				message.obj="Server exception";
			}
		}
		return message;
	}
	
	
	
	
	/**
	 * 修改密码
	 * @param userid
	 * @param newpassword
	 * @param oldpassword
	 * @return
	 */
	public static InteractionMode editPassword(String userid,String newpassword,String oldpassword){
		// There are three outcomes: code 1 or -1 with the server Msg, or null when there is no
		// response or the JSON cannot be read.
		InteractionMode imgmode=null;
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("UserID", userid);
		parm.put("NewPassword", newpassword);
		parm.put("OldPassword", oldpassword);
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"EditPassWordHandler.ashx", parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
			}catch (JSONException e) {
				e.printStackTrace();
				imgmode=null;
			}
		}
		return imgmode;
	}
	
	
	/**
	 * 获取首页信息列表
	 * @return
	 */
	public static InteractionMode getHomeinfo(){
		// Every HomePageInfoList entry must carry all twelve fields; one missing or mistyped field
		// makes getInt or getString throw, and the whole list is dropped with a null return.
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"GetHomePageInfoListHandler.ashx");
		if(result!=null){
			try{
				InteractionMode imgmode;
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					JSONArray array=json.getJSONArray("HomePageInfoList");
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
					List<BaseMode> list=new ArrayList<BaseMode>(array.length());
					int len=array.length();
					for(int i=0;i<len;i++){
						JSONObject temp=array.getJSONObject(i);
						NewsHomeMode n=new NewsHomeMode();
						n.ID=temp.getInt("ID");
						n.Symbol=temp.getInt("Symbol");
						n.LayerSymbol=temp.getInt("LayerSymbol");
						n.ImgUrl=temp.getString("ImgUrl");
						n.LayerTxt=temp.getString("LayerTxt");
						n.DetailPageUrl=temp.getString("DetailPageUrl");
						n.Title=temp.getString("Title");
						n.Location=temp.getString("Location");
						n.ProvinceCity=temp.getString("ProvinceCity");
						n.Area=temp.getString("Area");
						n.Type=temp.getString("Type");
						n.Time=temp.getString("Time");
						list.add(n);
					}
					imgmode.list=list;
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
				return imgmode;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * 提交用户反馈
	 * @param userid
	 * @param content
	 * @param machinecode
	 * @return
	 */
	public static InteractionMode addFreeBack(String userid,String content,String machinecode){
		InteractionMode imgmode=null;
		Map<String,String> parm = new HashMap<String, String>();
		// UserID is left out of the request when null, so feedback can go out identified only by
		// the machine code.
		if(userid!=null){
			parm.put("UserID", userid);
		}
		parm.put("FeedbackTxts", content);
		parm.put("MachineType", "android");
		parm.put("MachineCode", machinecode);
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"AddUserFeedback.ashx", parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				imgmode=null;
			}
		}
		
		return imgmode;
	}
	
	
	/**
	 * 修改用户信息（email 未提交）
	 * @param userid
	 * @param email
	 * @param sex
	 * @param mobile
	 * @return
	 */
	public static InteractionMode EditUserInfo(String userid,String email,String sex,String mobile){
		InteractionMode imgmode=null;
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("UserID", userid);
		parm.put("Sex", sex);
		parm.put("Mobile", mobile);
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"EditUserInfoHandler.ashx", parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
					
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				imgmode=null;
			}
		}
		
		return imgmode;
	}
	
	
	/**
	 * 修改个人头像
	 * @param userid
	 * @return
	 */
	public static InteractionMode EditUserHeadPortrait(String userid,List<File> att){
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("UserID", userid);
		String result=null;
		try {
			// Sends the files together with the UserID parameter through HttpHelp.post; an
			// IOException is only printed and leaves result null, which ends in the null return.
			result=HttpHelp.post(ServerInfo.$SERVERURL+"EditHeadHandler.ashx",att,parm);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if(result!=null){
			try{
				JSONObject obj=new JSONObject(result);
				String code=obj.getString("Code");
				if(code.equals("00000")){
					InteractionMode imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=obj.getString("Msg");
					return imgmode;
				}else{
					InteractionMode imgmode=new InteractionMode();
					// Unlike the other methods here, a Code other than 00000 is passed through as
					// the numeric result code, so Code 10014 gives code 10014 rather than -1.
					imgmode.code=Integer.parseInt(code);
					imgmode.msg=obj.getString("Msg");
					return imgmode;
				}
				
			}catch(JSONException e){
				LOG.e(TAG, "修改个人头像发现 JSONException......");
			}
		}
		
		return null;
	}
	
	
	/**
	 * 检测版本信息
	 * @return
	 */
	public static VersionMode CheckVersion(){
		LOG.e(TAG, "开始后台跟新版本信息");
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"GetLastHandlerAndroidVersionInfo.ashx");
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					// getJSONObject throws when AndroidVersionInfo is absent or not an object; the
					// catch turns that into a null return, the same as any Code other than 00000.
					JSONObject versionjson=json.getJSONObject("AndroidVersionInfo");
					if(versionjson!=null){
						VersionMode vm=new VersionMode();
						vm.Apkurl=versionjson.getString("Apkurl");
						vm.VersionCode=versionjson.getString("VersionCode");
						vm.VersionMessage=versionjson.getString("VersionMessage");
						return vm;
					}
				}
			}catch (JSONException e) {
				LOG.e(TAG, "检测新版本发现 JSONException......");
			}
		}
		
		return null;
	}
	

	/**
	 * 检测Android push
	 * @return
	 */
	public static Message AndroidPush(int id){
		LOG.e(TAG, "开始后台push检测");
		String url=ServerInfo.$SERVERURL+"AndroidPush.ashx?ID="+id;
		String result=HttpHelp.GET(url);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					JSONObject pushjson=json.getJSONObject("AndroidPushInfo");
					if(pushjson!=null){
						Message msg=new Message();
						// arg1 carries the push ID, and obj carries the raw Msg value as returned
						// by get, without turning it into a String.
						msg.arg1=pushjson.getInt("ID");
						msg.obj=pushjson.get("Msg");
						return msg;
					}else{
						return null;
					}
				}else{
					return null;
				}
			}catch (JSONException e) {
				LOG.e(TAG, "检测android Push本发现 JSONException......");
			}
		}
		
		// Null covers no response, any Code other than 00000, and a parse failure alike.
		return null;
	}
	
	
	/**
	 * 发送用户开始访问记录
	 * @param userid
	 * @param key 设备唯一识别符
	 * @return
	 */
	public static boolean AddUserPage(String userid,String key){
		LOG.e(TAG, "开始发送用户开始访问记录");
		boolean is=false;
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("UserID", userid);
		parm.put("DeviceID", key);
		// The page name, page id and count are fixed, so each call records one visit to the home
		// page for the given user and device key.
		parm.put("AccessPage", "home");
		parm.put("AccessPageID", "1");
		parm.put("AccessPageCount", "1");
		String result=HttpHelp.GET(ServerInfo.$SERVERURL+"AddUserAccessPageLogHandler.ashx", parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					is=true;
				}
			}catch (JSONException e) {
				LOG.e(TAG, "发送用户开始访问记录本发现 JSONException......");
			}
		}
		
		// True only when the server answers with Code 00000.
		return is;
	}
	
}
