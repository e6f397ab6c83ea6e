/*
 * Reads the server base address from the news.server system property, falling back to a built-in
 * default, and derives the module URLs when the class initialises, so the property must be set
 * before first use.
 */
package com.bradavo.news.net;

public class ServerInfo {
	
	
	/**
	 *服务器ip
	 */
	public static final String $SERVERIP=System.getProperty("news.server", "http://mobile.news.example:88");
	
	
	/**
	 *用户模块服务器访问地址
	 */
	public static final String $SERVERURL=$SERVERIP+"/MobileInerface/Public/";
	
	/**
	 *新闻模块服务器访问地址
	 */
	public static final String $SERVERNNEWSURL=$SERVERIP+"/MobileInerface/News/";
	
	/**
	 *活动模块服务器访问地址
	 */
	public static final String $SERVERNACTIVITYSURL=$SERVERIP+"/MobileInerface/Ative/";
	
	/**
	 *便民模块服务器访问地址
	 */
	public static final String $CONVENIENCEHOME=$SERVERIP+"/MobileInerface/Convenience/";
}
