/*
 * Builds the "me" tab: a cached view showing the signed-in user's avatar, name, signature,
 * department and position, with rows that open the collection, feedback, account binding,
 * settings, about, wallet and detail screens. Each onStart first fills the avatar and name from
 * application data, then queues a profile request. When that request succeeds with status 0, the
 * returned user is stored, the profile texts are refreshed, and only then is the red-envelope
 * balance fetched. The balance callback updates the balance text and the trade-password flag and
 * attaches the wallet click handler, so the wallet row and the homepage link both depend on
 * earlier successful calls.
 */
package com.evratra.xunmaiim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.account.BindingAccountActivity;
import com.evratra.xunmaiim.activity.account.CollectActivity;
import com.evratra.xunmaiim.activity.personl.AboutActivity;
import com.evratra.xunmaiim.activity.personl.MeDetailActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.personl.OpinionResponseActivity;
import com.evratra.xunmaiim.activity.personl.SettingActivity;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.red.MyWalletActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.db.UpdateManager;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem;

import java.math.BigDecimal;

public class MyFragment extends Fragment{
    
    /**
     * Inflated once and reused across onCreateView calls, so every widget field below keeps
     * pointing into the same tree.
     */
    private View view;
    private RelativeLayout collect_layout;
    private RelativeLayout feedback_layout;//意见反馈
    private RelativeLayout binding_account_layout;
    private RelativeLayout update_version;
    private RelativeLayout setting_layout;
    private RelativeLayout about;
    private RelativeLayout myred_layout;
    private TextView account_money;
    /**
     * Null until the first successful balance fetch; it is read when the wallet row is clicked,
     * and that handler is only attached after this field is set.
     */
    private BigDecimal all_money =null;
    /**
     * Set only from a successful profile response and null before that, which is why the homepage
     * click checks it.
     */
    private QYXUserEntity user;
    private RoundedImageView my_avatar;
    private TextView my_name;
    private TextView my_signature;
    private TextView my_position;
    private TextView my_city;
    private TextView icon_my_homepage;
    /**
     * Starts as "0" and is overwritten by the balance response, so SettingActivity receives "0" if
     * it is opened before that response arrives.
     */
    private String settingTradePwd="0";//是否设置了交易密码
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    private LinearLayout posi_depart;
    private LinearLayout my_avatar_grade;
    private LinearLayout my_avatar_grade_right;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is built and wired only on the first call; later calls return the same view
        // with its listeners and last shown data.
        if(view==null){
            view=inflater.inflate(R.layout.fragment_my_layout, null);
            initView();
            initLisenter();
        }
        // A reused view may still be attached to the container from an earlier pass, and Android
        // throws if a view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) 
        {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(){
        TextView textView=(TextView) view.findViewById(R.id.title_textview);
        textView.setText(getResources().getString(R.string.main_me));
        // This screen is a top-level tab, so the shared title bar's back button is hidden.
        view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        my_avatar=(RoundedImageView) view.findViewById(R.id.my_avatar);
        my_name=(TextView) view.findViewById(R.id.my_name);
        my_signature=(TextView) view.findViewById(R.id.my_signature);
        my_position=(TextView) view.findViewById(R.id.my_position);
        my_city=(TextView) view.findViewById(R.id.my_city);
        collect_layout=(RelativeLayout) view.findViewById(R.id.collect_layout);
        feedback_layout=(RelativeLayout) view.findViewById(R.id.feedback_layout);
        binding_account_layout=(RelativeLayout) view.findViewById(R.id.binding_account_layout);
        update_version=(RelativeLayout) view.findViewById(R.id.update_version);
        setting_layout=(RelativeLayout) view.findViewById(R.id.setting_layout);
        about=(RelativeLayout) view.findViewById(R.id.about);
        myred_layout=(RelativeLayout) view.findViewById(R.id.myred_layout);
        account_money=(TextView) view.findViewById(R.id.account_money);
        icon_my_homepage=(TextView) view.findViewById(R.id.icon_my_homepage);
        posi_depart=(LinearLayout) view.findViewById(R.id.posi_depart);
        my_avatar_grade=(LinearLayout) view.findViewById(R.id.posi_depart);
        my_avatar_grade_right=(LinearLayout) view.findViewById(R.id.my_avatar_grade_right);
    }

    private void initLisenter(){
        collect_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(),CollectActivity.class);
                intent.putExtra("is_chatting",false);
                intent.putExtra("is_collect", 0);
                startActivity(intent);
                
            }
        });
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(),OpinionResponseActivity.class);
                startActivity(intent);  
            }
        });
        binding_account_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent =new Intent(getActivity(),BindingAccountActivity.class);
                startActivity(intent);
            }
        });
        update_version.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                new UpdateManager(getActivity()).checkUpdate(1);
            }
        });
        setting_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(),SettingActivity.class);
                intent.putExtra("settingTradePwd", settingTradePwd);
                startActivity(intent);
            }
        });
        icon_my_homepage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The profile response may not have arrived yet; without it there is no custid or
                // nickname to send, so the tap is ignored.
                if(user != null) {
                    Intent intent=new Intent(getActivity(),MyHomePageNewActivity.class);
                    intent.putExtra("cust_id", user.custid);
                    intent.putExtra("userName", user.nickname);
                    getActivity().startActivity(intent);
                }
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),AboutActivity.class);
                getActivity().startActivity(intent);
            }
        });
        
        // The avatar, the grade area and its right side all lead to the same detail screen through
        // intentDetail.
        my_avatar_grade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentDetail();
			}
		});
        
        my_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentDetail();
			}
		});
        
        my_avatar_grade_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentDetail();
			}
		});
    }
    
    //头像和等级的点击事件
    private void intentDetail() {
    	Intent intent=new Intent(getActivity(),MeDetailActivity.class);
        getActivity().startActivity(intent);
	}

	@Override
    public void onStart() {
        // The avatar and name come from data the application already holds, so they show before
        // the network reply; the remaining profile fields wait for it.
        my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(),1), true);
        my_name.setText(QYXApplication.config.getUserName());
        GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem(QYXApplication.getCustId());
        // The request runs through the shared queue and its callbacks update this fragment's
        // views; a failure leaves them as they were.
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item).SetRequestType(2),
                new OnHttpRequestTextListener() {
                    @Override
                    public void OnSuccess(HttpInvokeItem result, boolean fromCache, String cacheFilePath) {
                        GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult output = ((GetPersonInfoInvokeItem) result).getOutput();
                        // A null output or a non-zero status is treated as failure: nothing is
                        // updated and the balance is not fetched.
                        if (output != null && output.status == 0)
                        {
                            user = output.user;
                            // The position/department row is hidden only when both strings are
                            // empty; for example, department "Sales" with an empty position keeps
                            // the row visible and hides just my_position.
                            if(user.department.equals("") && user.position.equals("")){
                                posi_depart.setVisibility(View.GONE);
                            }else{
                                posi_depart.setVisibility(View.VISIBLE);
                            }
                            if(!user.department.equals("") || !user.position.equals("")){         
                                posi_depart.setVisibility(View.VISIBLE);
                            }
                            // The department string is shown in the my_city view, and that view is
                            // hidden when the string is empty.
                            if(user.department.equals("")){
                                my_city.setVisibility(View.GONE);
                            }else{
                                my_city.setVisibility(View.VISIBLE);
                                my_city.setText(user.department);
                            }
                            // An empty signature shows a prompt inviting the user to write one
                            // instead of a blank line.
                            if(user.signature.equals("")){
                                my_signature.setText("编辑个性签名,展示独一无二的自己");
                            }else{
                                my_signature.setText(user.signature);
                            }
                            if(user.position.equals("")){
                                my_position.setVisibility(View.GONE);
                            }else{
                                my_position.setVisibility(View.VISIBLE);
                                my_position.setText(user.position);
                            }
                            // Chained here so the wallet listener, which reads user.mobile, is
                            // attached only after user has been set.
                            getPersonalMoney();
                        }                    
                    }
                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {}
                    @Override
                    public void OnFail(boolean fromCache, String error) {}
                });
        
        
        super.onStart();
    }
    
    /**
     * Asks RedEnvelopsHandle for the wallet detail. On respCode 0 with a true result, it stores
     * the balance and the trade-password flag for the setting and wallet screens.
     */
    private void getPersonalMoney(){
        redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
            @Override
            public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
               if(respCode==0 && result){
                   all_money = redDetail.balance;
                   settingTradePwd=redDetail.settingTradePwd;
                   // BigDecimal.toString keeps the returned scale, so a balance of 12.50 shows as
                   // 账户余额：12.50元.
                   account_money.setText("账户余额："+all_money.toString()+"元");
                   // The listener is replaced on every successful fetch, and it reads the fields
                   // at click time, so the wallet screen gets the newest balance and flag.
                   myred_layout.setOnClickListener(new View.OnClickListener() {
                       
                       @Override
                       public void onClick(View arg0) {
                           Intent intent=new Intent(getActivity(),MyWalletActivity.class);
                           intent.putExtra("all_money", all_money.toString());
                           intent.putExtra("settingTradePwd", settingTradePwd);
                           intent.putExtra("mobile", user.mobile);
                           getActivity().startActivity(intent);
                       }
                   });
               }
                
            }
        });
    
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the same name so the analytics service can pair
        // them into one visit.
        MobclickAgent.onPageStart("MyFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }
}
