/*
 * Shows one of two pages of a user's profile, picked by the position argument: page 0 is a
 * vertical list of the user's plans, page 1 a three-column grid of the user's articles. Each page
 * has a reload task that fetches page 1 sized to cover every item loaded so far, and a page-load
 * task, started when scrolling stops on the last item, that fetches one more fixed-size page and
 * appends it. Every task sends its request through comFunction with the login id and token read in
 * onCreate, parses the reply with Gson, and then either updates the list or toasts the error. Each
 * task field is cleared in its onPostExecute, so a non-null field means a request of that kind is
 * running and blocks starting another.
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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.main.DetailActivity;
import com.allaren.main.R;
import com.allaren.main.UserActivity;
import com.allaren.model.ArticleDetail;
import com.allaren.model.ArticleListInfo;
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

public class PageUserFragment extends Fragment {
    /**
     * mRecyclerView and mAdapter serve the article grid, tRecyclerView and tAdapter the plan list;
     * only the pair matching position is ever looked up and set up.
     */
    private RecyclerView mRecyclerView, tRecyclerView;
    private RecycleDynamicAdapter mAdapter;
    private RecycleUserPlansAdapter tAdapter;
    /**
     * Each task field is non-null only while its task runs; the start sites check it for null so
     * two requests of one kind never run side by side.
     */
    private QueryLoadTask iQueryLoadTask;
    private DataLoadTask iDataLoadTask;
    private DataTask iDataTask;
    private QueryTask iQueryTask;
    // 下拉刷新计划列表: 没有查询在进行时重新查询
    private final SwipeRefreshLayout.OnRefreshListener planRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (iQueryTask == null) {
                iQueryTask = new QueryTask();
                iQueryTask.execute();
            }
        }
    };
    private List<ArticleListInfo> listImages;
    private List<View> listViews;
    private List<ProgramWithStatus> listPrograms;
    /**
     * visibleItemCount holds the adapter position of the last visible item, set in onScrolled.
     * pageNumber and pagePlan count the pages of 9 articles and 5 plans the lists cover, starting
     * at 1; reload tasks multiply them into one page-1 request size, page-load tasks use them as
     * the next page index.
     */
    private int visibleItemCount, pageNumber = 1, pagePlan = 1, position;
    // Page index, in the page size of the last successful response, where the shown list ends.
    private int planResponsePage = 1, articleResponsePage = 1;
    public static final String ARG = "arg";
    private SwipeRefreshLayout mSwipeRefreshWidget, iSwipeRefreshLayout;
    private CircleTask iCircleTask;
    private sPreferences isPreferences;
    private User user;
    private UserWithConcern userWithConcern;
    private boolean checkheader = true;
    /**
     * The login id and token are read once in onCreate and passed with every request; message
     * keeps the last server error text.
     */
    private String userLoginId = null, accessToken = null, message;
    private ArticleDetail articleDetail;
    private ArticleListInfo articles;
    private SimpleArticlesWithPagePara simpleArticlesWithPagePara;
    private ProgramUserChoosed programUserChoosed;
    private MessageErr messageErr;

    /**
     * position must be 0 or 1, because onCreateView uses it to index a two-element list of
     * layouts.
     */
    public static PageUserFragment newInstance(int position) {
        PageUserFragment pageFragment = new PageUserFragment();
        Bundle b = new Bundle();
        b.putInt(ARG, position);
        pageFragment.setArguments(b);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPreferences = new sPreferences(getActivity());
        // Falls back to 0, the plan page, when the argument is absent.
        position = getArguments().getInt(ARG, 0);
        // The host must be a UserActivity; the user taken from it supplies the userId for every
        // plan and article request.
        userWithConcern= ((UserActivity) getActivity()).getUserWithConcern();
        user=userWithConcern.getUser();
        // Read once here, so later changes to these preferences are not seen until the fragment is
        // created again.
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated and position picks the one returned: index 0 is the plan
        // layout, index 1 the article layout.
        listViews = new ArrayList<>();
        listViews.add(inflater.inflate(R.layout.plans_addplans_list, container, false));
        listViews.add(inflater.inflate(R.layout.trainer_dynamic, container, false));
        return listViews.get(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Plan views are only looked up here; their listeners and adapter wait for the first
        // successful QueryTask, which calls initPlan.
        if (position == 0) {
            mSwipeRefreshWidget = (SwipeRefreshLayout) getActivity().findViewById(R.id.id_iswipeRefreshLayout);
            tRecyclerView = (RecyclerView) getActivity().findViewById(R.id.id_planRecyclerview);
                if (iQueryTask == null) {
                    iQueryTask = new QueryTask();
                    iQueryTask.execute();
                }

        }
        // The article page gets its listeners at once through initView, but its adapter only after
        // DataTask succeeds, through initRel.
        if (position == 1) {
            initView();
            if (iDataTask == null) {
                iDataTask = new DataTask();
                iDataTask.execute();
            }
        }
    }

    /**
     * Called from QueryTask on each successful reload that carries a program list, so each call
     * installs a new layout manager, scroll listener and adapter built on the current
     * listPrograms.
     */
    private void initPlan() {
//下拉刷新
        mSwipeRefreshWidget.setOnRefreshListener(planRefresh);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tRecyclerView.setLayoutManager(layoutManager);
        tRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging starts only when scrolling stops with the last item visible: with 10
                // plans shown, visibleItemCount must be 9. The spinner is switched on before the
                // running-task check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == tAdapter.getItemCount() - 1) {
                    mSwipeRefreshWidget.setRefreshing(true);
                    if (iQueryLoadTask == null) {
                        // programUserChoosed is the last successful plan response. When it says more
                        // pages exist, the page counter is raised before the task starts so
                        // onPreExecute reads the new page; otherwise the spinner just started is
                        // turned off.
                        if (programUserChoosed.getPages().getTotalPages()>planResponsePage) {

                            pagePlan=pagePlan+1;
                            iQueryLoadTask =new QueryLoadTask();
                            iQueryLoadTask.execute();
                        } else {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns the adapter position of the last item at
                // least partly on screen; it is kept for the idle check above.
                visibleItemCount = layoutManager.findLastVisibleItemPosition();
            }
        });
        tRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tRecyclerView.setHasFixedSize(true);
        tAdapter = new RecycleUserPlansAdapter(getActivity(), listPrograms);
        tRecyclerView.setAdapter(tAdapter);
    }

    //初始化itemupview
    private void initView() {
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.id_dynamicRecyclerview);
        iSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.id_dynamicSwipeRefreshLayout);
        //下拉刷新

        iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (iDataTask == null) {
                    iDataTask = new DataTask();
                    iDataTask.execute();
                }

            }
        });
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null && visibleItemCount == mAdapter.getItemCount() - 1) {
                    // Unlike the plan listener, the spinner is switched on only when no article
                    // page load is already running.
                    if (iDataLoadTask == null) {
                        iSwipeRefreshLayout.setRefreshing(true);
                        // simpleArticlesWithPagePara holds the most recent successful article
                        // response, from either a full reload or a page load.
                        if (simpleArticlesWithPagePara.getPages().getTotalPages() > articleResponsePage) {

                            // E.g. after a reload with pageNumber 2 and 30 articles in total,
                            // totalPages at size 18 is 2, above 1, so pageNumber becomes 3 and
                            // DataLoadTask asks for page 3 of size 9, articles 19 to 27.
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

    //扩展适配器的相关信息
    private void initRel() {
        // Runs after each successful DataTask, so every reload installs a new adapter and click
        // listener over the new listImages.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RecycleDynamicAdapter(getActivity(), listImages);
        mAdapter.setOnItemClickListener(new RecycleDynamicAdapter.OnItemClickListener() {

            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The handler's position parameter shadows the page field and indexes listImages;
                // only the article id is passed on, under the key yujian_articleDetail.
                bundle.putSerializable("yujian_articleDetail", listImages.get(position).getId());
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches one article by the user and article ids stored in preferences and, when no error is
     * recorded, opens DetailActivity with the whole parsed detail as a Serializable extra.
     */
    private class CircleTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticleById";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("articleId", isPreferences.getSp().getString("m_articleId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);

        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act, checkheader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                articleDetail = gson.fromJson(requery[1], ArticleDetail.class);
                if (articleDetail.getCode() != 200) {
                    if (articleDetail.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = articleDetail.getMessage();
                        errorString = message;
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {  //服务器内部错误
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iCircleTask = null;
            if (errorString == null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ser_articleDetail", articleDetail);
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }

    /**
     * Fetches one page of 5 plans at index pagePlan, for the scroll listener to append to the plan
     * list.
     */
    private class QueryLoadTask extends AsyncTask<String, Void, String> {
        ProgramUserChoosed reply;
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/programs/queryByUserId";
            params.put("userId", user.getId());
            params.put("pageNumber", pagePlan);
            params.put("pageSize", 5);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);

        }

        @Override
        protected String doInBackground(String... args) {
            // requery[0] holds the status text; requery[1] is the JSON body on "200" and the error
            // text on "500" or "net_error". A reply code other than 200 becomes errorString, with
            // 401 kept as the text "401" and a missing message replaced by a fixed fallback.
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act, checkheader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                reply = gson.fromJson(requery[1], ProgramUserChoosed.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    programUserChoosed = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {  //服务器内部错误
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first, so the next idle scroll can start a new page load whether this one
            // succeeded or not.
            iQueryLoadTask = null;
            if (errorString == null) {
                mSwipeRefreshWidget.setRefreshing(false);
                // Appends in server order after the plans already shown: with 10 shown and
                // pagePlan 3, plans 11 to 15 follow.
                int length = reply.getPrograms().size();
                for (int i = 0; i < length; i++) {
                    listPrograms.add(reply.getPrograms().get(i));
                }
                // Recorded only on success, so it stays in step with programUserChoosed, which the
                // scroll listener compares it against.
                planResponsePage = pagePlan;
                tAdapter.notifyDataSetChanged();
            } else {
                mSwipeRefreshWidget.setRefreshing(false);
                // Undoes the raise made by the scroll listener, so the next attempt asks for the
                // same page again.
                pagePlan = pagePlan - 1;
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }

    /**
     * Reloads the plan list from page 1 in one request sized to cover every page loaded so far:
     * with pagePlan 3 it asks for 15 plans.
     */
    private class QueryTask extends AsyncTask<String, Void, String> {
        ProgramUserChoosed reply;
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/programs/queryByUserId";
            params.put("userId", user.getId());
            params.put("pageNumber", 1);
            params.put("pageSize", pagePlan * 5);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);

        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act, checkheader, userLoginId, accessToken);
            Log.i("qwert",requery[1]);
            if (requery[0] != null && "200".equals(requery[0])) {
                reply = gson.fromJson(requery[1], ProgramUserChoosed.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    programUserChoosed = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {  //服务器内部错误
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // listPrograms is replaced only when the request succeeded. On failure, the adapter
            // built earlier keeps its list.
            iQueryTask = null;
            if (errorString == null) {
                listPrograms = new ArrayList<>();
                planResponsePage = 1;
                mSwipeRefreshWidget.setRefreshing(false);
                // With no program list in the response, only an empty adapter and the refresh
                // listener are set up. The paging listener is set up only by initPlan.
                if(reply.getPrograms()!=null){
                int length = reply.getPrograms().size();
                for (int i = 0; i < length; i++) {
                    listPrograms.add(reply.getPrograms().get(i));
                }
                // The paging listener and a new adapter are installed on every successful reload,
                // not only the first.
                initPlan();
                }else{
                    mSwipeRefreshWidget.setOnRefreshListener(planRefresh);
                    tAdapter = new RecycleUserPlansAdapter(getActivity(), listPrograms);
                    tRecyclerView.setAdapter(tAdapter);
                }
            } else {
                mSwipeRefreshWidget.setRefreshing(false);
                // pagePlan is left unchanged on failure, so a retry asks for the same total number
                // of plans.
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }

    /**
     * Same flow as QueryLoadTask, for articles: one page of 9 at index pageNumber, appended to
     * listImages.
     */
    private class DataLoadTask extends AsyncTask<String, Void, String> {
        SimpleArticlesWithPagePara reply;
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticleByUserId";
            params.put("userId", user.getId());
            params.put("pageNumber", pageNumber);
            params.put("pageSize", 9);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);

        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act, checkheader, userLoginId, accessToken);
            Log.i("qwer", requery[1]);
            if (requery[0] != null && "200".equals(requery[0])) {
                reply = gson.fromJson(requery[1], SimpleArticlesWithPagePara.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    simpleArticlesWithPagePara = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {  //服务器内部错误
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iDataLoadTask = null;
            if (errorString == null) {
                iSwipeRefreshLayout.setRefreshing(false);
                int length = reply.getArticles().size();
                for (int i = 0; i < length; i++) {
                    // articles is a field reused as the loop's current item; each one is added to
                    // the list the grid shows.
                    articles = reply.getArticles().get(i);
                    listImages.add(articles);
                }
                articleResponsePage = pageNumber;
                mAdapter.notifyDataSetChanged();
            } else {
                iSwipeRefreshLayout.setRefreshing(false);
                // Rolls back the raise made in the scroll listener, so the failed page is
                // requested again on the next attempt.
                pageNumber = pageNumber - 1;
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }

    //返回最初的数据
    private class DataTask extends AsyncTask<String, Void, String> {
        /**
         * reply keeps this task's parsed response for onPostExecute, while
         * simpleArticlesWithPagePara is replaced only when the reply code is 200.
         */
        SimpleArticlesWithPagePara reply;
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticleByUserId";
            params.put("userId", user.getId());
            params.put("pageNumber", 1);
            // After two page loads pageNumber is 3, so this asks for page 1 holding 27 articles,
            // rebuilding the whole grid in one request.
            params.put("pageSize", pageNumber * 9);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);

        }

        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act, checkheader, userLoginId, accessToken);
            Log.i("qewrt","==========="+requery[1]);
            if (requery[0] != null && "200".equals(requery[0])) {
                reply = gson.fromJson(requery[1], SimpleArticlesWithPagePara.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    simpleArticlesWithPagePara = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {  //服务器内部错误
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A new list replaces listImages only after the result is checked. On success, initRel
            // builds a new adapter from it.
            iDataTask = null;
            if (errorString == null) {
                listImages = new ArrayList<>();
                articleResponsePage = 1;
                iSwipeRefreshLayout.setRefreshing(false);
                int length = reply.getArticles().size();
                for (int i = 0; i < length; i++) {
                    articles = reply.getArticles().get(i);
                    listImages.add(articles);
                }
                // Adapter and click handling are set up only after the first successful load.
                // Until then, mAdapter stays null, and the scroll listener set in initView skips
                // paging.
                initRel();
            } else {
                // pageNumber is left as it was, so the next refresh again requests the same number
                // of articles.
                iSwipeRefreshLayout.setRefreshing(false);
                comFunction.toastMsg(errorString, getActivity());
                errorString = null;
            }
        }
    }

}
