/*
 * Shows a fixed list of four help questions and opens ProblemAnswerContentActivity for the tapped
 * one. onCreateView only inflates the view and finds the list. onStart rebuilds the list, the
 * adapter and the click listener each time the fragment starts, so the listener's
 * list.get(position) always reads these four entries.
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

public class ChongzhiProblemFragment extends Fragment {
    private ListView listview;
    private AllProblemBaseAdapter adapter;
    private List<String> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_chongzhi_problem, null);
        listview = (ListView) view.findViewById(R.id.listview_chongzhi_problem);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        list = new ArrayList<>();
        list.add("如何使用支付宝充值到迅脉？");
        list.add("充值的限额是多少？");
        list.add("充值支持哪些付款方式？");
        list.add("充值成功后什么时候到账？");
        adapter = new AllProblemBaseAdapter(list, getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProblemAnswerContentActivity.class);
                // Type 2 marks this list. These four texts are also entries 6 to 9 of the type 1
                // list, but here they arrive as positions 0 to 3, so position alone does not tell
                // the lists apart.
                intent.putExtra("type", 2);
                intent.putExtra("positon", position);
                intent.putExtra("title", list.get(position).toString());
                startActivity(intent);
            }
        });
    }
}
