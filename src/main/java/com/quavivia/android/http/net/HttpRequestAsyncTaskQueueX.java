/*
 * A singleton that starts HTTP tasks on one of three executors and keeps maps of running tasks so
 * they can be cancelled. Text tasks go to the text pool, other request tasks go to the stream
 * pool, and uploads go to the upload pool; below API 11, tasks use plain execute. Tasks added with
 * a caller object are keyed by that object, and other request tasks by URL; each task's completion
 * hook removes its own entry. The executor fields start as null, so the matching Set method must
 * run before AddTask.
 */
package com.quavivia.android.http.net;

import android.os.Build;
import android.text.TextUtils;

import com.quavivia.android.http.listener.OnHttpRequestImgListener;
import com.quavivia.android.http.listener.OnHttpRequestListener;
import com.quavivia.android.http.listener.OnHttpRequestQueue;
import com.quavivia.android.http.listener.OnUploadFileListener;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手机线程池
 * 
 */
public class HttpRequestAsyncTaskQueueX {
	/**
	 * Keyed by request URL; a later AddTask with the same URL replaces the entry without
	 * cancelling the earlier task.
	 */
	private HashMap<String, HttpRequestAsyncTaskX> mQueueMap = new HashMap<String, HttpRequestAsyncTaskX>();
	/**
	 * Keyed by a caller object; AddTask cancels the previous task for that object before storing
	 * the new one.
	 */
	private HashMap<Object, HttpRequestAsyncTaskX> mObjectQueueMap = new HashMap<Object, HttpRequestAsyncTaskX>();

	/**
	 * volatile lets the double-checked locking below publish a fully built instance to other
	 * threads.
	 */
	private static volatile HttpRequestAsyncTaskQueueX instance;

	public static HttpRequestAsyncTaskQueueX getInstance() {
		if (instance == null) {
			synchronized (HttpRequestAsyncTaskQueueX.class) {
				// Second test, so two threads that both passed the first check do not create two
				// instances.
				if (instance == null) {
					instance = new HttpRequestAsyncTaskQueueX();
				}

			}
		}
		return instance;
	}

	/**
	 * 文本执行任务任务
	 */
	private ExecutorService HTTP_TEXT_TASK_EXECUTOR;
	/**
	 * 文件上传任务
	 */
	private ExecutorService HTTP_UPLOAD_TASK_EXECUTOR;
	/**
	 * 流执行任务
	 */
	private ExecutorService HTTP_STREAM_TASK_EXECUTOR;

	/**
	 * 文本线程池设置
	 */
	public void SetHttpTextTaskExecutor(ExecutorService excutorService) {
		// Null selects a default pool of 5 threads; any other executor is used as given.
		if (excutorService == null) {
			HTTP_TEXT_TASK_EXECUTOR = Executors.newFixedThreadPool(5);
		} else {
			HTTP_TEXT_TASK_EXECUTOR = excutorService;
		}
	}

	/**
	 * 文件上传线程池设置
	 */
	public void SetHttpUploadTaskExecutor(ExecutorService excutorService) {
		if (excutorService == null) {
			// Null selects a default pool of 3 threads.
			HTTP_UPLOAD_TASK_EXECUTOR = Executors.newFixedThreadPool(3);
		} else {
			HTTP_UPLOAD_TASK_EXECUTOR = excutorService;
		}
	}

	/**
	 * 流线程池设置
	 */
	public void SetTaskStreamExecutor(ExecutorService excutorService) {
		if (excutorService == null) {
			// Null selects a default pool of 10 threads.
			HTTP_STREAM_TASK_EXECUTOR = Executors.newFixedThreadPool(10);
		} else {
			HTTP_STREAM_TASK_EXECUTOR = excutorService;
		}
	}

	/**
	 * 文本线程池调用
	 */
	public ExecutorService GetHttpTextTaskExecutor() {
		return HTTP_TEXT_TASK_EXECUTOR;
	}

	/**
	 * 文件上传线程池调用
	 */
	public ExecutorService GetHttpUploadTaskExecutor() {
		return HTTP_UPLOAD_TASK_EXECUTOR;
	}

