/*
 * Last registration screen: it collects a nickname, an email or mobile number, a password typed
 * twice and an avatar image, and checks them. It saves them to shared preferences and then runs
 * three background requests in a chain: registration, then a lookup of the full user by the
 * returned id, then this month's statistics. Each task is started only from the previous task's
 * onPostExecute, so that order is fixed. The tasks pass results through shared activity fields
 * (simpleUser, mainUser, mainStat, userLoginId, accessToken, message). On full success the screen
 * closes and SandbagActivity opens with the looked-up user.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.MainStat;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.SimpleUser;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.CircularImage;
import com.allaren.wheelview.bitmapToBase64;
import com.allaren.wheelview.md5;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册-第六页
 * [完善信息]
 *
 */
public class RegSixActivity extends Activity implements View.OnClickListener {

    //View
    private Button btn_reg; //下一步
    private LinearLayout ll_back; //返回
    private CircularImage civ_avatar; //头像
    private EditText et_email; //邮箱-手机号
    private EditText et_password; //密码
    private EditText et_ypassword; //确认密码
    private EditText et_nickname; //昵称

    //Type
    private DataTask iDataTask; //注册接口
    /**
     * Each task field is non-null only while its task runs and is reset to null in that task's
     * onPostExecute; the null check before each execute stops repeated clicks from starting a
     * second copy.
     */
    private QueryTask iQueryTask; //根据UserId获取用户基本信息接口
    private StatTask iStatTask; //当月的统计数据及最新排名接口

