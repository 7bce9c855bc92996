/*
 * Shows a filterable, paged list of articles. A sort row, a catalog row and a tag row narrow the
 * query, and tapping an article opens ArticleActivity with that article's sub-document id. Each
 * server call runs in its own AsyncTask: it reads the current filter fields when it starts, parses
 * the JSON reply with Gson and stores the result in an activity field, then updates the views on
 * the UI thread. onResume starts the catalog lookup and the first article query; closing the
 * filter panel, pulling to refresh or scrolling to the last row start further queries. A reply
 * code of 401 shows a re-login toast and opens LoginActivity.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.ConfigDocTagName;
import com.allaren.model.ConfigDocTagNames;
import com.allaren.model.ConfigDocWitAnalytics;
import com.allaren.model.ConfigDocWithComments;
import com.allaren.model.DocsWithPagePara;
import com.allaren.model.FindMain;
import com.allaren.model.MessageErr;
import com.allaren.model.SelectionCatalog;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleArticleMoreAdapter;
import com.allaren.wgt.RecycleTextAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章更多
 */

public class ArticleMoreActivity extends Activity implements View.OnClickListener {

    private ImageView img_screen;
    private LinearLayout ll_back, ll_screen, ll_imgScreen, ll_two, ll_three;
    private SwipeRefreshLayout articleSwipeRefreshLayout;
    private TextView tv_detail, one_re, one_all, one_new, two_all, two_one, two_two, two_three, two_four, three_all;
    private RecyclerView threeRecyclerview, articleRecyclerview;
    /**
     * orderBy is 0, 1 or 2, set by one_all, one_new or one_re in onClick. queryType comes from the
     * launching intent and defaults to 0. Both are sent unchanged with every article query.
     */
    private int orderBy, queryType;
    //acitivity实例，可以finish
    public static ArticleMoreActivity instance = null;
    /**
     * Each task field is assigned just before execute() and reset to null at the start of that
     * task's onPostExecute. Callers start a task only when its field is null, so at most one copy
     * of each query runs at a time.
     */
    private FindMainTask iFindMainTask;
    /**
     * Catalog list from FindMainTask. onClick reads catalogs 0 to 3 from it, so the catalog
     * buttons only work after that task has succeeded once.
     */
    private FindMain findMain;
    private SelTask iSelTask;
    private SelLoadTask iSelLoadTask;
    /**
     * Preference wrapper used for the login header fields, the user id, the language and the
     * load_pageNumber value.
     */
    private sPreferences isPreferences;
    private ConfigDocTagNames configDocTagNames;
    private TagTask iTagTask;
    private DocTask iDocTask;
    private ConfigDocWithComments configDocWithComments;
    private List<ConfigDocWitAnalytics> configDocWitAnalyticsList;
    /**
     * Latest article reply, written by both SelTask and SelLoadTask. The scroll listener reads its
     * total page count to decide whether another page exists.
     */
    private DocsWithPagePara docsWithPagePara;
    private RecycleArticleMoreAdapter mAdapter;
    /**
     * Holds layoutManager.findLastVisibleItemPosition() from the latest scroll event, not a count.
     * When it equals itemCount - 1, the last row is on screen.
     */
    private int visibleItemCount;
    /**
     * Number of 10-item pages loaded so far. It starts at 1, grows while the scroll listener
     * finds more pages on the server, and drops back when that page fails to load.
     */
    private int pageNumber = 1;
    //docsWithPagePara 中 totalPages 所用的每页条数
    private int docsPageSize = 10;
    /**
     * Passed as the header flag to every request, together with userLoginId and accessToken.
     */
    private boolean isCheckHeader = true;
    /**
     * message is shared by all tasks and is written from their background threads.
     */
    private String userLoginId = null, accessToken = null, message;
    /**
     * Created anew by each SelTask and dismissed in that task's onPostExecute.
     */
    private CustomProgressDialog pd = null;
    //各部分转换的字符
    private String selectionCatalogId = "";
    /**
     * An empty value means no tag filter. It is set by a tag tap and cleared by three_all or by
     * choosing a single catalog.
     */
    private String selectionTagName = "";
    //tag按钮
    private List<String> listText;
    //tag 选中状态
    private List<Integer> pos;
    /**
     * Adapter for the horizontal tag row, built once in initText from listText and pos.
     */
    private RecycleTextAdapter textAdapter;
    private MessageErr messageErr;
    private String commentName;

