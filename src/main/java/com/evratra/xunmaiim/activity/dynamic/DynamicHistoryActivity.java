/*
 * Shows the user's dynamic reply history as a paged list: page 1 replaces the list and resets the
 * unread counter, and each tap on the footer asks for the next page and appends it. A tap on a row
 * opens that dynamic's detail screen, a long press asks to delete that one reply, and the title
 * button asks to delete all replies by sending the id "0". The page counter, the replys list and
 * the adapter are shared by the click handlers and the asynchronous request callbacks, which
 * update them when each response arrives. The activity registers with the application in onCreate
 * and unregisters in onDestroy.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.view.MyListView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;

public class DynamicHistoryActivity extends Activity {

    private MyListView listview;
    /**
     * One-based page number; it is raised before the request for the next page and lowered again
     * if that request fails, and never goes below 1.
     */
    private int page = 1;
    private DynamicHistoryAdapter dynamicHistoryAdapter = null;
    /**
     * Holds the list taken from the page 1 response; the single-delete path removes items from it
     * and then redraws the adapter, and a clear-all sets it to null.
     */
    private ArrayList<Reply> replys = new ArrayList<>();
    /**
     * Footer that loads the next page when tapped; it is hidden once a later page comes back empty
     * or after a clear-all.
     */
    private LinearLayout add_more_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list_has_footer_layout);
        QYXApplication.getInstance().addActivity(this);
        // Views must be found before initListener attaches handlers to them, and the first page is
        // requested only after both are ready.
        initView();
        initListener();
        getDynamicHistory();

    }

    private void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.main_msg));
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.clear));
        listview = (MyListView) findViewById(R.id.listview);
        add_more_layout = (LinearLayout) findViewById(R.id.add_more_layout);
    }

    private void initListener() {

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The clear-all dialog is offered only while replys holds items, which also covers
                // the null left behind by a previous clear-all.
                if (replys != null && replys.size() > 0) {
                    deleteMsgDialog("0");
                }
            }
        });

        add_more_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                page++;
                getDynamicHistory();
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                // The row is read through the adapter of the view that reported the click, so the
                // index is resolved by that view.
                Reply reply = (Reply) (parent.getAdapter().getItem(index));
                if (reply != null) {
                    deleteMsgDialog(reply.replyid);
                }
                // Returning true marks the long press as handled, so the normal item click does
                // not also open the detail screen.
                return true;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Reply reply = (Reply) (parent.getAdapter().getItem(index));
                if (reply != null) {
                    Intent intent = new Intent(DynamicHistoryActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("dynamic_id", reply.dynamicid);
                    startActivity(intent);
                }

            }
        });
    }

    private void deleteMsgDialog(final String reply_id) {
        MyDialog.Builder alertDialog = new MyDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_title);
        String content;
        // The id "0" means clear all and selects the matching message; any other id deletes just
        // that reply.
        if (reply_id.equals("0")) {
            content = getResources().getString(R.string.clear_all_dynamic_history);
        } else {
            content = getResources().getString(R.string.clear_one_dynamic_history);
        }
        alertDialog.setMessage(content);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the request is queued; the request's result is
                // handled later in deleteReply.
                dialog.dismiss();
                deleteReply(reply_id);
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private void getDynamicHistory() {

        // Uses the page field as it is when the request is made; the callback later reads the
        // field again, which matches as long as no second request changed it in the meantime.
        GetDynamicsHistoryInvokeItem mGetDynamicsHistoryInvokeItem = new GetDynamicsHistoryInvokeItem(this.page);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mGetDynamicsHistoryInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem, boolean isResponseFromCache, String strResult) {
                GetDynamicsHistoryInvokeItem.GetDynamicsHistoryInvokeItemResult mResult = ((GetDynamicsHistoryInvokeItem) pReqItem).getOutPut();
                if (mResult != null) {
                    if (page == 1) {
                        // Only a fresh network load of page 1 resets the stored unread count to 0;
                        // a cached response leaves the count untouched.
                        if (!isResponseFromCache) {
                            QYXApplication.config.setDynamicUnreadMsgCount(0);
                        }
                        if (dynamicHistoryAdapter == null) {
                            dynamicHistoryAdapter = new DynamicHistoryAdapter(DynamicHistoryActivity.this, mResult.replys);
                            listview.setAdapter(dynamicHistoryAdapter);
                        } else {
                            // An existing adapter is reused and given the new page 1 data, so a
                            // reload does not replace the list view's adapter.
                            dynamicHistoryAdapter.setData(mResult.replys);
                        }
                        replys = mResult.replys;
                    } else {
                        if (mResult.replys != null) {
                            if (mResult.replys.size() < 1) {// reached the end
                                add_more_layout.setVisibility(View.GONE);
                            } else if (dynamicHistoryAdapter == null) {
                                dynamicHistoryAdapter = new DynamicHistoryAdapter(DynamicHistoryActivity.this, mResult.replys);
                                listview.setAdapter(dynamicHistoryAdapter);
                                replys = mResult.replys;
                            } else {
                                dynamicHistoryAdapter.addData(mResult.replys);
                            }
                        }

                    }

                    // The clear button is shown only after a page 1 response with items; this
                    // method never hides it.
                    if (page == 1 && replys != null && replys.size() > 0) {
                        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
                // Nothing is touched once the activity is finishing, so a late failure does not
                // change the state of a closing screen.
                if (isFinishing()){
                    return;
                }
                // Undoes the increment made by the footer tap, so the next tap asks for the same
                // page again; page 1 stays at 1.
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }
        });
    }

    private void deleteReply(final String reply_id) {

        // The same reply_id string is sent to the server, either a single reply id or "0" for all.
        DelRelationListInvokeItem deleteReplyHistoryInvokeItem = new DelRelationListInvokeItem(reply_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(deleteReplyHistoryInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {

            @Override
            public void OnSuccess(HttpInvokeItem pReqItem, boolean isResponseFromCache, String strResult) {
                HttpInvokeResult result = ((DelRelationListInvokeItem) pReqItem).getOutput();
                if (result != null) {
                    // The server's message is toasted and the local list changes only for status
                    // 0; any other status or a transport failure leaves the list unchanged.
                    if (result.status == 0) {
                        QYXApplication.showToast(result.msg);
                        if (!reply_id.equals("0")) {
                            // 单个删除
                            int count = replys.size();
                            // The loop stops at the first match, so removing an item while
                            // counting up cannot skip an entry or read past the shrunken list.
                            for (int index = 0; index < count; index++) {
                                Reply reply = replys.get(index);
                                if (reply.replyid.equals(reply_id)) {
                                    replys.remove(index);
                                    dynamicHistoryAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            // Clear-all drops the list and detaches the adapter from the view
                            // while leaving dynamicHistoryAdapter set, and hides the footer so no
                            // more pages are requested.
                            replys = null;
                            listview.setAdapter(null);
                            add_more_layout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void OnFail(boolean canDelayRetry,String strReason) {
            }

            @Override
            public void OnProgress(long currentLength,long totalLength) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes an Activity by default; the explicit finish is
        // repeated after it.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call made in onCreate so the application does not keep this
        // finished activity.
        QYXApplication.getInstance().removeActivity(this);
    }
}
