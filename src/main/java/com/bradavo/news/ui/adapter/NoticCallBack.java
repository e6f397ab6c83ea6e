package com.bradavo.news.ui.adapter;

/**
 * Told the page that a pager now shows; ScrollLayout passes an empty message and the page index.
 */
public interface NoticCallBack {
	public void setChang(String msg, int page);
}
