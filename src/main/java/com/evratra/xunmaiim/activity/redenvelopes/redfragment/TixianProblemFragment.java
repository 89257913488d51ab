/*
 * Shows a fixed list of four help questions and starts ProblemAnswerContentActivity for the tapped
 * one. onCreateView only inflates the view and finds the list. onStart rebuilds the entries, the
 * adapter and the click listener each time the fragment starts, so a tap always indexes the
 * current list.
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

public class TixianProblemFragment extends Fragment {
    private ListView listview;
    private AllProblemBaseAdapter adapter;
    private List<String> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_tixian_problem, null);
        listview = (ListView) view.findViewById(R.id.listview_tixian_problem);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new list on each start keeps the adapter and the click listener reading the same four
        // entries.
        list = new ArrayList<>();
        list.add("余额提现了什么时候到账？");
        list.add(" 余额提现次数有限制吗？");
        list.add("提现到已注销的支付宝账户怎么办？");
        list.add("迅脉支持提现到银行卡吗？");
        adapter = new AllProblemBaseAdapter(list, getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProblemAnswerContentActivity.class);
                // Type 3 identifies this list, since positions 0 to 3 also occur in the type 1 and
                // type 2 lists.
                intent.putExtra("type", 3);
                intent.putExtra("positon", position);
                intent.putExtra("title", list.get(position).toString());
                startActivity(intent);

            }
        });
    }
}
