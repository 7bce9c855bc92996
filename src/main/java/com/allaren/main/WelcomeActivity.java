/*
 * Splash screen that checks resource and app versions with the server, then routes the user
 * onward. onCreate builds comma-joined resource id, version and type lists from saved preferences
 * and starts BanTask. Its result saves type "1" data and may download it to a file on external
 * storage. It also compares the type "3" version with the installed version name: a match calls
 * toIntent, a mismatch shows the update dialog, whose cancel button also calls toIntent. For a
 * logged-in user toIntent runs QueryTask, then StatTask, which stores monthly stats and opens
 * SandbagActivity; a 401 reply opens LoginActivity instead. The tasks share the preferences object
 * and the credential and model fields, and each task field is checked for null before starting and
 * cleared in onPostExecute so only one of each runs at a time.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.MainStat;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.Resources;
import com.allaren.model.SimpleUser;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    private File file;
    private StatTask iStatTask;
    /**
     * Starts true so the first onResume that does not see a language change keeps the activity
     * open and clears the flag. Any later such resume, for example returning here from the next
     * screen, finishes the activity.
     */
    private boolean isLauncher = true;
    private boolean checkheader = true;
    private PackageInfo info = null;//获得apk版本信息
    private BanTask iBanTask;
    private QueryTask iQueryTask;
    /**
     * These three buffers are filled in step by the same layout: element 0 describes the type "3"
     * entry and element 1 the type "1" entry, and the server request sends them side by side.
     */
    private StringBuffer resourcesId = new StringBuffer();
    private StringBuffer type = new StringBuffer();
    private StringBuffer versionNo = new StringBuffer();
    private sPreferences isPreferences;
    private String message;
    private PackageManager manager;
    /**
     * Assigned only in QueryTask and StatTask, which start after BanTask finishes, so BanTask's
     * request passes null for both credentials.
     */
    private String userLoginId = null;
    private String accessToken = null;
    public static final String URL_STRING = "http://android.myapp.com/myapp/detail.htm?apkName=com.allaren.main";//腾讯应用商店APK页面地址
    private Resources resources;
    private MessageErr messageErr;
    private SimpleUser simpleUser;
    private MainStat mainStat;
    private MainUser mainUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        comFunction.notification(this, R.color.zhu_zi);
        isPreferences = new sPreferences(this);
        isPreferences.setLocalLanguage();//获取语言，并保存本地
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        manager = getPackageManager();
        try {
            // The package info is used later for the versionNo list, the log line and the version
            // check in BanTask.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            isPreferences.updateSp("m_infoName", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With nothing stored yet this yields resourceId "1,1" and type "3,1", and versionNo
        // becomes the installed version name followed by a comma and an empty second part.
        resourcesId.append(isPreferences.getSp().getString("m_3resourceId", "1") + "," + isPreferences.getSp().getString("m_1resourceId", "1"));
        versionNo.append(info.versionName + "," + isPreferences.getSp().getString("m_1VersionNo", ""));
        type.append(isPreferences.getSp().getString("m_3type", "3") + "," + isPreferences.getSp().getString("m_1type", "1"));

        // execute() runs onPreExecute at once on this thread, so the request JSON is built here,
        // before onResume refreshes i_language. The first request therefore sends the language
        // value saved on an earlier run, or 1 by default.
        if (iBanTask == null) {
            iBanTask = new BanTask();
            iBanTask.execute();

        }

        // Runs while BanTask is already working, so the storage dialog and the version check can
        // both show.
        setData();
        Log.i("qwert", info.versionCode + "========" + info.versionName + "======" + info.packageName + "===========" + info.signatures);


    }

    /**
     * Called from BanTask's result when versions match and from the update dialog's cancel button.
     * When comFunction.isLogining reports true, the user-query chain starts; otherwise the
     * launcher screen opens.
     */
    private void toIntent() {
        if (comFunction.isLogining(this)) {
            if (iQueryTask == null) {
                iQueryTask = new QueryTask();
                iQueryTask.execute();
            }
        } else {
            startActivity(new Intent(this, LauncherActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears openId and platform on every resume, so those values do not carry over from an
        // earlier visit to this screen.
        isPreferences.updateSp("openId", "");
        isPreferences.updateSp("platform", "");
        // Chinese sets i_language to 1 and any other setting sets it to 2, provided
        // setLocalLanguage leaves isLanguageChange as written. The tasks send this value as their
        // "language" parameter.
        if (comFunction.isLunarSetting()) {
            isPreferences.updateSp("defaultLanguage", "zh");
            isPreferences.updateSp("isLanguageChange", false);
        } else {
            isPreferences.updateSp("defaultLanguage", "en");
            isPreferences.updateSp("isLanguageChange", true);
        }
        isPreferences.setLocalLanguage();
        // The flag is read back and reset at once, so a set value affects only this resume.
        if (isPreferences.getSp().getBoolean("isLanguageChange", false)) {
            isPreferences.updateSp("i_language", 2);
            isPreferences.updateSp("isLanguageChange", false);
        } else {
            isPreferences.updateSp("i_language", 1);
            if (!isLauncher) {
                this.finish();
            }
            isLauncher = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The type "1" download writes under /sdcard. When external storage is not mounted, a dialog
     * offers only one button, and it ends the process with System.exit(0).
     */
    private void setData() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.tip_no_sdcard))
                    .setPositiveButton(getString(R.string.tip_btn_yes),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        System.exit(0);
                                    } catch (Exception ex) {
                                    }
                                }
                            }).create().show();
        }
    }


    /**
     * 将一个InputStream里面的数据写入到String
     *
     * @param in
     * @return
     */
    public static String InputStreamTOString(InputStream in) throws Exception {

        // Reads in 5000-byte chunks until read returns -1, then decodes all the bytes as UTF-8 in
        // one pass. A multi-byte character split across two chunks therefore still decodes
        // correctly; for example, 12000 bytes arrive as 5000, 5000 and 2000. The stream is not
        // closed here; the caller closes it.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[5000];
        int count = -1;
        while ((count = in.read(data, 0, 5000)) != -1)
            outStream.write(data, 0, count);

        data = null;
        return new String(outStream.toByteArray(), "utf-8");
    }


    /**版本更新
     */
    public void showApk(final String url) {
        // The dialog cannot be cancelled, so the back key cannot close it. The user must either
        // leave for the update page or press cancel to continue.
        View mView = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.circle_comments_report_dialog, null);
        TextView read_name = (TextView) mView.findViewById(R.id.read_name);

        read_name.setText(getString(R.string.tv_detected));
        LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
        LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

        final Dialog mDialog = new Dialog(WelcomeActivity.this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.setCancelable(false);
        mDialog.show();
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                toIntent();
            }
        });
        ll_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the update URL in another app through ACTION_VIEW. The dialog stays open,
                // so returning here still requires a choice.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }

    /**版本比较
     */
    private class BanTask extends AsyncTask<String, Void, String> {
        JSONObject jobj = null;
        String errorString = null;
        Gson gson = new Gson();
        JSONObject js_input;

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                // The empty-string prefix makes each value a string, such as "1,1", rather than an
                // array.
                js_input.put("resourceId", "" + String.valueOf(resourcesId));
                js_input.put("versionNo", "" + String.valueOf(versionNo));
                js_input.put("type", "" + String.valueOf(type));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));

            } catch (Exception ex) {

            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Element 0 of the reply is a status string such as "200", "500" or "net_error", and
            // element 1 is the body or an error text.
            String[] requery = comFunction.getDataFromServer_P(WelcomeActivity.this, "/resources/queryResourceVersion", js_input, false, userLoginId, accessToken);
            if ((requery[0] != null) && ("200".equals(requery[0]))) {
                resources = gson.fromJson(requery[1], Resources.class);
                // The HTTP status can be 200 while the JSON code differs. A 401 is kept as the
                // literal "401"; any other code uses the server message, or the fixed fallback
                // text when the message is absent.
                if (resources.getCode() != 200) {
                    if (resources.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = resources.getMessage();
                        if (message == null) {
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                }
            } else {
                if (("500".equals(requery[0])) || ("net_error".equals(requery[0]))) {
                    errorString = requery[1];
                }
            }
            // The outcome goes through the resources and errorString fields instead of the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so the field no longer holds this task once it has finished.
            iBanTask = null;
            try {
                if (errorString != null) {
                    comFunction.toastMsg(errorString, WelcomeActivity.this);
                } else {

                    // The loop handles each entry by its type string; entries of other types are
                    // ignored.
                    for (int i = 0; i < resources.getResources().size(); i++) {
                        if (resources.getResources().get(i).getType().equals("1")) {
                            Log.i("qwer", resources.getResources().get(i).getIsExist() + "~" + resources.getResources().get(i).getIsNotEqual() + "！！" + resources.getResources().get(i).getResourceUrl() + resources.getResources().get(i).getVersionNo());

                            // The server's id, type and version are saved before any download. A
                            // failed download later resets the version to "", so the next launch
                            // sends an empty version for this resource.
                            isPreferences.updateSp("m_1resourceId", resources.getResources().get(i).getResourceId());
                            isPreferences.updateSp("m_1type", resources.getResources().get(i).getType());
                            isPreferences.updateSp("m_1VersionNo", resources.getResources().get(i).getVersionNo());
                            final int finalI = i;
                            // The download runs only when both flags equal the string "1".
                            if (resources.getResources().get(i).getIsExist().equals("1") && resources.getResources().get(i).getIsNotEqual().equals("1")) {
                                new Thread() {
                                    public void run() {
                                        HttpURLConnection conn = null;
                                        try {
                                            // The resource URL is relative and is appended to
                                            // comFunction.strurl. Only an HTTP 200 reply is
                                            // written, and the connect timeout is 5 seconds.
                                            String path = comFunction.strurl + resources.getResources().get(finalI).getResourceUrl();
                                            URL url = new URL(path);
                                            conn = (HttpURLConnection) url.openConnection();
                                            conn.setConnectTimeout(5000);
                                            conn.setRequestMethod("GET");
                                            if (conn.getResponseCode() == 200) {
                                                InputStream json = conn.getInputStream();
                                                // The file is overwritten on each download, and its
                                                // parent folders are created first if missing.
                                                File file = new File("/sdcard/allaRen/geogInfo.txt");
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }
                                                PrintStream out = null;
                                                try {
                                                    out = new PrintStream(new FileOutputStream(file));
                                                    out.print(InputStreamTOString(json));
                                                    // PrintStream reports write failures only through
                                                    // checkError, not as exceptions, so this check is
                                                    // how a failed write resets the saved version.
                                                    if (out.checkError()) {
                                                        isPreferences.updateSp("m_1VersionNo", "");
                                                    }
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                    isPreferences.updateSp("m_1VersionNo", "");
                                                } finally {
                                                    if (out != null) {
                                                        out.close();
                                                    }
                                                    // Closed here because InputStreamTOString leaves the
                                                    // stream open.
                                                    json.close();
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            isPreferences.updateSp("m_1VersionNo", "");
                                        } finally {
                                            if (conn != null) {
                                                conn.disconnect();
                                            }
                                        }
                                    }
                                }.start();

                            }
                        }
                        if (resources.getResources().get(i).getType().equals("3")) {
                            Log.i("qwer", resources.getResources().get(i).getIsExist() + "~" + resources.getResources().get(i).getIsNotEqual() + "！！" + resources.getResources().get(i).getResourceUrl());
                            isPreferences.updateSp("m_3resourceId", resources.getResources().get(i).getResourceId());
                            isPreferences.updateSp("m_3type", resources.getResources().get(i).getType());
                            isPreferences.updateSp("m_3VersionNo", resources.getResources().get(i).getVersionNo());
                            // An exact string match: "1.2" against an installed "1.2.0" counts as
                            // different and opens the update dialog.
                            if (resources.getResources().get(i).getVersionNo().equals(info.versionName)) {
                                toIntent();
                            } else {
                                showApk(resources.getResources().get(i).getResourceUrl());
                            }
                        }

                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**查询用户信息
     */
    private class QueryTask extends AsyncTask<String, Void, String> {
        /**
         * Dismissed in onPostExecute only if it is showing.
         */
        final ProgressDialog pd = new ProgressDialog(WelcomeActivity.this);
        JSONObject jobj = null;
        String errorString = null;
        String act;
        Gson gson = new Gson();
        Map params = new HashMap();
        JSONObject js_input;

        @Override
        protected void onPreExecute() {
            act = "/users/queryMainUserById";
            // Sent as query parameters: the saved user id, the language from onResume, and a fixed
            // responseCode of 200.
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
            // Copied into activity fields so StatTask can use them and later save them back.
            userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
            accessToken = isPreferences.getSp().getString("m_accessToken", "");
            js_input = new JSONObject();


        }

        @Override
        protected String doInBackground(String... args) {
            // Uses the same status handling as BanTask, but through the GET helper with
            // checkheader and the saved credentials.
            String[] requery = comFunction.getAllFromServer_G(WelcomeActivity.this, params, act, checkheader, userLoginId, accessToken);
            if ((requery[0] != null) && ("200".equals(requery[0]))) {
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
            } else {
                if (("500".equals(requery[0])) || ("net_error".equals(requery[0]))) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iQueryTask = null;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Success starts StatTask, which needs mainUser set here. A 401 goes to the login
            // screen; any other error is only shown as a toast, leaving the user on this screen.
            if (errorString == null) {
                if (iStatTask == null) {
                    iStatTask = new StatTask();
                    iStatTask.execute();
                }

            } else {
                if ("401".equals(errorString)) {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, WelcomeActivity.this);
                    errorString = null;
                }
            }
        }
    }


    /**查询本月统计
     */
    private class StatTask extends AsyncTask<String, Void, String> {
        JSONObject jobj = null;
        String errorString = null;
        String act;
        Gson gson = new Gson();
        Map params = new HashMap();
        JSONObject js_input;
        @Override
        protected void onPreExecute() {
            act = "/reports/queryMainStat";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            // The device clock gives the month in yyyyMM form, so March 2016 is sent as "201603".
            Date date=new Date();
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMM");
            String currentDate=sdf.format(date);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("month", currentDate); //月份   	格式   201601
            params.put("responseCode", 200);
            userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
            accessToken = isPreferences.getSp().getString("m_accessToken", "");
            js_input = new JSONObject();
        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(WelcomeActivity.this, params, act, checkheader, userLoginId, accessToken);
            if ((requery[0] != null) && ("200".equals(requery[0]))) {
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
            } else {
                if (("500".equals(requery[0])) || ("net_error".equals(requery[0]))) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iStatTask = null;
            if (errorString == null) {
                // The three stats are stored as strings by concatenating them with "".
                isPreferences.updateSp("m_currMonthAvgScore",mainStat.getCurrMonthAvgScore()+"");
                isPreferences.updateSp("m_currMonthRank",mainStat.getCurrMonthRank()+"");
                isPreferences.updateSp("m_currMonthConsumeEnergy",mainStat.getCurrMonthConsumeEnergy()+"");
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Saves the credentials read in onPreExecute back to preferences before moving on.
                isPreferences.updateSp("m_userLoginId", userLoginId);
                isPreferences.updateSp("m_accessToken", accessToken);
                // mainUser comes from QueryTask's reply, which always completes before StatTask
                // starts, and is passed to SandbagActivity as a serializable extra.
                bundle.putSerializable("reg_mainUser", mainUser);
                intent.setClass(WelcomeActivity.this,SandbagActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("401".equals(errorString)) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            } else {
                    comFunction.toastMsg(errorString, WelcomeActivity.this);
                    errorString = null;
            }
        }
    }


}
