/*
 * Executes one HttpRequestX in the background, choosing cache, server or a mix from its request
 * type, and hands the outcome to a listener on the main thread. The request object holds the
 * shared state: doInBackground checks IS_OK and IS_CACHE_OK after each fetch to pick the next
 * step, and onPostExecute decides success from those flags together with mIsCache, not from the
 * result. Type 2 also pushes the cached value early through publishProgress, so a listener can be
 * called twice. HttpRequestAsyncTaskQueueX sets the queue hook before starting the task and relies
 * on its completion call to clear its maps.
 */
package com.quavivia.android.http.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavivia.android.http.cache.BitmapCache;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnHttpRequestImgListener;
import com.quavivia.android.http.listener.OnHttpRequestListener;
import com.quavivia.android.http.listener.OnHttpRequestQueue;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;

/**
 * 所有Http请求都在这里
 */
public abstract class HttpRequestAsyncTaskX extends
        AsyncTask<Void, Object, Object> {
    /**
     * When null, completion is not reported to any queue.
     */
    protected OnHttpRequestQueue mOnHttpRequestQueue;
    /**
     * 自定义回调
     */
    protected OnHttpRequestListener mOnHttpRequestListener;
    /**
     * Must be assigned before execute; every callback reads it without a null check.
     */
    public HttpRequestX mHttpRequest;

    /**
     * Returns this so the listener can be set inline before executeOnExecutor; null turns off
     * every callback.
     */
    public HttpRequestAsyncTaskX OnHttpRequest(
            OnHttpRequestListener mOnHttpRequestListener) {
        this.mOnHttpRequestListener = mOnHttpRequestListener;
        return this;
    }

    /**
     * Set by HttpRequestAsyncTaskQueueX so the finished task can remove itself from the queue's
     * maps.
     */
    public HttpRequestAsyncTaskX OnHttpRequestQueue(OnHttpRequestQueue l) {
        mOnHttpRequestQueue = l;
        return this;
    }

    /**
     * Called only through the publishProgress in case 2, so values[0] is the cached value and the
     * cache flag is always true here.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        
        // 先返回缓存数据
        if (mOnHttpRequestListener != null) {
            // On a cache miss, the listener is told at once; the server result still follows in
            // onPostExecute.
            if (!mHttpRequest.IS_CACHE_OK) {
                // 缓存取失败了，可能超时或者删除
                mOnHttpRequestListener.OnFail(true, (String) values[0]);
            } else {
                
                if (mHttpRequest.mHttpInvokeItem != null) {// 是否执行反序列化操作
                    // A deserialization error gives OnFail with the raw body instead of OnSuccess.
                    try {
                        mHttpRequest.mHttpInvokeItem
                                .SetResponseBody((String) values[0]);
                        mHttpRequest.mHttpInvokeItem.DeserializeResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mOnHttpRequestListener.OnFail(true, (String) values[0]);
                        return;
                    }
                }
                // Other listener types get no success call.
                if (mOnHttpRequestListener instanceof OnHttpRequestImgListener) {
                    ((OnHttpRequestImgListener) mOnHttpRequestListener)
                            .OnSuccess(mHttpRequest.mHttpInvokeItem, true,
                                    (String) values[0],
                                    mHttpRequest.GetRequestUrl());
                } else if (mOnHttpRequestListener instanceof OnHttpRequestTextListener) {
                    ((OnHttpRequestTextListener) mOnHttpRequestListener)
                            .OnSuccess(mHttpRequest.mHttpInvokeItem, true,
                                    (String) values[0]);
                }
            }

        }
    }

    /**
     * The returned object is cast to String in onPostExecute; an unknown request type returns
     * null.
     */
    @Override
    protected Object doInBackground(Void... params) {
        Object result = null;
        // If cancel ran before the worker started, nothing is fetched, and onPostExecute is
        // replaced by onCancelled.
        if (isCancelled()) {
            return result;
        }

        // 非GET请求只请求服务器
        if (!mHttpRequest.mMethod.equals("GET")) {
            // The exact, case-sensitive match means anything other than "GET", including "get",
            // skips every cache path.
            mHttpRequest.mRequestType = 0;
        }

        switch (mHttpRequest.mRequestType) {
        case 0:// 只请求服务器
            result = mHttpRequest.GetServerData();
            break;
        case 1:// 优先缓存，本地地址直接使用
            String clHttpUrl = mHttpRequest.GetRequestUrl();
            // Guards the four-character prefix read; an empty or short URL returns the error text
            // and fetches nothing.
            if (!TextUtils.isEmpty(clHttpUrl) && clHttpUrl.length() >= 4) {
                String temHttp = clHttpUrl.substring(0, 4);
                if (!temHttp.equalsIgnoreCase("http")) {
                    // 当地址不是网络的时候，把后面的地址作为地址处理,如果不这么处理，图片加载不出来
                    mHttpRequest.mIsCache = true;
                    mHttpRequest.IS_CACHE_OK = true;
                    result = clHttpUrl.replace("file://", "");
                } else {
                    // Order: fresh cache, then server, then cache read again with a timeout of 0
                    // if the server call fails.
                    result = mHttpRequest
                            .GetCacheData(mHttpRequest.mCacheTimeout);

                    if (!mHttpRequest.IS_CACHE_OK) {
                        result = mHttpRequest.GetServerData();

                        if (!mHttpRequest.IS_OK) {
                            result = mHttpRequest.GetCacheData(0);
                        }
                    }
                }

                /**
                 * 缓存图片
                 */
                if (mHttpRequest.isImage
                        && (mHttpRequest.IS_CACHE_OK || mHttpRequest.IS_OK)) {
                    Bitmap bm = null;
                    // The measured width and height are 0 until the view has been laid out.
                    if (mHttpRequest.mImageView.mIsCompress) {
                        bm = ImageUtil.CompressNetImage((String) result,
                                mHttpRequest.mImageView.getMeasuredWidth(),
                                mHttpRequest.mImageView.getMeasuredHeight());
                    } else {
                        bm = ImageUtil.GetBitmapFromFile((String) result, 90);
                    }

                    if (bm != null) {
                        BitmapCache.getInstance().AddBitmap(bm,
                                mHttpRequest.GetRequestUrl(),
                                mHttpRequest.mCacheKey,
                                mHttpRequest.isRefreshCache);
                    } else {// 发生错误，请删除本地缓存文件
                        // Clearing both flags makes onPostExecute call OnFail for an image that
                        // could not be decoded.
                        HttpStreamCache.getInstance().Delete(clHttpUrl);
                        mHttpRequest.IS_CACHE_OK = false;
                        mHttpRequest.IS_OK = false;
                    }
                    // The listener receives the cache key, not the decoded file's path.
                    result = mHttpRequest.mCacheKey;

                }
            } else {
                // This message reaches the listener as the result, normally through OnFail.
                result = "地址不正确";
            }

            break;
        case 2:// 先缓存，后台重新请求服务器
            // Publishing before the server call lets the cached value reach the listener while the
            // network request is still running.
            result = mHttpRequest.GetCacheData(mHttpRequest.mCacheTimeout);
            // 先把缓存数据返回
            publishProgress(result);
            result = mHttpRequest.GetServerData();
            break;
        case 3:
            // 只取缓存
            result = mHttpRequest.GetCacheData(mHttpRequest.mCacheTimeout);
            break;
        case 4:// 先请求服务器，失败再取缓存
            // Falls back to the cache only when the server call leaves IS_OK false.
            result = mHttpRequest.GetServerData();

            if (!mHttpRequest.IS_OK) {
                result = mHttpRequest.GetCacheData(mHttpRequest.mCacheTimeout);
            }
            break;
        }
        return result;
    }

    /**
     * Success needs the flag that matches the source: IS_OK when mIsCache is false, IS_CACHE_OK
     * when it is true; for example, a local file in case 1 sets both mIsCache and IS_CACHE_OK and
     * succeeds without IS_OK.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (mOnHttpRequestListener != null) {
            // 服务器请求成功，返回服务器结果
            // 或者优先取缓存取成功了，返回缓存
            if ((!mHttpRequest.mIsCache && mHttpRequest.IS_OK)
                    || (mHttpRequest.mIsCache && mHttpRequest.IS_CACHE_OK)) {
                // Tracked as a flag so a deserialization error reports OnFail without skipping the
                // queue notification at the end.
                boolean deserializeOk = true;
                if (mHttpRequest.mHttpInvokeItem != null) {// 是否执行反序列化操作
                    try {
                        mHttpRequest.mHttpInvokeItem
                                .SetResponseBody((String) result);
                        mHttpRequest.mHttpInvokeItem.DeserializeResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        deserializeOk = false;
                    }
                }

                // The raw body is passed to OnFail so the caller can still inspect what failed to
                // parse.
                if (!deserializeOk) {
                    mOnHttpRequestListener
                            .OnFail(mHttpRequest.mIsCache, (String) result);
                } else if (mOnHttpRequestListener instanceof OnHttpRequestImgListener) {
                    ((OnHttpRequestImgListener) mOnHttpRequestListener)
                            .OnSuccess(mHttpRequest.mHttpInvokeItem,
                                    mHttpRequest.mIsCache, (String) result,
                                    mHttpRequest.GetRequestUrl());
                } else if (mOnHttpRequestListener instanceof OnHttpRequestTextListener) {
                    ((OnHttpRequestTextListener) mOnHttpRequestListener)
                            .OnSuccess(mHttpRequest.mHttpInvokeItem,
                                    mHttpRequest.mIsCache, (String) result);
                }
            }
            else {
                mOnHttpRequestListener
                        .OnFail(mHttpRequest.mIsCache, (String) result);
            }
        }

        // Runs even without a listener, so the queue drops its entry: image tasks report their
        // view, other tasks their URL.
        if (mOnHttpRequestQueue != null) {
            if (mHttpRequest.isImage) {
                mOnHttpRequestQueue.OnComplete(mHttpRequest.mImageView);
            } else {
                mOnHttpRequestQueue.OnComplete(mHttpRequest.GetRequestUrl());
            }

        }
    }

}
