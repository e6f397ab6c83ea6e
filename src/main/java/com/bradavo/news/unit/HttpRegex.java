/*
 * Regex helpers for HTML text: stripping anchor tags while keeping their text, and finding the
 * first image source.
 */
package com.bradavo.news.unit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * html 正则处理
 */
public class HttpRegex {

	/**
	 * Group 1 holds the src value, quoted or not, up to the first quote, whitespace or '>'.
	 */
	private static final Pattern IMGSRC = Pattern.compile(
			"<img[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * 去掉 <a ...> 和 </a>，保留链接文字
	 */
	public static String SubHtmlA(String html) {
		// The \b keeps tags such as <abbr> intact, and (?i) ignores case. Both opening and closing
		// tags are removed.
		return html.replaceAll("(?i)<a\\b[^>]*>", "").replaceAll("(?i)</a\\s*>", "");
	}

	/**
	 * 取得html中第一张图片地址，没有返回""
	 */
	public static String regImageurl(String html) {
		Matcher m = IMGSRC.matcher(html);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}
}
