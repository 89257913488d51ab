/*
 * Wraps the two remark requests for screens. Each method builds the matching invoke item, queues
 * it on the shared HttpRequestAsyncTaskQueue and reports back through a small listener interface.
 * Replies are reduced to a status code and a message, plus the fetched entity for reads. A body
 * that cannot be parsed and a failed or cancelled request are both reported as status -1 with an
 * empty message, so callers cannot tell those cases apart.
 */
package com.evratra.xunmaiim.activity.remark;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.entities.QYXUserEntity;

public class RemarkHandle {

    /**
     * 设置备注信息
     *
     * @param custid
     * @param nickName
     * @param phoneNums
     * @param memo
     */
    public void setRemark(String custid, final String nickName, String phoneNums, String memo,
                          final ISetRemarkResultListener mISetRemarkResultListener) {
        final SetFriendMemoInvokeItem mSetFriendMemoInvokeItem = new SetFriendMemoInvokeItem(custid, nickName, phoneNums, memo);

        HttpRequestAsyncTaskQueue.getInstance()
                .AddTask(new HttpTextAsyncTask(mSetFriendMemoInvokeItem).SetRequestType(4),
                        new OnHttpRequestTextListener() {
                            @Override
                            public void OnProgress(long totalbytes, long downloadbytes) {

                            }

                            @Override
                            public void OnSuccess(HttpInvokeItem invokeItem, boolean isCacheData, String strResult) {

                                // invokeItem is the SetFriendMemoInvokeItem queued above, so the
                                // cast holds; getOutPut is null only when the body was not a JSON
                                // object.
                                SetFriendMemoInvokeItem.SetFriendMemoInvokeItemResult result = ((SetFriendMemoInvokeItem) invokeItem).getOutPut();

                                if (result != null) {
                                    mISetRemarkResultListener.setRemarkResult(result.status, result.msg);
                                } else {
                                    mISetRemarkResultListener.setRemarkResult(-1, "");
                                }
                            }
                            @Override
                            public void OnFail(boolean isCancelled, String strErrorInfo) {
                                // isCancelled and strErrorInfo are dropped, so a cancelled request
                                // is reported like any other failure.
                                mISetRemarkResultListener.setRemarkResult(-1, "");
                            }
                        });

    }

    /**
     * 获取备注信息
     *
     * @param custid
     */
    public void getRemark(String custid,
                          final IGetRemarkResultListener mIGetRemarkResultListener) {
        final GetFriendMemoInvokeItem mGetFriendMemoInvokeItem = new GetFriendMemoInvokeItem(custid);
        HttpRequestAsyncTaskQueue.getInstance()
                .AddTask(new HttpTextAsyncTask(mGetFriendMemoInvokeItem).SetRequestType(4),
                        new OnHttpRequestTextListener() {
                            @Override
                            public void OnProgress(long totalbytes, long downloadbytes) {

                            }

                            @Override
                            public void OnSuccess(HttpInvokeItem invokeItem, boolean isCacheData, String strResult) {

                                // When result is non-null its entity is never null, because that
                                // result field starts as an empty QYXUserEntity.
                                GetFriendMemoInvokeItem.GetFriendMemoInvokeItemResult result = ((GetFriendMemoInvokeItem) invokeItem).getOutPut();

                                if (result != null) {
                                    mIGetRemarkResultListener.onGetRemarkResult(result.status, result.msg,result.qyxUserEntity);
                                } else {
                                    // The entity is null whenever status is -1, so callers must check
                                    // status before reading it.
                                    mIGetRemarkResultListener.onGetRemarkResult(-1, "",null);
                                }
                            }

                            @Override
                            public void OnFail(boolean isCancelled, String strErrorInfo) {
                                // Reports the same -1 and null entity as the unparseable case
                                // above, so listeners need only one failure branch.
                                mIGetRemarkResultListener.onGetRemarkResult(-1, "", null);
                            }
                        });
    }

    /**
     * 设置备注接口返回
     */
    public interface ISetRemarkResultListener {
        /**
         * status is the server's status field (0 when absent) or -1 for local failures; msg may be
         * empty.
         */
        void setRemarkResult(int status, String msg);
    }


    /**
     * 获取备注信息返回
     */
    public interface IGetRemarkResultListener{
        /**
         * mQyxUserEntity is null only in the -1 failure cases produced by this class.
         */
        void onGetRemarkResult(int status, String msg,QYXUserEntity mQyxUserEntity);
    }
}
