/*
 * Runs a points screen. It loads the user's point balance, task progress, prize count and two
 * commodity lists, fills three header labels and a RecyclerView, and caches the balance in
 * preferences. Each server call runs in its own AsyncTask, whose instance is kept in a field and
 * cleared in onPostExecute, so a tap cannot start a second copy while one is pending. Exchanging
 * an item or winning a draw leads into a shipment-info query, which either asks the user to
 * complete the address or confirms it and saves it. The commodity id and deal id pass between
 * steps through sPreferences, so each write must happen before the next task's onPreExecute reads
 * it. A 401 from any of the seven calls closes the screen and opens LoginActivity.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.AccumulatePointsDetailWithPagePara;
import com.allaren.model.AccumulatePointsItems;
import com.allaren.model.AccumulatePointsMain;
import com.allaren.model.CommodityDetail;
import com.allaren.model.CommonResult;
import com.allaren.model.ExchangeCommodity;
import com.allaren.model.ExchangeResult;
import com.allaren.model.LotteryCommodity;
import com.allaren.model.LotteryResult;
import com.allaren.model.MessageErr;
import com.allaren.model.MyCommodityWithPagePara;
import com.allaren.model.UserShipmentInfo;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecyclePointsAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 积分活动首页
* */
public class PointActivity extends Activity implements View.OnClickListener{
    /*RecyclerView对象*/
    private RecyclerView mRecyclerView;
    /*返回上一级页面Linear*/
    private LinearLayout ll_back;
    /*我的奖品Linear*/
    private LinearLayout ll_prize;
    /*我的积分Linear*/
    private LinearLayout ll_myPoint;
    /*积分任务Linear*/
    private LinearLayout ll_task;
    /*我的积分：9999*/
    private TextView tv_my_points;
    /*已完成3/9*/
    private TextView tv_itemNum;
    /*我的奖品1个*/
    private TextView tv_prizeNum;
    /*数据适配器*/
    private RecyclePointsAdapter mAdapter;
    /*自定义进度条*/
    private CustomProgressDialog pd;
    /*积分详情类*/
    private AccumulatePointsDetailWithPagePara accumulatePointsDetailWithPagePara;
    /*兑换商品信息*/
    private List<ExchangeCommodity> exchangeCommodityList;
    /*抽奖信息*/
    private List<LotteryCommodity> lotteryCommodityList;
    /*积分信息类*/
    private AccumulatePointsMain accumulatePointsMain;
    /*积分任务类*/
    private AccumulatePointsItems accumulatePointsItems;
    private CommodityDetail commodityDetail;
    /*收货信息类*/
    private UserShipmentInfo userShipmentInfo;
    /*兑换商品*/
    private ExchangeResult exchangeResult;
    /*抽奖信息*/
    private LotteryResult iLotteryResult;
    /**
     * The login id and access token are read once in onCreate and sent with every request below.
     * If nothing was saved under those keys, an empty string is used.
     */
    private String userLoginId=null;
    private String accessToken=null;
    /*信息类*/
    private CommonResult commonResult;
    private MyCommodityWithPagePara myCommodityWithPagePara;
    private sPreferences isPreferences;
    /**
     * Holds the server message from whichever task last failed. All tasks share it, but each one
     * only uses it to build its own errorString.
     */
    private String message;
    private MessageErr messageErr;

    /**
     * Each task field is non-null only while that task is running. It is assigned just before
     * execute() and reset to null at the start of onPostExecute, and every launch site checks it
     * for null first. An AsyncTask instance can execute only once, so every launch creates a new
     * instance.
     */
    private PointTask iPointTask;
    private DataTask iDataTask;
    private PointsTask iPointsTask;
    private PostTask iPostTask;
    private QueryTask iQueryTask;
    private SaveTask iSaveTask;
    private DrawTask iDrawTask;
    /**
     * Passed as the header-check flag to every request. This class never changes it.
     */
    private boolean isCheckHeader=true;