    /**
     * Reads the catalog id and query type from the launching intent and the header fields from
     * preferences. It then wires the sort, catalog and tag-all buttons to onClick and builds the
     * remaining views in initView. No data is fetched here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_more);
        //状态栏底色
        comFunction.notification(this, R.color.zhu_zi);
        // 初始化 Bugly
        CrashReport.initCrashReport(ArticleMoreActivity.this, "YOUR_BUGLY_APP_ID", false);

        isPreferences = new sPreferences(this);
        // The intent must carry this extra, because getStringExtra returns null when it is absent
        // and the equals check below would then throw.
        selectionCatalogId = getIntent().getStringExtra("yujian_selectionCatalogId");
        queryType = getIntent().getIntExtra("yujian_queryType", 0);
        //桢头字段
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");

        tv_detail = (TextView) findViewById(R.id.tv_detail);

        instance = this;
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        // When the caller passes a catalog, the catalog row is hidden so the list stays within
        // that catalog. An empty id shows the row so the user can choose.
        if (selectionCatalogId.equals("")) {
            ll_two.setVisibility(View.VISIBLE);
        } else {
            ll_two.setVisibility(View.GONE);
        }
        //一级字段
        one_re = (TextView) findViewById(R.id.one_re);
        one_all = (TextView) findViewById(R.id.one_all);
        one_new = (TextView) findViewById(R.id.one_new);

        //二级字段
        two_all = (TextView) findViewById(R.id.two_all);
        two_one = (TextView) findViewById(R.id.two_one);
        two_two = (TextView) findViewById(R.id.two_two);
        two_three = (TextView) findViewById(R.id.two_three);
        two_four = (TextView) findViewById(R.id.two_four);

        //三级字段
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        three_all = (TextView) findViewById(R.id.three_all);
        three_all.setOnClickListener(this);

        //添加点击事件
        one_re.setOnClickListener(this);
        one_new.setOnClickListener(this);
        one_all.setOnClickListener(this);
        if (two_all.getText() != null) {
            two_all.setOnClickListener(this);
        }
        if (two_one.getText() != null) {
            two_one.setOnClickListener(this);
        }
        if (two_two.getText() != null) {
            two_two.setOnClickListener(this);
        }
        if (two_three.getText() != null) {
            two_three.setOnClickListener(this);
        }
        if (two_four.getText() != null) {
            two_four.setOnClickListener(this);
        }
        if (three_all.getText() != null) {
            three_all.setOnClickListener(this);
        }
        //隐藏筛选
        initView();
    }

    /**
     * Runs on first show and again on every return, for example back from ArticleActivity, so the
     * list and the catalog names are reloaded each time. The null checks skip any query whose task
     * is still running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (iSelTask == null) {
            iSelTask = new SelTask();
            iSelTask.execute();
        }
        if (iFindMainTask == null) {
            iFindMainTask = new FindMainTask();
            iFindMainTask.execute();
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        threeRecyclerview = (RecyclerView) findViewById(R.id.threeRecyclerview);
        articleRecyclerview = (RecyclerView) findViewById(R.id.articleRecyclerview);
        articleSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.articleSwipeRefreshLayout);
        //筛选
        ll_screen = (LinearLayout) findViewById(R.id.ll_screen);
        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        ll_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        img_screen = (ImageView) findViewById(R.id.img_screen);
        img_screen.setImageResource(R.drawable.screen);
        // The filter panel starts hidden, with the closed icon.
        ll_screen.setVisibility(View.GONE);
        ll_imgScreen = (LinearLayout) findViewById(R.id.ll_imgScreen);
        ll_imgScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel applies the chosen filters by running a fresh article query.
                // Opening it loads the tags for the current catalog.
                if (ll_screen.getVisibility() == View.VISIBLE) {
                    img_screen.setImageResource(R.drawable.screen);
                    ll_screen.setVisibility(View.GONE);
                    if (iSelTask == null) {
                        iSelTask = new SelTask();
                        iSelTask.execute();
                    }
                } else {
                    img_screen.setImageResource(R.drawable.screentwo);
                    ll_screen.setVisibility(View.VISIBLE);
                    if (iTagTask == null) {
                        iTagTask = new TagTask();
                        iTagTask.execute();
                    }
                }
            }
        });
        // Created here so that SelTask and initRel always have a list to fill and show.
        configDocWitAnalyticsList = new ArrayList<>();
    }

    /**
     * 处理文章的部分
     */
    private void initArticle() {
        // Called after each non-empty SelTask reply, so both listeners are set again each time.
        // Each setter replaces the previous listener rather than adding another.
        articleSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the full query, which reloads every page loaded so far in
                // one request.
                if (iSelTask == null) {
                    iSelTask = new SelTask();
                    iSelTask.execute();
                }
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        articleRecyclerview.setLayoutManager(layoutManager);
        articleRecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling comes to rest with the last adapter row visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == mAdapter.getItemCount() - 1) {
                    // The spinner is turned on before the in-flight check. If a load is already
                    // running, that task's onPostExecute turns the spinner off.
                    articleSwipeRefreshLayout.setRefreshing(true);
                    if (iSelLoadTask == null) {
                        // totalPages * docsPageSize estimates the total row count. Example: after
                        // the first query docsPageSize is 10, and with totalPages 3 the check is
                        // 30 > 10, so page 2 is fetched. At pageNumber 3 the check is 30 > 30,
                        // which fails, so the no-more toast shows instead.
                        if (docsWithPagePara.getPages().getTotalPages() * docsPageSize > pageNumber * 10) {
                            pageNumber = pageNumber + 1;
                            // The new page number is also stored in preferences under
                            // load_pageNumber before the request starts.
                            isPreferences.updateSp("load_pageNumber", pageNumber);
                            iSelLoadTask = new SelLoadTask();
                            iSelLoadTask.execute();
                        } else {
                            comFunction.toastMsg(getString(R.string.tv_no_more_load), ArticleMoreActivity.this);
                            articleSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so that the idle check above sees the final
                // position.
                visibleItemCount = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 初始化tagName
     */
    private void initText() {
        // listText and pos are parallel lists. pos holds 1 for the selected tag and 0 for the
        // others, so every tag starts unselected.
        listText = new ArrayList<>();
        pos = new ArrayList<>();
        for (int i = 0; i < configDocTagNames.getConfigDocTagNames().size(); i++) {
            listText.add(configDocTagNames.getConfigDocTagNames().get(i).getTagName());
            pos.add(0);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        threeRecyclerview.setLayoutManager(linearLayoutManager);
        threeRecyclerview.setItemAnimator(new DefaultItemAnimator());
        threeRecyclerview.setHasFixedSize(true);
        textAdapter = new RecycleTextAdapter(this, listText, pos);
        textAdapter.setOnItemClickListener(new RecycleTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // Picking a tag greys out the All tag, stores the tag name, and rebuilds pos so
                // that exactly one entry is 1.
                three_all.setTextColor(ContextCompat.getColor(ArticleMoreActivity.this, R.color.zhu_gray));
                selectionTagName = listText.get(position);
                pos.clear();
                for (int i = 0; i < configDocTagNames.getConfigDocTagNames().size(); i++) {
                    if (i == position) {
                        pos.add(1);
                    } else {
                        pos.add(0);
                    }
                }
                textAdapter.notifyDataSetChanged();
            }
        });
        threeRecyclerview.setAdapter(textAdapter);
    }

    /**
     * Builds a new adapter over configDocWitAnalyticsList each time a SelTask reply has rows. A
     * row click opens ArticleActivity and passes the tapped article's sub-document id as
     * yujian_docId.
     */
    private void initRel() {
        articleRecyclerview.setItemAnimator(new DefaultItemAnimator());
        articleRecyclerview.setHasFixedSize(true);
        mAdapter = new RecycleArticleMoreAdapter(this, configDocWitAnalyticsList);
        mAdapter.setOnItemClickListener(new RecycleArticleMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("yujian_docId", configDocWitAnalyticsList.get(position).getConfigDoc().getSubDocId());
                intent.setClass(ArticleMoreActivity.this, ArticleActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        articleRecyclerview.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_all:
                orderBy = 0;
                one_re.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                one_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                one_new.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                break;
            case R.id.one_new:
                orderBy = 1;
                one_re.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                one_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                one_new.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                break;
            case R.id.one_re:
                orderBy = 2;
                one_re.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                one_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                one_new.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                break;
            // All catalogs clears the catalog id and reloads the tags with an empty catalog type.
            case R.id.two_all:
                selectionCatalogId = "";
                two_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                two_four.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_three.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_two.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_one.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                if (iTagTask == null) {
                    iTagTask = new TagTask();
                    iTagTask.execute();
                }
                break;
            case R.id.two_one:
                // Buttons two_one to two_four map to catalog indexes 0 to 3 of findMain, the same
                // order FindMainTask used for their labels. Choosing a catalog also clears the
                // tag, highlights All tags and reloads that catalog's tags.
                selectionCatalogId = findMain.getDocCatalogs().get(0).getId();
                selectionTagName = "";
                three_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));

                two_one.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                two_four.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_three.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_two.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));

                two_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                if (iTagTask == null) {
                    iTagTask = new TagTask();
                    iTagTask.execute();
                }
                break;
            case R.id.two_two:
                selectionCatalogId = findMain.getDocCatalogs().get(1).getId();
                selectionTagName = "";
                three_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                two_two.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                two_four.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_three.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));

                two_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_one.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                if (iTagTask == null) {
                    iTagTask = new TagTask();
                    iTagTask.execute();
                }
                break;
            case R.id.two_three:
                selectionCatalogId = findMain.getDocCatalogs().get(2).getId();
                selectionTagName = "";
                three_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));

                two_three.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                two_four.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));

                two_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_two.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_one.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                if (iTagTask == null) {
                    iTagTask = new TagTask();
                    iTagTask.execute();
                }
                break;
            case R.id.two_four:
                selectionCatalogId = findMain.getDocCatalogs().get(3).getId();
                selectionTagName = "";
                three_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));

                two_four.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));

                two_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_three.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_two.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                two_one.setTextColor(ContextCompat.getColor(this, R.color.zhu_gray));
                if (iTagTask == null) {
                    iTagTask = new TagTask();
                    iTagTask.execute();
                }
                break;
            //全部
            case R.id.three_all:
                // Needs the tag list from TagTask. It resets every pos entry to 0 so that no
                // single tag stays highlighted.
                selectionTagName = "";
                three_all.setTextColor(ContextCompat.getColor(this, R.color.zhu_fense));
                pos.clear();
                for (int i = 0; i < configDocTagNames.getConfigDocTagNames().size(); i++) {
                    pos.add(0);
                }
                textAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 查询大类
     */
    private class FindMainTask extends AsyncTask<String, Void, String> {

        /**
         * errorString stays null on success. The value "401" marks an expired login; any other
         * value is a message to show as a toast.
         */
        String errorString = null, act;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // The params are built in onPreExecute on the UI thread. language comes from
            // preferences, with 1 as the default.
            act = "/users/findMain";
            params.put("responseCode", 200);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
        }

        @Override
        protected String doInBackground(String... params) {
            // this.params is needed because the varargs parameter shadows the field. Going by its
            // use, the helper returns a status in element 0 and the body or error text in element
            // 1.
            String[] requery = comFunction.getAllFromServer_G(ArticleMoreActivity.this, this.params, act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwert", requery[1] + "=============");
            // A transport status of 200 is then checked against the code inside the JSON. A
            // non-200 code with no message falls back to a fixed text.
            if (requery[0] != null && "200".equals(requery[0])) {
                FindMain reply = gson.fromJson(requery[1], FindMain.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    findMain = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so that a new FindMainTask can start even when this one ends in an
            // error.
            iFindMainTask = null;
            if (errorString == null) {
                // Labels the four catalog buttons from the first four catalogs, so the reply must
                // hold at least four.
                two_one.setText(findMain.getDocCatalogs().get(0).getName());
                two_two.setText(findMain.getDocCatalogs().get(1).getName());
                two_three.setText(findMain.getDocCatalogs().get(2).getName());
                two_four.setText(findMain.getDocCatalogs().get(3).getName());
                // With a preset catalog, the title becomes that catalog's name; return stops at
                // the first match, and no match leaves the title as it is. Without a preset
                // catalog, the title is the tv_ganhuo string.
                if (!selectionCatalogId.equals("")) {
                    for (int i = 0; i < findMain.getDocCatalogs().size(); i++) {
                        if (findMain.getDocCatalogs().get(i).getId().equals(selectionCatalogId)) {
                            tv_detail.setText(findMain.getDocCatalogs().get(i).getName());
                            return;
                        }
                    }
                } else {
                    tv_detail.setText(getString(R.string.tv_ganhuo));
                }

            } else {
                // Expired login: close this screen and open the login screen.
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), ArticleMoreActivity.this);
                    finish();
                    startActivity(new Intent(ArticleMoreActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, ArticleMoreActivity.this);
                    errorString = null;
                }
            }
        }
    }

    /**
     * 查询文章
     */
    private class SelTask extends AsyncTask<String, Void, String> {

        String errorString = null, act;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            pd = CustomProgressDialog.createDialog(ArticleMoreActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            act = "/sociality/queryConfigSelection";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("queryType", queryType);
            params.put("orderBy", orderBy);
            params.put("selectionCatalogId", selectionCatalogId);
            params.put("selectionTagName", selectionTagName);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            // Always asks for page 1 with a size of pageNumber * 10, so one call reloads every
            // page loaded so far. With pageNumber 3, the request is page 1 with size 30.
            params.put("pageNumber", 1);
            params.put("pageSize", pageNumber * 10);
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... params) {
            String[] requery = comFunction.getAllFromServer_G(ArticleMoreActivity.this, this.params, act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwert", requery[1] + "=============");
            if (requery[0] != null && "200".equals(requery[0])) {
                DocsWithPagePara reply = gson.fromJson(requery[1], DocsWithPagePara.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    docsWithPagePara = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSelTask = null;
            // Stops the spinner whether the refresh came from a pull, from the panel or from
            // onResume.
            articleSwipeRefreshLayout.setRefreshing(false);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (errorString == null) {
                // Records that this reply's totalPages counts pages of pageNumber * 10 rows, which
                // the scroll listener needs to estimate the total. The cast is needed because
                // params is a raw Map.
                docsPageSize = (Integer) params.get("pageSize");
                if (configDocWitAnalyticsList == null) {
                    configDocWitAnalyticsList = new ArrayList<>();
                } else {
                    // The old rows are dropped before the new ones are copied in, so a refresh
                    // never duplicates rows.
                    configDocWitAnalyticsList.clear();
                }
                if (docsWithPagePara.getDocs().size() != 0) {
                    articleSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    initArticle();
                    for (int i = 0; i < docsWithPagePara.getDocs().size(); i++) {
                        configDocWitAnalyticsList.add(docsWithPagePara.getDocs().get(i));
                    }
                    initRel();
                } else {
                    // An empty reply hides the whole refresh layout, so pull-to-refresh is
                    // unavailable until closing the filter panel or onResume runs another query.
                    articleSwipeRefreshLayout.setVisibility(View.GONE);
                }
            } else {
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), ArticleMoreActivity.this);
                    finish();
                    startActivity(new Intent(ArticleMoreActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, ArticleMoreActivity.this);
                    errorString = null;
                }
            }
        }
    }


    /**
     * 查询tag
     */
    private class TagTask extends AsyncTask<String, Void, String> {

        String errorString = null, act;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/sociality/queryConfigDocTagName";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            // Tags are requested for the current catalog id; an empty id is sent as it is.
            params.put("type", selectionCatalogId);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... params) {
            String[] requery = comFunction.getAllFromServer_G(ArticleMoreActivity.this, this.params, act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwert", requery[1]);
            if (requery[0] != null && "200".equals(requery[0])) {
                ConfigDocTagNames reply = gson.fromJson(requery[1], ConfigDocTagNames.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    configDocTagNames = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iTagTask = null;
            if (errorString == null) {
                // The first reply builds the tag row. Later replies refill the same lists in place
                // and mark as selected the tag whose name equals the m_selectionTagName
                // preference.
                if (listText == null) {
                    initText();
                } else {
                    listText.clear();
                    pos.clear();
                    for (int i = 0; i < configDocTagNames.getConfigDocTagNames().size(); i++) {
                        listText.add(configDocTagNames.getConfigDocTagNames().get(i).getTagName());
                        if (configDocTagNames.getConfigDocTagNames().get(i).getTagName().equals(isPreferences.getSp().getString("m_selectionTagName", ""))) {
                            pos.add(1);
                        } else {
                            pos.add(0);
                        }
                    }
                    textAdapter.notifyDataSetChanged();
                }
            } else {
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), ArticleMoreActivity.this);
                    finish();
                    startActivity(new Intent(ArticleMoreActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, ArticleMoreActivity.this);
                    errorString = null;
                }
            }
        }
    }

    /**
     * 分页查询文章
     */
    private class SelLoadTask extends AsyncTask<String, Void, String> {

        String errorString = null, act;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // Same query as SelTask, except it asks only for page pageNumber with 10 rows. The
            // scroll listener has already advanced pageNumber before this runs.
            act = "/sociality/queryConfigSelection";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("queryType", queryType);
            params.put("orderBy", orderBy);
            params.put("selectionCatalogId", selectionCatalogId);
            params.put("selectionTagName", selectionTagName);
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("pageNumber", pageNumber);
            params.put("pageSize", 10);
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... params) {
            String[] requery = comFunction.getAllFromServer_G(ArticleMoreActivity.this, this.params, act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwert", requery[1] + "=============");
            if (requery[0] != null && "200".equals(requery[0])) {
                DocsWithPagePara reply = gson.fromJson(requery[1], DocsWithPagePara.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    docsWithPagePara = reply;
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSelLoadTask = null;
            articleSwipeRefreshLayout.setRefreshing(false);
            if (errorString == null) {
                // New items are appended to the list the adapter already shows. On an error,
                // pageNumber is lowered again so the same page is requested next time.
                for (int i = 0; i < docsWithPagePara.getDocs().size(); i++) {
                    configDocWitAnalyticsList.add(docsWithPagePara.getDocs().get(i));
                }
                mAdapter.notifyDataSetChanged();
                // The next reply's totalPages counts 10-row pages, so docsPageSize returns to 10
                // for the next scroll check.
                docsPageSize = 10;
            } else {
                pageNumber = pageNumber - 1;
                isPreferences.updateSp("load_pageNumber", pageNumber);
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), ArticleMoreActivity.this);
                    finish();
                    startActivity(new Intent(ArticleMoreActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, ArticleMoreActivity.this);
                    errorString = null;
                }
            }
        }
    }

    /**
     * 得到所有评论
     */
    private class DocTask extends AsyncTask<String, Void, String> {

        String errorString = null, act;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // Fetches one document with its comments, using the doc id stored in preferences under
            // m_docId.
            act = "/sociality/queryConfigDocById";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("docId", isPreferences.getSp().getString("m_docId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
        }

        @Override
        protected String doInBackground(String... params) {
            String[] requery = comFunction.getAllFromServer_G(ArticleMoreActivity.this, this.params, act, isCheckHeader, userLoginId, accessToken);
            Log.i("qwert", requery[1] + "========");
            if (requery[0] != null && "200".equals(requery[0])) {
                // The reply is stored in configDocWithComments before its code is checked, so the
                // field is replaced even when the code is an error.
                configDocWithComments = gson.fromJson(requery[1], ConfigDocWithComments.class);
                if (configDocWithComments.getCode() != 200) {
                    if (configDocWithComments.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = configDocWithComments.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }
            } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iDocTask = null;
            if (errorString != null) {
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), ArticleMoreActivity.this);
                    // Unlike the other tasks, a 401 here opens the login screen without finishing
                    // this activity.
                    startActivity(new Intent(ArticleMoreActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, ArticleMoreActivity.this);
                    errorString = null;
                }
            }
        }
    }
}
