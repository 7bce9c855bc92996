/*
 * Shows one of three tabs of a trainer profile, chosen by the index passed to newInstance: 0 lists
 * the trainer's contact details and comments, 1 lists the trainer's fitness programs, and 2 shows
 * the trainer's articles in a paged grid. The host must be TrainerActivity, which supplies the
 * Trainer whose id every request uses. Tabs 1 and 2 fetch data through AsyncTasks. Each task
 * builds its request on the UI thread, calls the server and parses the JSON on a background
 * thread, then updates the views in onPostExecute. The task fields double as guards, so only one
 * task of each kind runs at a time.
 */
package com.allaren.wgt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.main.DetailActivity;
import com.allaren.main.FitnessPlansActivity;
import com.allaren.main.R;
import com.allaren.main.StartPlansActivity;
import com.allaren.main.TrainerActivity;
import com.allaren.model.ArticleListInfo;
import com.allaren.model.MessageErr;
import com.allaren.model.ProgramWithUser;
import com.allaren.model.SimpleArticlesWithPagePara;
import com.allaren.model.Trainer;
import com.allaren.model.TrainerPrograms;
import com.allaren.pref.sPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageTrainerFragment extends Fragment {
    public static final String ARG = "arg";
    /**
     * All three tab layouts are inflated, but only the one at position is returned as this
     * fragment's view.
     */
    private List<View> listViews;

    /**
     * Tab index from the arguments: 0 resume, 1 plans, 2 articles.
     */
    private int position ;
    /**
     * Never changed in this class; passed unchanged to every server request.
     */
    private boolean checkheader = true;

    private Trainer trainer;
    private sPreferences isPreferences;
    private MessageErr  messageErr;

    private String accessToken = null;
    private String userLoginId = null;

    /**
     * Shared by all three tasks and written from their background threads; it holds the server's
     * message for a non-200 code.
     */
    private String message;

    /**
     * Number of 9-article pages shown in the article grid. It is raised by one before each
     * load-more request and lowered again if that request fails. DataTask multiplies it by 9 so a
     * refresh reloads everything already shown.
     */
    private int pageNumber = 1;
    // Page index, in the page size of the last successful article response, where the shown list ends.
    private int articleResponsePage = 1;

    /**
     * Made visible only when the plans response has no public program list.
     */
    private LinearLayout ll_trainerPlan;

    //初始化Resume
    private RecycleResumeAdapter rAdapter;
    private List<String>  stringList;

    //初始化dynamic
    private RecycleDynamicAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArticleListInfo  articles;  //fragment的dynamic
    private SimpleArticlesWithPagePara  simpleArticlesWithPagePara;
    private List<ArticleListInfo> listImages;   //存放dynamic帖子列表
    private SwipeRefreshLayout iSwipeRefreshLayout;
    /**
     * Despite its name, this holds the adapter position of the last visible grid item, updated on
     * every scroll.
     */
    private int visibleItemCount;
    /**
     * Non-null while a load-more request runs; the scroll listener starts no new page until
     * onPostExecute clears it.
     */
    private DataLoadTask iDataLoadTask;
    private DataTask iDataTask;

    /*Plans*/
    private RecycleTrainerPlanAdapter tAdapter;     //教练计划
    private TrainerPrograms trainerPrograms;   //计划列表
    /**
     * Public programs are added to programList first, so list positions below this count are
     * public programs.
     */
    private int publicNumber;       //公开计划数
    private ProgramWithUser  privatePrograms;  //私有计划
    private ProgramWithUser publicPrograms; //公开计划
    private List<ProgramWithUser> programList;   //计划列表

    private SwipeRefreshLayout mSwipeRefreshWidget;       //swiperefresh布局
    private QueryTask iQueryTask;

    public static PageTrainerFragment newInstance(int position) {
        PageTrainerFragment pageFragment = new PageTrainerFragment();
        Bundle b = new Bundle();
        b.putInt(ARG, position);
        pageFragment.setArguments(b);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPreferences = new sPreferences(getActivity());
        // With no argument the default 0 selects the resume tab.
        position = getArguments().getInt(ARG, 0);
        // The cast fails unless the host activity is TrainerActivity.
        trainer = ((TrainerActivity)getActivity()).getTrainer();

        // Both credentials are empty strings when the preferences hold none; they are passed as
        // they are to every request.
        userLoginId = isPreferences.getSp().getString("m_userLoginId","");
        accessToken = isPreferences.getSp().getString("m_accessToken","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        listViews = new ArrayList<>();
        listViews.add(inflater.inflate(R.layout.trainer_resume, container, false));
        listViews.add(inflater.inflate(R.layout.trainer_plans, container, false));
        listViews.add(inflater.inflate(R.layout.trainer_dynamic, container, false));
        return listViews.get(position);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than the inflated view, so these ids
        // must be present in the activity's hierarchy by this point.
        if (position == 0) {
            TextView tv_phone = (TextView) getActivity().findViewById(R.id.tv_phone);
            TextView tv_address = (TextView) getActivity().findViewById(R.id.tv_address);
            tv_phone.setText(trainer.getMobilePhone());
            tv_address.setText(trainer.getAddress());

            stringList = new ArrayList<>();
            // The resume list always has a single entry: the trainer's comments text.
            stringList.add(trainer.getComments());
            initResume();

        }
        if(position == 1){
            mSwipeRefreshWidget =(SwipeRefreshLayout)getActivity().findViewById(R.id.id_plans_SwipeRefreshLayout);
            ll_trainerPlan = (LinearLayout)getActivity().findViewById(R.id.ll_trainerPlan);
            // The null check keeps a second query from starting while one is still running.
            if (iQueryTask == null) {
                iQueryTask = new QueryTask();
                iQueryTask.execute();
            }
        }
        if(position == 2){
            mRecyclerView= (RecyclerView) getActivity().findViewById(R.id.id_dynamicRecyclerview);
            iSwipeRefreshLayout=(SwipeRefreshLayout)getActivity().findViewById(R.id.id_dynamicSwipeRefreshLayout);
            initView();
            // The first article load happens here; further pages come from the scroll listener and
            // full reloads from pull-to-refresh.
            if (iDataTask == null) {
                iDataTask = new DataTask();
                iDataTask.execute();
            }
        }

    }

    private void initResume(){
        mRecyclerView= (RecyclerView) getActivity().findViewById(R.id.Recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        rAdapter = new RecycleResumeAdapter(getActivity(), stringList);
        mRecyclerView.setAdapter(rAdapter);
    }

    /**刷新*/
    private void initView(){
        iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while a reload is running is ignored, and that reload's
                // onPostExecute stops the spinner.
                if (iDataTask == null) {
                    iDataTask = new DataTask();
                    iDataTask.execute();
                }
            }
        });

        // Three columns per row, so one 9-article page fills three rows.
        final GridLayoutManager gridLayoutManager =new GridLayoutManager(getActivity(),3);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when scrolling stops with the last item visible. For example, with 18
                // articles, position 17 is the last one. The mAdapter check also ensures a
                // DataTask has already succeeded, so simpleArticlesWithPagePara is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null && visibleItemCount == mAdapter.getItemCount() - 1) { //滑动到底部的时候，雪花转动
                    iSwipeRefreshLayout.setRefreshing(true);
                    //加载更多数据
                    if (iDataLoadTask == null) {
                        // The total-page count comes from the last successful response, in that
                        // response's page size. Example: 3 total pages of 9 and
                        // articleResponsePage 2 means page 3 is still to load.
                        if(simpleArticlesWithPagePara.getPages().getTotalPages()>articleResponsePage ){
                            // Incremented before the request so DataLoadTask asks for the next
                            // page; DataLoadTask undoes this on failure.
                            pageNumber=pageNumber+ 1;
                            iDataLoadTask = new DataLoadTask();
                            iDataLoadTask.execute();
                        }else {
                            comFunction.toastMsg(getString(R.string.tv_no_more_load),
                                    getActivity());
                            iSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Recorded here because onScrollStateChanged receives no position; the bottom
                // check relies on the value from the last scroll.
                visibleItemCount = gridLayoutManager.findLastVisibleItemPosition();

            }
        });
    }

    /**
     * Called after every successful DataTask, so a refresh replaces the adapter with one over the
     * new list.
     */
    private void initRel(){
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        //创建适配器
        mAdapter = new RecycleDynamicAdapter(getActivity(), listImages);

        //设置点击事件
        mAdapter.setOnItemClickListener(new RecycleDynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The click reads listImages at click time, so it follows the list the current
                // adapter shows.
                bundle.putString("yujian_articleDetail", (listImages.get(position)).getId());
                intent.setClass(getActivity(),DetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //设置适配器
        mRecyclerView.setAdapter(mAdapter);
    }

    /*初始化Plans数据*/
    private void initPlans(){
        mSwipeRefreshWidget.setColorSchemeResources(R.color.red, R.color.black, R.color.blue, R.color.zhu_fense);
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshWidget.setProgressViewEndTarget(true, 100);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh is ignored while a query runs. Otherwise the spinner stops at once and
                // the new query's onPostExecute rebuilds the adapter.
                if ( iQueryTask == null) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    tAdapter.notifyDataSetChanged();
                    iQueryTask = new QueryTask();
                    iQueryTask.execute();
                }
            }
        });
        // Converts 24dp to pixels for the end of the spinner's pull distance.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mRecyclerView= (RecyclerView) getActivity().findViewById(R.id.id_plansRecyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        // A new adapter and click listener are made on each successful query, over the newly built
        // programList.
        tAdapter = new RecycleTrainerPlanAdapter(getActivity(), programList,publicNumber);
        //设置点击事件
        tAdapter.setOnItemClickListener(new RecycleTrainerPlanAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {

                // Flag 1 opens StartPlansActivity with the trainee program id; any other flag
                // opens the program itself.
                if(programList.get(position).getFlag()==1){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("yujian_traineeProgramId", programList.get(position).getTraineeProgramId());
                    intent.setClass(getActivity(),StartPlansActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    // When the user is this trainer's client, any program, public or private, can
                    // be opened.
                    if(trainer.getIsMyTrainer() == 1){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("yujian_programId", programList.get(position).getProgram().getId());
                        intent.setClass(getActivity(),FitnessPlansActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        // Example: with 3 public programs, positions 0 to 2 open and positions 3
                        // and up show a toast.
                        if(publicNumber > position){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("yujian_programId", programList.get(position).getProgram().getId());
                            intent.setClass(getActivity(),FitnessPlansActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            // Private programs are only for the trainer's clients, so a toast says
                            // so instead of opening the plan.
                            comFunction.toastMsg("私人计划只有成为教练的学员才可看",getActivity());
                        }
                    }

                }
            }
        });
        mRecyclerView.setAdapter(tAdapter);
    }

    /* QueryTask */
    private class QueryTask extends AsyncTask<String,Void,String> {

        String act;
        Map params = new HashMap();
        Gson gson = new Gson();

        String errorString = null;

        protected void onPreExecute(){
            act= "/programs/queryByTrainerId";

            // The user id comes from preferences and is an empty string when absent.
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("trainerId",trainer.getId());
            // Language defaults to 1 when no preference is saved.
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        protected String doInBackground(String...urls){

            // Element 0 is read as a status string ("200", "500" or "net_error") and element 1 as
            // the response body or error text.
            String[] requery=comFunction.getAllFromServer_G(getActivity(),params,act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]);
            if(requery[0] !=null && ("200").equals(requery[0])){

                trainerPrograms =gson.fromJson(requery[1],TrainerPrograms.class);

                // A 401 code is reported as the literal text "401"; other codes use the server
                // message or a fixed fallback text.
                if(trainerPrograms.getCode()!= 200){
                    if(trainerPrograms.getCode() ==401){
                        errorString ="401";
                    }else {
                        message=trainerPrograms.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }
            }else if(("500").equals(requery[0])|| ("net_error").equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        /**
         * A new programList is built on every successful result. iQueryTask is cleared first
         * so a later refresh can start a new query.
         */
        protected void onPostExecute(String result) {

            // Cleared before the result is handled, so a refresh can start while the views are
            // being rebuilt.
            iQueryTask = null;

            if (errorString==null){
                // A fresh list per response, so public programs are followed by private ones with
                // no entries left from earlier queries.
                programList = new ArrayList<ProgramWithUser>();
                if(trainerPrograms.getPublicPrograms() !=null){
                    publicNumber=trainerPrograms.getPublicPrograms().size();
                    for(int j=0;j<publicNumber;j++){
                        publicPrograms = trainerPrograms.getPublicPrograms().get(j);

                        programList.add(publicPrograms);
                    }

                    int k = trainerPrograms.getPrivatePrograms().size();
                    for(int j=0;j<k;j++){
                        privatePrograms = trainerPrograms.getPrivatePrograms().get(j);
                        programList.add(privatePrograms);
                    }
                    initPlans();
                }else{
                    // Empty state: the placeholder layout is shown and the list gets an empty
                    // adapter.
                    ll_trainerPlan.setVisibility(View.VISIBLE);
                    mSwipeRefreshWidget =(SwipeRefreshLayout)getActivity().findViewById(R.id.id_plans_SwipeRefreshLayout);
                    mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
                    mRecyclerView= (RecyclerView) getActivity().findViewById(R.id.id_plansRecyclerview);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setHasFixedSize(true);
                    // publicNumber keeps its earlier value here, which is 0 if no public programs
                    // were ever received.
                    tAdapter = new RecycleTrainerPlanAdapter(getActivity(), programList,publicNumber);
                    mRecyclerView.setAdapter(tAdapter);
                }
            }else{
                // On failure the existing list and adapter stay as they are and only a toast is
                // shown.
                comFunction.toastMsg(errorString,getActivity());
                errorString =null;
            }
        }

    }

    /* DataLoadTask */
    private class DataLoadTask extends AsyncTask<String,Void,String> {
        SimpleArticlesWithPagePara reply;

        String act;
        Map params = new HashMap();
        Gson gson = new Gson();
        String errorString = null;

        protected void onPreExecute(){
            act= "/sociality/queryArticleByTrainerId";

            params.put("trainerId",trainer.getId());
            // pageNumber has already been raised by the scroll listener, so this requests the next
            // unseen page.
            params.put("pageNumber",pageNumber);
            // The page size must stay 9 to match the multiple DataTask uses; otherwise pages would
            // overlap or skip articles.
            params.put("pageSize",9);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        protected String doInBackground(String...urls){

            String[] requery=comFunction.getAllFromServer_G(getActivity(),params,act,checkheader,userLoginId,accessToken);

            if(requery[0] !=null && ("200").equals(requery[0])){

                reply =gson.fromJson(requery[1],SimpleArticlesWithPagePara.class);
                if(reply.getCode()!= 200){
                    if(reply.getCode() ==401){
                        errorString ="401";
                    }else {
                        message=reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }else {
                    // Updated only on a 200 code, so the next load-more check reads this page's
                    // totals in page size 9.
                    simpleArticlesWithPagePara = reply;
                }
            }else if(("500").equals(requery[0])|| ("net_error").equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        protected void onPostExecute(String result) {

            iDataLoadTask = null;

            if (errorString ==null){
                iSwipeRefreshLayout.setRefreshing(false);
                // New articles are appended to the existing list and the current adapter is
                // notified, not rebuilt.
                int i =reply.getArticles().size();
                for(int j=0;j<i;j++){
                    articles=reply.getArticles().get(j);
                    listImages.add(articles);
                }
                // The list now ends at pageNumber in page size 9. Example: after loading page 4,
                // 36 articles are shown.
                articleResponsePage = pageNumber;
                mAdapter.notifyDataSetChanged();
            }else{
                // Undoes the earlier increment, so a later scroll retries the same page.
                pageNumber=pageNumber- 1;
                iSwipeRefreshLayout.setRefreshing(false);
                comFunction.toastMsg(errorString,getActivity());
                errorString =null;
            }
        }

    }

    /* DataTask */
    private class DataTask extends AsyncTask<String,Void,String>{
        SimpleArticlesWithPagePara reply;

        String act;
        Map params = new HashMap();
        Gson gson = new Gson();
        String errorString = null;

        protected void onPreExecute(){

            act= "/sociality/queryArticleByTrainerId";

            params.put("trainerId",trainer.getId());
            params.put("pageNumber", 1);
            // Reloads everything already shown in one request. Example: after 3 pages, pageNumber
            // 3 asks for page 1 with size 27.
            params.put("pageSize",pageNumber*9);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        protected String doInBackground(String...urls){

            String[] requery=comFunction.getAllFromServer_G(getActivity(),params,act,checkheader,userLoginId,accessToken);

            if(requery[0] !=null && ("200").equals(requery[0])){

                reply =gson.fromJson(requery[1],SimpleArticlesWithPagePara.class);
                if(reply.getCode()!= 200){
                    if(reply.getCode() ==401){
                        errorString ="401";
                    }else {
                        message=reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }else {
                    // Replaces the page totals with this response's, whose page size is
                    // pageNumber*9.
                    simpleArticlesWithPagePara = reply;
                }
            }else if(("500").equals(requery[0])|| ("net_error").equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        protected void onPostExecute(String result) {

            iDataTask = null;

            if (errorString==null){
                // Rebuilt from scratch, dropping the pages that load-more had appended.
                listImages= new ArrayList<ArticleListInfo>();
                // The whole list is page 1 in this response's page size, matching the totals
                // stored in doInBackground.
                articleResponsePage = 1;
                iSwipeRefreshLayout.setRefreshing(false);
                int i =reply.getArticles().size();
                for(int j=0;j<i;j++){
                    articles=reply.getArticles().get(j);
                    listImages.add(articles);
                }
                // The grid gets a new adapter over the new list instead of a notify on the old
                // one.
                initRel();
            }else{
                iSwipeRefreshLayout.setRefreshing(false);
                comFunction.toastMsg(errorString,getActivity());
                errorString =null;
            }
        }

    }
}
