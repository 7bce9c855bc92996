/*
 * Runs the first registration step: the user enters an email or phone number, requests a
 * verification code, and then enters the code, a password twice and an optional invitation code.
 * Tapping the get-code button validates the account and writes it and its type to preferences. It
 * then runs AccountTask, which asks the server whether the account is already registered; only if
 * it is free does AccountTask start DataTask, which requests the code. When that request succeeds,
 * the account is recorded and a 60-second countdown locks the button. Tapping the submit button
 * checks every field against the stored server response, writes the form to preferences and opens
 * RegTwoActivity.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.model.Verification;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegOneActivity extends Activity implements View.OnClickListener{

    private LinearLayout ll_back;
    private Button bt_get_code;
    private Button tv_login;
    private EditText et_email;
    private EditText et_password;
    private EditText et_ypassword;
    private EditText et_friendpassword;
    private EditText et_code;

    /**
     * Set to 2 for an email or 1 for a phone number when the get-code button passes validation,
     * and sent as "accountType" by both tasks; it stays -1 until then.
     */
    int accountType=-1;

    /**
     * Filled by DataTask from the server's reply; infoCheck compares the typed code against its
     * verifiCode.
     */
    private Verification verification;
    /**
     * The exact account text for which a code was last requested successfully, set only in
     * DataTask.onPostExecute; infoCheck rejects the form if the account field has changed since
     * then.
     */
    private String codeAccount = null;
    private CommonResult commonResult;

    /**
     * Each task reference is null while idle and is reset in its onPostExecute, so a non-null
     * value blocks starting a second copy.
     */
    private DataTask iDataTask = null;//获取验证码
    private AccountTask iAccountTask=null;//邮箱或手机是否有效
    private sPreferences isPreferences;
    private TimeCount time;
    private String message;
    private MessageErr messageErr;

    /**
     * Header values passed to every server call; nothing in this class reassigns them, so requests
     * go out without login credentials.
     */
    private boolean checkheader = false;
    private String userLoginId = "";
    private String accessToken = "";

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_one);
        comFunction.notification(this, R.color.zhu_zi);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        isPreferences=new sPreferences(this);

        ll_back=(LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        bt_get_code=(Button)findViewById(R.id.bt_get_code);
        bt_get_code.setOnClickListener(this);
        // Counts down from 60000 ms with a tick every 1000 ms, so the button shows a falling
        // seconds label for about a minute.
        time = new TimeCount(60000, 1000);

        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);
        et_ypassword=(EditText)findViewById(R.id.et_ypassword);
        et_friendpassword=(EditText)findViewById(R.id.et_friendpassword);

        tv_login=(Button)findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        et_code=(EditText)findViewById(R.id.et_code);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not touch the button after the activity is gone.
        time.cancel();
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_get_code:
                // The account type is stored before the network call, and the field not chosen is
                // cleared, so preferences never hold both an email and a phone number.
                if(infoCheckemail()){
                    if(comFunction.isEmail(et_email.getText().toString()))
                    {//是邮箱
                        isPreferences.updateSp("m_email",et_email.getText().toString());
                        isPreferences.updateSp("m_mobilePhone","");
                        accountType = 2;
                        isPreferences.updateSp("i_accountType",2);
                    }
                    else
                    {//是手机号
                        isPreferences.updateSp("m_mobilePhone",et_email.getText().toString());
                        isPreferences.updateSp("m_email","");
                        accountType = 1;
                        isPreferences.updateSp("i_accountType",1);
                    }

                    // With no network the user only gets a toast, and no task is created.
                    if(comFunction.isWiFi_3G(this))
                    {
                        // Taps made while the availability check is still running are ignored.
                        if (iAccountTask == null) {
                            iAccountTask = new AccountTask();
                            iAccountTask.execute();
                        }
                    }
                    else
                    {
                        comFunction.toastMsg(getString(R.string.err_not_netlink),this);
                    }

                }
                break;
            case R.id.tv_login:
                // Unlike the get-code branch, this branch writes the type only to preferences and
                // leaves the accountType field unchanged.
                if(infoCheck()) {
                    if(comFunction.isEmail(et_email.getText().toString()))
                    {//输入的是邮箱
                        isPreferences.updateSp("m_email",et_email.getText().toString());
                        isPreferences.updateSp("m_mobilePhone","");
                        isPreferences.updateSp("i_accountType",2);
                    }
                    else
                    {//输入的是手机号
                        isPreferences.updateSp("m_mobilePhone",et_email.getText().toString());
                        isPreferences.updateSp("m_email","");
                        isPreferences.updateSp("i_accountType",1);
                    }
                    // The account is saved untrimmed, while the password is trimmed to match the
                    // trimmed value that infoCheck validated.
                    isPreferences.updateSp("m_userLoginId",et_email.getText().toString());
                    isPreferences.updateSp("m_password",et_password.getText().toString().trim());
                    isPreferences.updateSp("m_invitationCode",et_friendpassword.getText().toString());
                    startActivity(new Intent(this,RegTwoActivity.class));
                }
                break;
        }
    }

    /*
     * 当用户按下了返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled here: it records "reg_login" under "from_act"
        // before finishing.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            isPreferences.updateSp("from_act","reg_login");
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the trimmed account is non-empty and is either an email or a phone
     * number; otherwise it toasts the reason.
     */
    public boolean infoCheckemail()
    {
        boolean flag = false;
        if (comFunction.isNullorSpace(et_email.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_email),this);
        }else if (!comFunction.isEmail(et_email.getText().toString().trim()) && !comFunction.isphone(et_email.getText().toString().trim())){
            comFunction.toastMsg(getString(R.string.err_type_email_phone),this);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Checks in a fixed order and toasts only the first failure. The order is: account present,
     * code present, a code has been requested, the account equals codeAccount untrimmed, and the
     * code matches. For the code, verifiCode is compared as text, so 123456 must be typed as
     * "123456". Then the password must be present and pass isNumAndABC, and the confirmation must
     * be present and match.
     */
    public boolean infoCheck()
    {
        boolean flag = false;
        if (comFunction.isNullorSpace(et_email.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_email),this);
        } else if (comFunction.isNullorSpace(et_code.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_code),this);
        } else if (verification == null) {
            comFunction.toastMsg(getString(R.string.have_code),this);
        } else if (!et_email.getText().toString().equals(codeAccount)) {
            comFunction.toastMsg(getString(R.string.have_code),this);
        } else if (!et_code.getText().toString().trim().equals(""+verification.getVerifiCode())){
            comFunction.toastMsg(getString(R.string.err_code), this);
        } else if (comFunction.isNullorSpace(et_password.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_password), this);
        } else if (!comFunction.isNumAndABC(et_password.getText().toString().trim())){
            comFunction.toastMsg(getString(R.string.err_lenght_password), this);
        } else if (comFunction.isNullorSpace(et_ypassword.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_repassword), this);
        } else if (!et_password.getText().toString().trim().equals(et_ypassword.getText().toString().trim())){
            comFunction.toastMsg(getString(R.string.err_not_password), this);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Requests a verification code for the current account and shows a cancelable progress dialog
     * while it waits.
     */
    private class DataTask extends AsyncTask<String, Void, String> {

        final ProgressDialog pd = new ProgressDialog(RegOneActivity.this);
        String account;
        JSONObject jobj = null;
        JSONObject js_input = null;
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            pd.setIndeterminate(true);
            pd.setMessage(getString(R.string.tv_tab_code));
            pd.setCancelable(true);
            pd.show();
            act = "/users/verification";
            errorString = null;
            js_input = new JSONObject();
            try {
                // The account is captured before the request, so codeAccount later matches exactly
                // what was sent even if the field is edited during the call.
                account = et_email.getText().toString();
                params.put("account",account);
                params.put("accountType",accountType);
                // The language preference defaults to 1 when none is stored.
                params.put("language",isPreferences.getSp().getInt("i_language",1)) ;
                Log.i("qwert",params+"");
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(RegOneActivity.this,
                    params, act, checkheader, userLoginId, accessToken);
            // requery[0] holds the HTTP status as text and requery[1] the body; only a "200" body
            // is parsed as a Verification.
            if((requery[0]!=null)&&("200".equals(requery[0]))){
                verification = gson.fromJson(requery[1], Verification.class);
                // A server code of 200 leaves errorString null, which onPostExecute treats as
                // success.
                if(verification.getCode()==200){

                }else if(verification.getCode()==401){
                    errorString = "401";
                }else{
                    message=verification.getMessage();
                    if(message==null){
                        errorString="抱歉，执行有误";
                    }else{
                        errorString=message;
                    }
                }
            }else if("500".equals(requery[0])||"net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so a later tap can start a new request even if the rest of this method
            // throws.
            iDataTask = null;
            try {
                if(pd.isShowing()){pd.dismiss();}
                if(errorString == null){
                    codeAccount = account;
                    // Success both remembers which account owns the code and starts the countdown
                    // that makes the button unclickable.
                    time.start();
                }else{
                    comFunction.toastMsg(errorString,RegOneActivity.this);
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Asks the server whether the entered account is already registered, and gates DataTask on the
     * answer.
     */
    private class AccountTask extends AsyncTask<String, Void, String> {

        JSONObject jobj = null;
        JSONObject js_input = null;
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/users/accountIsRegistered";
            errorString = null;
            js_input = new JSONObject();
            try {
                params.put("account",et_email.getText().toString());
                params.put("accountType",accountType);
                params.put("language",isPreferences.getSp().getInt("i_language",1)) ;
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(RegOneActivity.this,
                    params, act, checkheader, userLoginId, accessToken);
            Log.i("qwer",requery[1]+"!!!");
            // Same response handling as DataTask, except that server code 400 is kept as the
            // marker "400".
            if((requery[0]!=null)&&("200".equals(requery[0]))){
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if(commonResult.getCode()==200){

                }else if(commonResult.getCode()==401){
                    errorString = "401";
                }else if(commonResult.getCode()==400){//此邮箱或手机号已经注册
                    errorString = "400";
                }else{
                    message=commonResult.getMessage();
                    if(message==null){
                        errorString="抱歉，执行有误";
                    }else{
                        errorString=message;
                    }
                }
            }else if("500".equals(requery[0])||"net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            iAccountTask = null;
            try {
                // Only a null errorString, meaning the account is free, chains into DataTask, so a
                // code is never requested for a registered account.
                if(errorString == null){//此邮箱或手机号可用
                    if (iDataTask == null) {
                        iDataTask = new DataTask();
                        iDataTask.execute();
                    }
                }else if(errorString.equals("400")) {
                    comFunction.toastMsg(getString(R.string.tv_is_registered), RegOneActivity.this);
                }else{
                    comFunction.toastMsg(errorString,RegOneActivity.this);
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Drives the get-code button label during the wait after a code was sent.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores a resend label and makes the button clickable again once the minute ends.
            bt_get_code.setText(getString(R.string.tv_revalidation));
            bt_get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Re-disabled on every tick and labelled with whole seconds left; for example, 42500
            // ms remaining shows "42S".
            bt_get_code.setClickable(false);
            bt_get_code.setText(millisUntilFinished / 1000+"S");
        }
    }
}
