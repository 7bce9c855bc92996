/*
 * Lists the exercise videos cached on external storage and lets the user select and delete them.
 * onCreate starts ExercisesAllTask, which fetches up to 500 exercises from the server. Its
 * onPostExecute scans /sdcard/allaRen/ for file names, keeps the exercises whose id matches a
 * file, and only then calls initView to build the list. exerciseListInfoList and selNumber are
 * parallel lists indexed by row position, with 0 meaning unselected and 1 selected. Every click
 * handler and deleteVideo must keep the two lists the same length.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.ExerciseListInfo;
import com.allaren.model.ExercisesWithPagePara;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleVideoAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetVideoCacheActivity extends Activity implements View.OnClickListener
{

    /**
     * Holds the running fetch task; it is set in onCreate and cleared in onPostExecute, so a
     * non-null value means a fetch is in progress.
     */
    private ExercisesAllTask iExercisesAllTask;
    private ExercisesWithPagePara exercisesWithPagePara;
    private String message;
    private LinearLayout ll_fx,ll_all,ll_bottom,ll_del,ll_back;
    /**
     * Passed to the server helper along with the login id and token for the request header.
     */
    private boolean isCheckHeader = true;
    private sPreferences isPreferences;//系统配置参数
    private String userLoginId = null;
    private String accessToken = null;
    private RecyclerView mRecyclerView;
    private CustomProgressDialog pd = null;
    private RecycleVideoAdapter mAdapter;
    /**
     * The local file ids from listNumber with duplicates removed, in directory order.
     */
    private List list1;
    private TextView tv_all,tv_fx;
    /**
     * One entry per file in the cache directory, with the "preview" suffix and the extension
     * stripped.
     */
    private List<String> listNumber = new ArrayList<>();
    /**
     * Selection flag per row, parallel to exerciseListInfoList; a row's 0 is added whenever a
     * matching exercise is appended.
     */
    private List<Integer> selNumber = new ArrayList<>();
    /**
     * Selection mode: 0 shows the plain list, 1 shows selectable rows and the bottom delete bar.
     */
    private int select = 0;
    private List<ExerciseListInfo> exerciseListInfoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_video);
        comFunction.notification(this,R.color.zhu_zi);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        isPreferences = new sPreferences(this);
        // Credentials default to empty strings when the user has not logged in.
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken","");
        // Starts the fetch only if no task is held, so a second task cannot run at the same time.
        if (iExercisesAllTask == null)
        {
            iExercisesAllTask = new ExercisesAllTask();
            iExercisesAllTask.execute();
        }
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_fx = (LinearLayout) findViewById(R.id.ll_fx);
        ll_fx.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_all.setOnClickListener(this);

        ll_del = (LinearLayout) findViewById(R.id.ll_del);
        ll_del.setOnClickListener(this);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_fx = (TextView) findViewById(R.id.tv_fx);

    }
    /**
     * Builds a fresh adapter each time because the adapter receives the current select mode only
     * when it is constructed; onClick calls this again after toggling the mode.
     */
    private void initView()
    {
        mRecyclerView = (RecyclerView)findViewById(R.id.id_exercisesRecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RecycleVideoAdapter(this,exerciseListInfoList,selNumber,select);
        mAdapter.setOnItemClickListener(new RecycleVideoAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClickListener(View view, int position)
            {
                // Flips the row's flag and then sets the select-all label. It shows tv_all_sel
                // while any row is still 0, and tv_all_can once every row is 1.
                if (selNumber.get(position)==0)
                {
                    selNumber.set(position,1);
                    for (int i = 0; i < selNumber.size(); i++) {
                        if (selNumber.contains(0)) {
                            tv_all.setText(getString(R.string.tv_all_sel));
                        } else {
                            tv_all.setText(getString(R.string.tv_all_can));
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }else {
                    selNumber.set(position,0);
                    for (int i = 0; i < selNumber.size(); i++) {
                        if (selNumber.contains(0)) {
                            tv_all.setText(getString(R.string.tv_all_sel));
                        } else {
                            tv_all.setText(getString(R.string.tv_all_can));
                        }
                    }
                        mAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_all:
                // The label's current text doubles as the select-all state. If it reads
                // tv_all_can, all rows are selected, so this click clears them all and switches
                // the label back.
                if (tv_all.getText().equals(getString(R.string.tv_all_can))) {
                    tv_all.setText(getString(R.string.tv_all_sel));
                    for (int i = 0; i < selNumber.size(); i++) {
                        selNumber.set(i, 0);
                    }
                } else {
                    tv_all.setText(getString(R.string.tv_all_can));
                    for (int i = 0; i < selNumber.size(); i++) {
                        selNumber.set(i, 1);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_del:
                // Deletes the selected rows in place. deleteVideo drops row i from
                // exerciseListInfoList and remove(i) drops it from selNumber; remove(int) removes
                // by index, not by value. The i-- then rechecks the row that shifted into i.
                // Example: [1,1,0] goes to [1,0] with i back at 0, then to [0], and the last row
                // is kept.
                for (int i = 0; i < selNumber.size(); i++) {
                    if (selNumber.get(i) == 1) {
                        deleteVideo(exerciseListInfoList.get(i).getId(),i);
                        selNumber.remove(i);
                        i--;
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_fx:
                // Toggles selection mode, swaps the button label, rebuilds the list through
                // initView and shows or hides the delete bar.
                if (select == 0)
                {
                    tv_fx.setText(getString(R.string.tv_cancel));
                    select = 1;
                    initView();
                    ll_bottom.setVisibility(View.VISIBLE);
                }else
                {
                    tv_fx.setText(getString(R.string.tv_select));
                    select = 0;
                    initView();
                    ll_bottom.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * 删除所选视频
     * @param v
     * @param pos
     */
    private void deleteVideo(String v,int pos)
    {
        // Each cached exercise can have a full video "<id>.mp4" and a preview "<id>preview.mp4";
        // both are removed if present.
        File Fdown=new File("/sdcard/allaRen/"+v+".mp4");
        File Fdown1 =new File("/sdcard/allaRen/"+v+"preview.mp4");
        if (Fdown.exists())
        {
            Fdown.delete();
        }
        if (Fdown1.exists())
        {
            Fdown1.delete();
        }
        // Removes only the exercise entry; the caller removes the matching selNumber entry at the
        // same index.
        exerciseListInfoList.remove(pos);
    }
    private class ExercisesAllTask extends AsyncTask<String,Void,String>
    {
        String act;
        String errorString= null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be dismissed by the user, so the screen is blocked until
            // onPostExecute dismisses it.
            pd = CustomProgressDialog.createDialog(SetVideoCacheActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            act = "/exercises/query";
            params.put("name", isPreferences.getSp().getString("m_name", ""));
            params.put("level", "1000");
            params.put("part", "1000");
            // Requests the first page of up to 500 exercises in one call, so only cached ids among
            // those can be matched.
            params.put("pageNumber", 1);
            params.put("pageSize", 500);
            params.put("language",isPreferences.getSp().getInt("i_language", 1));
        }
        @Override
        protected String doInBackground(String... args)
        {
            // The helper returns a status string in element 0 and the response body or error text
            // in element 1.
            String[] requery = comFunction.getAllFromServer_G(SetVideoCacheActivity.this,params,act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwer",requery[1]);
            // A null errorString tells onPostExecute the fetch succeeded. The string "401" is a
            // marker that sends the user to login, and any other text is shown as a toast.
            if (null != requery[0] && "200".equals(requery[0]))
            {
                exercisesWithPagePara = gson.fromJson(requery[1],ExercisesWithPagePara.class);
                if (exercisesWithPagePara.getCode() == 200)
                {
                }else if (exercisesWithPagePara.getCode() == 401)
                {
                    errorString = "401";
                }else
                {
                    message = exercisesWithPagePara.getMessage();
                    if (message == null)
                    {
                        // Uses a fixed fallback message when the server gives a non-200, non-401
                        // code without a message.
                        errorString = "抱歉，执行有误";
                    }else
                    {
                        errorString = message;
                    }
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0]))
            {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            iExercisesAllTask = null;
            if (pd.isShowing())
            {
                pd.dismiss();
            }
            if (errorString == null)
            {
                // When the cache directory is missing, it is created and no list is built, since
                // it cannot hold any videos yet.
                final File f = new File("/sdcard/allaRen/");
                listNumber = new ArrayList<>();
                exerciseListInfoList = new ArrayList<>();
                if (!f.exists())
                {
                    f.mkdirs();
                } else
                {
                    for (int i = 0; i < f.listFiles().length; i++) {
                        // Each entry is "<id>.mp4" or "<id>preview.mp4"; the name without that
                        // ending is matched as the exercise id.
                        listNumber.add(f.listFiles()[i].getName().replaceAll("(preview)?\\.[^.]*$", ""));
                    }
                    tv_fx = (TextView) findViewById(R.id.tv_fx);
                    tv_fx.setText(getString(R.string.tv_select));
                    list1 = new ArrayList();
                    // Removes duplicates so a video and its preview count once. Example: files
                    // a.mp4, apreview.mp4 and b.mp4 give listNumber [a,a,b] and list1 [a,b].
                    for (int z = 0; z < listNumber.size(); z++) {
                        if (!list1.contains(listNumber.get(z))) {
                            list1.add(listNumber.get(z));
                        }
                    }
                    if (listNumber.size() != 0) {
                        // Rows follow the order of local files, not server order, and each match
                        // appends a 0 to selNumber so both lists grow together.
                        for (int j = 0; j < list1.size(); j++) {
                            for (int i = 0; i < exercisesWithPagePara.getExercises().size(); i++) {
                                if (list1.get(j).equals(exercisesWithPagePara.getExercises().get(i).getId())) {
                                    exerciseListInfoList.add(exercisesWithPagePara.getExercises().get(i));
                                    selNumber.add(0);
                                }
                            }
                        }
                        initView();
                    }
                }
            }else if (errorString.equals("401"))
            {
                // A 401 means the session is no longer valid; this screen closes and the login
                // screen opens.
                comFunction.toastMsg(getString(R.string.tv_also_login), SetVideoCacheActivity.this);
                finish();
                startActivity(new Intent(SetVideoCacheActivity.this,LoginActivity.class));
            }else
            {
                comFunction.toastMsg(errorString, SetVideoCacheActivity.this);
                // Resets the error so a later run of the same task starts clean.
                errorString = null;
            }
        }
    }
}