    /**
     * Reads the saved credentials, looks up the header views and wires the clickable rows. The
     * list is not built here: initView runs only after the first successful PointTask, which
     * onResume starts right after this method.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.point);
        comFunction.notification(PointActivity.this,R.color.zhu_zi);
        // Starts the crash-reporting library before any request can run.
        CrashReport.initCrashReport(PointActivity.this, "YOUR_BUGLY_APP_ID", false);
        isPreferences=new sPreferences(PointActivity.this);
        userLoginId=isPreferences.getSp().getString("m_userLoginId", "");
        accessToken=isPreferences.getSp().getString("m_accessToken", "");

        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        // All four clickable rows send their clicks to this activity's onClick.
        ll_back.setOnClickListener(this);
        ll_prize= (LinearLayout)findViewById(R.id.ll_prize);
        ll_prize.setOnClickListener(this);
        ll_myPoint= (LinearLayout) findViewById(R.id.ll_myPoint);
        ll_myPoint.setOnClickListener(PointActivity.this);

        ll_task= (LinearLayout) findViewById(R.id.ll_task);
        ll_task.setOnClickListener(PointActivity.this);

        tv_my_points=(TextView) findViewById(R.id.tv_my_points);
        tv_itemNum= (TextView)findViewById(R.id.tv_itemNum);
        tv_prizeNum=(TextView)findViewById(R.id.tv_prizeNum);
    }

    @Override
    public void onClick(View view) {
        // The my-points and task rows fetch data first and open the next screen only if the
        // request succeeds. A second tap while a fetch is pending is ignored by the null check.
        // The prize row opens its screen directly, with no request.
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_myPoint:
                if(iDataTask==null){
                    iDataTask=new DataTask();
                    iDataTask.execute();
                }
                break;
            case R.id.ll_task:
                if(iPointsTask==null){
                    iPointsTask=new PointsTask();
                    iPointsTask.execute();
                }
                break;
            case  R.id.ll_prize:
                startActivity(new Intent(PointActivity.this,PointPrizeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 第一个异步请求 积分详情列表
     */
    private class DataTask extends AsyncTask<String,Void,String> {
        /**
         * Per-task result state: errorString stays null on success. Otherwise it holds the
         * sentinel "401" or a message to show as a toast.
         */
        Gson gson = new Gson();
        String errorString = null;
        String act;
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/points/queryDetailByUserId";
            // Only the first page of ten detail entries is requested. The language falls back to 1
            // when no preference is stored.
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("pageNumber", 1);
            params.put("pageSize",10);
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            requery = comFunction.getAllFromServer_G(PointActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
            Log.i("qwert",requery[1]);
            // requery[0] is the status and requery[1] is the body or error text. An HTTP-level 200
            // still needs the body's own code checked. Code 401 becomes the sentinel "401". Any
            // other non-200 code uses the server message, or a fixed fallback string when the
            // message is null.
            if (requery[0] != null && "200".equals(requery[0])) {
                accumulatePointsDetailWithPagePara = gson.fromJson(requery[1],AccumulatePointsDetailWithPagePara.class);
                if(accumulatePointsDetailWithPagePara.getCode()!=200){
                    if(accumulatePointsDetailWithPagePara.getCode()==401){
                        errorString="401";
                    }else{
                        message=accumulatePointsDetailWithPagePara.getMessage();
                        if(message==null){
                            errorString="抱歉，执行有误";
                        }else{
                            errorString=message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The field is cleared before branching, so a later tap can start a fresh task
            // whatever the outcome.
            iDataTask = null;
            if (errorString == null) {
                // On success the parsed detail object is serialized into the extras and handed to
                // PointDetailActivity.
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("ser_accumulatePointsDetailWithPagePara",accumulatePointsDetailWithPagePara);
                intent.setClass(PointActivity.this,PointDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                // finish runs before the login screen starts, so this screen is removed from the
                // back stack.
                finish();
                startActivity(new Intent(PointActivity.this,LoginActivity.class));
            }else {
                comFunction.toastMsg(errorString, PointActivity.this);
                errorString=null;
            }
        }
    }

    /**
     * 第二个异步请求 积分任务
     */
    private class PointsTask extends AsyncTask<String,Void,String> {
        Gson gson = new Gson();
        String errorString = null;
        String act;
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            // Unlike the other queries, this one sends no userId. The login id and token still go
            // with the request through getAllFromServer_G.
            act = "/points/queryAccumulatePointsItem";
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            requery = comFunction.getAllFromServer_G(PointActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                accumulatePointsItems = gson.fromJson(requery[1],AccumulatePointsItems.class);
                if(accumulatePointsItems.getCode()!=200){
                    if(accumulatePointsItems.getCode()==401){
                        errorString="401";
                    }else{
                        message=accumulatePointsItems.getMessage();
                        if(message==null){
                            errorString="抱歉，执行有误";
                        }else{
                            errorString=message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iPointsTask= null;
            if (errorString==null) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // On success the task list object goes to PointTaskActivity under the key
                // ser_accumulatePointsItems.
                bundle.putSerializable("ser_accumulatePointsItems",accumulatePointsItems);
                intent.setClass(PointActivity.this,PointTaskActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                finish();
                startActivity(new Intent(PointActivity.this,LoginActivity.class));
            } else {
                comFunction.toastMsg(errorString, PointActivity.this);
                errorString=null;
            }
        }
    }

    /**
     *第三个异步请求，积分主信息（积分、兑换商品、抽奖商品）
     */
    private class PointTask extends AsyncTask<String,Void,String> {
        Gson gson = new Gson();
        String errorString = null;
        String act;
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            // The progress dialog can't be dismissed by touch or by the back key. onPostExecute
            // closes it whatever the result.
            pd= CustomProgressDialog.createDialog(PointActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            act = "/points/queryAccumulatePointsMainById";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            requery = comFunction.getAllFromServer_G(PointActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                accumulatePointsMain = gson.fromJson(requery[1],AccumulatePointsMain.class);
                // Code 200 does nothing here, which leaves errorString null and sends
                // onPostExecute down the success path.
                if(accumulatePointsMain.getCode()==200){

                }else{
                    if(accumulatePointsMain.getCode()==401){
                        errorString="401";
                    }else{
                        message=accumulatePointsMain.getMessage();
                        if(message==null){
                            errorString="抱歉，执行有误";
                        }else{
                            errorString=message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iPointTask = null;
            if(pd.isShowing()){
                pd.dismiss();
            }
            if (errorString==null) {
                // The balance is cached under i_AccumulatePoints. The numbers are concatenated
                // with an empty string so that setText gets text and not an int, which it would
                // treat as a resource id.
                isPreferences.updateSp("i_AccumulatePoints",accumulatePointsMain.getAccumulatePoints());
                tv_my_points.setText(accumulatePointsMain.getAccumulatePoints()+"");
                tv_itemNum.setText(accumulatePointsMain.getAccumulatePointsItemNum()+"");
                tv_prizeNum.setText(accumulatePointsMain.getMyPrizesNum()+"");
                // A null exchangeCommodityList means initView has not run yet. So the first
                // success builds the lists and creates the adapter exactly once.
                if(exchangeCommodityList==null){
                    exchangeCommodityList=new ArrayList<>();
                    lotteryCommodityList=new ArrayList<>();
                    // Each exchange item adds an empty LotteryCommodity, so real lottery items
                    // start at the index equal to the exchange count and one adapter position
                    // indexes both lists. Example: 3 exchange and 2 lottery items give a lottery
                    // list of size 5, with the real lottery items at positions 3 and 4.
                    for(int i=0;i<accumulatePointsMain.getExchangeCommodities().size();i++){
                        exchangeCommodityList.add(accumulatePointsMain.getExchangeCommodities().get(i));
                        lotteryCommodityList.add(new LotteryCommodity());
                    }
                    for(int j=0;j<accumulatePointsMain.getLotteryCommodities().size();j++){
                        lotteryCommodityList.add(accumulatePointsMain.getLotteryCommodities().get(j));
                    }
                    initView();
                }else{
                    // Later refreshes clear and refill the same two list objects given to the
                    // adapter in initView, keeping the same padding, and then notify the adapter.
                    exchangeCommodityList.clear();
                    lotteryCommodityList.clear();
                    /*exchangeCommodityList类型ergodic*/
                    for (int z=0; z<accumulatePointsMain.getExchangeCommodities().size(); z++) {
                        exchangeCommodityList.add(accumulatePointsMain.getExchangeCommodities().get(z));
                        lotteryCommodityList.add(new LotteryCommodity());
                    }
                    /*lotteryCommodityList类型ergodic*/
                    for (int f=0; f<accumulatePointsMain.getLotteryCommodities().size(); f++) {
                       lotteryCommodityList.add(accumulatePointsMain.getLotteryCommodities().get(f));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                finish();
                startActivity(new Intent(PointActivity.this,LoginActivity.class));
            }else {
                comFunction.toastMsg(errorString, PointActivity.this);
                errorString=null;
            }
        }
    }

    /**
     *第四个异步请求，兑换商品
     */
    private class PostTask extends AsyncTask<String,Void,String> {
        /**
         * The body is built from preferences. m_commodityId must already be written by the item
         * click handler before execute() calls this.
         */
        JSONObject js_input;
        Gson gson = new Gson();
        String errorString = null;
        @Override
        protected void onPreExecute() {
            js_input=new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId", ""));
                js_input.put("commodityId",isPreferences.getSp().getString("m_commodityId", ""));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode",200);
            }catch (Exception e){

            }
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            // Sends the exchange request as a JSON POST. The result is checked the same way as the
            // GET tasks check theirs.
            requery = comFunction.getDataFromServer_P(PointActivity.this,"/points/exchangeCommodity",js_input,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                exchangeResult = gson.fromJson(requery[1],ExchangeResult.class);
                if(exchangeResult.getCode()!=200){
                    if(exchangeResult.getCode()==401){
                        errorString="401";
                    }else{
                        message=exchangeResult.getMessage();
                        if(message==null){
                            errorString="抱歉，执行有误";
                        }else{
                            errorString=message;
                        }
                    }
                }

            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iPostTask=null;
            try{
                if (errorString!=null) {
                    if(errorString.equals("401")){
                        comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                        finish();
                        startActivity(new Intent(PointActivity.this,LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, PointActivity.this);
                    }
                }else{
                    // On success the header and list are refreshed, and the returned deal id is
                    // stored before QueryTask starts. QueryTask's onPreExecute reads m_dealId
                    // while execute() runs, so reversing these steps would query with the previous
                    // deal id.
                    if(iPointTask==null){
                        iPointTask=new PointTask();
                        iPointTask.execute();
                    }
                    isPreferences.updateSp("m_dealId",exchangeResult.getDealId());
                    if(iQueryTask==null){
                        iQueryTask=new QueryTask();
                        iQueryTask.execute();
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**
     *第五个异步请求，收货信息查询
     */
    private class QueryTask extends AsyncTask<String,Void,String> {
        Gson gson = new Gson();
        String errorString = null;
        String act;
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/shipment/queryUserShipment";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            // The deal id was written by PostTask or DrawTask just before this task was started.
            params.put("dealId",isPreferences.getSp().getString("m_dealId",""));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            requery = comFunction.getAllFromServer_G(PointActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                userShipmentInfo = gson.fromJson(requery[1],UserShipmentInfo.class);
                if(userShipmentInfo.getCode()!=200){
                    if(userShipmentInfo.getCode()==401){
                        errorString="401";
                    }else{
                        message=userShipmentInfo.getMessage();
                        // Same fallback as in the other tasks: the server message, or the fixed
                        // string when it is null.
                        errorString=message==null?"抱歉，执行有误":message;
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iQueryTask= null;
            if (errorString==null) {
                // Each non-null field is cached in preferences. A null field leaves any earlier
                // cached value for that key in place.
                if(userShipmentInfo.getCountryCode()!=null){
                    isPreferences.updateSp("m_countryCode",userShipmentInfo.getCountryCode());
                }
                if(userShipmentInfo.getShipmentPerson()!=null){
                    isPreferences.updateSp("m_shipmentPerson",userShipmentInfo.getShipmentPerson());
                }
                if(userShipmentInfo.getShipmentAddress()!=null){
                    isPreferences.updateSp("m_shipmentAddress",userShipmentInfo.getShipmentAddress());
                }
                if(userShipmentInfo.getContactTel()!=null){
                    isPreferences.updateSp("m_contactTel",userShipmentInfo.getContactTel());
                }
                if(userShipmentInfo.getCityCode()!=null){
                    isPreferences.updateSp("m_cityCode",userShipmentInfo.getCityCode());
                }
                if(userShipmentInfo.getShipmentAddress()!=null){

                }
                if(userShipmentInfo.getDistrictCode()!=null){
                    isPreferences.updateSp("m_districtCode",userShipmentInfo.getDistrictCode());
                }
                if(userShipmentInfo.getProvinceCode()!=null){
                    isPreferences.updateSp("m_provinceCode",userShipmentInfo.getProvinceCode());
                }
                // If any of these six fields is null or empty, show() asks the user to complete
                // the address. Only when all six are filled does showOk offer the address for
                // confirmation. The country code is not part of this check.
                if(TextUtils.isEmpty(userShipmentInfo.getContactTel())||TextUtils.isEmpty(userShipmentInfo.getShipmentAddress())||
                        TextUtils.isEmpty(userShipmentInfo.getShipmentPerson())||TextUtils.isEmpty(userShipmentInfo.getProvinceCode())||
                        TextUtils.isEmpty(userShipmentInfo.getCityCode())||TextUtils.isEmpty(userShipmentInfo.getDistrictCode())){
                    show();
                }else{
                    showOk();
                }
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                finish();
                startActivity(new Intent(PointActivity.this,LoginActivity.class));
            } else {
                comFunction.toastMsg(errorString, PointActivity.this);
                errorString=null;
            }
        }
    }

    /**
     *第六个异步请求，保存收货信息
     */
    private class SaveTask extends AsyncTask<String,Void,String> {
        JSONObject js_input;
        JSONObject jobj = null;
        Gson gson = new Gson();
        String errorString = null;
        @Override
        protected void onPreExecute() {
            js_input=new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId", ""));
                js_input.put("dealId",isPreferences.getSp().getString("m_dealId",""));
                // Sends the fields of the most recent QueryTask result. This task is only launched
                // from showOk, which is reached only after QueryTask succeeded. The country code
                // is sent as the fixed value "Cn", not the queried one.
                js_input.put("shipmentPerson",userShipmentInfo.getShipmentPerson());
                js_input.put("countryCode","Cn");
                js_input.put("provinceCode",userShipmentInfo.getProvinceCode());
                js_input.put("cityCode",userShipmentInfo.getCityCode());
                js_input.put("districtCode",userShipmentInfo.getDistrictCode());
                js_input.put("shipmentAddress",userShipmentInfo.getShipmentAddress());
                js_input.put("contactTel",userShipmentInfo.getContactTel());
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode",200);
            }catch (Exception e){

            }
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            Log.i("qwert",js_input+"!!!!");
            requery = comFunction.getDataFromServer_P(PointActivity.this,"/shipment/saveShipment",js_input,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {

                commonResult= gson.fromJson(requery[1],CommonResult.class);
                // Code 200 leaves errorString null, and onPostExecute then shows the shipping
                // notice.
                if(commonResult.getCode()==200){

                }else{
                    if(commonResult.getCode()==401){
                        errorString="401";
                    }else{
                        message=commonResult.getMessage();
                        if(message==null){
                            errorString="抱歉，执行有误";
                        }else{
                            errorString=message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSaveTask=null;
            try{
                if (errorString!=null) {
                    // SaveTask, DrawTask and PostTask handle "401" inside the error branch, since
                    // their success path is a separate else.
                    if(errorString.equals("401")){
                        comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                        finish();
                        startActivity(new Intent(PointActivity.this,LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, PointActivity.this);
                        errorString=null;
                    }
                }else{
                    // After a successful save, showGo tells the user the prize will be shipped and
                    // offers a jump to the prize list.
                    showGo();
                }
            }catch (Exception e){

            }
        }
    }

    /**
     *第七个异步请求，幸运大抽奖
     */
    private class DrawTask extends AsyncTask<String,Void,String>{
        JSONObject js_input;
        JSONObject jobj = null;
        Gson gson = new Gson();
        String errorString = null;
        @Override
        protected void onPreExecute() {
            js_input=new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId", ""));
                // m_commodityId is the lottery item id that the click handler wrote just before
                // starting this task.
                js_input.put("commodityId",isPreferences.getSp().getString("m_commodityId",""));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode",200);
            }catch (Exception e){

            }
        }
        @Override
        protected String doInBackground(String... par1) {
            String requery[];
            requery = comFunction.getDataFromServer_P(PointActivity.this,"/points/lotteryCommodity",js_input,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                iLotteryResult  = gson.fromJson(requery[1],LotteryResult.class);
                if(iLotteryResult.getCode()==200){

                }else{
                    if(iLotteryResult.getCode()==401){
                        errorString="401";
                    }else{
                        message=iLotteryResult.getMessage();
                        if(message==null){
                            errorString="抱歉，执行有误";
                        }else{
                            errorString=message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iDrawTask=null;
            try{
                if (errorString!=null) {
                    if(errorString.equals("401")){
                        comFunction.toastMsg(getString(R.string.tv_also_login),PointActivity.this);
                        finish();
                        startActivity(new Intent(PointActivity.this,LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, PointActivity.this);
                        errorString=null;
                    }
                }else{
                    // A result of "1" counts as a win. The deal id is stored and the same
                    // shipment-info flow as an exchange follows. Any other value shows the
                    // no-prize dialog. Any exception while handling the result, such as a null
                    // result value, ends in the fallback toast.
                    if(iLotteryResult.getResult().equals("1")){
                        isPreferences.updateSp("m_dealId",iLotteryResult.getDealId());
                        if(iQueryTask==null){
                            iQueryTask=new QueryTask();
                            iQueryTask.execute();
                        }
                    }else{
                        showNot();
                    }
                }
            }catch (Exception e){
                comFunction.toastMsg("抱歉，执行有误", PointActivity.this);
            }
        }
    }

    /**
     * 初始化RecyclerView，添加adapter
     * 点击兑换和抽取的方法
     */
    private void initView() {
        //给RecyclerView加上一个线性的布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);;
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置列表项内容不改变布局的大小，提高了RecyclerView的性能
        mRecyclerView.setHasFixedSize(true);

        // The adapter receives both lists. A click position is then used as an index into
        // whichever list the branch reads.
        mAdapter = new RecyclePointsAdapter(PointActivity.this,exchangeCommodityList,lotteryCommodityList);

        mAdapter.setOnItemClickListener(new RecyclePointsAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The stored isClick value picks the action. 1 exchanges an item, 2 draws for a
                // lottery item, and 3 and 4 open the detail screen for an exchange or lottery
                // item. Any other value only triggers the refresh at the end.
                if(isPreferences.getSp().getInt("isClick",0)==1){
                    // The commodity id is stored before any dialog or task, so PostTask and
                    // DrawTask can read it later.
                    isPreferences.updateSp("m_commodityId",exchangeCommodityList.get(position).getId());
                    /*剩余积分不够支付*/
                    if(accumulatePointsMain.getAccumulatePoints()<exchangeCommodityList.get(position).getAccumulatePoints()){
                        showTishi();
                    }else if(exchangeCommodityList.get(position).getBalance()==0){
                        showBalance();
                    }else{
                        showQueren(exchangeCommodityList.get(position).getName());
                    }
                }
                else if(isPreferences.getSp().getInt("isClick",0)==2){
                    isPreferences.updateSp("m_commodityId",lotteryCommodityList.get(position).getId());
                    if(accumulatePointsMain.getAccumulatePoints()<lotteryCommodityList.get(position).getAccumulatePoints()){
                        showTishi();
                    }else if(lotteryCommodityList.get(position).getBalance()==0){
                        showBalance();
                    }else{
                        // A lottery draw starts at once, with no confirmation dialog, once the
                        // points and stock checks pass.
                        if(iDrawTask==null){
                            iDrawTask=new DrawTask();
                            iDrawTask.execute();
                        }
                    }
                }
                else if(isPreferences.getSp().getInt("isClick",0)==3){
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("yujian_commodityId",exchangeCommodityList.get(position).getId());
                    // The item's id and point cost are passed on.
                    bundle.putInt("yujian_pointJifen",exchangeCommodityList.get(position).getAccumulatePoints());
                    intent.setClass(PointActivity.this,PointCommodityActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else if(isPreferences.getSp().getInt("isClick",0)==4){
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    // Same as the exchange detail branch, but it reads the lottery list at the
                    // same position.
                    bundle.putString("yujian_commodityId",lotteryCommodityList.get(position).getId());
                    bundle.putInt("yujian_pointJifen",lotteryCommodityList.get(position).getAccumulatePoints());
                    intent.setClass(PointActivity.this,PointCommodityActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Every click, whichever branch ran, also refreshes the points data unless a
                // refresh is already running.
                if(iPointTask==null){
                    iPointTask=new PointTask();
                    iPointTask.execute();
                }
            }
        });
        //将适配器和RecyclerView建立关联关系
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 收货信息确认弹框：确定则保存收货信息，修改则跳转到收货信息页面
     */
    private void showOk(){
        // Shows the queried name, address and phone. The dialog cannot be closed with back, so the
        // user must pick a button. The relabelled cancel button opens PointsGoodsActivity to edit
        // the address; the ok button starts SaveTask.
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.point_address_dialog,null);
        LinearLayout ll_ok = (LinearLayout)mView.findViewById(R.id.ll_ok);
        LinearLayout ll_cancel = (LinearLayout)mView.findViewById(R.id.ll_cancel);
        TextView tv_consignee= (TextView) mView.findViewById(R.id.tv_consignee);
        TextView tv_con_address=(TextView)mView.findViewById(R.id.tv_con_address);
        TextView tv_con_phone=(TextView)mView.findViewById(R.id.tv_con_phone);

        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        TextView tv_cancel  = (TextView) mView.findViewById(R.id.tv_cancel);
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.setCancelable(false);
        mDialog.show();
        tv_consignee.setText(userShipmentInfo.getShipmentPerson());
        tv_con_address.setText(userShipmentInfo.getShipmentAddress());
        tv_con_phone.setText(userShipmentInfo.getContactTel());
        tv_cancel.setText(getString(R.string.tv_xg));
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PointActivity.this,PointsGoodsActivity.class));
                mDialog.dismiss();
            }
        });
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iSaveTask==null){
                    iSaveTask=new SaveTask();
                    iSaveTask.execute();
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * 兑换商品，发货操作提示
     */
    private void showGo(){
        // Reuses the shared message layout with the shipping text. The relabelled ok button opens
        // PointPrizeActivity and cancel just closes the dialog. Back is disabled.
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.newsread_dialog,null);
        LinearLayout ll_ok = (LinearLayout)mView.findViewById(R.id.ll_ok);
        LinearLayout ll_cancel = (LinearLayout)mView.findViewById(R.id.ll_cancel);
        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        TextView read_name =(TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_fahuo));
        TextView tv_cancel  = (TextView) mView.findViewById(R.id.tv_cancel);
        tv_ok.setText(getString(R.string.tv_see));
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.setCancelable(false);
        mDialog.show();

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PointActivity.this,PointPrizeActivity.class));
                mDialog.dismiss();
            }
        });
    }

    /**
     * 商品库存为0时弹框提示
     */
    private void showBalance(){
        // An information-only dialog: the bottom buttons are hidden, and the dialog stays
        // cancelable, so back or an outside touch closes it.
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.newsread_dialog,null);
        TextView read_name =(TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_gone_prize));
        LinearLayout ll_dialogBottom= (LinearLayout)mView.findViewById(R.id.ll_dialogBottom);
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        ll_dialogBottom.setVisibility(View.GONE);
    }

    /**
     * 积分不够提示弹框
     */
    private void showTishi(){
        // Same information-only pattern as showBalance, here telling the user the points are not
        // enough.
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.newsread_dialog,null);
        TextView read_name =(TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_redeem));

        LinearLayout ll_dialogBottom= (LinearLayout)mView.findViewById(R.id.ll_dialogBottom);
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        ll_dialogBottom.setVisibility(View.GONE);
    }

    /**
     * 幸运大抽奖，未中奖弹框提示
     */
    private void showNot(){
        // Same information-only pattern, shown when a draw result is anything other than "1".
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.newsread_dialog,null);
        TextView read_name =(TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_not_prize));
        LinearLayout ll_dialogBottom= (LinearLayout)mView.findViewById(R.id.ll_dialogBottom);
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        ll_dialogBottom.setVisibility(View.GONE);
    }

    /**
     * 点击兑换商品，兑换确认框
     */
    private void showQueren(String name){
        // The title is the exchange text followed by the item name. Confirming starts PostTask
        // only if none is pending, and cancel just closes. Back also closes this dialog without
        // exchanging.
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.newsread_dialog,null);
        TextView read_name =(TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_change)+name);

        LinearLayout ll_ok = (LinearLayout)mView.findViewById(R.id.ll_ok);
        LinearLayout ll_cancel = (LinearLayout)mView.findViewById(R.id.ll_cancel);
        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        TextView tv_cancel  = (TextView) mView.findViewById(R.id.tv_cancel);
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iPostTask==null){
                    iPostTask=new PostTask();
                    iPostTask.execute();
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * 收货信息不完整时弹框提示，确定后跳转到收货信息页面
     */
    private void show(){
        View mView = LayoutInflater.from(PointActivity.this).inflate(R.layout.newsread_dialog,null);
        TextView read_name =(TextView) mView.findViewById(R.id.read_name);
        // The prompt text depends on the flow. A lottery win (isClick 2) gets one string, and
        // every other case gets the other.
        if(isPreferences.getSp().getInt("isClick",0)==2){
            read_name.setText(getString(R.string.tv_wanshan));
        }else{
            read_name.setText(getString(R.string.tv_rh));
        }
        LinearLayout ll_ok = (LinearLayout)mView.findViewById(R.id.ll_ok);
        LinearLayout ll_cancel= (LinearLayout) mView.findViewById(R.id.ll_cancel);
        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        TextView tv_cancel  = (TextView) mView.findViewById(R.id.tv_cancel);
        final Dialog mDialog = new Dialog(PointActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.setCancelable(false);
        mDialog.show();

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shipment editing screen. When the user comes back, onResume refreshes
                // the points data, but the shipment query is not repeated.
                startActivity(new Intent(PointActivity.this,PointsGoodsActivity.class));
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the points data each time the activity comes to the foreground, unless a
        // refresh is still running. The first call after onCreate also builds the list through
        // PointTask.
        if(iPointTask==null){
            iPointTask=new PointTask();
            iPointTask.execute();
        }
    }
}
