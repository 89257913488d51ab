/*
 * Shows an apps tab: a two-image banner that rotates on its own, above a grid of tiles whose set
 * comes from the server. On first creation it fetches the user's profile, uses its idenum to fetch
 * root data, and turns the comma-separated ids in that data into tiles. Each tile type opens a web
 * page, another installed app or its store page, or a binding flow. A Timer task moves the banner
 * every two seconds through autoGalleryHandler and pauses itself in wait() after onPause clears
 * timeCondition; a helper thread wakes it after onResume clears timeFlag. A refresh broadcast
 * reruns the tile request and reuses the grid adapter.
 */
package com.evratra.xunmaiim.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.weight.view.MyGridView;
import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.bi.BIHandler;
import com.evratra.xunmaiim.activity.bi.ZCHandler;
import com.evratra.xunmaiim.activity.bi.ZCLoginActivity;
import com.evratra.xunmaiim.activity.personl.RootInfo;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.entities.RootData;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root view and the current dot index are static, while images_ga, gridView, adapter and the
 * banner timer are set up only by the instance that inflated the view, because init and the timer
 * setup run only on that first inflation.
 */
public class ApplyFragment extends Fragment {
    /**
     * Inflated once and reused by every later onCreateView; changePointView reads it statically.
     */
    private static View view = null;
    private static final Context ApplyFragment = null;
    private ApplAdapter adapter = null;
    /**
     * Runs until isExit is set; every 1.5 s it turns a pending resume signal (timeFlag false) into
     * timeCondition true plus notifyAll on timeTaks.
     */
    private Thread timeThread=null;//自动轮播线程
    /**
     * onResume sets it false and the helper thread sets it back to true once it has woken the
     * task; both shown writes happen under the timeTaks monitor.
     */
    public boolean timeFlag = true;//根据页面的创建与进入,发送信号量
    /**
     * Set only in onDestroy; timeThread checks it once per loop, so the thread may finish one more
     * 1.5 s sleep before it ends.
     */
    private boolean isExit = false;//判断线程什么时候关闭
    Intent intent;
    Uri uri;
    /**
     * Index of the highlighted dot; it starts at 0 to match the dot init highlights, and is shared
     * across instances.
     */
    private static int positon = 0;
    public GuideGallery images_ga;//轮播图控件
    private TabMenuActivity activity;
    private MyGridView gridView;//应用
    /**
     * Set before check() so that its callback acts on the click; only the afterSale branch in
     * check clears it.
     */
    private boolean twice;
    /**
     * idenum from the profile request made in init; null until that request succeeds, and passed
     * as is to check() and bindBi by tiles 6 and 7.
     */
    private String code;
    /**
     * Replaced in onCreateView before scheduling, so the scheduled task is the same object the
     * helper thread and lifecycle methods lock on.
     */
    public ImageTimerTask timeTaks = new ImageTimerTask();
    /**
     * Tiles currently shown, rebuilt from the id list by each initView call that shows tiles.
     */
    ArrayList<ApplyEntity> applyEntities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and starts the tile request, banner timer, helper
        // thread and init; later calls skip all of it.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_apply_layout,null);
            // Type 2 with is_refresh 0: profile, then root data with is_first 1, then a new grid
            // adapter.
            getDataCode(2, 0);

            timeTaks = new ImageTimerTask();
            // First tick 2 s after creation, then every 2 s at a fixed rate; Timer runs ticks on
            // its own background thread, not the UI thread.
            autoGallery.scheduleAtFixedRate(timeTaks, 2000, 2000);