    //Global
    private sPreferences isPreferences; //SharedPreferences类
    /**
     * Written on the background thread by DataTask; QueryTask later reads the user id and both
     * tokens from it.
     */
    private SimpleUser simpleUser; //用户基本信息
    /**
     * Filled by QueryTask and handed to SandbagActivity as a serializable extra once StatTask
     * succeeds.
     */
    private MainUser mainUser; //用户基本、盒子信息
    private MainStat mainStat; //用户统计信息
    private MessageErr messageErr; //错误提示
    /**
     * Scratch slot shared by all three tasks' doInBackground for the server's message text.
     */
    private String message; //错误提示
    private String str_headPhoto = ""; //头像字符串
    /**
     * Both start empty, so the first registration request sends empty values; QueryTask sets them
     * from simpleUser, and StatTask reloads them from preferences.
     */
    private String userLoginId = ""; //用户登录ID
    private String accessToken = ""; //访问令牌

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reg_six);

        comFunction.notification(RegSixActivity.this, R.color.zhu_zi);
        CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false);
        isPreferences = new sPreferences(RegSixActivity.this);
        str_headPhoto = isPreferences.getSp().getString("reg_head", "");

        btn_reg = (Button) findViewById(R.id.bt_reg);
        btn_reg.setOnClickListener(this);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        civ_avatar = (CircularImage) findViewById(R.id.civ_avatar);
        civ_avatar.setOnClickListener(this);

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_ypassword = (EditText) findViewById(R.id.et_ypassword);
        et_nickname = (EditText) findViewById(R.id.et_nickName);
        // Only the newly inserted characters s[start, start+count) are checked. On rejection the
        // text is cut back to s[0, start], and the cursor goes to its end. For example, with "ab"
        // and "!" typed at start 2, "!" fails and the text becomes "ab". The setText call fires
        // this watcher again with the kept text as the insertion; that text already passed, so the
        // recursion stops.
        et_nickname.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (count > 0) {
                    String tmps = s.subSequence(start, start + count)
                            .toString();
                    if (!comFunction.isNumAbcChinese(tmps, count)) {
                        et_nickname.setText(s.subSequence(0, start));
                        et_nickname.setSelection(start);
                    } else {
                        // Gets the whole text and the end index of the insertion; when the length
                        // rule fails, the same cut-back as above drops the new input.
                        if (!comFunction.isOutCNum(s.toString(), start + count)) {
                            comFunction.toastMsg(
                                    getString(R.string.err_lenght_nickname),
                                    RegSixActivity.this);
                            et_nickname.setText(s.subSequence(0, start));
                            et_nickname.setSelection(start);
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //未使用-字符串转化为Bitmap
    public Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // A malformed base64 string throws and is caught, so the method returns null;
            // decodeByteArray also yields null for bytes that are not an image.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.civ_avatar://点击头像事件
                // Opens a content chooser for any image type; onActivityResult checks only the
                // result code, not request code 1.
                Intent intent = new Intent();
				/* 取得系统内所有图片类型file */
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_reg://下一步
                // Order matters: validate, then check the network, then write preferences, and
                // only then test the avatar. Without an avatar the typed fields are still saved,
                // but no request is sent.
                if (infoCheck()) {
                    if (comFunction.isWiFi_3G(this)) {
                        isPreferences
                                .updateSp("m_nickname", et_nickname.getText().toString());
                        isPreferences.updateSp("m_account", et_email.getText().toString());

                        // infoCheck has already required an email or a phone number, so the else
                        // branch is the phone case. Account type 2 means email, with the mobile
                        // field cleared, and 1 means mobile, with the email cleared.
                        if (comFunction.isEmail(et_email.getText().toString())) {//邮箱
                            isPreferences.updateSp("m_email", et_email.getText()
                                    .toString());
                            isPreferences.updateSp("m_mobilePhone", "");

                            isPreferences.updateSp("i_accountType", 2);
                        } else {
                            isPreferences.updateSp("m_email", "");
                            isPreferences.updateSp("m_mobilePhone", et_email.getText()
                                    .toString());

                            isPreferences.updateSp("i_accountType", 1);
                        }
                        // Stored trimmed in plain form; DataTask hashes it with md5 when it builds
                        // the request body.
                        isPreferences.updateSp("m_password", et_password.getText()
                                .toString().trim());
                        //没有设置头像
                        if (isPreferences.getSp().getString("regSix_headPhoto", "").equals("")) {
                            comFunction.toastMsg(getString(R.string.tv_no_sethealth), this);
                        } else {
                            if (iDataTask == null) {
                                iDataTask = new DataTask();
                                iDataTask.execute();
                            }
                        }
                    } else {
                        comFunction.toastMsg(getString(R.string.err_not_netlink), this);
                    }
                }
                break;
            default:
                break;
        }
    }

    //返回图片转化为Bitmap，并且转化为字符串
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            //Glide技术
            Uri uri = data.getData();
            // Glide shows the picked image asynchronously; the same URI is opened again below and
            // decoded at full size for upload.
            Glide.with(this).load(uri).into(civ_avatar);
            ContentResolver cr = this.getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                Bitmap bitmap;
                try {
                    // decodeStream returns null for a stream that is not a decodable image; the
                    // stream is closed in finally even then.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String base64 = bitmapToBase64.bitmapToBase64(bitmap);
                // The preference holds a data URL whose header always says image/jpeg, followed by
                // whatever bitmapToBase64 produces.
                isPreferences.updateSp("regSix_headPhoto", "data:image/jpeg;base64," + base64);

            } catch (FileNotFoundException e) {
                // If the URI cannot be opened, the preference is left as it was, so an earlier
                // pick stays in place.
                e.printStackTrace();
            }
        }
    }

    //条件的判断
    public boolean infoCheck() {
        // k stays false on every failed check. The checks run in order (nickname, empty account,
        // email-or-phone format, empty password, password match), and the first failure shows its
        // toast and returns. For example, nickname "Tom" with account "abc" fails the format
        // check.
        boolean k = false;
        //判断昵称
        if (comFunction.isNullorSpace(et_nickname.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_nickname), this);
            return k;
        }
        //判断是邮箱或者手机号码
        if (comFunction.isNullorSpace(et_email.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_email), this);
            return k;
        } else if (!comFunction.isEmail(et_email.getText().toString().trim())
                && !comFunction.isphone(et_email.getText().toString().trim())) {
            comFunction
                    .toastMsg(getString(R.string.err_type_email_phone), this);
            return k;
        }
        //判断密码
        else if (comFunction.isNullorSpace(et_password.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_empty_password), this);
            return k;
        }
        else if (!et_password.getText().toString().trim()
                .equals(et_ypassword.getText().toString().trim())) {
            comFunction.toastMsg(getString(R.string.err_not_password), this);
            return k;
        }
        else {
            k = true;
        }
        return k;
    }

    /****************
     * code == 200 获取 当月的统计数据及最新排名信息成功
     * 	 message == error
     * 	 message == 401
     * 	 message == net_error
     */
    private class StatTask extends AsyncTask<String, Void, String> {
        // task 类需要的属性
        JSONObject jobj = null;//输出参数
        JSONObject js_input = null;//输入参数
        String errorString = null;//错误信息
        Gson gson = new Gson();
        String act;//方法名字符串
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // The month parameter is the current date formatted as six digits, the year followed
            // by the two-digit month.
            act = "/reports/queryMainStat";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
            String currentDate = sdf.format(date);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("month", currentDate);
            params.put("responseCode", 200);
            // QueryTask saved these preferences just before starting this task, so they hold the
            // new account's tokens.
            userLoginId = isPreferences.getSp().getString(
                    "m_userLoginId", "");
            accessToken = isPreferences.getSp().getString(
                    "m_accessToken", "");
            js_input = new JSONObject();
        }

        @Override
        protected String doInBackground(String... arg0) {
            boolean checkheader = true;
            String[] requery = comFunction.getAllFromServer_G(
                    RegSixActivity.this, params, act, checkheader, userLoginId,
                    accessToken);
            // Same result handling in all three tasks. requery[0] is the status and requery[1] the
            // body. With "200" the body is parsed: a code other than 200 gives "401" for code 401,
            // otherwise the server message, or a fixed fallback text when there is none. With
            // "500" or "net_error" the body itself becomes the error text.
            if (requery[0] != null && "200".equals(requery[0])) {
                mainStat = gson.fromJson(requery[1], MainStat.class);
                if (mainStat.getCode() != 200) {
                    if (mainStat.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = mainStat.getMessage();
                        if (message == null) {
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            iStatTask = null;
            if (errorString == null) {
                comFunction.toastMsg(getString(R.string.reg_ok), RegSixActivity.this);
                // finish() only schedules the close, so the preference writes and the new activity
                // start below still run.
                finish();
                isPreferences.updateSp("m_currMonthAvgScore",
                        mainStat.getCurrMonthAvgScore() + "");
                isPreferences.updateSp("m_currMonthRank",
                        mainStat.getCurrMonthRank() + "");
                isPreferences.updateSp("m_currMonthConsumeEnergy",
                        mainStat.getCurrMonthConsumeEnergy() + "");

                Intent intent = new Intent();
                Bundle bundle = new Bundle();//数据集合
                // The user object comes from QueryTask, not from this task's statistics.
                bundle.putSerializable("reg_mainUser", mainUser);
                intent.setClass(RegSixActivity.this, SandbagActivity.class);
                intent.putExtras(bundle);
                RegSixActivity.this.startActivity(intent);

            } else {
                comFunction.toastMsg(errorString, RegSixActivity.this);
                // Cleared after the toast, and the statistics are not requested again from this
                // screen.
                errorString = null;
            }
        }
    }

    /******************
     * 根据UserId 获取用户基本信息
     * code == 200 获取成功
     *           message == 401
     *           message == error
     *           message == net_error
     */
    private class QueryTask extends AsyncTask<String, Void, String> {
        // task 类需要的属性
        JSONObject jobj = null;//输出参数
        JSONObject js_input = null;//输入参数
        String errorString = null;//错误信息
        Gson gson = new Gson();
        String act;//方法名字符串
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // Cleared so a failed earlier run cannot carry an error into this one.
            errorString = null;
            act = "/users/queryMainUserById";//方法名字符串
            // Id and tokens come from the SimpleUser that DataTask parsed, not from preferences.
            params.put("userId", simpleUser.getUserId());
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            userLoginId = simpleUser.getUserLoginId();
            accessToken = simpleUser.getAccessToken();
            js_input = new JSONObject();
        }

        @Override
        protected String doInBackground(String... arg0) {
            boolean checkheader = true;
            String[] requery = comFunction.getAllFromServer_G(
                    RegSixActivity.this, params, act, checkheader, userLoginId,
                    accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                mainUser = gson.fromJson(requery[1], MainUser.class);
                if (mainUser.getCode() != 200) {
                    if (mainUser.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = mainUser.getMessage();
                        if (message == null) {
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            iQueryTask = null;
            if (errorString == null) {
                comFunction.toastMsg(getString(R.string.reg_ok), RegSixActivity.this);
                // These writes must happen before StatTask starts, because its onPreExecute reads
                // the id and tokens from preferences.
                isPreferences.updateSp("m_userLoginId", simpleUser.getUserLoginId());
                isPreferences.updateSp("m_accessToken", simpleUser.getAccessToken());
                isPreferences.updateSp("m_userId", simpleUser.getUserId());

                if (iStatTask == null) {
                    iStatTask = new StatTask();
                    iStatTask.execute();
                }

            } else {
                comFunction.toastMsg(errorString, RegSixActivity.this);
                errorString = null;
            }

        }
    }

    /****************
     * 注册
     *code == 200 获取成功
     *          message == error
     *          message == 401
     *          message == net_error
     */
    private class DataTask extends AsyncTask<String, Void, String> {
        // task 类需要的属性
        JSONObject js_input;//输入参数
        String errorString = null;//错误信息
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {

                // Each string is prefixed with "" so the value put is always a String.
                js_input.put("email", "" + isPreferences.getSp().getString("m_email", ""));
                js_input.put("mobilePhone", "" + isPreferences.getSp().getString("m_mobilePhone", ""));
                // -1 stays only if onClick never stored a type; otherwise 1 is mobile and 2 is
                // email.
                js_input.put("accountType", isPreferences.getSp().getInt("i_accountType", -1));//1：Mobile   2:EMail
                // The server receives the md5 hash, not the stored password text.
                js_input.put("password", "" + md5.MD5(isPreferences.getSp().getString("m_password", "")));
                js_input.put("headPhoto", "" + isPreferences.getSp().getString("regSix_headPhoto", ""));
                // The avatar key is cleared as soon as it is read; onPostExecute writes it back on
                // failure, so a retry can send it without picking the image again.
                isPreferences.updateSp("regSix_headPhoto", "");//用完就清空
                js_input.put("nickname", "" + isPreferences.getSp().getString("m_nickname", ""));
                // Values from earlier registration steps, defaulting to an empty id and platform 0
                // when absent.
                js_input.put("openId", isPreferences.getSp().getString("reg_openId", ""));
                js_input.put("platform", isPreferences.getSp().getInt("reg_platform", 0));
                // Role is always 2 for accounts created here.
                js_input.put("role", 2);
                js_input.put("language",
                        isPreferences.getSp().getInt("i_language", 1));
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... arg0) {
            // Registration passes false where the two later tasks pass true, along with the
            // still-empty login id and token.
            boolean checkheader = false;
            String[] requery = comFunction.getDataFromServer_P(
                    RegSixActivity.this, "/users/registration", js_input,
                    checkheader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {

                // The parsed result is kept in the activity field so QueryTask can use its user id
                // and tokens.
                simpleUser = gson.fromJson(requery[1], SimpleUser.class);
                if (simpleUser.getCode() != 200) {
                    if (simpleUser.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = simpleUser.getMessage();
                        if (message == null) {
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Reset before branching so a later click can start a new registration.
            iDataTask = null;
            try {
                if (errorString != null) {
                    // Restores the data URL read in onPreExecute; optString gives "" if building
                    // the JSON failed before headPhoto was set.
                    isPreferences.updateSp("regSix_headPhoto", js_input.optString("headPhoto", ""));
                    comFunction.toastMsg(errorString, RegSixActivity.this);
                    errorString = null;
                } else {
                    // Success moves on to the user lookup, which in turn starts the statistics
                    // request.
                    if (iQueryTask == null) {
                        iQueryTask = new QueryTask();
                        iQueryTask.execute();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
