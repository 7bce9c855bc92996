/*
 * Shows one of two tabs of a user's personal page, chosen by the position argument: position 0
 * lists the user's training programs in a vertical list, and position 1 shows the user's articles
 * in a three-column grid. Each tab runs a full query task when its activity is created; that task
 * replaces the backing list and attaches a new adapter. Scrolling to the last item runs a load
 * task, which fetches the next page and appends it. The task fields act as busy flags: each is set
 * when its task starts and cleared first in its onPostExecute, so two tasks of the same kind are
 * not started together. Page counters move forward before a load and move back if it fails.
 */
package com.allaren.wgt;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.allaren.main.PersonalActivity;
import com.allaren.main.R;
import com.allaren.main.StartPlansActivity;
import com.allaren.model.ArticleListInfo;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.model.ProgramUserChoosed;
import com.allaren.model.ProgramWithStatus;
import com.allaren.model.SimpleArticlesWithPagePara;
import com.allaren.model.User;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//Fragment的容器
public class PagePersonalFragment extends Fragment {
    // 装载Fragment的布局
    private List<View> listViews;
    /**
     * Tab index for this instance, 0 for programs and 1 for articles; read in onCreate and used to
     * choose both the layout and the setup in onActivityCreated.
     */
    private int position;
    /**
     * Bundle key under which newInstance stores the position.
     */
    public static final String ARG = "arg";
    /**
     * Supplied by PersonalActivity; its user's id is the one the article tasks query.
     */
    private UserWithConcern userWithConcern;
    private User user;
    private sPreferences isPreferences;
    /**
     * Passed unchanged to all five server calls, together with the login id and token below.
     */
    private boolean checkheader = true;
    /**
     * Read from preferences in onCreate; a missing value becomes an empty string and is sent as it
     * is.
     */
    private String userLoginId = null;
    private String accessToken = null;
    /**
     * Number of 9-article pages shown so far. DataTask asks page 1 for pageNumber * 9 articles,
     * and DataLoadTask asks for page pageNumber at size 9; with 2 pages loaded, a refresh fetches
     * 18 articles.
     */
    private int pageNumber = 1;

