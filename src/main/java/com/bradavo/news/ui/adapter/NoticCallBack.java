package com.bradavo.news.ui.adapter;

/**
 * Callback taking a file name and a position; no implementation is shown.
 */
public interface NoticCallBack {
	public void setChang(String filename, int pos);
}
