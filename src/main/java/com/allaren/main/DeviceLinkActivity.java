/*
 * Lets the user scan for Bluetooth LE devices, pick one from a list, register an exercise session
 * with the server, and open the exercise video screen once a connection is reported. Scan results
 * arrive through mLeScanCallback, are deduplicated by address in devices, and are shown as rows of
 * devicelist. dvselected_idx tracks the one selected row, or holds 20000 for none. Tapping connect
 * saves the chosen name and address to preferences and runs SetDataTask or SetPlanTask according
 * to plan_isProgram; on success the task stores the returned ids and starts the app's service with
 * the device_connect action. Connection outcomes come back as local broadcasts to
 * BleStatusChangeReceiver, which resets the buttons and, on success, finishes this screen and
 * opens VideoActivity or VideoPlanActivity.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.bluetooth.BleHelper;
import com.allaren.function.comFunction;
import com.allaren.model.DoingExerciseInitData;
import com.allaren.model.MessageErr;
import com.allaren.model.ProgramExercisesOneDay;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.DVsListAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索并连接蓝牙设备
 *
 */
public class DeviceLinkActivity extends Activity implements View.OnClickListener {

    /**
     * Created only when the platform reports Bluetooth LE support, both in onCreate and again
     * after a cancelled connection, so it stays null on hardware without that feature.
     */
    private BleHelper mBleHelper;
    /**
     * Request code matched in onActivityResult; results for any other code are ignored.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private LinearLayout ll_back,ll_pass;
    private Button btn_back, btn_skip;
    private TextView tv_search,tv_device_link, tv_device_research, tv_device_linkimg_cancel,
            tv_serch;

    /**
     * Panel holding the device list; it is hidden until a search starts and hidden again on every
     * connection outcome.
     */
    private RelativeLayout rl_device;
    /**
     * Scanned devices, address to address, cleared at the start of every search so the duplicate
     * check starts empty.
     */
    private Map<String,String> devices;
    /**
     * Rows shown by iDVsListAdapter, each a map with the string keys d_name, d_address and
     * d_isselect, where d_isselect is the string "0" or "1" and at most one row holds "1".
     */
    private List<HashMap<String, Object>> devicelist;
    /**
     * Scratch reference shared by the item click handler, the cancel handler and the scan
     * callback; it holds whichever row was touched last and carries no meaning between calls.
     */
    private HashMap<String, Object> map;
    /**
     * Index into devicelist of the selected row, with 20000 meaning no selection; it goes back to
     * 20000 whenever the list is cleared or the selection is cancelled or toggled off.
     */
    private int dvselected_idx = 20000;
    private String lastdvname = "";
    private Animation operatingAnim;
    private ImageView iv_searching;
    private ListView lv_device;
    private DVsListAdapter iDVsListAdapter;
    private boolean isCheckHeader = true;
    /**
     * Read once in onCreate from preferences, empty when absent, and passed with isCheckHeader and
     * accessToken to every server call made by the two tasks.
     */
    private String userLoginId = null;
    private String accessToken = null;
    /**
     * Each task field holds its running task and is set back to null in onPostExecute; the connect
     * case starts a task only while its field is null, so repeated taps cannot run two at once.
     */
    private SetDataTask iSetDataTask;
    private SetPlanTask iSetPlanTask;
    private sPreferences isPreferences;
    private ProgressDialog mPDialog,pDialog;
    /**
     * Read from the launching intent only when plan_isProgram is 1; SetPlanTask and the hand-off
     * to VideoPlanActivity rely on it in that mode.
     */
    private ProgramExercisesOneDay programExercisesOneDay;
    private DoingExerciseInitData doingExerciseInitData;
    private MessageErr messageErr;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_link);

        // 初始化崩溃上报
        CrashReport.initCrashReport(DeviceLinkActivity.this, "YOUR_BUGLY_APP_ID", false);
        comFunction.notification(this, R.color.zhu_zi);

        pDialog = new ProgressDialog(DeviceLinkActivity.this);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.tv_data_uploading));
        pDialog.setCancelable(false);

        isPreferences = new sPreferences(this);
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");

        mPDialog = new ProgressDialog(DeviceLinkActivity.this);
        mPDialog.setIndeterminate(true);
        mPDialog.setMessage(getString(R.string.tv_device_linkimg));
        mPDialog.setCancelable(false);

        if (isPreferences.getSp().getInt("plan_isProgram", 0) == 1) {
            programExercisesOneDay = (ProgramExercisesOneDay) this.getIntent().getSerializableExtra("ser_programExercisesOneDay");
        }

        iv_searching = (ImageView) findViewById(R.id.iv_searching);

        //需要连续旋转效果：
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_search);

        // The rotation is started here and the icon is then hidden; onDvSearch shows the icon and
        // starts the same animation again for each search.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv_searching.startAnimation(operatingAnim);
        }
        iv_searching.setVisibility(View.GONE);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        btn_skip = (Button) findViewById(R.id.btn_back);
        btn_skip.setOnClickListener(this);

        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        tv_serch = (TextView) findViewById(R.id.tv_serch);

        tv_device_link = (TextView) findViewById(R.id.tv_device_link);
        tv_device_link.setOnClickListener(this);

        tv_device_research = (TextView) findViewById(R.id.tv_device_research);
        tv_device_research.setOnClickListener(this);

        ll_pass = (LinearLayout) findViewById(R.id.ll_pass);
        ll_pass.setOnClickListener(this);

        tv_device_linkimg_cancel = (TextView) findViewById(R.id.tv_device_linkimg_cancel);
        tv_device_linkimg_cancel.setOnClickListener(this);

        rl_device = (RelativeLayout) findViewById(R.id.rl_device);
        rl_device.setVisibility(View.GONE);

        devices = new HashMap<String, String>();
        devicelist = new ArrayList<HashMap<String, Object>>();

        lv_device = (ListView) findViewById(R.id.lv_device);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mBleHelper.stopScanning(mLeScanCallback);
                iv_searching.clearAnimation();
                iv_searching.setVisibility(View.GONE);
                int len = devicelist.size();
                for (int i = 0; i < len; i++) {
                    map = devicelist.get(i);
                    if (i == arg2) {
                        if (map.get("d_isselect").toString().equals("0")) {
                            dvselected_idx = i;
                            map.put("d_isselect", "1");
                            tv_device_link.setBackgroundResource(R.color.zhu_fense);
                        } else {
                            dvselected_idx = 20000;
                            map.put("d_isselect", "0");
                            tv_device_link.setBackgroundResource(R.color.zhu_gray);
                        }
                    } else {
                        map.put("d_isselect", "0");
                    }
                    devicelist.set(i, map);
                }
                iDVsListAdapter.notifyDataSetChanged();
            }
        });

        // Binds d_name and d_isselect to tv_name and tv_isselect in each device_list_item row; the
        // adapter is given devicelist, and the code here calls notifyDataSetChanged after changing
        // that list.
        iDVsListAdapter = new DVsListAdapter(
                DeviceLinkActivity.this,
                devicelist,
                R.layout.device_list_item,
                new String[]{"d_name", "d_isselect"},
                new int[]{R.id.tv_name, R.id.tv_isselect},
                null);
        lv_device.setAdapter(iDVsListAdapter);

        // Without BLE support no helper is built; onDvSearch checks support again before it
        // touches mBleHelper.
        if (checkBleHardwareAvailable()) {
            mBleHelper = new BleHelper(DeviceLinkActivity.this);
            mBleHelper.initBluetooth();
        }

        // Registered through LocalBroadcastManager, so only broadcasts sent within this app's
        // process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(BleStatusChangeReceiver,
                makeGattUpdateIntentFilter());
    }

    /**
     * Lists the three connection actions BleStatusChangeReceiver handles; an action added here
     * also needs its own branch in onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allaren.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.allaren.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.allaren.bluetooth.ACTION_GATT_CONNECTED_FAIL");
        return intentFilter;
    }

    /**
     * Returns false when dvAddress already appears among the values of devices and true otherwise,
     * including on the empty map left by a new search; the scan callback adds a row only on true.
     */
    private boolean isContinueDevice(String dvName, String dvAddress) {
        boolean isContinue = true;
        for (Map.Entry<String, String> oldDevice : devices.entrySet()) {
            if (oldDevice.getValue().equals(dvAddress)) {
                isContinue = false;
                break;
            }
        }
        return isContinue;
    }

    // 是否支持bluetooth le蓝牙设备
    public boolean checkBleHardwareAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    //主动点击搜索蓝牙或更多
    private void onDvSearch(boolean isReSearch) {
        // Three outcomes. Without BLE support it only shows a toast. With Bluetooth on it drops
        // all old results and the selection and starts a fresh scan. With Bluetooth off it asks
        // the helper to turn it on, and nothing here restarts the search afterwards.
        if (!checkBleHardwareAvailable()) {
            comFunction.toastMsg(getString(R.string.tv_ble_no_supported), DeviceLinkActivity.this);
        } else if (mBleHelper.isOpenBluetooth()) {
            rl_device.setVisibility(View.VISIBLE);
            // Stays disabled for the length of the search; only the disconnect and
            // connection-failure handlers enable it again.
            tv_search.setEnabled(false);
            tv_device_link.setBackgroundResource(R.color.gray);
            devices.clear();
            devicelist.clear();
            iDVsListAdapter.notifyDataSetChanged();
            dvselected_idx = 20000; //旧列表里的选择作废

            mBleHelper.startScanning(mLeScanCallback);

            iv_searching.setVisibility(View.VISIBLE);

            if (operatingAnim != null) {
                iv_searching.startAnimation(operatingAnim);
            }
        } else {
            mBleHelper.openBluetooth();
        }
    }

    //停止搜索蓝牙设备
    @Override
    protected void onDestroy() {
        // The helper exists only on BLE hardware, and scanning is stopped only while Bluetooth is
        // on.
        if (mBleHelper != null && mBleHelper.isOpenBluetooth()) {
            mBleHelper.stopScanning(mLeScanCallback);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(BleStatusChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_pass:
                show();
                break;
            case R.id.tv_search://搜索蓝牙设备
                // Re-enables the connect button, which the connect case disables while a
                // connection is pending.
                tv_device_link.setEnabled(true);
                tv_serch.setText(getString(R.string.tv_serching));
                onDvSearch(false);
                break;
            case R.id.tv_device_link://连接蓝牙设备
                // With no selection (20000), a tap does nothing.
                if (dvselected_idx != 20000) {
                    tv_device_link.setEnabled(false);
                    tv_device_link.setText(getString(R.string.tv_device_linkimg));
                    tv_device_research.setVisibility(View.GONE);
                    tv_device_linkimg_cancel.setVisibility(View.VISIBLE);

                    // Saves the chosen device before the server call: sb_device_name is sent as
                    // uid by both tasks, and in later searches it decides which scanned device is
                    // listed first.
                    isPreferences.updateSp("sb_device_name", devicelist.get(dvselected_idx).get("d_name").toString());
                    isPreferences.updateSp("sb_device_id", devicelist.get(dvselected_idx).get("d_address").toString());

                    isPreferences.updateSp("is_device", 1);
                    // A plan_isProgram of 0 runs SetDataTask, and any other value runs
                    // SetPlanTask.
                    if (isPreferences.getSp().getInt("plan_isProgram", 0) == 0) {
                        if (iSetDataTask == null) {
                            iSetDataTask = new SetDataTask();
                            iSetDataTask.execute();
                        }
                    } else {
                        if (iSetPlanTask == null) {
                            iSetPlanTask = new SetPlanTask();
                            iSetPlanTask.execute();
                        }
                    }
                }
                break;
            case R.id.tv_device_research://重新搜索
                // Stops the running scan and its animation before onDvSearch clears the list and
                // starts a new scan.
                mBleHelper.stopScanning(mLeScanCallback);
                iv_searching.clearAnimation();
                iv_searching.setVisibility(View.GONE);
                onDvSearch(true);
                break;
            case R.id.tv_device_linkimg_cancel://取消连接
                // Clears the row at dvselected_idx when a device is still selected.
                if (dvselected_idx != 20000) {
                    map = devicelist.get(dvselected_idx);
                    map.put("d_isselect", "0");
                    devicelist.set(dvselected_idx, map);
                }
                iDVsListAdapter.notifyDataSetChanged();
                dvselected_idx = 20000;
                tv_device_link.setEnabled(true);
                tv_device_link.setText(getString(R.string.tv_device_link));
                tv_device_research.setVisibility(View.VISIBLE);
                tv_device_linkimg_cancel.setVisibility(View.GONE);
                // Asks the app's service to drop the link; a failure to start it is ignored, and
                // the screen reset above still stands.
                try {
                    Intent mIntent = new Intent();
                    mIntent.setAction("device_unconnect");
                    mIntent.setPackage("com.allaren.main");
                    startService(mIntent);
                } catch (Exception e) {
                }
                // A new helper replaces the old one, so the next search uses a freshly initialised
                // helper.
                if (checkBleHardwareAvailable()) {
                    mBleHelper = new BleHelper(DeviceLinkActivity.this);
                    mBleHelper.initBluetooth();
                }
                break;
            default:
                break;
        }
    }

    // 主动点击打开蓝牙设备后返回的用户选择是否打开 结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_ENABLE_BT is handled, and only with a toast; the user must tap search again
        // to scan.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    comFunction.toastMsg(
                            getString(R.string.tv_ble_has_turned_on),
                            DeviceLinkActivity.this);
                } else {
                    comFunction.toastMsg(
                            getString(R.string.tv_ble_not_enabled),
                            DeviceLinkActivity.this);
                }
                break;
            default:
                break;
        }
    }

    //创建receiver 监听蓝牙连接状态变化 的广播接收器
    private final BroadcastReceiver BleStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action has its own branch, and all view changes are posted to the main thread.
            String action = intent.getAction();
            Log.i("qwwww",action+"====================");
            if (action.equals("com.allaren.bluetooth.ACTION_GATT_CONNECTED")) {
                DeviceLinkActivity.this.runOnUiThread(new Runnable() {//主线程处理方式
                    public void run() {
                        Log.i("tag", "tag sssddd=331");
                        tv_device_link.setText(getString(R.string.tv_device_link));
                        tv_device_research.setVisibility(View.VISIBLE);
                        tv_device_linkimg_cancel.setVisibility(View.GONE);
                        rl_device.setVisibility(View.GONE);
                        comFunction.toastMsg(
                                getString(R.string.tv_device_linked2),
                                DeviceLinkActivity.this);
                        // ex_not_rp is set to 1 when a device connected, whereas confirming the
                        // skip in show() stores 0; resultCode is stored as -1.
                        isPreferences.updateSp("ex_not_rp", 1);
                        isPreferences.updateSp("resultCode", -1);
                        // A plan_isProgram of 0 opens VideoActivity, and 1 opens VideoPlanActivity
                        // with the day's exercises passed on; for any other value the screen stays
                        // open.
                        if (isPreferences.getSp().getInt("plan_isProgram", 0) == 0) {
                            finish();
                            startActivity(new Intent(DeviceLinkActivity.this, VideoActivity.class));
                        } else if (isPreferences.getSp().getInt("plan_isProgram", 0) == 1) {
                            finish();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ser_programExercisesOneDay", programExercisesOneDay);
                            intent.setClass(DeviceLinkActivity.this, VideoPlanActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }
            if (action.equals("com.allaren.bluetooth.ACTION_GATT_DISCONNECTED")) {
                DeviceLinkActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        comFunction.toastMsg(
                                getString(R.string.tv_device_unlinked),
                                DeviceLinkActivity.this);
                        // Disconnect and failure re-enable search and hide the panel, leaving
                        // devicelist and dvselected_idx as they were. The connect button stays
                        // disabled until search or cancel is tapped, since only those cases enable
                        // it.
                        tv_search.setEnabled(true);
                        tv_device_link.setText(getString(R.string.tv_device_link));
                        tv_device_research.setVisibility(View.VISIBLE);
                        tv_device_linkimg_cancel.setVisibility(View.GONE);
                        rl_device.setVisibility(View.GONE);
                    }
                });
            }
            if (action.equals("com.allaren.bluetooth.ACTION_GATT_CONNECTED_FAIL")) {
                DeviceLinkActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("qwer", "tag sssddd=335");
                        comFunction.toastMsg(
                                getString(R.string.tv_device_link_fail),
                                DeviceLinkActivity.this);
                        tv_search.setEnabled(true);
                        tv_device_link.setText(getString(R.string.tv_device_link));
                        tv_device_research.setVisibility(View.VISIBLE);
                        tv_device_linkimg_cancel.setVisibility(View.GONE);
                        rl_device.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * May be called for every advertisement received, so the same device can arrive many times;
     * rows are added only for named devices whose address is not yet in devices.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            final String dvname = device.getName();
            // Older systems call this on a Bluetooth thread; the list the rows show is changed on
            // the main thread only.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (device.getName() != null && isContinueDevice(dvname, device.getAddress())) {
                        devices.put(device.getAddress(), device.getAddress());
                        map = new HashMap<String, Object>();
                        map.put("d_isselect", "0");
                        map.put("d_name", dvname);
                        map.put("d_address", device.getAddress());
                        // A device whose name matches the one saved in sb_device_name goes to the
                        // top of the list, and all others are appended in the order found.
                        if (isPreferences.getSp().getString("sb_device_name", "").equals(dvname)) {
                            devicelist.add(0, map);
                        } else {
                            devicelist.add(map);
                        }
                        // The handler was built on the main thread when the activity was
                        // constructed, so the adapter is refreshed there.
                        mhandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    };

    /**
     * Handles only what 0, which the scan callback sends after adding a row.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                iDVsListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registers a free exercise session (isProgram 0) at /exercises/init. onPreExecute builds the
     * request on the main thread, doInBackground sends it and decides errorString, and
     * onPostExecute acts on it; a null errorString means success.
     */
    private class SetDataTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString;
        String initDataId, scoreDataId;
        JSONObject js_input;
        Gson gson = new Gson();
        /**
         * Formats the date as a two-digit day, two-digit month and four-digit year with no
         * separators, taken when the task object is built.
         */
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        String str = format.format(new Date());

        @Override
        protected void onPreExecute() {
            errorString = null;
            js_input = new JSONObject();
            try {
                act = "/exercises/init";
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("isProgram", 0);
                js_input.put("customExerciseId", isPreferences.getSp().getString("m_number", ""));
                js_input.put("exerciseDate", str);
                js_input.put("coordinate", isPreferences.getSp().getString("m_coordinate", "1,2"));
                js_input.put("uid", isPreferences.getSp().getString("sb_device_name", ""));
                // Sends ten times the stored count, so an m_exNumber of 3 gives 30, and 10 is sent
                // when none is stored.
                js_input.put("exerciseCount", isPreferences.getSp().getInt("m_exNumber", 1) * 10);
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // r[0] holds the status and r[1] the body or error text; both tasks read them the same
            // way.
            String[] r = comFunction.getDataFromServer_P(
                    DeviceLinkActivity.this,
                    act,
                    js_input,
                    isCheckHeader, userLoginId, accessToken);
            Log.i("qwwww", r[1]);
            try {
            // A status of "200" with body code 401 gives errorString "401". Body code 200 keeps
            // errorString null and fills both ids. Any other body code uses the body's message, or
            // fixed error text when that is null. Any exception, such as a parse failure, also
            // sets the fixed text.
            if (r[0] != null && "200".equals(r[0])) {
                // doingExerciseInitData and message are activity fields written by both tasks.
                doingExerciseInitData = gson.fromJson(r[1], DoingExerciseInitData.class);
                if ((doingExerciseInitData.getCode() != 200)) {
                    if (doingExerciseInitData.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = doingExerciseInitData.getMessage();
                        if (message == null) {
                            errorString = "抱歉，执行有误";
                        } else {
                            errorString = message;
                        }
                    }
                } else {
                    initDataId = doingExerciseInitData.getExerciseInitDataId();
                    scoreDataId = doingExerciseInitData.getScoreDataId();
                }
            } else if ("500".equals(r[0]) || "net_error".equals(r[0])) {
                errorString = r[1];
            }
            } catch (Exception e) {
                errorString = "抱歉，执行有误";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so the connect button can start a new task even if the code below
            // throws.
            iSetDataTask = null;
            try {
                if (errorString == null) {
                    Log.i("qwwww", "!!!");
                    // Only this task sets isdeviceLink to 1; SetPlanTask stores the ids without
                    // it.
                    isPreferences.updateSp("isdeviceLink", 1);
                    isPreferences.updateSp("m_initDataId", initDataId);
                    isPreferences.updateSp("m_scoreDataId", scoreDataId);
                    Intent mIntent = new Intent();
                    mIntent.setAction("device_connect");
                    mIntent.setPackage("com.allaren.main");
                    // The service gets the device_connect action only after the server accepted
                    // the session; this screen then waits for one of the broadcasts handled by
                    // BleStatusChangeReceiver.
                    startService(mIntent);
                    Log.i("qwwww", "???");
                } else {
                    // A 401 is shown as the text "401", like any other message.
                    comFunction.toastMsg(errorString, DeviceLinkActivity.this);
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Follows the same flow as SetDataTask for a program day. It sends isProgram 1 and the
     * programExerciseId of the first exercise in programExercisesOneDay, in place of
     * customExerciseId and exerciseCount.
     */
    private class SetPlanTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString;
        String initDataId, scoreDataId;
        JSONObject js_input;
        Gson gson = new Gson();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        String str = format.format(new Date());

        @Override
        protected void onPreExecute() {
            errorString = null;
            js_input = new JSONObject();
            try {
                act = "/exercises/init";
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("isProgram", 1);
                // Needs programExercisesOneDay holding at least one exercise; if this line throws,
                // the puts after it are skipped by the catch.
                js_input.put("programExerciseId", programExercisesOneDay.getExercises().get(0).getProgramExerciseId());
                js_input.put("exerciseDate", str);
                js_input.put("coordinate", isPreferences.getSp().getString("m_coordinate", "1,2"));
                js_input.put("uid", isPreferences.getSp().getString("sb_device_name", ""));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String[] r = comFunction.getDataFromServer_P(
                    DeviceLinkActivity.this,
                    act,
                    js_input,
                    isCheckHeader, userLoginId, accessToken);
            Log.i("qwwww", r[1]);
            try {
                if (r[0] != null && "200".equals(r[0])) {
                    doingExerciseInitData = gson.fromJson(r[1], DoingExerciseInitData.class);
                    if ((doingExerciseInitData.getCode() != 200)) {
                        if (doingExerciseInitData.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = doingExerciseInitData.getMessage();
                            if (message == null) {
                                errorString = "抱歉，执行有误";
                            } else {
                                errorString = message;
                            }
                        }
                    } else {
                        initDataId = doingExerciseInitData.getExerciseInitDataId();
                        scoreDataId = doingExerciseInitData.getScoreDataId();
                    }
                } else if ("500".equals(r[0]) || "net_error".equals(r[0])) {
                    errorString = r[1];
                }
            } catch (Exception e) {
                errorString = "抱歉，执行有误";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSetPlanTask = null;
            try {
                if (errorString == null) {
                    Log.i("qwert", initDataId + "==========" + scoreDataId + "==========");
                    isPreferences.updateSp("m_initDataId", initDataId);
                    isPreferences.updateSp("m_scoreDataId", scoreDataId);
                    Intent mIntent = new Intent();
                    mIntent.setAction("device_connect");
                    mIntent.setPackage("com.allaren.main");
                    startService(mIntent);
                } else {
                    comFunction.toastMsg(errorString, DeviceLinkActivity.this);
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }


    //退出界面操作
    private void show() {
        // Asks the user to confirm going on without a device, using the tv_pass_noScore text.
        // Confirming stores ex_not_rp 0 and opens the same video screen the connection handler
        // would open; cancelling only closes the dialog.
        View mView = LayoutInflater.from(DeviceLinkActivity.this).inflate(R.layout.circle_comments_report_dialog, null);
        TextView read_name = (TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.tv_pass_noScore));
        LinearLayout tv_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
        LinearLayout tv_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
        final Dialog mDialog = new Dialog(DeviceLinkActivity.this, R.style.iDialog);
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
                isPreferences.updateSp("ex_not_rp", 0);
                if (isPreferences.getSp().getInt("plan_isProgram", 0) == 0) {
                    finish();
                    startActivity(new Intent(DeviceLinkActivity.this, VideoActivity.class));
                } else if (isPreferences.getSp().getInt("plan_isProgram", 0) == 1) {
                    finish();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ser_programExercisesOneDay", programExercisesOneDay);
                    intent.setClass(DeviceLinkActivity.this, VideoPlanActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                // finish() takes effect only after this handler returns, so the dialog is still
                // dismissed here.
                mDialog.dismiss();
            }
        });
    }
}
