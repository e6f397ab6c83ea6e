/*
 * Fetches remote content over plain URL connections. DownFile copies a URL's bytes straight into a
 * local file path and reports success as a boolean. getNetworkFile reads a URL as GB2312 text and
 * returns it as one string. Both log their inputs, and both turn malformed URLs and I/O errors
 * into a false or null result.
 */
package com.bradavo.news.images;

import com.bradavo.news.unit.LOG;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetFileManager {
	private final static String TAG = NetFileManager.class.getName();

	/**
	 * Returns true only after the whole response has been copied. Null arguments, a malformed URL
	 * or an IOException all make it return false.
	 */
	public static boolean DownFile(String url, String svaepath) {

		boolean result = false;

		if (url != null && svaepath != null) {

			LOG.e(TAG, "down file:" + url);
			LOG.e(TAG, "svae file:" + svaepath);

			try {
				URL fileUrl = new URL(url);
				URLConnection conn = fileUrl.openConnection();
				conn.connect();

				InputStream input = conn.getInputStream();

				if (input == null) {
					throw new RuntimeException("stream is null");
				}
				
				OutputStream output = new FileOutputStream(svaepath);
				// Copies in 128-byte chunks, writing only numread bytes so that a short final read
				// adds no stale buffer bytes.
				byte[] buf = new byte[128];
				int numread;
				try {
					while ((numread = input.read(buf)) != -1) {
						output.write(buf, 0, numread);
					}
				} finally {
					// Closing in finally releases both streams even when a read or write throws.
					input.close();
					output.close();
				}
				return true;
			} catch (MalformedURLException e) {
				LOG.e(TAG, "DownFile  MalformedURLException ....");
				e.printStackTrace();
			} catch (IOException e) {
				LOG.e(TAG, "DownFile IOException ....");
				e.printStackTrace();
			}
		} else {
			LOG.e(TAG, "down file parameter  error");
		}
		return result;
	}
	
	/**
	 * 传入一个URL返回从服务器获取的文本内容
	 * 
	 * @param address
	 * @return buff.toString()，返回文本文件内容；出错时返回null
	 */
	public String getNetworkFile(String address) {
		StringBuilder buff = new StringBuilder(800);

		InputStream is = null;
		LOG.e(TAG, address);
		try {
			URL url = new URL(address);
			is = url.openStream();
			// The response is decoded as GB2312 whatever charset the server declares.
			InputStreamReader streamReader = new InputStreamReader(is, "GB2312");
			BufferedReader reader = new BufferedReader(streamReader);
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so lines are joined with no separator: "a"
				// followed by a newline and "b" comes back as "ab".
				buff.append(line);
			}

		} catch (MalformedURLException e) {
			LOG.e(TAG, e.getMessage());
			return null;
		} catch (IOException e) {
			LOG.e(TAG, e.getMessage());
			return null;
		}finally {
			try {
				if(is!=null)
					is.close();
			} catch (IOException e) {
				LOG.e(TAG, e.getMessage());
			}
		}
		return buff.toString();
	}

}