    //plan
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView tRecyclerView;
    private RecycleUserPlansAdapter tAdapter;
    /**
     * Non-null while a full article query runs; the refresh listener and onActivityCreated check
     * it before starting another.
     */
    private DataTask iDataTask;
    /**
     * Backing list of the plan adapter: QueryTask replaces it, and QueryLoadTask appends to it.
     */
    private List<ProgramWithStatus> listPrograms;
    private ProgramWithStatus programWithStatus;
    private LinearLayout ll_trainerPlan;
    /**
     * Last successful program reply, written on the background thread; the plan scroll listener
     * reads its total page count to decide whether more pages exist.
     */
    private ProgramUserChoosed programUserChoosed;
    private QueryTask iQueryTask;
    // 下拉刷新计划列表: 没有查询在进行时重新查询
    private final SwipeRefreshLayout.OnRefreshListener planRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        // Shares the busy check with onActivityCreated, so a pull during a running query does
        // nothing.
        @Override
        public void onRefresh() {
            if (iQueryTask == null) {
                iQueryTask = new QueryTask();
                iQueryTask.execute();
            }
        }
    };
    /**
     * Non-null while a next-page program load runs.
     */
    private QueryLoadTask iQueryLoadTask;
    /**
     * Position of the last visible item, updated on every scroll by whichever list this instance
     * shows; a load is tried when it equals the last adapter index.
     */
    private int visibleItemCount;
    /**
     * Shared by all tasks and written from their background threads; only the latest server
     * message is kept.
     */
    private String message;
    private MessageErr messageErr;
    /**
     * Number of 5-program pages loaded. QueryTask reloads pagePlan * 5 programs from page 1, and
     * QueryLoadTask fetches page pagePlan at size 5.
     */
    private int pagePlan = 1;
    /**
     * Page size of the last successful plan request. It is paired with the server's total page
     * count from that same reply: 5 after a load, or pagePlan * 5 after a full query.
     */
    private int planPageSize = 5;

    //dynamic
    private RecyclerView mRecyclerView;
    private RecycleDynamicAdapter mAdapter;
    private SwipeRefreshLayout iSwipeRefreshLayout;
    private DataLoadTask iDataLoadTask;
    private CommonResult commonResult;
    private SimpleArticlesWithPagePara simpleArticlesWithPagePara;
    private ArticleListInfo articles;
    /**
     * Backing list of the article adapter: DataTask replaces it, and DataLoadTask appends to it.
     */
    private List<ArticleListInfo> listImages;
    private DeleteTask iDeleteTask;
    /**
     * Page size of the last successful article request; 9 after a load, or pageNumber * 9 after a
     * full query.
     */
    private int articlePageSize = 9;
    /**
     * Creates an instance whose arguments carry the tab position; onCreate reads it back and falls
     * back to 0.
     */
    public static PagePersonalFragment newInstance(int position)
    {
        PagePersonalFragment page = new PagePersonalFragment();
        Bundle b = new Bundle();
        b.putInt(ARG, position);
        page.setArguments(b);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isPreferences = new sPreferences(getActivity());
        // 获取当前传过来的值
        position = getArguments().getInt(ARG, 0);
        // The host must be a PersonalActivity whose user is already set, since the cast and
        // getUser run here, before any view exists.
        userWithConcern = ((PersonalActivity)getActivity()).getUserWithConcern();
        user = userWithConcern.getUser();
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken= isPreferences.getSp().getString("m_accessToken", "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both layouts are inflated on each call, but only the one at index position becomes this
        // fragment's view.
        listViews = new ArrayList<View>();
        listViews.add(inflater.inflate(R.layout.plans_addplans_list, container, false)); // 0
        listViews.add(inflater.inflate(R.layout.trainer_dynamic, container, false));     // 1
        return listViews.get(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (position==0){
            // Views are found through the activity, so the first match for each id in its whole
            // view tree is used.
            mSwipeRefreshWidget = (SwipeRefreshLayout) getActivity().findViewById(R.id.id_iswipeRefreshLayout);
            tRecyclerView = (RecyclerView) getActivity().findViewById(R.id.id_planRecyclerview);
            // The adapter and listeners are not set here; initPlan runs only after a query
            // succeeds with a program list.
            if (iQueryTask == null){
                iQueryTask = new QueryTask();
                iQueryTask.execute();
            }
        }
        if (position==1){
            mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.id_dynamicRecyclerview);
            iSwipeRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.id_dynamicSwipeRefreshLayout);
            // Unlike the plan tab, listeners are set here before the first query, while mAdapter
            // is still null.
            initView();
            if (iDataTask == null){
                iDataTask = new DataTask();
                iDataTask.execute();
            }
        }

    }
    /**
     * Wires the program list after a successful QueryTask: pull-to-refresh, paging on scroll, and
     * a new adapter over the current listPrograms. Because QueryTask calls it on each success, the
     * listeners and adapter are replaced every time.
     */
    private void initPlan(){
        mSwipeRefreshWidget.setOnRefreshListener(planRefresh);


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tRecyclerView.setLayoutManager(layoutManager);

        tRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading is tried only when scrolling stops with the last item visible; for
                // example, 5 items with last visible position 4.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == tAdapter.getItemCount() - 1) {
                    // The spinner turns on even when a load is already running; that load's
                    // onPostExecute then turns it off.
                    mSwipeRefreshWidget.setRefreshing(true);
                    if (iQueryLoadTask == null){
                        // More pages exist only while the server's pages, at the size of the last
                        // request, hold more items than the pages of 5 loaded so far.
                        // Otherwise the spinner started above is turned off again.
                        if (programUserChoosed.getPages().getTotalPages() * planPageSize > pagePlan * 5){
                            // The counter moves forward before the task starts, so QueryLoadTask
                            // reads the new page number in onPreExecute; a failed load moves it
                            // back.
                            pagePlan = pagePlan + 1;
                            iQueryLoadTask = new QueryLoadTask();
                            iQueryLoadTask.execute();
                        }else {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.findLastVisibleItemPosition();
            }
        });


        tRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tRecyclerView.setHasFixedSize(true);
        tAdapter = new RecycleUserPlansAdapter(getActivity(), listPrograms);
        tAdapter.setOnItemClickListener(new RecycleUserPlansAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("yujian_traineeProgramId", listPrograms.get(position).getTraineeProgramId());
                intent.setClass(getActivity(), StartPlansActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tRecyclerView.setAdapter(tAdapter);
    }

    /**
     * Sets the article grid's refresh and paging listeners once; initRel attaches the adapter
     * later, after DataTask succeeds.
     */
    private void initView(){
        iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (iDataTask == null){
                    iDataTask = new DataTask();
                    iDataTask.execute();
                }
            }
        });
        // Three columns filled row by row, so the last item's position is still the item count
        // minus 1, as the scroll check expects.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // mAdapter stays null until the first DataTask succeeds, so no paging happens
                // before then.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null && visibleItemCount == mAdapter.getItemCount() - 1) {
                    if (iDataLoadTask == null) {
                        // Unlike the plan list, the spinner turns on only when no load is running.
                        iSwipeRefreshLayout.setRefreshing(true);
                        // Same bound as the plan list, with pages of 9. If totalPages is 4 at size
                        // 9, that gives 36, which is more than the 9 shown after one page, so page
                        // 2 is fetched. If totalPages is 1, the spinner is switched off at once.
                        if (simpleArticlesWithPagePara.getPages().getTotalPages() * articlePageSize > pageNumber * 9) {
                            pageNumber = pageNumber + 1;
                            iDataLoadTask = new DataLoadTask();
                            iDataLoadTask.execute();
                        } else {
                            iSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
    }
    /**
     * Attaches a new adapter over the current listImages; DataTask calls it after every successful
     * full query.
     */
    private void initRel(){
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RecycleDynamicAdapter(getActivity(), listImages);
        mAdapter.setOnItemClickListener(new RecycleDynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The article id goes to DetailActivity as a Serializable extra under this key.
                bundle.putSerializable("yujian_articleDetail", listImages.get(position).getId());
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * Asks for confirmation in a dialog. Confirming starts DeleteTask unless one is already
     * running, and either button closes the dialog.
     */
    private void show() {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_comments_report_dialog,	null);
        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        // The cancel view's id comes from the easeui library's resources, not from this app's R.
        TextView tv_cancel = (TextView) mView.findViewById(com.easemob.easeui.R.id.tv_cancel);
        final Dialog mDialog = new Dialog(getActivity(), R.style.iDialog);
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
                if (iDeleteTask == null){
                    iDeleteTask = new DeleteTask();
                    iDeleteTask.execute();
                }
                mDialog.dismiss();
            }
        });
    }
    /**
     * Sends a delete request for the article id stored in preferences and reports the outcome in a
     * toast; it does not change listImages or refresh the grid.
     */
    private class DeleteTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String[] requery;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            // Any exception while building the JSON is ignored, so js_input keeps whatever keys
            // were added before it.
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("articleId", isPreferences.getSp().getString("m_articleId", ""));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert", js_input + "");
            // requery[0] holds a status string and requery[1] the body or an error text; every
            // task below reads them the same way.
            requery = comFunction.getDataFromServer_P(getActivity(), "/sociality/deleteArticle", js_input, checkheader, userLoginId, accessToken);
            // A 200 status still needs the code inside the body to be 200. A 401 code is reported
            // as the literal text "401", and other codes use the server's message or a fixed
            // fallback text.
            if (requery[0] != null && "200".equals(requery[0])){
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode() != 200){
                    if (commonResult.getCode() == 401){
                        errorString = "401";
                    }else {
                        message = commonResult.getMessage();
                        if (message == null){
                            errorString = "抱歉，执行有误";
                        }else {
                            errorString = message;
                        }
                    }
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before anything else, so a new delete can start even if the toast below
            // throws.
            iDeleteTask = null;
            // Exceptions here are swallowed, for example getString failing after the fragment has
            // been detached.
            try {
                if (errorString ==null){
                    comFunction.toastMsg(getString(R.string.tv_delete), getActivity());
                }else {
                    comFunction.toastMsg(errorString, getActivity());
                    errorString = null;
                }
            }catch (Exception e){

            }
        }
    }
    /**
     * Reloads all programs shown so far in one request: page 1 with a size of pagePlan * 5, so
     * after two loaded pages it asks for 10 programs.
     */
    private class QueryTask extends AsyncTask<String, Void, String> {
        ProgramUserChoosed reply;
        String[] requery;
        String errorString = null;
        String act;
        Gson gson = new Gson();
        /**
         * Query parameters, kept after the request as well, because onPostExecute reads pageSize
         * back from this map.
         */
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/programs/queryByUserId";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("pageNumber", 1);
            params.put("pageSize", pagePlan * 5);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... params) {
            // this.params is needed because the varargs parameter of doInBackground has the same
            // name.
            requery = comFunction.getAllFromServer_G(getActivity(), this.params, act, checkheader, userLoginId, accessToken);
            Log.i("qwert", requery[1]);
            if (requery[0] != null && "200".equals(requery[0])){
                reply = gson.fromJson(requery[1], ProgramUserChoosed.class);
                if (reply.getCode() != 200){
                    if (reply.getCode() == 401){
                        errorString = "401";
                    }else {
                        message = reply.getMessage();
                        if (message == null){
                            errorString = "抱歉，执行有误";
                        }else {
                            errorString = message;
                        }
                    }
                }else {
                    // Only a successful reply is stored in the shared field that the scroll
                    // listener reads for paging.
                    programUserChoosed = reply;
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fresh list replaces the old one each time this task succeeds, and initPlan then
            // builds a new adapter around it.
            iQueryTask = null;
            if (errorString == null){
                listPrograms = new ArrayList<>();
                mSwipeRefreshWidget.setRefreshing(false);
                // Records the size just requested, for example 10, so the paging bound multiplies
                // the returned total page count by the same size.
                planPageSize = (Integer) params.get("pageSize");
                // A null program list takes the other branch, which attaches an adapter over the
                // new empty list and sets no scroll listener.
                if (reply.getPrograms()  != null) {
                    int total = reply.getPrograms().size();
                    for (int i = 0; i < total; i++) {
                        listPrograms.add(reply.getPrograms().get(i));
                    }
                    initPlan();
                }else {
                    mSwipeRefreshWidget = (SwipeRefreshLayout) getActivity().findViewById(R.id.id_iswipeRefreshLayout);
                    // Sets the spinner's offset to run from 0 to 24dp, converted to pixels for the
                    // display density.
                    mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                    .getDisplayMetrics()));
                    mSwipeRefreshWidget.setOnRefreshListener(planRefresh);
                    mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.id_planRecyclerview);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setHasFixedSize(true);
                    tAdapter = new RecycleUserPlansAdapter(getActivity(), listPrograms);
                    mRecyclerView.setAdapter(tAdapter);
                }
            }else {
                // On failure the old list and adapter stay in place, and only the spinner and a
                // toast change.
                mSwipeRefreshWidget.setRefreshing(false);
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Fetches one 5-item page at index pagePlan and appends it to listPrograms, so the existing
     * adapter only needs a notify.
     */
    private class QueryLoadTask extends AsyncTask<String, Void, String> {
        ProgramUserChoosed reply;
        String[] requery;
        String errorString = null;
        String act;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/programs/queryByUserId";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("pageNumber", pagePlan);
            params.put("pageSize", 5);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... urls) {
            requery = comFunction.getAllFromServer_G(getActivity(), this.params, act, checkheader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])){
                reply = gson.fromJson(requery[1], ProgramUserChoosed.class);
                if (reply.getCode() != 200){
                    if (reply.getCode() == 401){
                        errorString = "401";
                    }else {
                        message = reply.getMessage();
                        if (message == null){
                            errorString = "抱歉，执行有误";
                        }else {
                            errorString = message;
                        }
                    }
                }else {
                    programUserChoosed = reply;
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iQueryLoadTask = null;
            if (errorString == null){
                mSwipeRefreshWidget.setRefreshing(false);
                int total = reply.getPrograms().size();
                for (int i = 0; i < total; i++)
                {
                    listPrograms.add(reply.getPrograms().get(i));
                }
                tAdapter.notifyDataSetChanged();
                // After an append, the total page count in programUserChoosed refers to pages of
                // 5, so the bound goes back to size 5.
                planPageSize = 5;
            }else {
                mSwipeRefreshWidget.setRefreshing(false);
                // Undoes the increment made by the scroll listener, so the next attempt asks for
                // the same page.
                pagePlan = pagePlan - 1;
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Fetches one 9-item page at index pageNumber and appends it to listImages, then notifies the
     * existing adapter.
     */
    private class DataLoadTask extends AsyncTask<String, Void, String> {
        SimpleArticlesWithPagePara reply;
        String[] requery;
        String errorString = null;
        String act;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act ="/sociality/queryArticleByUserId";
            // Articles are queried for the user shown by PersonalActivity, while the program and
            // delete requests use the m_userId preference.
            params.put("userId", user.getId());
            params.put("pageNumber", pageNumber);
            params.put("pageSize", 9);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... params) {
            requery = comFunction.getAllFromServer_G(getActivity(), this.params, act, checkheader, userLoginId, accessToken);
            Log.i("qwer", requery[1]);
            if (requery[0] != null && "200".equals(requery[0])){
                reply = gson.fromJson(requery[1], SimpleArticlesWithPagePara.class);
                if (reply.getCode() != 200){
                    if (reply.getCode() == 401){
                        errorString = "401";
                    }else {
                        message = reply.getMessage();
                        if (message == null){
                            errorString = "抱歉，执行有误";
                        }else {
                            errorString = message;
                        }
                    }
                }else {
                    // Only a successful reply replaces the shared field whose total page count the
                    // grid's scroll listener reads.
                    simpleArticlesWithPagePara = reply;
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iDataLoadTask  = null;
            if (errorString == null){
                iSwipeRefreshLayout.setRefreshing(false);
                int total = reply.getArticles().size();
                for (int i = 0; i < total; i++)
                {
                    articles = reply.getArticles().get(i);
                    listImages.add(articles);
                }
                mAdapter.notifyDataSetChanged();
                // The total page count now refers to pages of 9, so the bound uses 9 again.
                articlePageSize = 9;
            }else {
                iSwipeRefreshLayout.setRefreshing(false);
                // Undoes the increment made by the scroll listener, so the same page is requested
                // next time.
                pageNumber = pageNumber - 1;
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }

    /**
     * Reloads all articles shown so far in one request, from page 1 with a size of pageNumber * 9;
     * it runs on first display and on pull-to-refresh.
     */
    private class DataTask extends AsyncTask<String, Void, String> {
        SimpleArticlesWithPagePara reply;
        String[] requery;
        String errorString = null;
        String act;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act ="/sociality/queryArticleByUserId";
            params.put("userId", user.getId());
            params.put("pageNumber", 1);
            // For example, with pageNumber 3 this asks for 27 articles in a single page.
            params.put("pageSize", pageNumber * 9);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }
        @Override
        protected String doInBackground(String... urls) {
            requery = comFunction.getAllFromServer_G(getActivity(), this.params, act, checkheader, userLoginId, accessToken);
            Log.i("qewrt", "===========" + requery[1]);
            if (requery[0] != null && "200".equals(requery[0])){
                reply = gson.fromJson(requery[1], SimpleArticlesWithPagePara.class);
                if (reply.getCode() != 200){
                    if (reply.getCode() == 401){
                        errorString = "401";
                    }else {
                        message = reply.getMessage();
                        if (message == null){
                            errorString = "抱歉，执行有误";
                        }else {
                            errorString = message;
                        }
                    }
                }else {
                    // Stored only when the body's code is 200, the same way as in DataLoadTask.
                    simpleArticlesWithPagePara = reply;
                }
            }else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fresh list is made on every successful finish, and initRel attaches a new adapter
            // to it. The listeners set once in initView stay in place.
            iDataTask = null;
            if (errorString == null){
                listImages = new ArrayList<>();
                iSwipeRefreshLayout.setRefreshing(false);
                // Records the size just requested, for example 27, to pair with this reply's total
                // page count in the paging bound.
                articlePageSize = (Integer) params.get("pageSize");
                int total = reply.getArticles().size();
                for (int i = 0; i < total; i++)
                {
                    articles = reply.getArticles().get(i);
                    listImages.add(articles);
                }
                initRel();
            }else {
                // On failure the previous list and adapter are kept, and pageNumber is left
                // unchanged.
                iSwipeRefreshLayout.setRefreshing(false);
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }
}
