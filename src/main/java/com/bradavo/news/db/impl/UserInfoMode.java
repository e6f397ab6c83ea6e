/*
 * Stores a user profile in the userinfos table of the interaction database, together with the
 * lastlogin, nexttime and lasttime fields. getUserEntry reads back a user whose nexttime is recent
 * enough, and BaseMode.SelectList turns the stored row into a model.
 */
package com.bradavo.news.db.impl;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

import java.util.List;

/**
 * 用户信息数据模型
 */
public class UserInfoMode extends BaseMode {

	private static final String TABLENAME = "userinfos";
	
	
	private static final String TAG=UserInfoMode.class.getName();

	private static final String DBDIR = DefaultString.INTERACTIONDB;

	public String UserName = "";
	public int UserId = -1;
	public String Sex = "";
	public String Email = "";

	public String UserAddress = "";
	public String Presentation = "";

	public int UserIntegral = 0;
	public String UserGradePhoto = "";
	public String UserGrade = "";
	public int AttentionCount = 0;
	public int FansCount = 0;
	public int LogCount = 0;
	public String UserPhoto1 = "";
	public String UserPhoto2 = "";
	public String UserPhoto3 = "";
	public String Mobile = "";
	
	public int lastlogin = 0;
	
	public int nexttime = -1;
	
	public String lasttime="";

	@Override
	public String getTableName() {
		return UserInfoMode.TABLENAME;
	}

	public static String getTableNames() {
		return UserInfoMode.TABLENAME;
	}

	@Override
	public int getID() {
		return _ID;
	}

	@Override
	public String getDBDIR() {
		return UserInfoMode.DBDIR;
	}

	public static String getDBDIRs() {
		return UserInfoMode.DBDIR;
	}

	// Returns the first stored user whose nexttime (in seconds) is later than one week ago, or null.
	public static UserInfoMode getUserEntry(){
		UserInfoMode mode=null;
		// 604800 is seven days in seconds (7 * 24 * 3600). At a current epoch second of 1,000,000
		// the cutoff is 395,200, and the int cast keeps it comparable with nexttime.
		int time=(int) (System.currentTimeMillis()/1000)-604800;
		List<BaseMode> list=BaseMode.SelectList(getDBDIRs(), "select * from "+getTableNames() +" where nexttime>"+time, UserInfoMode.class, null);
		// Only the first matching row is used; an empty or null result leaves mode null.
		if(list!=null&&list.size()>0) mode=(UserInfoMode) list.get(0);
		return mode;
	}

}
