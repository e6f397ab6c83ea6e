/*
 * Holds one comment on an activity, with its poster, time, content, attached image list and reply
 * count. It is Serializable, and it names no table or database of its own.
 */
package com.bradavo.news.db.activity;

import com.bradavo.news.db.BaseMode;

import java.io.Serializable;
import java.util.List;

public class ActivityCommentMode extends BaseMode implements Serializable {
	private static final long serialVersionUID = 1L;
	public int ID = -1;
	public int UserID = -1;
	public String AtiveID = "";
	public String ParentID = "";
	public String PostIP = "";
	public String PostTime = "";
	public String Content = "";
	/**
	 * Left null until assigned, unlike the string fields, which default to empty strings.
	 */
	public List<String> attimg;
	public int SonCount = -1;
	public String UserName = "";
	public String PhotoPath_0 = "";
	public String PhotoPath_1 = "";
	public String PhotoPath_2 = "";

	/**
	 * Returns null, as getDBDIR does, so the model names no table or database; getID returns 0
	 * rather than the inherited _ID.
	 */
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
