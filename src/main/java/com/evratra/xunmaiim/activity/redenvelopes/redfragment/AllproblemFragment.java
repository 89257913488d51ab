/*
 * Shows a fixed list of eleven help questions and opens ProblemAnswerContentActivity for the
 * tapped one. onCreateView only inflates the view and finds the list. onStart rebuilds the list,
 * the adapter and the click handler, so the entries are always exactly these, in this order. A tap
 * passes type 1, the row position under the key "positon" and the question text.
 */
package com.evratra.xunmaiim.activity.redenvelopes.redfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.red.ProblemAnswerContentActivity;
import com.evratra.xunmaiim.activity.redenvelopes.redadapter.AllProblemBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllproblemFragment extends Fragment {
    private ListView listview;
    private AllProblemBaseAdapter adapter;
    private List<String> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent given, the container's layout params are not applied here, and the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.item_all_problem, null);
        listview = (ListView) view.findViewById(R.id.listview_all_problem);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Because the list is rebuilt on every start, returning to this fragment replaces the
        // adapter with a fresh copy of the same list.
        list = new ArrayList<>();
        list.add("余额提现了什么时候到账？");
        list.add("余额提现次数有限制吗？");
        list.add("提现到已注销的支付宝账户怎么办？");
        list.add("迅脉支持提现到银行卡吗？");
        list.add("如何查询近期交易记录？");
        list.add("余额支付限额是多少？");
        list.add("如何使用支付宝充值到迅脉？");
        list.add("充值的限额是多少？");
        list.add("充值支持哪些付款方式？");
        list.add("充值成功后什么时候到账？");
        list.add("红包包好了没有发送，何时可以收到退款？");
        adapter = new AllProblemBaseAdapter(list, getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProblemAnswerContentActivity.class);
                intent.putExtra("type", 1);
                // The position indexes this list only, so it names a question only together with
                // type 1. For example, position 5 is the sixth entry above.
                intent.putExtra("positon", position);
                intent.putExtra("title", list.get(position).toString());
                startActivity(intent);
            }
        });
    }
}
