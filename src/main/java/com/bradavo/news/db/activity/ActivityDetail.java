/*
 * Carries the full detail of one activity: its text fields, times, counts and pictures, the
 * organizer's profile fields, and a list of joined users as ActivityUser objects. Like the comment
 * models, it reports a null table and database and an id of 0.
 */
package com.bradavo.news.db.activity;

import com.bradavo.news.db.BaseMode;

import java.util.ArrayList;

public class ActivityDetail extends BaseMode {
	public String ActiveClassName = "";

	public String EnjoyEndTime = "";
	public String EnjoyStartTime = "";
	public int GenActivePersonActiveCount = 0;
	public String GenActivePersonGrade = "";
	public String GenActivePersonGradePhoto = "";
	public int GenActivePersonId = 0;
	public String GenActivePersonPhoto1 = "";
	public String GenActivePersonPhoto2 = "";
	public String GenActivePersonPhoto3 = "";
	public int PersonCount = 0;
	
	public int AtiveId=0;
	public String AtiveName="";
	public String Content="";
	public String GenActivePerson="";
	public String StartTime="";
	public String EndTime="";
	public String Money="";
	public String ProvinceCity="";
	public String AreaName="";
	public String AtiveState="";
	public String Clicks="";
	public String joinPersonCount="";
	public String CommetPersonCount="";
	public String ActivePicture1="";
	public String ActivePicture2="";
	public String ActivePicture3="";
	public String ActiveAdress="";
	public String PublicEntity="";
	public String WebSitePath="";
	/**
	 * Most ids and counts here default to 0, but ActivityType starts at -1 until set.
	 */
	public int ActivityType=-1;
	/**
	 * Stays null until assigned, so readers must check it before iterating.
	 */
	public ArrayList<ActivityUser> userlist;

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public String getDBDIR() {
		return null;
	}

	@Override
	public int getID() {
		return 0;
	}

}
