/*
 * Wraps each video-course server call in a request item, queues it on the shared
 * HttpRequestAsyncTaskQueue singleton, and turns the HTTP text-listener callbacks into one typed
 * result callback per call. Each method builds an invoke item from its arguments and wraps it in
 * an HttpTextAsyncTask with an anonymous listener. On success that listener casts the returned
 * item back to its own type and forwards the parsed output's status, message and payload. The five
 * read calls report status -1 with null payloads when the output is null or the request fails. The
 * class keeps no fields, so calls do not depend on one another.
 */
package com.evratra.xunmaiim.activity.video;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.invokeitems.video.ClassCommentInvokeItem;
import com.evratra.xunmaiim.invokeitems.video.ClassDetailInvokeItem;
import com.evratra.xunmaiim.invokeitems.video.ClassReplyInvokeItem;
import com.evratra.xunmaiim.invokeitems.video.ClassVideoListInvokeItem;
import com.evratra.xunmaiim.invokeitems.video.TopTypeInvokeItem;
import com.evratra.xunmaiim.invokeitems.video.VideoListsInvokeItem;

import java.util.List;

import org.json.JSONObject;

public class VideoClassHandle {

	/**
	 * Receives the type-list result: the server status and message plus the JSON payload, or -1
	 * with a null object when nothing usable came back.
	 */
	public interface IVideoResultListener {

		void onVideoResult(int status, String msg, JSONObject jsonObject);
	}

