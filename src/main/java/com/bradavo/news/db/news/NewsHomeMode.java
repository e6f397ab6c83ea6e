/*
 * Maps one item of the main news page, such as its image, title, detail link and location, to the
 * newshome table in the data database. Unlike the other stored models, it has no static name
 * getters, so callers need an instance to learn the table.
 */
package com.bradavo.news.db.news;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

/**
 * 主新闻页数据模型
 */
public class NewsHomeMode extends BaseMode {

	private static final String TABLENAME = "newshome";
	private static final String DBDIR = DefaultString.DATADB;
	
	public int ID = -1;
	public int LayerSymbol = -1;
	public int Symbol = -1;
	public String ImgUrl = "";
	public String LayerTxt = "";
	public String DetailPageUrl = "";
	public String Title = "";
	public String Location = "";
	public String ProvinceCity = "";
	public String Area = "";
	public String Type = "";
	public String Time = "";

	
	@Override
	public String getTableName() {
		return NewsHomeMode.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return NewsHomeMode.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

}
