/*
 * Downloads one URL on a worker thread and reports progress through an optional NetDownCall. The
 * target file is named by URL-encoding the URL and placing it under a directory. URLs already
 * present in a shared static set are skipped. The body is streamed into a temporary file in the
 * same directory and renamed to the final name only after the whole response is read. On a
 * malformed URL or an I/O error, ErrorDown is reported and the temporary file is removed.
 */
package com.bradavo.news.images;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.unit.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public class NetFileRunable implements Runnable {
	private final static String TAG = NetFileRunable.class.getName();
	/**
	 * Static, so one set is shared by every instance and every thread running these tasks.
	 */
	private static Set<String> URLSET = new HashSet<String>(100); // 维护一个已经下载的放在set中为了去掉重复下载对相同资源
	private String mUrl = null;
	private String saveFile = null;
	private NetDownCall mCall;//回调

	/**
	 * A null directory falls back to DefaultString.IMAGEDIR. A null callback leaves mCall null,
	 * and every callback call below checks for that.
	 */
	public NetFileRunable(String url, String savefiledir, NetDownCall call) throws UnsupportedEncodingException {
		if (call != null) {
			mCall = call;
		}
		mUrl = url;
		String dir=null;
		if (savefiledir == null) {
			 dir = DefaultString.IMAGEDIR;
		} else {
			dir = savefiledir;
		}
		String filename = URLEncoder.encode(url, "utf-8");
		saveFile = dir + filename;
		LOG.i(TAG, "Initialization NetFileRunable");
	}

	@Override
	public void run() {
		
		boolean downsuccess=true;// 标记下载是否成功如果不成功的删除文件
		// 先写到临时文件，下载完整后才改名为saveFile，读缓存时不会读到下载了一半的文件
		File tempFile = null;
		
		try {
			if (URLSET.contains(mUrl)) {// 判断是否已经下载
				return;
			}

			URL fileUrl = new URL(mUrl);
			URLConnection conn = fileUrl.openConnection();
			conn.connect();

			InputStream input = conn.getInputStream();

			if (input == null) {
				throw new RuntimeException("stream is null");
			}

			// Creating the temp file beside saveFile keeps the later rename inside one directory.
			tempFile = File.createTempFile("down", null, new File(saveFile).getParentFile());
			OutputStream output = new FileOutputStream(tempFile);
			if (mCall != null) {
				mCall.StartDown("start down file:" + mUrl);
			}
			int sumread = 0;
			// getContentLength gives -1 when the server sends no length, and that -1 is passed to
			// ConductDown as the total.
			int lenght = conn.getContentLength();
			byte[] buf = new byte[128];
			int numread;
			try {
				while ((numread = input.read(buf)) != -1) {
					sumread = sumread + numread;
					output.write(buf, 0, numread);
					if (mCall != null) {
						mCall.ConductDown(sumread, lenght);
					}
				}
			} finally {
				input.close();
				output.close();
			}
			// The file appears under saveFile, and CompleteDown fires, only after the whole body
			// is written and both streams are closed.
			tempFile.renameTo(new File(saveFile));
			if (mCall != null) {
				mCall.CompleteDown(saveFile);
			}
		} catch (MalformedURLException e) {
			downsuccess=false;
			LOG.i(TAG, "DownFile  MalformedURLException ....");
			e.printStackTrace();
			if (mCall != null) {
				mCall.ErrorDown("DownFile  MalformedURLException ....");
			}
		} catch (IOException e) {
			downsuccess=false;
			LOG.i(TAG, "DownFile IOException ....");
			e.printStackTrace();
			if (mCall != null) {
				mCall.ErrorDown("DownFile  MalformedURLException ....");
			}
		}finally{
			// downsuccess is cleared only in the two catch blocks, so a completed download is not
			// deleted here.
			if(!downsuccess){//删除下载不完全的文件
				if(tempFile!=null&&tempFile.exists()){
					tempFile.delete();
				}
			}
		}
	}
}