	/**
	 * The listener may be null; the request is still queued and its result is simply dropped.
	 */
	public void getTypeLists(final IVideoResultListener mIVideoResultListener) {
		TopTypeInvokeItem item = new TopTypeInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Transport failure: the reason string becomes the message and no JSON is
						// passed.
						if (mIVideoResultListener != null) {
							mIVideoResultListener.onVideoResult(-1, reason, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// The success callback hands back the same item that was queued, so this
						// downcast recovers its parsed output.
						TopTypeInvokeItem.VideoTopTypeInvokeItemResult output = ((TopTypeInvokeItem) item)
								.getOutput();
						if (output != null) {
							if(mIVideoResultListener != null){
								mIVideoResultListener.onVideoResult(output.status,output.msg,output.videoEntity);
							}
						} else {
							// A null output is reported like a failure, but with an empty message
							// instead of a reason.
							if (mIVideoResultListener != null) {
								mIVideoResultListener.onVideoResult(-1, "",null);
							}
						}

					}
				});
	}
	
	/**
	 * 视频课程列表回调接口
	 */
	public interface IVideoListsResultListener{
		/**
		 * num carries the output's classNum, not the size of the returned list; it is -1 on every
		 * failure path.
		 */
		void onVideoListsResult(int status,String msg,int num,List<VideoClassData.SimClass> mListSimClasses);
	}
	
	/**
	 * pageIndex, pageSize and sortid go unchanged into VideoListsInvokeItem; this method does no
	 * paging arithmetic of its own.
	 */
	public void getVoideLists(int pageIndex,int pageSize,int sortid,final IVideoListsResultListener iVideoListsResultListener){
		VideoListsInvokeItem videoListsInvokeItem = new VideoListsInvokeItem(pageIndex,pageSize,sortid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(videoListsInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem hiItem, boolean isCahce, String cacheFilePath) {
				VideoListsInvokeItem.VideoListsInvokeItemResult videoListsInvokeItemResult = ((VideoListsInvokeItem)hiItem).getOutput();
				if (videoListsInvokeItemResult != null) {
					if (iVideoListsResultListener != null) {
						iVideoListsResultListener.onVideoListsResult( videoListsInvokeItemResult.status,videoListsInvokeItemResult.msg,videoListsInvokeItemResult.classNum,videoListsInvokeItemResult.videoEntities);
					}
				} else {
					if (iVideoListsResultListener != null) {
						// Both failure paths set the count to -1 as well as the status, which
						// keeps it distinct from a real total of zero.
						iVideoListsResultListener.onVideoListsResult(-1, "",-1,null);
					}
				}
				
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				if (iVideoListsResultListener != null) {
					iVideoListsResultListener.onVideoListsResult(-1, reason,-1,null);
				}
				
			}
		});
	}
	
	/**
	 * 获取课程详情回调接口
	 */
	public interface IClassDetailResultListener{
		/**
		 * jsonObject is the detail payload taken straight from the parsed output, or null on
		 * failure.
		 */
		void onClassDetail(int status,String msg,JSONObject jsonObject);
	}
	
	/**
	 * classid and videono are forwarded unchanged to ClassDetailInvokeItem; the result is handled
	 * the same way as in the other read calls.
	 */
	public void getClassDetail(int classid,int videono,final IClassDetailResultListener iClassDetailResultListener){
		ClassDetailInvokeItem classDetailInvokeItem = new ClassDetailInvokeItem(classid, videono);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(classDetailInvokeItem).SetRequestType(4),new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem hiItem, boolean isCache, String cacheFilePath) {
				ClassDetailInvokeItem.ClassDetailInvokeItemResult classDetailInvokeItemResult = ((ClassDetailInvokeItem)hiItem).getOutput();
				if (classDetailInvokeItemResult != null) {
					if (iClassDetailResultListener != null) {
						iClassDetailResultListener.onClassDetail(classDetailInvokeItemResult.status, classDetailInvokeItemResult.msg, classDetailInvokeItemResult.jsonObject);
					}
				} else {
					if (iClassDetailResultListener != null) {
						iClassDetailResultListener.onClassDetail(-1, "", null);
					}
				}
				
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				if (iClassDetailResultListener != null) {
					iClassDetailResultListener.onClassDetail(-1, reason, null);
				}
				
			}
		});
	}
	
	public interface IClassVideoListResultListener{
		/**
		 * Failure delivers null for the list, not an empty list, so callers must check before
		 * iterating.
		 */
		void onClassVideoList(int status, String msg,List<VideoClassData.VideoDetail> listVideoDetails);
	}
	
	public void getClassVideoList(int classid, final IClassVideoListResultListener iClassVideoListResultListener){
		// The local is named like the detail item but holds a ClassVideoListInvokeItem built from
		// classid alone.
		ClassVideoListInvokeItem classDetailInvokeItem = new ClassVideoListInvokeItem(classid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(classDetailInvokeItem).SetRequestType(4),new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem hiItem, boolean isCache, String cacheFilePath) {
				ClassVideoListInvokeItem.ClassVideoListInvokeItemResult classDetailInvokeItemResult = ((ClassVideoListInvokeItem)hiItem).getOutput();
				if (classDetailInvokeItemResult != null) {
					if (iClassVideoListResultListener != null) {
						iClassVideoListResultListener.onClassVideoList(classDetailInvokeItemResult.status, classDetailInvokeItemResult.msg, classDetailInvokeItemResult.listVideoDetails);
					}
				} else {
					if (iClassVideoListResultListener != null) {
						iClassVideoListResultListener.onClassVideoList(-1, "", null);
					}
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				if (iClassVideoListResultListener != null) {
					iClassVideoListResultListener.onClassVideoList(-1, reason, null);
				}
				
			}
		});
	}

	/**
	 * 获取课程评论列表回调接口
	 */
	public interface IClassCommentsResultListener{
		/**
		 * replyNum and isReply are passed through as the output's replyNum and is_reply strings;
		 * all three payload arguments are null on failure.
		 */
		void onClassComments(int status,String msg,String replyNum,String isReply,List<VideoClassData.CommentData> listCommentDatas);
	}
	
	public void getClassComments(int classid, final IClassCommentsResultListener iClassCommentsResultListener){
		ClassCommentInvokeItem classCommentInvokeItem = new ClassCommentInvokeItem(classid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(classCommentInvokeItem).SetRequestType(4),new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem hiItem, boolean isCache, String cacheFilePath) {
				ClassCommentInvokeItem.ClassCommentInvokeItemResult result = ((ClassCommentInvokeItem)hiItem).getOutput();
				if (result != null) {
					if (iClassCommentsResultListener != null) {
						iClassCommentsResultListener.onClassComments(result.status, result.msg,result.replyNum,result.is_reply,result.listCommentDatas);
					}
				} else {
					if (iClassCommentsResultListener != null) {
						iClassCommentsResultListener.onClassComments(-1, "", null,null,null);
					}
				}
				
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				if (iClassCommentsResultListener != null) {
					iClassCommentsResultListener.onClassComments(-1, reason, null, null, null);
				}
				
			}
		});
	}

	/**
	 * Reports the outcome of posting a review: status and message only, with no payload.
	 */
	public interface IClassReplyResultListener{
		void onClassReply(int status,String msg);
	}
	
	/**
	 * Submits a review with the given rating and text. It uses request type 0, not the 4 used by
	 * the read calls. Unlike them, it calls the listener only when an output was parsed, and it
	 * shows messages to the user as toasts.
	 */
	public void postClassReply(int classid,int Teachid,int Star,String Content,final IClassReplyResultListener iClassReplyResultListener){
		ClassReplyInvokeItem classReplyInvokeItem = new ClassReplyInvokeItem(classid,Teachid,Star,Content);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(classReplyInvokeItem).SetRequestType(0),new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem hiItem, boolean isCache, String cacheFilePath) {
				ClassReplyInvokeItem.ClassReplyResult result = ((ClassReplyInvokeItem)hiItem).getOutput();
				if (result != null) {
					iClassReplyResultListener.onClassReply(result.status, result.msg);
					// The toast follows the listener call and shows the server message whatever
					// status came back.
					QYXApplication.showToast(result.msg);
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				// On failure the reason is shown as a toast and the listener is not invoked.
				QYXApplication.showToast(reason);
			}
		});
	}
	
	
}
