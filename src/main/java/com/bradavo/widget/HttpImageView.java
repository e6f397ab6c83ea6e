/*
 * Shows a remote image identified by an http URL. setImageUrl first looks the bitmap up in the
 * shared ImageCache by URL. On a miss, it submits a download task to the shared NetThreadPool with
 * this view as the NetDownCall callback. When the task reports completion, CompleteDown posts a
 * message to the view's Handler, which repeats the cache lookup and sets the bitmap if it is now
 * present.
 */
package com.bradavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.images.NetDownCall;
import com.bradavo.news.images.NetFileRunable;
import com.bradavo.news.images.NetThreadPool;
import com.bradavo.news.ui.R;
import com.bradavo.news.unit.ImageCache;
import com.bradavo.news.unit.LOG;

import java.io.UnsupportedEncodingException;

public class HttpImageView extends ImageView implements NetDownCall {
    private static final String TAG = HttpImageView.class.getName();
    private Paint mPaint;
    private String mUrl = null;
    private static final int IMGOK = 10001;
    private static final int DEFAULTIMSG = R.drawable.icon;
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the view,
     * normally the UI thread; handleMessage can therefore update the view even when CompleteDown
     * is called from another thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
              case IMGOK:
                try {
                    // Rereads the cache by the current mUrl rather than by the downloaded file
                    // path, so if setImageUrl was called again meanwhile, the newer URL's bitmap
                    // is looked up.
                    setLocalImage();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    public HttpImageView(Context context) {
        super(context);
        Init(context);
    }

    public HttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        mPaint = new Paint();
        mPaint.setTextSize(13);
        setBackgroundColor(0xffffffff);
        setDrawingCacheEnabled(true);
        setFocusable(false);
    }

    /**
     * Null URLs and URLs not starting with "http:" (which includes https ones) are logged and
     * ignored, leaving mUrl and the displayed image unchanged.
     */
    public void setImageUrl(String url) throws UnsupportedEncodingException {
        if (url == null) {
            LOG.i(TAG, "find setImageUrl Parameter url is null");
            return;
        } else if (!url.toLowerCase().startsWith("http:")) {
            LOG.i(TAG, "URL:" + url);
            LOG.i(TAG, "find setImageUrl Parameter url is nut http file");
            return;
        }
        // Stored before the lookup because both setLocalImage and the later completion message
        // read mUrl.
        mUrl = url;
        if (!setLocalImage()) {
            NetFileRunable runnable = new NetFileRunable(mUrl,DefaultString.IMAGEDIR,this);
            NetThreadPool.getEntity().execute(runnable);
        }
    }

    /**
     * 网络下载已开始
     */
    @Override
    public void StartDown(String info) {
        LOG.i(TAG, "HttpImageView start image :" + mUrl);
    }

    /**
     * 网络下载状态
     */
    @Override
    public void ConductDown(int nowlength, int sumlength) {
        LOG.i(TAG, "HttpImageView image dowm  :" + nowlength + "/" + sumlength);
    }

    /**
     * 网络下载完成
     */
    @Override
    public void CompleteDown(String filepath) {
        LOG.e(TAG,"CompleteDown ....");
        // Only the message id is sent; filepath is not used, and the handler finds the image
        // through the cache instead.
        mHandler.sendEmptyMessage(IMGOK);
    }

    /**
     * 网络下载异常
     */
    @Override
    public void ErrorDown(String msg) {
        // Failures are only logged; no placeholder is set, so the view keeps whatever image it
        // already had.
        if (msg != null) {
            LOG.e(TAG, msg);
        }
    }

    /**
     * 设置本地缓存图片资源
     */
    private boolean setLocalImage() throws UnsupportedEncodingException {
        // Returns true only when the cache holds a bitmap for mUrl; a false result is what makes
        // setImageUrl start a download.
        Bitmap bitmap = ImageCache.getEntity().get(mUrl);
        boolean flag = false;
        if(bitmap != null){
            setImageBitmap(bitmap);
            flag = true;
        }else{
            LOG.i(TAG, "Bitmap本地检测不存在:" + mUrl);
        }
        return flag ;
    }

}
