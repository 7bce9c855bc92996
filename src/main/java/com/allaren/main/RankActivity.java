/*
 * Shows a ranked list of users whose first page arrives in the launching intent, then fetches
 * later pages from the server when the list is scrolled to its end. The scroll listener, the page
 * counter number and the RankLoadTask field work together: at most one load runs at a time, and
 * each result is appended to userCalList, which the adapter shares. A share button opens a
 * platform dialog; each platform handler stores a platform code in preferences and then starts
 * ShareTask, which reads that code to report the share to the server. A 401 reply from either task
 * sends the user to LoginActivity.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.UserCal;
import com.allaren.model.UserCalWithPagePara;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleRankAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankActivity extends Activity implements View.OnClickListener {

    private TextView tv_fitnessplan;
    private LinearLayout ll_back;
    private LinearLayout ll_fx;
    private RecyclerView mRecyclerView;
    private RecycleRankAdapter mAdapter;
    /**
     * Holds the adapter position of the last visible row, refreshed on every scroll event, not a
     * count of rows.
     */
    private int visibleItemCount;
    /**
     * Non-null while a page load is in flight; the scroll listener starts a new load only when
     * this is null.
     */
    private RankLoadTask iRankLoadTask;

    private UserCalWithPagePara userCalWithPagePara;
    private List<UserCal> userCalList;
    private sPreferences isPreferences;
    /**
     * Highest page number already requested, starting at 1 because the intent supplies page 1.
     */
    private int number = 1;
    private boolean checkheader = true;
    /**
     * Both credentials are read once in onCreate and default to an empty string when preferences
     * hold nothing.
     */
    private String userLoginId = null;
    private String accessToken = null;
    private String message;

    private ShareTask iShareTask;
    private CommonResult commonResult;
    /**
     * Passed as the header flag to the share request, as checkheader is for the page request; both
     * stay true.
     */
    private boolean isCheckHeader = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_video);
        comFunction.notification(this,R.color.zhu_zi);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        isPreferences = new sPreferences(this);
        userCalList=new ArrayList<>();
        // Credentials are read before any task can run, since both tasks send them with their
        // requests.
        userLoginId=isPreferences.getSp().getString("m_userLoginId","");
        accessToken=isPreferences.getSp().getString("m_accessToken","");
        // The extra is dereferenced right away, so the launching activity must supply it with a
        // non-null user list.
        userCalWithPagePara= (UserCalWithPagePara) getIntent().getSerializableExtra("userCalWithPagePara");
        if (userCalWithPagePara.getUsersWithCal().size() != 0) {
            for (int i = 0; i < userCalWithPagePara.getUsersWithCal().size(); i++) {
                // Rows are copied into userCalList rather than using the extra's list, because
                // later pages are appended to this same list, which the adapter displays.
                userCalList.add(userCalWithPagePara.getUsersWithCal().get(i));
            }
        }
        initView();
    }

    private void initView(){
        tv_fitnessplan= (TextView) findViewById(R.id.tv_fitnessplan);
        tv_fitnessplan.setText(getString(R.string.tv_cal));

        mRecyclerView= (RecyclerView) findViewById(R.id.id_exercisesRecyclerview);
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        ll_fx= (LinearLayout) findViewById(R.id.ll_fx);
        ll_fx.setVisibility(View.VISIBLE);
        ll_fx.setOnClickListener(this);

        final LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only when scrolling has stopped, the last row is visible and no load is
                // running, so repeated idle events at the bottom cannot start duplicate requests.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&visibleItemCount==mAdapter.getItemCount()-1&&iRankLoadTask==null){
                    // Total pages come from the newest reply, since RankLoadTask replaces
                    // userCalWithPagePara. Example: with 3 total pages, number goes 1 to 2 to 3
                    // over two loads, then 3 > 3 fails and loading stops.
                    if(userCalWithPagePara.getPages().getTotalPages()>number){
                        number=number+1;
                        iRankLoadTask=new RankLoadTask();
                        iRankLoadTask.execute();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above compares against the current
                // last visible position.
                visibleItemCount=layoutManager.findLastVisibleItemPosition();
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mAdapter=new RecycleRankAdapter(RankActivity.this,userCalList);
        mAdapter.setOnItemClickListener(new RecycleRankAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The stored own user id is compared with the row's id: the user's own row opens
                // PersonalActivity, any other row opens UserActivity with that id under
                // yujian_userId.
                if(isPreferences.getSp().getString("m_userId","").equals(userCalList.get(position).getId())){
                    startActivity(new Intent(RankActivity.this,PersonalActivity.class));
                }else{
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("yujian_userId", userCalList.get(position).getId());
                    intent.setClass(RankActivity.this, UserActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // The adapter holds userCalList itself, so rows appended later show up after
        // notifyDataSetChanged.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 分享
     *
     */
    private void showShare() {
        View mView=LayoutInflater.from(this).inflate(R.layout.share_dialog,null);
        LinearLayout ll_wechat=(LinearLayout)mView.findViewById(R.id.ll_wechat);
        LinearLayout ll_qq=(LinearLayout)mView.findViewById(R.id.ll_qq);
        LinearLayout ll_moment=(LinearLayout)mView.findViewById(R.id.ll_moment);
        LinearLayout ll_sina=(LinearLayout)mView.findViewById(R.id.ll_sina);
        LinearLayout ll_qzone=(LinearLayout)mView.findViewById(R.id.ll_qzone);

        LinearLayout ll_cancel=(LinearLayout)mView.findViewById(R.id.ll_cancel);

        final Dialog mDialog=new Dialog(this,R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();

        // The query parameters are built once when the dialog opens, so pageNumber is the page
        // count loaded at that moment; each handler turns them into the "month_rank" link via
        // shareUrl.
        final Map params = new HashMap<>();
        params.put("userId", isPreferences.getSp().getString("m_userId",""));
        params.put("orderType", 2);
        params.put("pageNumber",number);
        params.put("pageSize", 10);
        params.put("language", isPreferences.getSp().getInt("i_language",1));

        ll_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comFunction.isAppInstalled(RankActivity.this, "com.sina.weibo")) {
                    Platform.ShareParams sp = new SinaWeibo.ShareParams();
                    sp.setText(comFunction.shareUrl(params,"month_rank"));
                    sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
                    Platform sina = ShareSDK.getPlatform(RankActivity.this, SinaWeibo.NAME);
                    // The platform code must be stored before execute(), because execute() runs
                    // ShareTask.onPreExecute synchronously on this thread, and that is where the
                    // code is read. Weibo uses 3, both WeChat targets 2, QQ and QZone 1.
                    isPreferences.updateSp("i_platform", 3);
                    // Only one share-record request runs at a time; a tap while one is pending
                    // still shares but records nothing more.
                    if (iShareTask == null) {
                        iShareTask = new ShareTask();
                        iShareTask.execute();
                    }
                    sina.share(sp);
                } else {
                    comFunction.toastMsg(getString(R.string.tv_not_installed), RankActivity.this);
                }
                // The dialog closes whether or not Weibo is installed.
                mDialog.dismiss();
            }
        });

        ll_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comFunction.isAppInstalled(RankActivity.this, "com.tencent.mm")) {
                    Platform.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
                    sp.setUrl(comFunction.shareUrl(params,"month_rank"));
                    Platform moments = ShareSDK.getPlatform(RankActivity.this, WechatMoments.NAME);
                    isPreferences.updateSp("i_platform", 2);
                    if (iShareTask == null) {
                        iShareTask = new ShareTask();
                        iShareTask.execute();
                    }
                    // The record request is started before the share call, so points are requested
                    // whether or not the share itself completes.
                    moments.share(sp);
                } else {
                    comFunction.toastMsg(getString(R.string.tv_not_installed), RankActivity.this);
                }
                mDialog.dismiss();
            }
        });

        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comFunction.isAppInstalled(RankActivity.this, "com.tencent.mm")) {
                    Platform.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(getString(R.string.tv_detail));
                    sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
                    sp.setText(getString(R.string.tv_detail));
                    sp.setUrl(comFunction.shareUrl(params,"month_rank"));
                    Platform wechat = ShareSDK.getPlatform(RankActivity.this, Wechat.NAME);
                    isPreferences.updateSp("i_platform", 2);
                    if (iShareTask == null) {
                        iShareTask = new ShareTask();
                        iShareTask.execute();
                    }
                    wechat.share(sp);
                    // Unlike the Weibo and Moments handlers, the dialog is dismissed only when
                    // WeChat is installed; otherwise the toast shows and the dialog stays open.
                    mDialog.dismiss();
                } else {
                    comFunction.toastMsg(getString(R.string.tv_not_installed), RankActivity.this);
                }

            }
        });

        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No installed-app check is made for QQ; the share request goes straight to
                // ShareSDK.
                Platform.ShareParams sp = new QQ.ShareParams();
                sp.setText(getString(R.string.tv_detail));
                sp.setTitle(getString(R.string.tv_detail));
                sp.setTitleUrl(comFunction.shareUrl(params, "month_rank"));
                Platform qq = ShareSDK.getPlatform(RankActivity.this, QQ.NAME);
                isPreferences.updateSp("i_platform", 1);
                if (iShareTask == null) {
                    iShareTask = new ShareTask();
                    iShareTask.execute();
                }
                qq.share(sp);
                mDialog.dismiss();
            }
        });

        ll_qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform is looked up by name alone, without the activity context the other
                // handlers pass.
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                Platform.ShareParams sp = new QZone.ShareParams();
                sp.setText(getString(R.string.tv_detail));
                sp.setTitle(getString(R.string.tv_detail));
                sp.setTitleUrl(comFunction.shareUrl(params,"month_rank")); // 标题的超链接
                sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
                isPreferences.updateSp("i_platform", 1);
                if (iShareTask == null) {
                    iShareTask = new ShareTask();
                    iShareTask.execute();
                }
                qzone.share(sp);
                mDialog.dismiss();
            }
        });

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back row finishes the screen and the share row opens the dialog; other views are
        // ignored.
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_fx:
                showShare();
                break;
            default:
                break;
        }
    }

    /**
     * 分享记录积分
     */
    private class ShareTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            // Built on the UI thread so the values read from preferences reflect the platform code
            // just stored by the click handler.
            js_input = new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId",""));
                js_input.put("platform",isPreferences.getSp().getInt("i_platform",0));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert",js_input+"===============");
            String[] requery = comFunction.getDataFromServer_P(RankActivity.this, "/sociality/shareAccumulatePoints", js_input,isCheckHeader, userLoginId,accessToken);
            // requery[0] carries a status string and requery[1] the body or error text. An HTTP
            // 200 can still hold a failure code in the JSON body, checked below.
            if (requery[0]!=null&&"200".equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode()!=200){
                    if (commonResult.getCode()==401){
                        errorString = "401";
                    }else{
                        message=commonResult.getMessage();
                        if (message == null) {
                            // Fallback text used when the server gives a non-200, non-401 code
                            // without a message.
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                // For "500" or "net_error" the second element is used directly as the text to
                // show.
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so a later share tap can start a new record request.
            iShareTask = null;

            try {
                // A recorded share is silent; only failures produce a toast or a redirect.
                if (errorString == null) {

                } else {
                    if (errorString.equals("401")) {
                        comFunction.toastMsg(getString(R.string.tv_also_login), RankActivity.this);
                        // A 401 closes this screen and opens LoginActivity, since the stored token
                        // is no longer accepted.
                        finish();
                        startActivity(new Intent(RankActivity.this, LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, RankActivity.this);
                        errorString = null;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private class RankLoadTask extends AsyncTask<String,Void,String>{
        String errorString = null;
        String act;
        Gson gson = new Gson();
        /**
         * Raw map filled in onPreExecute and sent by getAllFromServer_G as the query for the page
         * request.
         */
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/reports/calOrder";
            params.put("userId", isPreferences.getSp().getString("m_userId",""));
            params.put("orderType", 2);
            params.put("language", isPreferences.getSp().getInt("i_language",1));
            // number was already incremented by the scroll listener, so this requests the next
            // page. Example: after page 1 is shown, this sends pageNumber 2.
            params.put("pageNumber", number);
            params.put("pageSize", 10);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String[] requery = comFunction.getAllFromServer_G(RankActivity.this, params, act,checkheader, userLoginId,accessToken);
            Log.i("qwert",requery[1]+"==========]");
            if (requery[0]!=null&&"200".equals(requery[0])) {
                UserCalWithPagePara reply = gson.fromJson(requery[1], UserCalWithPagePara.class);
                if (reply.getCode() == 200) {
                    // The shared field is replaced only on a 200 code, so both the rows appended
                    // in onPostExecute and the total page count used by the scroll listener come
                    // from this reply.
                    userCalWithPagePara = reply;
                } else {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    }else{
                        message=reply.getMessage();
                        // Same message fallback as ShareTask: the server message if present,
                        // otherwise a fixed text.
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before handling the result so the scroll listener can start the next page.
            iRankLoadTask = null;

            if (errorString == null) {
                // New rows are appended after the existing ones, and one notifyDataSetChanged
                // refreshes the whole list.
                if (userCalWithPagePara.getUsersWithCal().size() != 0) {
                    for (int i = 0; i < userCalWithPagePara.getUsersWithCal().size(); i++) {
                        userCalList.add(userCalWithPagePara.getUsersWithCal().get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), RankActivity.this);
                    finish();
                    // Besides closing this screen, a 401 also closes the activity held in
                    // SandbagActivity.instance before opening login.
                    SandbagActivity.instance.finish();
                    startActivity(new Intent(RankActivity.this, LoginActivity.class));
                } else {
                    // Rolls the page counter back so the next scroll to the end requests the same
                    // page again. Example: a failed load of page 3 leaves number at 2, and the
                    // next idle scroll asks for page 3 again.
                    number=number-1;
                    comFunction.toastMsg(errorString, RankActivity.this);
                    errorString = null;
                }
            }
        }
    }
}
