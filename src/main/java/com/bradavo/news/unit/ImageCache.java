/*
 * A single shared image cache that looks in memory first, then for a file in
 * DefaultString.IMAGEDIR named by the URL-encoded URL. A bitmap read from disk is put into memory
 * for the next lookup. Nothing is downloaded here, so a miss in both places returns null.
 */
package com.bradavo.news.unit;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.bradavo.news.config.DefaultString;

/**
 * 图片缓存：先取内存，没有再从下载目录的文件读入
 */
public class ImageCache {

	private static ImageCache mEntity = null;
	private LruCache<String, Bitmap> mCache;

	private ImageCache() {
		// Capacity in KB is one eighth of the heap limit, and sizeOf counts each bitmap in KB too.
		// Example: a 64 MB heap gives 65,536 / 8 = 8,192 KB.
		int max = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Created on first use; synchronized so concurrent first calls still get one instance.
	 */
	public static synchronized ImageCache getEntity() {
		if (mEntity == null) {
			mEntity = new ImageCache();
		}
		return mEntity;
	}

	/**
	 * 取得url对应的图片，没有返回null
	 */
	public Bitmap get(String url) throws UnsupportedEncodingException {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// 与 NetFileRunable 保存的文件名一致
		File f = new File(DefaultString.IMAGEDIR + URLEncoder.encode(url, "utf-8"));
		if (!f.exists()) {
			return null;
		}
		// decodeFile returns null for a file it can't read. That null is not cached, so the file
		// is tried again on the next call.
		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bitmap != null) {
			mCache.put(url, bitmap);
		}
		return bitmap;
	}
}
