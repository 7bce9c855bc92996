/*
 * Shows the training plan for today for one trainee program. Before a session starts it makes sure
 * each exercise video is on the device, and it also lets the user cancel the program. onCreate
 * saves the program id and starts DateTask, which fetches the day's program and fills
 * programExercisesOneDay. The click handlers and RecycleStartAdapter then read that shared object.
 * Missing videos go through showDLoadsDialog, then showLoad and updateUIThread, which reports
 * progress to the main-thread handler. Cancelling runs DataTask and then QueryTask, which reloads
 * the user and reopens SandbagActivity.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.FileUtil;
import com.allaren.function.comFunction;
import com.allaren.function.updateUIThread;
import com.allaren.model.CommonResult;
import com.allaren.model.ExerciseInProgram;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.Program;
import com.allaren.model.ProgramExercisesOneDay;
import com.allaren.model.ProgramWithExerciseAndCalendar;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.MaterialDialog;
import com.allaren.wgt.MyProgressBar;
import com.allaren.wgt.RecycleStartAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The screen keeps its state in fields that its AsyncTasks and dialog listeners share. Background
 * tasks assign the data model fields, and the main thread reads them only in onPostExecute or
 * later clicks. The video lists are rebuilt on every start or download request.
 */
public class StartPlansActivity extends Activity implements View.OnClickListener {

    private TextView tv_train;
    private sPreferences isPreferences;
    private LinearLayout ll_back;
    private DownloadManager downManager;
    private BluetoothAdapter bluetoothAdapter;
    private SharedPreferences prefs;

    private Button btn_addplans;
    private MessageErr messageErr;
    private DataTask iDataTask;
    private DateTask iDateTask;
    /**
     * The program id arrives as an intent extra. It is sent with every plan request and to
     * CalendarPlanActivity.
     */
    private String traineeProgramId;
    /**
     * Starts as an empty instance and is replaced with the parsed server reply inside
     * DateTask.doInBackground. The start button and the adapter both read whichever object is
     * current.
     */
    private ProgramExercisesOneDay programExercisesOneDay = new ProgramExercisesOneDay();

    private String message;
    private String userLoginId = null;
    private String accessToken = null;
    /**
     * listNumber, videoUrl and videoPreviewUrl are parallel lists. Index i in each refers to the
     * i-th exercise of the day, so they must be filled in the same loop.
     */
    private List<String> listNumber;
    private List<String> videoUrl;
    private List<String> videoPreviewUrl;
    private int isplaying = 1;
    private CustomProgressDialog pd = null;
    private RecyclerView mRecyclerView;
    private RecycleStartAdapter mAdapter;
    private MaterialDialog pMaterialDialog;
    private List<ExerciseInProgram> list;
    private ImageView iv_image;
    private RelativeLayout rl_plan;
    private TextView tv_finishedDays, tv_programName, tv_programComment, tv_planDays, tv_planCal, tv_planPoints;
    private MyProgressBar myProgressBar;
    private Program program;
    private int finishedDays;
    private int days;
    private float progress;
    private LinearLayout ll_imagePlan;
    private LinearLayout ll_noplan;
    private ProgramWithExerciseAndCalendar programWithExerciseAndCalendar;
    private CommonResult commonResult;

    /**
     * Holds the positions of exercises whose main or preview video is absent on disk. Its size
     * decides whether training can start and is the count shown in the download prompt.
     */
    private List<Integer> allList;
    private MainUser mainUser;
    private QueryTask iQueryTask;
    private TextView tv_top;
    private NumberProgressBar bnp;
    /**
     * The download worker created in showLoad. The handler reads its size, progress and speed
     * getters, so it must be assigned before it starts posting messages.
     */
    private updateUIThread mUpdateUIThread = null;
    private int hander = 0;
    /**
     * Shared by showDLoadsDialog and showLoad, and each overwrites it. Handler cases 3 and 4
     * therefore dismiss the progress dialog that showLoad assigned last.
     */
    private Dialog mDialog;
    private static final String DL_ID = "downloadId";
    /**
     * filename holds "<id>.mp4" and filename2 holds "<id>preview.mp4", index-aligned with videoUrl
     * and videoPreviewUrl. updateUIThread receives all four lists.
     */
    private List<String> filename;
    private List<String> filename2;
    private List<String> url;
    private List<String> url2;
    /**
     * Passed unchanged to every comFunction server call in the three tasks.
     */
    private boolean isCheckHeader = true;

