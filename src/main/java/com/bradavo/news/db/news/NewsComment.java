/*
 * Holds one news comment or reply with its author, time, IP and reply count. It is Serializable,
 * names no table or database, and reports id 0.
 */
package com.bradavo.news.db.news;

import com.bradavo.news.db.BaseMode;

import java.io.Serializable;

/**
 * 新闻详情评论回复内容模型
 */
public class NewsComment extends BaseMode implements Serializable {

	public int ID = -1;
	public String Commid = "";
	public int InfoID = -1;
	public String Content = "";
	public String creatTime = "";
	public String IP = "";
	public int UserID = -1;
	public String UserName = "";
	public int SonCount = -1;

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
