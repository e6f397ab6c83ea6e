/*
 * Gathers app-wide constants: server reply keys and the success code, broadcast action names,
 * request and result codes, notification ids, download texts and a nested tree of storage paths
 * under external storage. Every path is built by string concatenation when the class first loads,
 * so ROOTDIR is fixed to the external storage directory of that moment and each later path derives
 * from it. Download URLs take their host from the system property news.download when this class
 * loads, with a default host otherwise.
 */
package com.bradavo.news.config;

import android.os.Environment;

import com.bradavo.news.db.activity.ActivityDetail;

import java.io.File;

/**
 * 
 * 静态的一些字符串
 * 
 */
public class DefaultString {

	public static String E = "10001";
	public static String W = "10002";
	public static String I = "10003";
	public static String v = "10004";

	/**
	 * Shared mutable holder that stays null until some caller assigns it, so any reader must
	 * handle null.
	 */
	public static ActivityDetail ACTIVITYDETAIL = null;

	public static final int RRQUESTCODE1 = 20000;
	public static final int RRQUESTCODE2 = 20001;
	public static final int RRQUESTCODELOGIN = 20002;

	public static final int RESULT_OK = 20002;
	public static final int RESULT_CANCEL = 20003;

	public static final String CODE = "Code";// 服务器返回的消息码
	public static final String MSG = "Msg";// 服务器返回的msg字符串
	public static final String SERVERRESULTSUCCESS = "00000";// 服务器返回的成功码（00000）

	public static final String $VERSION = "0.94";

	public static final String ID = "id";
	public static final String TYPES = "types";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String AUTHOR = "author";
	public static final String COMMENTCOUNT = "commentcount";
	public static final String SOURCES = "sources";
	public static final String TIME = "time";
	public static final String BOOLEAN = "boolean";
	public static final String OBJECT = "object";
	public static final String LINKURL = "linkurl";
	public static final String JUMP = "com.bradavo.news.broadcast.action.jump";
	public static final String LOGIN = "com.bradavo.news.broadcast.action.login";

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	/* android root path */
	public static final String ROOTDIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "示例新闻/";
	/* APP DIR */
	public static final String APPDIR = ROOTDIR + "APP/";
	/* PUBLIC DIR */
	public static final String PUBLICTEMPDIR = ROOTDIR + "TEMP/";
	/**
	 * DEVDBDIR sits directly under ROOTDIR, beside APP and TEMP, so the dev log database lies
	 * outside the app's own db directory.
	 */
	public static final String DEVDBDIR = ROOTDIR + "DEVDB/";
	public static final String DEVLOGDB = DEVDBDIR + "devlog.db";

	/* root path */
	public static final String PRODIR = APPDIR + "cqtnews/";

	/* db path */
	public static final String DBDIR = PRODIR + "db/";
	/* img path */
	public static final String IMAGEDIR = PRODIR + "image/";
	/* private temp path */
	public static final String TEMPDIR = PRODIR + "temp/";

	/* db file */
	public static final String DATADB = DBDIR + "basedata.db";
	/**
	 * All three database files live in DBDIR, for example DATADB resolves to ROOTDIR +
	 * "APP/cqtnews/db/basedata.db".
	 */
	public static final String DEVDB = DBDIR + "devdb.db";
	public static final String INTERACTIONDB = DBDIR + "userinfo.db";

	public static final int NOTIFICATION_ID = 10010;
	public static final int NOTIFICATION_UPDATAAPK = 10011;

	/**
	 * The property is read once at class load; when it is unset, the default host is followed by
	 * the /androidapp/ path and the file name.
	 */
	public static final String DOWNSCANNINGURL = System.getProperty("news.download", "https://m.news.example") + "/androidapp/erweima.apk";
	public static final String DOWNARURL = System.getProperty("news.download", "https://m.news.example") + "/androidapp/ar.apk";
	public static final String INSERTSCANNING = "安装示例新闻二维码扫描";
	public static final String INSERTAR = "安装随手动";
	/**
	 * Holds HTML line breaks, so it shows as a separator only where the text is rendered as HTML.
	 */
	public static final String FROMMAKE = "<br><br>========================<br>";
	public static final String FROMHTTP = "来自示例新闻网";
	public static final String RECOMMEND = "快讯下载示例新闻app[iPhone,android] http://mobile.news.example:88/mobile/index.html 下载哦";
}
