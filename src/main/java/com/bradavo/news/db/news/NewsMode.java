/*
 * Maps one news list entry, with picture, title, content, author, source, comment count and edit
 * time, to the newslist table in the data database. The static getTableNames and getDBDIRs return
 * the same constants as the instance getters.
 */
package com.bradavo.news.db.news;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

/**
 * 新闻列表界面数据模型
 */
public class NewsMode extends BaseMode {
	private static final String TABLENAME = "newslist";
	private static final String DBDIR = DefaultString.DATADB;

	public String HotNewsPic = "";
	public String NewsTitle = "";
	public String NewsContent = "";
	public String Author = "";
	public String NewsUrl = "";
	public String Source = "";
	public String CommCount = "";
	public String EditTime = "";
	public String NewsId = "";
	public String NewsClassId = "";

	@Override
	public String getTableName() {
		return TABLENAME;
	}

	public static String getTableNames() {
		return TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

	public static String getDBDIRs() {
		return DBDIR;
	}

}