            timeThread = new Thread() {
                @Override
                public void run() {
                    while (!isExit) {
                        try {
                            Thread.sleep(1500);//一张图片显示的时间
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The check and the reset happen under the same monitor onResume uses, so
                        // a resume signal set between them is not lost.
                        synchronized (timeTaks) {
                            if (timeFlag == false) {
                                timeTaks.timeCondition = true;
                                timeTaks.notifyAll();
                                timeFlag = true;
                            }
                        }
                    }
                }
            };
            timeThread.start();
            // init needs activity, which onAttach sets before onCreateView runs.
            init();
        }
        // A View may have only one parent; detaching the cached view from its previous container
        // lets the caller add it again without an IllegalStateException.
        ViewGroup p = (ViewGroup)view.getParent();
        if (p != null){
            p.removeView(view);
        }
        return view;
    }

    private void init(){
        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        titleTextView.setText(getResources().getString(R.string.apply));
        view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        images_ga = (GuideGallery)view.findViewById(R.id.image_wall_gallery);
        images_ga.setImageFragment(this);
        ImageLunBoAdapter imageAdapter = new ImageLunBoAdapter(activity);
        images_ga.setAdapter(imageAdapter);

        images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                String xunmaimim = "http://promo.example:9090/page/xm.html";
                String red = "http://promo.example:9090/page/red.html";
                // Odd positions open the first page and even ones the second; position 3 gives 3 %
                // 2 = 1, the first page.
                intent.putExtra("url", position % 2 == 1 ? xunmaimim : red);
                getActivity().startActivity(intent);
            }
        });
        LinearLayout pointLinear = (LinearLayout) view.findViewById(R.id.gallery_point_linear);
        // Two dots with the first highlighted, matching positon's start value of 0;
        // changePointView later moves the highlight.
        for (int i= 0;i < 2;i++){
            ImageView imageView = new ImageView(activity);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.feature_point_cur);
            } else{
                imageView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(imageView);
        }
        // A profile request separate from the one in getDataCode, made only to store idenum in
        // code.
        GetPersonInfoInvokeItem getPersonInfo = new GetPersonInfoInvokeItem(QYXApplication.getCustId());
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getPersonInfo).SetRequestType(2), new OnHttpRequestTextListener() {
            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                GetPersonInfoInvokeItem getPersonInfoInvokeItemResult = (GetPersonInfoInvokeItem)item;
                GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult getPersonInfoInvokeItem = null;
                getPersonInfoInvokeItem = getPersonInfoInvokeItemResult.getOutput();
                // A null output or a non-zero status leaves code unchanged.
                if (getPersonInfoInvokeItem != null && getPersonInfoInvokeItem.status == 0) {
                    QYXUserEntity qyxUserEntity = getPersonInfoInvokeItem.user;
                    code = qyxUserEntity.idenum;
                }
            }
            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {

            }
            @Override
            public void OnFail(boolean isCache, String reason) {

            }
        });
    }
    /**
     * Moves the highlight from dot positon to dot cur; if either index has no child, nothing
     * changes and positon keeps its old value. Example: positon 0 and cur 1 dims dot 0, lights dot
     * 1 and stores 1.
     */
    public static void changePointView(int cur) {
        //图片轮播点
        LinearLayout pointLinear = (LinearLayout) view
                .findViewById(R.id.gallery_point_linear);
        View v = pointLinear.getChildAt(positon);
        View v1 = pointLinear.getChildAt(cur);
        if (v != null && v1 != null) {
            ImageView imageView = (ImageView) v;
            ImageView imageView1 = (ImageView) v1;
            imageView.setBackgroundResource(R.drawable.feature_point);
            imageView1.setBackgroundResource(R.drawable.feature_point_cur);
            positon = cur;
        }
    }

    @Override
    public void onResume() {
        // Registers the refresh receiver only on the first resume; the field stays set for the
        // rest of the fragment's life.
        if (applyBroadCastReceiver == null) {
            applyBroadCastReceiver = new ApplyBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(QuaviViaBroadCastAction.ACTION_REFRESH_APPLY);
            QYXApplication.registerPrivateReceiver(activity, applyBroadCastReceiver, intentFilter);
        }
        super.onResume();
        MobclickAgent.onPageStart("ApplyFragment");
       // Signals the helper thread to wake a paused banner task; the wake-up comes on its next
       // loop, within about 1.5 s.
       synchronized (timeTaks) {
           timeFlag = false;
       }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a TabMenuActivity; any other host throws
        // ClassCastException here.
        this.activity = (TabMenuActivity)activity;
        super.onAttach(activity);
    }

    private ApplyBroadCastReceiver applyBroadCastReceiver;
    /**
     * Turns a refresh broadcast into message 2 on autoGalleryHandler, which reruns the tile
     * request with is_refresh 1.
     */
    public class ApplyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(QuaviViaBroadCastAction.ACTION_REFRESH_APPLY)) {
                Message msg = autoGalleryHandler.obtainMessage();
                msg.what = 2;
                autoGalleryHandler.sendMessage(msg);
            }
        }
    }
    @Override
    public void onDestroy() {
        if (applyBroadCastReceiver != null) {
            activity.unregisterReceiver(applyBroadCastReceiver);
        }
        // Ends the rotation thread and the timer, and wakes a task paused in wait() so that its
        // thread can end too.
        isExit = true;
        autoGallery.cancel();
        synchronized (timeTaks) {
            timeTaks.timeCondition = true;
            timeTaks.notifyAll();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ApplyFragment"); //统计页面
        // The banner task checks this at the start of each run, so the next tick blocks in wait()
        // on the Timer thread until timeThread or onDestroy sets it true. Because fixed-rate
        // scheduling catches up, ticks missed during the pause then run back to back.
        timeTaks.timeCondition = false;
    }

    /**
     * Fetches root data for xunmaiCode. is_first 1 reads the root JSON to pick tiles, and is_first
     * 2 reads the ec JSON to open a role page. Other is_first values, failed requests and non-zero
     * status responses do nothing.
     */
    private void initData(final int is_refresh,final int is_first, String xunmaiCode) {
        final RootInfo rootInfo = new RootInfo(xunmaiCode);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(rootInfo).SetRequestType(2), new OnHttpRequestTextListener() {
            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                RootInfo.RootInfoResult rootInfoResult = ((RootInfo)item).getOutput();
                if (rootInfoResult != null && rootInfoResult.status == 0) {
                    RootData user = rootInfoResult.user;
                    switch (is_first) {
                        case 1:
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(user.root);
                                // "-1" means no tiles, and initView then shows a toast. Any other
                                // value is passed on as the comma-separated id list; for example
                                // "1,5,9" shows tiles 1, 5 and 9.
                                if (jsonObject.getString("_isbind").equals("-1")) {
                                    initView(is_refresh,jsonObject.getString("_isbind"),0);
                                } else {
                                    initView(is_refresh,jsonObject.getString("_isbind"),1);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            JSONObject jsonObject1;
                            try {
                                jsonObject1 = new JSONObject(user.ec);
                                // "0" opens the afterSale role page and "1" the dealer page; any
                                // other value opens nothing. A missing _isbind key throws
                                // JSONException, which is printed and ignored.
                                if (jsonObject1.getString("_isbind").equals("0")) {
                                    Intent intent = new Intent(activity,WebViewActivity.class);
                                    intent.putExtra("url", APIConfiguration.getBaseUrlTwo() + "#role=afterSale&no=123");
                                    activity.startActivity(intent);
                                } else if (jsonObject1.getString("_isbind").equals("1")) {
                                    Intent intent = new Intent(activity,WebViewActivity.class);
                                    intent.putExtra("url", APIConfiguration.getBaseUrlTwo() + "#role=dealer&no=123");
                                    activity.startActivity(intent);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                }
            }
            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {

            }

            @Override
            public void OnFail(boolean isCache, String reason) {

            }
        });
    }

    /**
     * With is_show 0 it only shows a toast. Otherwise it turns root_is_bind into tiles; is_refresh
     * 1 updates an existing adapter, and values other than 0 and 1 leave the grid as it is.
     */
    private void initView(int is_refresh, String root_is_bind, int is_show) {
    /* 应用列表 */
        if (is_show == 0) {
            Toast.makeText(activity,"正在上架,敬请期待！",Toast.LENGTH_SHORT).show();
        }else {
            String pattern = ",";
            // 创建 Pattern 对象
            Pattern pat = Pattern.compile(pattern);
            // For example, "1,3,7" becomes ["1","3","7"]. An empty string yields one empty
            // element, which getData skips.
            String[] rs = pat.split(root_is_bind);
            gridView = (MyGridView) view.findViewById(R.id.participants);
            applyEntities = getData(rs);
            // A refresh reuses the existing adapter. If none was created yet, one is created as
            // for is_refresh 0.
            if (is_refresh ==1 && adapter != null) {
                adapter.refresh(applyEntities);
            } else if (is_refresh ==0 || is_refresh ==1) {
                adapter = new ApplAdapter(activity, applyEntities);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Item types match getData's tile types 1 to 9, and each branch below
                        // handles one of them.
                        ApplyEntity applyEntity = (ApplyEntity) parent.getAdapter().getItem(position);
                        if (applyEntity != null) {
                            if (applyEntity.type == 1) {
                                Intent intent = new Intent(activity,WebViewActivity.class);
                                intent.putExtra("url", "http://www.shop.example/");
                                activity.startActivity(intent);
                            } else if (applyEntity.type == 2) {
                                checkApp("com.joylife");
                            } else if (applyEntity.type == 3) {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("url", "http://www.school.example/weixin/#user");
                                activity.startActivity(intent);
                            } else if (applyEntity.type == 4) {
                                String app = "com.joymain.daomobile";
                                // Unlike checkApp, a missing app opens a web download page in a
                                // browser instead of the store.
                                boolean is_exist = checkApkExist(activity, app);
                                if (is_exist) {
                                    openApp(app);
                                } else {
                                    Uri uri0 = Uri.parse("http://mobile.example/m.htm");
                                    Intent intent0 = new Intent(Intent.ACTION_VIEW, uri0);
                                    activity.startActivity(intent0);
                                }
                            } else if (applyEntity.type == 5) {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("url", "http://promo.example:9090");
                                intent.putExtra("visit", 5);
                                activity.startActivity(intent);
                            } else if (applyEntity.type == 6) {
                                // Tells check's callback that this request comes from a tile
                                // click.
                                twice = true;
                                check();

                            } else if (applyEntity.type == 7) {
                                // Uses code from init's profile request; if that request has not
                                // returned yet, code is still null.
                                bindBi(code);
                            } else if (applyEntity.type == 8) {
                                checkApp("com.joymain.joymainvision");
                            } else if (applyEntity.type == 9) {
                                bindZC();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches root data for code and, while twice is set, opens the role page chosen by the ec
     * JSON's _isbind: "0" opens the afterSale page with service 6, and "1" opens the dealer page.
     * Only a null output is filtered out here; status is not checked.
     */
    protected void check(){
        final RootInfo rootInfo = new RootInfo(code);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(rootInfo).SetRequestType(2), new OnHttpRequestTextListener() {
            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                RootInfo.RootInfoResult rootInfoResult = ((RootInfo)item).getOutput();
                if (rootInfoResult == null) {
                    return;
                }
                RootData user = rootInfoResult.user;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(user.ec);
                    if (twice) {
                        if (jsonObject.getString("_isbind").equals("0")) {
                            // Only this branch clears twice; after a dealer result it stays true.
                            twice = false;
                            Intent intent = new Intent(activity,WebViewActivity.class);
                            intent.putExtra("url", APIConfiguration.getBaseUrlTwo() + "#role=afterSale&no=123");
                            intent.putExtra("service", 6);
                            activity.startActivity(intent);
                        } else if (jsonObject.getString("_isbind").equals("1")) {
                            Intent intent = new Intent(activity,WebViewActivity.class);
                            intent.putExtra("url", APIConfiguration.getBaseUrlTwo() + "#role=dealer&no=123");
                            activity.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {

            }

            @Override
            public void OnFail(boolean isCache, String reason) {

            }
        });
    }
    /**
     * 验证APP是否已安装如没安装则跳到其对应的下载页面
     *
     * @param appKey app标示
     */
    public void checkApp(String appKey){
        //查看是否已安装该应用
        boolean is_exist = checkApkExist(activity,appKey);
        // Launches the installed app; otherwise it tries the store's details page for appKey.
        if(is_exist){
            openApp(appKey);
        }else{
            try{
                Uri uri = Uri.parse("market://details?id=" + appKey);
                Intent intentwx = new Intent(Intent.ACTION_VIEW,uri);
                intentwx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intentwx);
            }catch (Exception e){
                Toast.makeText(activity,"您没有安装应用市场",Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * 验证程序是否已安装
     * @param packageName 包名
     * @return 是否已安装
     */
    public boolean checkApkExist(Context context, String packageName){
        // Null or empty names return false without asking PackageManager.
        boolean flag = false;
        if(packageName != null && !"".equals(packageName)){
            try{
                // Packages removed with their data kept are not matched, so this reports false
                // for them.
                context.getPackageManager().getApplicationInfo(packageName,0);
                // Reached only when getApplicationInfo finds the package; a NameNotFoundException
                // leaves flag false.
                flag = true;
            }catch (PackageManager.NameNotFoundException e){
            }
        }
        return flag;
    }
    /**
     * 打开相对应的APP
     */
    private void openApp(String packageName){
        try
        {
            // Throws NameNotFoundException if the package is not installed; it is printed and
            // nothing opens.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // Takes the first launcher activity in the order queryIntentActivities returns, then
            // starts it by explicit component.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null )
            {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName1, className);
                intent.setComponent(cn);
                activity.startActivity(intent);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks BIHandler for a login URL for xunmaiCode. The listener reads ssourl from data and opens
     * it in WebViewActivity, or shows a toast when it is empty. status and msg are not read, and a
     * missing or malformed data JSON is printed and dropped.
     */
    public void bindBi(String xunmaiCode) {
        BIHandler mBiHandler = new BIHandler();
        mBiHandler.bindBi(xunmaiCode, new BIHandler.BIResultListener() {
            @Override
            public void onBIResult(int status, String msg, String data) {
                    try {
                        JSONObject result = new JSONObject(data);
                       String url = result.getString("ssourl");
                        if (url.equals("")) {
                            Toast.makeText(activity, "缺少信息，无法绑定", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });

    }

    /**
     * Same flow as bindBi but without a code; an empty ssourl sends the user to ZCLoginActivity
     * instead of showing a toast.
     */
    public void bindZC(){
        ZCHandler mZCHandler = new ZCHandler();
        mZCHandler.bindZC(new ZCHandler.ZCResultListener() {
            @Override
            public void onZCResult(int status, String msg, String data) {
                    try {
                        JSONObject result = new JSONObject(data);
                        String url = result.getString("ssourl");
                        if (url.equals("")) {
                            Intent intent = new Intent(activity, ZCLoginActivity.class);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        });

    }

    /**
     * Fetches the profile, then uses its idenum according to i: 1 binds BI, 2 and 4 load tiles
     * from the root JSON, and 3 opens the ec role page. is_refresh is passed through to initData.
     * Other i values, a null output or a non-zero status do nothing.
     */
    public void getDataCode(final int i, final int is_refresh){
        GetPersonInfoInvokeItem getPersonInfo = new GetPersonInfoInvokeItem(QYXApplication.getCustId());
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getPersonInfo).SetRequestType(2), new OnHttpRequestTextListener() {
            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                GetPersonInfoInvokeItem getPersonInfoInvokeItemResult = (GetPersonInfoInvokeItem)item;
                GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult getPersonInfoInvokeItem = null;
                getPersonInfoInvokeItem = getPersonInfoInvokeItemResult.getOutput();
                if (getPersonInfoInvokeItem != null && getPersonInfoInvokeItem.status == 0) {
                    QYXUserEntity qyxUserEntity = getPersonInfoInvokeItem.user;
                    if (i == 1) {
                        bindBi(qyxUserEntity.idenum);
                    } else if (i == 2) {
                        initData(is_refresh, 1,qyxUserEntity.idenum);
                    } else if (i ==3){
                        initData(is_refresh, 2,qyxUserEntity.idenum);
                    } else if (i == 4){
                        initData(is_refresh,1 ,qyxUserEntity.idenum);
                    }
                }
            }
            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {

            }
            @Override
            public void OnFail(boolean isCache, String reason) {

            }
        });
    }

    /**
     * Builds the full nine-tile catalogue with types 1 to 9 in order, then picks tiles by the ids
     * in root_is_bind.
     */
    private ArrayList<ApplyEntity> getData(String[] root_is_bind) {
        ArrayList<ApplyEntity> arrayLists = new ArrayList<>();
        ApplyEntity mApplyEntity1 = new ApplyEntity(R.drawable.icon_guateng_web, R.string.guateng_web, 1);
        ApplyEntity mApplyEntity2 = new ApplyEntity(R.drawable.icon_love_zm, R.string.zhongmai, 2);
        ApplyEntity mApplyEntity3 = new ApplyEntity(R.drawable.icon_business_school, R.string.business_school, 3);
        ApplyEntity mApplyEntity4 = new ApplyEntity(R.drawable.icon_move_table, R.string.move_table, 4);
        ApplyEntity mApplyEntity5 = new ApplyEntity(R.drawable.icon_visit, R.string.visit, 5);
        ApplyEntity mApplyEntity6 = new ApplyEntity(R.drawable.icon_repair, R.string.repair, 6);
        ApplyEntity mApplyEntity7 = new ApplyEntity(R.drawable.icon_bi, R.string.bi, 7);
        ApplyEntity mApplyEntity8 = new ApplyEntity(R.drawable.img_zhongmai_world, R.string.zhongmai_world, 8);
        ApplyEntity mApplyEntity9 = new ApplyEntity(R.drawable.zhongchou, R.string.zhongchou, 9);
        arrayLists.add(mApplyEntity1);
        arrayLists.add(mApplyEntity2);
        arrayLists.add(mApplyEntity3);
        arrayLists.add(mApplyEntity4);
        arrayLists.add(mApplyEntity5);
        arrayLists.add(mApplyEntity6);
        arrayLists.add(mApplyEntity7);
        arrayLists.add(mApplyEntity8);
        arrayLists.add(mApplyEntity9);
        ArrayList<ApplyEntity> arrayList = new ArrayList<>();
        for (int i=0;i<root_is_bind.length;i++) {
            // Each id is a 1-based position in the nine-entry list, so "7" maps to index 6, type
            // 7. The result follows the string's order, and duplicates appear twice. Padding is
            // trimmed and empty ids are skipped. A non-numeric id throws NumberFormatException.
            // An id outside 1..9 throws IndexOutOfBoundsException.
            String id = root_is_bind[i].trim();
            if (id.length() == 0) {
                continue;
            }
            arrayList.add(arrayLists.get(Integer.parseInt(id) -1));
        }
        return arrayList;
    }
    public List<String> urls;//图片地址

    /**
     * Next banner position, computed on the Timer thread from the current selection.
     */
    int gallerypisition = 0;
    /**
     * Single background thread that runs timeTaks; cancelled in onDestroy.
     */
    Timer autoGallery = new Timer();

    /**
     * Each run first waits while timeCondition is false, then posts the next banner position to
     * the UI thread.
     */
    class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition = true;//标志位,控制线程的执行和暂停
        @Override
        public void run() {
            synchronized (this) {
                // A while loop rather than an if, so a wake-up that comes while timeCondition is
                // still false waits again.
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        // wait releases the monitor, so timeThread and onDestroy can enter and
                        // call notifyAll.
                        this.wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt flag and loops back to the condition check.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // The current selection plus one; selection 0 sends 1. Any exception here is
                // printed and this tick is skipped.
                gallerypisition = images_ga.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", gallerypisition);
                msg.setData(date);
                msg.what = 1;
                // Sent to the handler because views may only be touched on the UI thread.
                autoGalleryHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Created during field initialization, so it uses the Looper of the thread that constructs the
     * fragment; what 1 moves the banner, and what 2 reloads the tiles as a refresh.
     */
    final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
                case 2:
                    // i 4 with is_refresh 1 reuses the existing adapter if there is one.
                    getDataCode(4, 1);
                    break;
            }
        }

    };
}