	/**
	 * 流线程池调用
	 */
	public ExecutorService GetHttpStreamTaskExecutor() {
		return HTTP_STREAM_TASK_EXECUTOR;
	}

	/**
	 * 取消任务
	 * 
	 * @param t
	 *            任务对象
	 */
	public void CancelTask(String t) {
		// A null or empty key is ignored; a found task gets cancel(true), which may interrupt its
		// worker, and the key is removed either way.
		if (!TextUtils.isEmpty(t)) {
			if (mQueueMap.get(t) != null) {
				mQueueMap.get(t).cancel(true);
			}
			mQueueMap.remove(t);
		}
	}

	/**
	 * 取消任务
	 * 
	 * @param t
	 *            任务对象
	 */
	public void CancelTask(Object t) {
		// Same as above, keyed by object identity and equality as HashMap defines them.
		if (t != null) {
			if (mObjectQueueMap.get(t) != null) {
				mObjectQueueMap.get(t).cancel(true);
			}
			mObjectQueueMap.remove(t);
		}
	}

	public void AddTask(final Object t, HttpRequestAsyncTaskX httpTask,
			final OnHttpRequestImgListener l) {
		// Ensures only the newest task per object runs, for example when the same view is asked to
		// load two URLs in a row.
		CancelTask(t);
		mObjectQueueMap.put(t, httpTask);
		httpTask.OnHttpRequestQueue(new OnHttpRequestQueue() {
			@Override
			public void OnComplete(String url) {
				mQueueMap.remove(url);
			}

			@Override
			public void OnComplete(Object v) {
				// Image tasks report mImageView, so the entry is removed only when t was that same
				// view.
				mObjectQueueMap.remove(v);
			}
		});
		// executeOnExecutor exists from API 11; older devices use execute and ignore the chosen
		// pools.
		if (Build.VERSION.SDK_INT >= 11) {
			if (httpTask instanceof HttpTextAsyncTaskX) {
				httpTask.OnHttpRequest(l).executeOnExecutor(
						HTTP_TEXT_TASK_EXECUTOR);
			} else {
				httpTask.OnHttpRequest(l).executeOnExecutor(
						HTTP_STREAM_TASK_EXECUTOR);
			}
		} else {
			httpTask.OnHttpRequest(l).execute();
		}
	}

	/**
	 * 加入队列
	 * 
	 * @param httpTask
	 *            请求内容类
	 * @param l
	 *            回调接口
	 */
	public void AddTask(final HttpRequestAsyncTaskX httpTask,
			final OnHttpRequestListener l) {
		mQueueMap.put(httpTask.mHttpRequest.GetRequestUrl(), httpTask);
		httpTask.OnHttpRequestQueue(new OnHttpRequestQueue() {
			@Override
			public void OnComplete(String url) {
				// The identity check keeps an older task with the same URL from removing the newer
				// task's entry when it finishes.
				if (mQueueMap.get(url) == httpTask) {
					mQueueMap.remove(url);
				}
			}

			@Override
			public void OnComplete(Object v) {
				mObjectQueueMap.remove(v);
			}
		});
		if (Build.VERSION.SDK_INT >= 11) {
			if (httpTask instanceof HttpTextAsyncTaskX) {
				httpTask.OnHttpRequest(l).executeOnExecutor(
						HTTP_TEXT_TASK_EXECUTOR);
			} else {
				httpTask.OnHttpRequest(l).executeOnExecutor(
						HTTP_STREAM_TASK_EXECUTOR);
			}
		} else {
			httpTask.OnHttpRequest(l).execute();
		}
	}

	/**
	 * 执行文件上传任务
	 * 
	 * @param httpTask
	 *            上传任务
	 * @param l
	 *            回调接口
	 */
	public void AddTask(final HttpUploadFileAsyncTaskX httpTask,
			final OnUploadFileListener l) {
		// Uploads are not recorded in either map, so CancelTask cannot reach them.
		if (Build.VERSION.SDK_INT >= 11) {
			httpTask.OnUploadFileListener(l).executeOnExecutor(
					HTTP_UPLOAD_TASK_EXECUTOR);
		} else {
			httpTask.OnUploadFileListener(l).execute();
		}
	}

}