    /**
     * Static reference to the latest created instance, assigned in onCreate.
     */
    public static StartPlansActivity instance = null;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plans_startplans_list);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        isPreferences = new sPreferences(StartPlansActivity.this);
        comFunction.notification(this, R.color.zhu_zi);
        instance = this;
        downManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        prefs = PreferenceManager.getDefaultSharedPreferences(StartPlansActivity.this);
        // The id is stored in preferences right away so that other screens can read the current
        // plan without this intent.
        traineeProgramId = getIntent().getStringExtra("yujian_traineeProgramId");
        // 成绩分享页读取当前计划
        isPreferences.updateSp("m_traineeProgramId", traineeProgramId);
        // An empty string is used when no login is stored. These credentials go with each server
        // request, and a 401 reply sends the user to LoginActivity.
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");
        // execute() runs onPreExecute synchronously, and that needs isPreferences and
        // traineeProgramId, so both are set above. onPostExecute is posted to the main looper and
        // cannot run before onCreate returns, so the views from initView are ready by then.
        if (iDateTask == null) {
            iDateTask = new DateTask();
            iDateTask.execute();
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Asks the download thread started by showLoad to close, so it stops working for a
        // destroyed screen. It is null when no download was ever started.
        if (mUpdateUIThread != null) {
            mUpdateUIThread.closeThread();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_imagePlan:
                show();
                break;
            case R.id.btn_addplans:
                // These preference values are written before the video check, so they are set
                // whether training starts or a download is offered.
                isPreferences.updateSp("m_initDataId", "");
                allList = new ArrayList<>();
                isPreferences.updateSp("plan_isProgram", 1);
                videoUrl = new ArrayList<>();
                videoPreviewUrl = new ArrayList<>();
                listNumber = new ArrayList<>();
                filename = new ArrayList<>();
                filename2 = new ArrayList<>();
                List<File> files = new ArrayList<File>();
                // Builds parallel lists indexed by exercise position. allList collects the indexes
                // whose main or preview .mp4 is missing. With no exercises allList stays empty and
                // training starts at once.
                for (int i = 0; i < programExercisesOneDay.getExercises().size(); i++) {
                    listNumber.add(programExercisesOneDay.getExercises().get(i).getExercise().getId());
                    videoUrl.add(programExercisesOneDay.getExercises().get(i).getExercise().getVideoUrl());
                    videoPreviewUrl.add(programExercisesOneDay.getExercises().get(i).getExercise().getVideoPreviewUrl());
                    // 将执行的视频添加到列表中
                    filename.add(listNumber.get(i) + ".mp4");
                    filename2.add(listNumber.get(i) + "preview.mp4");// 预览视频
                    // Because the list grows in step with i, add(i, …) appends. The main file path
                    // here matches the one deleteVideo removes.
                    files.add(i, new File("/sdcard/allaRen/" + listNumber.get(i) + ".mp4"));
                    if (!files.get(i).exists() || !new File("/sdcard/allaRen/" + filename2.get(i)).exists()) {
                        allList.add(i);
                    }
                }
                if (allList.size() == 0) {
                    // Training opens VideoPlanActivity only if Bluetooth is on and the saved flag
                    // says a device is linked. Otherwise a "device_unconnect" action goes to a
                    // service in this package, and DeviceLinkActivity receives the same exercise
                    // data.
                    if (bluetoothAdapter.isEnabled() && isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ser_programExercisesOneDay", programExercisesOneDay);
                        intent.setClass(StartPlansActivity.this, VideoPlanActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent mIntent = new Intent();
                        mIntent.setAction("device_unconnect");
                        mIntent.setPackage("com.allaren.main");
                        startService(mIntent);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ser_programExercisesOneDay", programExercisesOneDay);
                        intent.setClass(StartPlansActivity.this, DeviceLinkActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    // A download is offered only on Wi‑Fi. On any other network the user sees a
                    // dialog whose only button closes it, and nothing is fetched.
                    if (comFunction.isWiFi(StartPlansActivity.this)) {
                        showDLoadsDialog();
                    } else {
                        showNotWifiDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    // 初始化控件
    public void initView() {
        // Looks up the views and registers this activity as listener for back, start and the
        // plan-image menu. Data is filled in later by DateTask.onPostExecute.
        ll_noplan = (LinearLayout) findViewById(R.id.ll_noplan);
        rl_plan = (RelativeLayout) findViewById(R.id.rl_plan);

        tv_train = (TextView) findViewById(R.id.tv_train);
        tv_train.setText(R.string.tv_xunlian);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        btn_addplans = (Button) findViewById(R.id.btn_addplans);
        btn_addplans.setOnClickListener(this);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_finishedDays = (TextView) findViewById(R.id.tv_finishedDays);
        tv_programName = (TextView) findViewById(R.id.tv_programName);
        tv_programComment = (TextView) findViewById(R.id.tv_programComment);
        tv_planDays = (TextView) findViewById(R.id.tv_planDays);
        tv_planCal = (TextView) findViewById(R.id.tv_planCal);
        tv_planPoints = (TextView) findViewById(R.id.tv_planPoints);
        ll_imagePlan = (LinearLayout) findViewById(R.id.ll_imagePlan);
        ll_imagePlan.setOnClickListener(this);
        myProgressBar = (MyProgressBar) findViewById(R.id.progressBar);
    }

    // 设置数据
    private void initRel() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        // 不可水平滑动
        mRecyclerView.setLayoutManager(new LinearLayoutManager(StartPlansActivity.this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 是否固定recyclerview的大小如果确定changecontent不会改变recyclerview的大小时，setHasFixedSize（true）
        // 使recyclerview保持固定的大小，改善性能
        mRecyclerView.setHasFixedSize(true);
        // The adapter gets the exercise list from the object DateTask just parsed. initRel is
        // called only on DateTask's success path, so the list comes from a real reply.
        mAdapter = new RecycleStartAdapter(StartPlansActivity.this, programExercisesOneDay.getExercises());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Opens a menu dialog with four choices: view the calendar, download the day's videos, cancel
     * the program, or close. Each choice dismisses the dialog itself.
     */
    private void show() {
        final View mView = LayoutInflater.from(this).inflate(R.layout.layout_startplans_materialdialog, null);
        final LinearLayout ll_read = (LinearLayout) mView.findViewById(R.id.ll_read);
        LinearLayout ll_load = (LinearLayout) mView.findViewById(R.id.ll_load);
        LinearLayout ll_cancelPlan = (LinearLayout) mView.findViewById(R.id.ll_cancelPlan);
        LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
        final Dialog mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        ll_read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("yujian_traineeProgramId", traineeProgramId);
                intent.setClass(StartPlansActivity.this, CalendarPlanActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                mDialog.dismiss();
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Runs the same scan as the start button. When every file already exists it only shows a
        // toast and does not start training.
        ll_load.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                allList = new ArrayList<>();
                videoUrl = new ArrayList<>();
                videoPreviewUrl = new ArrayList<>();
                listNumber = new ArrayList<>();
                filename = new ArrayList<>();
                filename2 = new ArrayList<>();
                List<File> files = new ArrayList<File>();
                for (int i = 0; i < programExercisesOneDay.getExercises().size(); i++) {
                    listNumber.add(programExercisesOneDay.getExercises().get(i).getExercise().getId());
                    videoUrl.add(programExercisesOneDay.getExercises().get(i).getExercise().getVideoUrl());
                    videoPreviewUrl.add(programExercisesOneDay.getExercises().get(i).getExercise().getVideoPreviewUrl());
                    // 将执行的视频添加到列表中
                    filename.add(listNumber.get(i) + ".mp4");
                    filename2.add(listNumber.get(i) + "preview.mp4");// 预览视频
                    files.add(i, new File("/sdcard/allaRen/" + listNumber.get(i) + ".mp4"));
                    // 播放时先打开预览视频，所以两个都要有
                    if (!files.get(i).exists() || !new File("/sdcard/allaRen/" + filename2.get(i)).exists()) {
                        allList.add(i);
                    }
                }
                if (allList.size() == 0) {
                    comFunction.toastMsg(getString(R.string.tv_start_plan), StartPlansActivity.this);
                } else {
                    if (comFunction.isWiFi(StartPlansActivity.this)) {
                        showDLoadsDialog();
                    } else {
                        showNotWifiDialog();
                    }
                }
            }
        });
        // Cancelling needs a second confirmation in showPlan before any request is sent.
        ll_cancelPlan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showPlan();
            }
        });
    }

    // 弹出取消当前计划的对话框
    public void showPlan() {
        final View mView = LayoutInflater.from(this).inflate(R.layout.circle_comments_report_dialog, null);
        TextView read_name = (TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_more_plan));
        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        final Dialog mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On success QueryTask closes the existing SandbagActivity and opens a fresh one
                // with reloaded user data.
                // The null check keeps a second cancel request from starting while one is running;
                // onPostExecute clears the field.
                if (iDataTask == null) {
                    iDataTask = new DataTask();
                    iDataTask.execute();
                }
                mDialog.dismiss();
            }
        });
    }

    // 提示当前不是WiFi网络的对话框
    private void showNotWifiDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.notwifi_dialog, null);
        TextView tv_yes = (TextView) mView.findViewById(R.id.tv_yes);
        final Dialog mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Builds a non-cancelable progress dialog, so back cannot hide it, and starts updateUIThread
     * with the complete URL and file-name lists and the directory from FileUtil.setMkdir. The
     * handler then drives bnp and tv_top through messages.
     */
    private void showLoad() {
        final View mView = LayoutInflater.from(this).inflate(R.layout.load_dialog, null);
        tv_top = (TextView) mView.findViewById(R.id.tv_top);
        final TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        final TextView tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);
        bnp = (NumberProgressBar) mView.findViewById(R.id.number_progress_bar);

        mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.setCancelable(false);
        mDialog.show();
        mUpdateUIThread = new updateUIThread(handler, videoUrl, videoPreviewUrl, FileUtil.setMkdir(this) + File.separator, filename, filename2);
        mUpdateUIThread.start();

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the worker is closed, both files of every exercise in listNumber are
                // deleted. This includes files that were present before, so a later check finds
                // them all missing again.
                mUpdateUIThread.closeThread();

                for (int i = 0; i < listNumber.size(); i++) {
                    deleteVideo(listNumber.get(i));
                }

                mDialog.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button text holds the state. "继续" means the worker is paused, so a tap
                // resumes it and changes the label to "暂停". Any other text pauses it. Both labels
                // are literal strings compared here.
                if (tv_ok.getText().equals("继续")) {
                    tv_ok.setText("暂停");
                    mUpdateUIThread.onThreadResume();
                } else {
                    tv_ok.setText("继续");
                    mUpdateUIThread.onThreadPause();
                }

            }
        });
    }

    /**
     * Deletes the main and preview file of one exercise by id. The paths are built the same way as
     * the existence checks, and absent files are skipped.
     */
    private void deleteVideo(String number) {
        File file = new File("/sdcard/allaRen/" + number + ".mp4");
        File file1 = new File("/sdcard/allaRen/" + number + "preview.mp4");
        if (file.exists()) {
            file.delete();
        }
        if (file1.exists()) {
            file1.delete();
        }
    }

    // 弹出是否需要下载影片的对话框
    private void showDLoadsDialog() {
        final View mView = LayoutInflater.from(this).inflate(R.layout.download_dialog3, null);
        TextView tv_video_download_ask = (TextView) mView.findViewById(R.id.tv_video_download_ask);
        TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        TextView tv_yes = (TextView) mView.findViewById(R.id.tv_yes);
        // The prompt shows how many exercises lack a video between two string resources. For
        // example, three exercises with one missing preview gives a count of 1.
        tv_video_download_ask.setText(getString(R.string.con) + allList.size() + getString(R.string.video));
        mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // showLoad reassigns mDialog to the progress dialog, and the handler later
                // dismisses that one.
                showLoad();
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so this Handler runs on the
     * main looper and may touch views. It receives what 1 (start), 2 (progress), 3 (done) and 4
     * (failed) from updateUIThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始下载
                case 1:
                    // The size and the downloaded amount are both divided by 100 with integer
                    // division, which keeps their ratio. A 250000-byte total gives max 2500, and
                    // 125000 bytes downloaded gives progress 1250, so the bar is half full.
                    bnp.setMax(mUpdateUIThread.getFileSize() / 100);
                    break;
                // 更新进度
                case 2:
                    // Skips progress messages that arrive after the worker reports completion, so
                    // the bar and speed text stop updating.
                    if (!mUpdateUIThread.isCompleted()) {
                        bnp.setProgress(mUpdateUIThread.getDownloadSize() / 100);
                        tv_top.setText("正在下载：" + mUpdateUIThread.getDownloadSpeed() + "k/秒 ");
                    }
                    break;
                // 下载完成
                case 3:
                    mDialog.dismiss();
                    Toast.makeText(StartPlansActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                    break;
                // 下载失败: a file that did not arrive was deleted.
                case 4:
                    mDialog.dismiss();
                    Toast.makeText(StartPlansActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 获得当前日期的计划
    private class DateTask extends AsyncTask<String, Void, String> {
        private String errorString = null;

        Gson gson = new Gson();
        String act;
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            pd = CustomProgressDialog.createDialog(StartPlansActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            // The date is formatted as day, month and four-digit year with no separators, taken
            // from the device clock. The language defaults to 1 when no preference is stored.
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
            String time = format.format(new Date());
            act = "/programs/queryByIdAndDate";
            params.put("traineeProgramId", traineeProgramId);
            params.put("date", time);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
        }

        @Override
        protected String doInBackground(String... params1) {
            // requery[0] carries the status as a string and requery[1] carries the body or error
            // text. The body is parsed only for status "200".
            String[] requery = comFunction.getAllFromServer_G(StartPlansActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwer", requery[1] + "!!!!!");
            if (requery[0] != null && ("200").equals(requery[0])) {
                programExercisesOneDay = gson.fromJson(requery[1], ProgramExercisesOneDay.class);
                // A 200 transport status can still carry an error code in the body. 401 means log
                // in again, 404 means no plan for the day, and any other code uses the server
                // message or a fixed fallback text.
                if (programExercisesOneDay.getCode() == 200) {

                } else {
                    if (programExercisesOneDay.getCode() == 401) {//重新登录
                        errorString = "401";
                    } else if (programExercisesOneDay.getCode() == 404) {
                        errorString = "404";
                    } else {
                        message = programExercisesOneDay.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }
            } else if (("500").equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Clearing the reference lets a later request create a new DateTask.
            iDateTask = null;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (errorString == null) {
                rl_plan.setVisibility(View.VISIBLE);
                ll_noplan.setVisibility(View.GONE);
                program = programExercisesOneDay.getProgram();
                finishedDays = programExercisesOneDay.getFinishedDays();
                days = program.getDays();
                // finishedDays is cast to float before dividing, so integer division does not
                // truncate the ratio to 0. With 3 of 10 days done, progress is 0.3 and the bar is
                // set to 30.
                progress = (float) finishedDays / days;
                list = new ArrayList<ExerciseInProgram>();
                for (int i = 0; i < programExercisesOneDay.getExercises().size(); i++) {
                    list.add(programExercisesOneDay.getExercises().get(i));
                }
                myProgressBar.setProgress((int) (progress * 100));
                tv_finishedDays.setText(finishedDays + "/" + days + getString(R.string.tv_day));
                // The image URL is httpUtil.server, then "/sandbag/", then the relative path from
                // the program. The application context is used for loading.
                Glide.with(getApplicationContext()).load(httpUtil.server+"/sandbag/" + program.getImageUrl()).into(iv_image);
                tv_programName.setText(program.getName());
                tv_programComment.setText(program.getComment());
                tv_planDays.setText(programExercisesOneDay.getCurrLastTime() + "s");
                tv_planCal.setText(programExercisesOneDay.getCurrConsumeEnergy() + "cal");
                tv_planPoints.setText(programExercisesOneDay.getCurrAccumulatePoints() + "");
                initRel();
            } else if (errorString.equals("401")) {
                comFunction.toastMsg(StartPlansActivity.this.getString(R.string.tv_also_login), StartPlansActivity.this);
                finish();
                startActivity(new Intent(StartPlansActivity.this, LoginActivity.class));
            } else if (errorString.equals("404")) {
                rl_plan.setVisibility(View.GONE);
                ll_noplan.setVisibility(View.VISIBLE);
            } else {
                comFunction.toastMsg(errorString, StartPlansActivity.this);
            }
        }
    }

    // 取消计划
    private class DataTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        JSONObject jobj = null;
        private String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("traineeProgramId", traineeProgramId);
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
            } catch (Exception e) {
            }
        }

        protected String doInBackground(String... params1) {
            Log.i("qwert", js_input + "");
            String[] requery = comFunction.getDataFromServer_P(StartPlansActivity.this, "/programs/cancel", js_input, isCheckHeader, userLoginId, accessToken);
            // Handles errors the same way as DateTask, without a 404 branch. A body code other
            // than 200 or 401 shows the server message, or the fallback text when the message is
            // null.
            if (requery[0] != null && ("200").equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode() == 200) {

                } else {
                    if (commonResult.getCode() == 401) {//重新登录
                        errorString = "401";
                    } else {
                        message = commonResult.getMessage();
                        if (message == null) {
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                }
            } else if (("500").equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        protected void onPostExecute(String result) {
            iDataTask = null;
            try {
                if (errorString == null) {
                    // The guard keeps a single user reload in flight, and QueryTask clears the
                    // field when it finishes.
                    if (iQueryTask == null) {
                        iQueryTask = new QueryTask();
                        iQueryTask.execute();
                    }
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(StartPlansActivity.this.getString(R.string.tv_also_login), StartPlansActivity.this);
                    finish();
                    startActivity(new Intent(StartPlansActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, StartPlansActivity.this);
                    errorString = null;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reloads the main user with a GET to /users/queryMainUserById after a successful cancel. It
     * then replaces the SandbagActivity screen with one built from the fresh data.
     */
    private class QueryTask extends AsyncTask<String, Void, String> {
        final ProgressDialog pd = new ProgressDialog(StartPlansActivity.this);
        JSONObject jobj = null;
        JSONObject js_input = null;
        String errorString = null;
        Gson gson = new Gson();
        String act;
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/users/queryMainUserById";
            // The user id comes from preferences, with an empty string when absent, and the
            // language defaults to 1.
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            js_input = new JSONObject();

        }

        protected String doInBackground(String... params1) {
            String[] requery = comFunction.getAllFromServer_G(StartPlansActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null && ("200").equals(requery[0])) {
                mainUser = gson.fromJson(requery[1], MainUser.class);
                if (mainUser.getCode() == 200) {

                } else {
                    if (mainUser.getCode() == 401) {//重新登录
                        errorString = "401";
                    } else {
                        message = mainUser.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }
            } else if (("500").equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        protected void onPostExecute(String result) {
            iQueryTask = null;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (errorString == null) {
                // The previous SandbagActivity is finished before the new one starts, so the old
                // copy does not remain under the new one. This screen closes as well.
                if (SandbagActivity.instance != null) {
                    SandbagActivity.instance.finish();
                }
                finish();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The parsed MainUser is passed as a Serializable extra under "reg_mainUser" for
                // the new SandbagActivity to read.
                bundle.putSerializable("reg_mainUser", mainUser);
                intent.setClass(StartPlansActivity.this, SandbagActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (errorString.equals("401")) {
                comFunction.toastMsg(StartPlansActivity.this.getString(R.string.tv_also_login), StartPlansActivity.this);
                finish();
                startActivity(new Intent(StartPlansActivity.this, LoginActivity.class));
            } else {
                comFunction.toastMsg(errorString, StartPlansActivity.this);
                errorString = null;
            }
        }
    }
}
