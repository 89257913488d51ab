/*
 * Shows a paged list of billing records for one query type, with pull-to-refresh and load-more.
 * setArguments turns the tab index into a query type. onCreateView then builds the view once and
 * requests the first page. Each request calls RedEnvelopsHandle.inquireBilling with page and
 * index, hides the loading overlay when the callback arrives, and changes the list only when
 * respCode is 0 and success is true. The fields page, num and allBillingDatas carry the paging
 * state between refresh and load-more.
 */
package com.evratra.xunmaiim.activity.redenvelopes.redfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.redadapter.AllDetailAdapter;
import com.evratra.xunmaiim.views.PullToRefreshLayout;
import com.evratra.xunmaiim.views.PullableGridView;
import com.evratra.xunmaiim.views.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class RedAllFragment extends Fragment {

    private PullableListView all_red_listview;
    private AllDetailAdapter adapter;
    private View loading;
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    private List<RedData.BillingData> allBillingDatas = new ArrayList<>();
    /**
     * page is the last page requested. num is the pageSize from the latest successful response,
     * which load-more compares each page's record count against.
     */
    private int index = 0,page = 1, num;
    private View view;
    private PullableGridView refresh_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and loaded only once per fragment instance, so later recreations show
        // the same data without a new request.
        if (view == null) {
            view = inflater.inflate(R.layout.item_all_red, null);
            initView(view);
            initData();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view can have only one parent, so it is detached from its old container before being
        // returned.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initData() {
        loading.setVisibility(View.VISIBLE);
        redEnvelopsHandle.inquireBilling(page, index, new RedEnvelopsHandle.IBillingInquireResultListener() {
            @Override
            public void onInquireBilling(int respCode, boolean success, String respMsg, JSONObject data) {
                loading.setVisibility(View.GONE);
                if (respCode == 0 && success) {
                    data.getInteger("pageNum").intValue();
                    num = data.getInteger("pageSize");
                    data.getBigDecimal("sumAmount");
                    data.getInteger("total").intValue();
                    allBillingDatas = RedData.BillingData.getBillingDatas(data.getJSONArray("pageList"));
                    adapter = new AllDetailAdapter(getActivity(), allBillingDatas);
                    all_red_listview.setAdapter(adapter);
                }
            }
        });
        // The refresh listener is set right after the request is sent, not in its callback, so it
        // is installed whether or not the first load succeeds.
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshListener());
    }

    private void initView(View view) {
        all_red_listview = (PullableListView) view.findViewById(R.id.all_red_listview);
        loading = view.findViewById(R.id.loading);
    }

    @Override
    public void setArguments(Bundle args) {
        // args must be non-null, and this must run before onCreateView, because initData reads
        // index for the first request. For example, tab 1 queries type 2, while 0 or 3 pass
        // through unchanged.
        super.setArguments(args);
        // the query type swaps tab indexes 1 and 2
        index = args.getInt("index");
        if (index == 1) {
            index = 2;
        } else if (index == 2) {
            index = 1;
        }
    }

    private class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            loading.setVisibility(View.VISIBLE);
            // Refresh restarts paging, and the whole list is replaced, so records added by earlier
            // load-more calls are dropped.
            page = 1;
            redEnvelopsHandle.inquireBilling(page, index, new RedEnvelopsHandle.IBillingInquireResultListener() {
                @Override
                public void onInquireBilling(int respCode, boolean success, String respMsg, JSONObject data) {
                    loading.setVisibility(View.GONE);
                    if (respCode == 0 && success) {
                        allBillingDatas = RedData.BillingData.getBillingDatas(data.getJSONArray("pageList"));
                        num = data.getInteger("pageSize");
                        adapter.refresh(allBillingDatas);
                        // 0: succeeded
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        // 1: failed
                        pullToRefreshLayout.refreshFinish(1);
                    }
                }
            });
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            loading.setVisibility(View.VISIBLE);
            // The page is advanced before the request so the callback can step it back.
            page += 1;
            redEnvelopsHandle.inquireBilling(page, index, new RedEnvelopsHandle.IBillingInquireResultListener() {
                @Override
                public void onInquireBilling(int respCode, boolean success, String respMsg, JSONObject data) {
                    loading.setVisibility(View.GONE);
                    if (respCode != 0 && !success) {
                        page -= 1;
                        pullToRefreshLayout.loadmoreFinish(1);
                    } else if (respCode == 0 && success) {
                        List<RedData.BillingData> listBillingDatas = RedData.BillingData.getBillingDatas(data.getJSONArray("pageList"));
                        num = data.getInteger("pageSize");
                        // 2: no more data
                        if (listBillingDatas.size() == 0) {
                            // Stepping back means the next load-more asks for this same page again
                            // instead of skipping past it.
                            page -= 1;
                            pullToRefreshLayout.loadmoreFinish(2);
                        } else if (listBillingDatas.size() > 0 && listBillingDatas.size() < num) {
                            pullToRefreshLayout.loadmoreFinish(2);
                            allBillingDatas.addAll(listBillingDatas);
                            adapter.refresh(allBillingDatas);
                        } else if (listBillingDatas.size() == num) {
                            allBillingDatas.addAll(listBillingDatas);
                            pullToRefreshLayout.loadmoreFinish(0);
                            adapter.refresh(allBillingDatas);
                        }
                    }
                }
            });
        }
    }
}
