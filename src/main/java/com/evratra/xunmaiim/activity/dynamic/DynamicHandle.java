/*
 * Wraps each server call about dynamics, replies, praise and rewards in its own invoke item,
 * queues it as an HttpTextAsyncTask on the shared HttpRequestAsyncTaskQueue singleton, and turns
 * the queue's OnFail and OnSuccess callbacks into calls on a small caller-supplied listener
 * interface. No method waits for the network: results arrive later through the listener, which may
 * be null and is then skipped. Transport failures are reported with code -1, and most methods also
 * report -1 when the item's parsed output is null. No state is kept between calls, so the methods
 * can be used in any order; some also show toasts or update the app config themselves.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.content.Intent;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.dynamic.data.RewardData;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.ArrayList;

public class DynamicHandle {

    /**
     * Shared by the int-page getDynamicList and by getDynamicDetail; on a transport failure result
     * is -1, errorMsg is the queue's reason and entities is null.
     */
    public interface IGetDynamicListResultListener {
        public void onGetDynamicResult(int result, String errorMsg, ArrayList<DynamicEntity> entities);
    }

    /**
     * On failure or a missing parsed output the two background fields arrive as empty strings
     * rather than null, so callers can compare them without a null check.
     */
    public interface IGetDynamicPersonalListResultListener {
        public void onGetDynamicPersonalResult(int result, String errorMsg, ArrayList<DynamicEntity> entities, String dynamicBgFileId, String dynamicBgFileHash);
    }

    /**
     * reply is null whenever result is -1; on success it carries the reply object the server
     * returned.
     */
    public interface IReplyDynamicResultListener {
        public void onReplyDynamicReslut(int result, String errorMsg, Reply reply);
    }

    public interface IDynamicResult {
        public void onDynamicResult(int result, String errorMsg);
    }

    /**
     * respCode and result are passed separately because the server reports both; a local failure
     * gives -1, false and an empty message.
     */
    public interface IRewardSendListener {
        void onRewardSendResult(int respCode,boolean result, String respMsg);
    }

    public interface IGetDynamicRewardListener{
        void onGetDynamicRewardResult(int result,String errorMsg);
    }

    /**
     * rewardDatas is null on failure or when the response could not be parsed, so callers must
     * check it before iterating.
     */
    public interface IRewardQueryListener{
        void onRewardQueryResult(int respCode,boolean result,  ArrayList<RewardData> rewardDatas);
    }

    /**
     * Loads one page of the dynamic feed. The invoke item is built from page, and the page value
     * is captured again by the callback to decide whether the first-page side effects run.
     */
    public void getDynamicList(final int page, final IGetDynamicListResultListener mIGetDynamicListResultListener) {
        GetDynamicsInvokeItem mGetDynamicsInvokeItem = new GetDynamicsInvokeItem(page);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mGetDynamicsInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry, String strReason) {
                if (null != mIGetDynamicListResultListener) {
                    mIGetDynamicListResultListener.onGetDynamicResult(-1, strReason, null);
                }
            }

            @Override
            public void OnProgress(long currentLength, long totalLength) {
            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem, boolean isResponseFromCache, String strResult) {
                // The cast holds because the queue hands back the same GetDynamicsInvokeItem that
                // was queued on this call.
                GetDynamicsInvokeItem.GetDynamicsResult result = ((GetDynamicsInvokeItem) pReqItem).getOutPut();
                // Only a fresh network load of page 1 clears the stored last-sender id and
                // broadcasts DISCOVER_UNREAD_COUNT_ACTION; a cached page 1 or any later page
                // leaves both alone. This runs before the null check below, so it happens even if
                // the output could not be parsed.
                if (page == 1 && !isResponseFromCache) {
                    QYXApplication.config.setDynamicLastSendCustId("");
                    QYXApplication.getAppContext().sendBroadcast(new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION));
                }
                // When getOutPut returns null the listener is not called at all, so callers
                // waiting on this method get no callback in that case.
                if (result != null && null != mIGetDynamicListResultListener) {
                    mIGetDynamicListResultListener.onGetDynamicResult(result.status, result.msg, result.dynamics);
                }
            }
        });
    }

    /**
     * Loads one page of a single user's dynamics identified by cust_id, plus the file id and hash
     * of that user's dynamic background, all passed through one callback.
     */
    public void getDynamicPersonalList(final int page, String cust_id, final IGetDynamicPersonalListResultListener mIGetDynamicPersonalListResultListener) {
        getDynamicByCustInvokeItem mGetDynamicByCustInvokeItem = new getDynamicByCustInvokeItem(page, cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mGetDynamicByCustInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry, String strReason) {
                if (null != mIGetDynamicPersonalListResultListener) {
                    mIGetDynamicPersonalListResultListener.onGetDynamicPersonalResult(-1, strReason, null, "", "");
                }
            }

            @Override
            public void OnProgress(long currentLength, long totalLength) {
            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem, boolean isResponseFromCache, String strResult) {
                getDynamicByCustInvokeItem.getDynamicByCustInvokeItemResult  result = ((getDynamicByCustInvokeItem) pReqItem).getOutPut();
                if (result != null) {
                    if (null != mIGetDynamicPersonalListResultListener) {
                        // Server status and message are forwarded as-is, together with both
                        // background fields, which may be whatever the item parsed.
                        mIGetDynamicPersonalListResultListener.onGetDynamicPersonalResult(result.status, result.msg, result.dynamics, result.dynamicBgFileId, result.dynamicBgFileHash);
                    }
                } else {
                    if (null != mIGetDynamicPersonalListResultListener) {
                        // A null parsed output is turned into -1 with an empty message, so unlike
                        // a transport failure the caller gets no reason text.
                        mIGetDynamicPersonalListResultListener.onGetDynamicPersonalResult(-1, "", null, "", "");
                    }
                }
            }
        });
    }

    /**
     * Fetches one dynamic by id but reports it through the list listener, so the caller receives
     * the dynamic inside the entities list rather than as a single object.
     */
    public void getDynamicDetail(String dynamicid, final IGetDynamicListResultListener mIGetDynamicListResultListener) {
        GetDynamicDetailInvokeItem mGetDynamicDetailInvokeItem = new GetDynamicDetailInvokeItem(dynamicid);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mGetDynamicDetailInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry, String strReason) {
                if (null != mIGetDynamicListResultListener) {
                    mIGetDynamicListResultListener.onGetDynamicResult(-1, strReason, null);
                }
            }

            @Override
            public void OnProgress(long currentLength, long totalLength) {
            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem, boolean isResponseFromCache, String strResult) {
                GetDynamicDetailInvokeItem.GetDynamicDetailInvokeItemResult result = ((GetDynamicDetailInvokeItem) pReqItem).getOutPut();
                // As in getDynamicList, a null parsed output produces no callback.
                if (result != null && null != mIGetDynamicListResultListener) {
                    mIGetDynamicListResultListener.onGetDynamicResult(result.status, result.msg, result.dynamics);
                }
            }
        });
    }

    /**
     * Posts a reply with content to the dynamic dynamicid; source_cust_id is passed to the invoke
     * item alongside it.
     */
    public void replyDynamic(int source_cust_id, int dynamicid, String content, final IReplyDynamicResultListener mIReplyDynamicResultListener) {
        ReplyDynamicsInvokeItem mReplyDynamicsInvokeItem = new ReplyDynamicsInvokeItem(source_cust_id, dynamicid, content);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mReplyDynamicsInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                if (null != mIReplyDynamicResultListener) {
                    mIReplyDynamicResultListener.onReplyDynamicReslut(-1,strReason, null);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                ReplyDynamicsInvokeItem.ReplyDynamicsResult result = ((ReplyDynamicsInvokeItem) pReqItem).getOutPut();
                if (result != null) {
                    if (null != mIReplyDynamicResultListener) {
                        // On success the listener gets the server's status and message together
                        // with the Reply object the item parsed, which may be used to show the new
                        // reply without a reload.
                        mIReplyDynamicResultListener.onReplyDynamicReslut(result.status, result.msg, result.mReply);
                    }
                } else {
                    if (null != mIReplyDynamicResultListener) {
                        mIReplyDynamicResultListener.onReplyDynamicReslut(-1,"", null);
                    }
                }
            }
        });
    }

    /**
     * Sends a praise action; op is passed to the invoke item unchanged and its meaning is left to
     * the server.
     */
    public void praiseDynamic(int dynamicid, int op, final IDynamicResult mIDynamicResult) {
        PraiseDynamicsInvokeItem mPraiseDynamicsInvokeItem = new PraiseDynamicsInvokeItem(dynamicid, op);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mPraiseDynamicsInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                // The failure toast is shown for every transport failure, before the listener is
                // told, so a caller that also toasts on -1 would show two messages.
                QYXApplication.showToast(R.string.zan_failed);
                if (null != mIDynamicResult) {
                    mIDynamicResult.onDynamicResult(-1, strReason);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                HttpInvokeResult result = ((PraiseDynamicsInvokeItem) pReqItem).getOutput();
                // A null output gives no callback, so only server answers reach the listener here.
                if (result != null && null != mIDynamicResult) {
                    mIDynamicResult.onDynamicResult(result.status, result.msg);
                }
            }
        });
    }

    /**
     * rid is parsed with Long.parseLong on the calling thread before anything is queued, so a null
     * or non-numeric id throws NumberFormatException here instead of reaching OnFail.
     */
    public void deleteReply(String rid, final IDynamicResult mIDynamicResult) {
        DelReplyInvokeItem mDelReplyInvokeItem = new DelReplyInvokeItem(Long.parseLong(rid));
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mDelReplyInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                // The delete-failed toast is shown only when the queue says the request cannot be
                // retried later; a retryable failure still reaches the listener with -1 but stays
                // silent.
                if(!canDelayRetry){
                    QYXApplication.showToast(R.string.del_failed);
                }
                if (null != mIDynamicResult) {
                    mIDynamicResult.onDynamicResult(-1, strReason);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {
            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                HttpInvokeResult result = ((DelReplyInvokeItem) pReqItem).getOutput();
                if (result != null) {
                    if (null != mIDynamicResult) {
                        mIDynamicResult.onDynamicResult(result.status, result.msg);
                    }
                    // The success toast follows the listener call and is shown only for status 0,
                    // the value this method treats as a successful delete; other statuses produce
                    // no toast.
                    if (result.status == 0) {
                        QYXApplication.showToast(R.string.delete_success);
                    }
                }
            }
        });
    }

    /**
     * Deletes a whole dynamic; every transport failure shows the delete-failed toast and then
     * reports -1 with the reason.
     */
    public void deleteDynamic(int dynamicid, final IDynamicResult mIDynamicResult) {
        DelDynamicsInvokeItem mDelDynamicsInvokeItem = new DelDynamicsInvokeItem(dynamicid);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mDelDynamicsInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                QYXApplication.showToast(R.string.del_failed);
                if (null != mIDynamicResult) {
                    mIDynamicResult.onDynamicResult(-1, strReason);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {
            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                HttpInvokeResult result = ((DelDynamicsInvokeItem) pReqItem).getOutput();
                if (result != null) {
                    if (null != mIDynamicResult) {
                        mIDynamicResult.onDynamicResult(result.status, result.msg);
                    }
                } else {
                    if (null != mIDynamicResult) {
                        // A null parsed output is reported as -1 with an empty message, matching
                        // the other write calls.
                        mIDynamicResult.onDynamicResult(-1, "");
                    }
                }
            }
        });
    }

    /**
     * Publishes a new dynamic from text and a list of file messages, both handed to the invoke
     * item as given.
     */
    public void sendDynamic(String mStrContent, ArrayList<FileMessage> mFileMessageList, final IDynamicResult mIDynamicResult) {
        PublishDynamicInvokeItem mPublishDynamicInvokeItem = new PublishDynamicInvokeItem(mStrContent, mFileMessageList);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mPublishDynamicInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                // Any transport failure shows the report_failed toast before the listener is told.
                QYXApplication.showToast(R.string.report_failed);
                if (null != mIDynamicResult) {
                    mIDynamicResult.onDynamicResult(-1, strReason);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                PublishDynamicInvokeItem.PublishResult mResult = ((PublishDynamicInvokeItem) pReqItem).getOutput();
                if (mResult != null) {
                    if (null != mIDynamicResult) {
                        mIDynamicResult.onDynamicResult(mResult.status, mResult.msg);
                    }
                } else {
                    if (null != mIDynamicResult) {
                        mIDynamicResult.onDynamicResult(-1, "");
                    }
                }
            }
        });
    }

    /**
     * Sends a reward for a dynamic; dynamicId, textPwd, amount, reqNo and content all go to the
     * invoke item as strings, with no checks here.
     */
    public void sendReward(String dynamicId, String textPwd, String amount, String reqNo, String content, final IRewardSendListener iRewardSendListener) {

        RewardCustInvokeItem mRewardCustInvokeItem = new RewardCustInvokeItem(dynamicId, textPwd, amount, reqNo, content);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mRewardCustInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                if(iRewardSendListener!=null){
                    // The failure reason from the queue is dropped; the listener always gets -1,
                    // false and an empty message, so it cannot tell a network error from a missing
                    // response.
                    iRewardSendListener.onRewardSendResult(-1,false,"");
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                RewardCustInvokeItem.RewardCustInvokeItemResult result = ((RewardCustInvokeItem) pReqItem).getOutPut();
                if (result != null) {
                    if(iRewardSendListener!=null){
                        // On success both the server's respCode and its boolean result are
                        // forwarded, so a caller must check both to decide whether the reward went
                        // through.
                        iRewardSendListener.onRewardSendResult(result.respCode,result.result,result.respMsg);
                    }
                }else{
                    if(iRewardSendListener!=null){
                        iRewardSendListener.onRewardSendResult(-1,false,"");
                    }
                }
            }
        });
    }

    /**
     * Asks for the rewards recorded on one dynamic and forwards the parsed list, or null on any
     * failure.
     */
    public void rewardQuery(String dynamicId, final IRewardQueryListener iRewardQueryListener) {
        RewardQueryInvokeItem mRewardQueryInvokeItem = new RewardQueryInvokeItem(dynamicId);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mRewardQueryInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                if(iRewardQueryListener!=null){
                    iRewardQueryListener.onRewardQueryResult(-1,false,null);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                RewardQueryInvokeItem.RewardQueryInvokeItemResult result = ((RewardQueryInvokeItem)pReqItem).getOutPut();
                if(result!=null){
                    if(iRewardQueryListener!=null){
                        iRewardQueryListener.onRewardQueryResult(result.respCode,result.result,result.rewardDatas);
                    }
                }else{
                    if(iRewardQueryListener!=null){
                        iRewardQueryListener.onRewardQueryResult(-1,false,null);
                    }
                }
            }
        });
    }

    /**
     * Overload of getDynamicList that takes the page index and page size as strings and reports
     * through the reward listener; only status and message are forwarded, so any list the server
     * returns is not passed on here.
     */
    public void getDynamicList(String pageIndex, String pageSize, final IGetDynamicRewardListener iGetDynamicListener) {
        GetDynamicRewardInvokeItem mGetDynamicRewardInvokeItem = new GetDynamicRewardInvokeItem(pageIndex,pageSize);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mGetDynamicRewardInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                if(iGetDynamicListener!=null){
                    iGetDynamicListener.onGetDynamicRewardResult(-1,strReason);
                }
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem,boolean isResponseFromCache,String strResult) {
                GetDynamicRewardInvokeItem.GetDynamicRewardInvokeItemResult result = ((GetDynamicRewardInvokeItem) pReqItem).getOutPut();
                if (result != null) {
                    if(iGetDynamicListener!=null){
                        iGetDynamicListener.onGetDynamicRewardResult(result.status,result.msg);
                    }
                }else{
                    if(iGetDynamicListener!=null){
                        // A null parsed output becomes -1 with an empty message, unlike OnFail,
                        // which passes the queue's reason.
                        iGetDynamicListener.onGetDynamicRewardResult(-1,"");
                    }
                }
            }
        });
    }
}
