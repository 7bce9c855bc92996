/*
 * Shows one article with its comments and lets the user post a comment or a reply, delete a
 * comment, share the article, report or delete it, and save its first image. onCreate reads the
 * article id from the launching intent and the stored login id and token, then starts CircleTask;
 * its result rebuilds listComment and a new RecyclerView adapter. Row taps are routed by an int
 * stored under "isClick" in shared preferences, and several hand-offs (comment id, author id,
 * share platform) also pass through preferences rather than parameters. Each network task builds
 * its request on the UI thread, calls comFunction on the worker thread, turns a body code of 401
 * into a return to LoginActivity, and clears its own activity field in onPostExecute so a later
 * tap can start a new one. A successful comment add or delete starts CircleTask again to refresh
 * the list.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.ArticleComment;
import com.allaren.model.ArticleDetail;
import com.allaren.model.CommonResult;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.PraisedPerson;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleCommentAdapter;
import com.allaren.wheelview.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity extends Activity implements RecycleCommentAdapter.IonSlidingViewClickListener {

    /**
     * Parsed article returned by CircleTask; null until the first fetch parses, and read later by
     * the share, image overlay, save and delete paths, which all index its first image.
     */
    private ArticleDetail articleDetail;
    /**
     * Rows handed to the adapter: an empty ArticleComment first, then the real comments, then
     * another empty one when there is at least one comment.
     */
    private List<ArticleComment> listComment;
    private RecycleCommentAdapter commentAdapter;

    private ImageView img_pic;

    private List<PraisedPerson> listArticl;

    // 回退
    private LinearLayout ll_back;
    /**
     * Bar holding the comment field and send button; its visibility is mirrored into the "isText"
     * preference each time it is changed.
     */
    private LinearLayout ll_etText;
    private Button btn_comment;// 发送
    private EditText et_comment;// 编辑框
    private RecyclerView mRecyclerView;
    /**
     * Article id taken from the "yujian_articleDetail" intent extra; sent as articleId by the
     * fetch, comment, report and delete requests.
     */
    private String articleDetailId;// 文章ID

    // 名字
    private String name = "";
    /**
     * Id of the comment being replied to, paired with name; both go into the prefix of the comment
     * content built by DataTask.
     */
    private String nameId = "";
    private UserWithConcern userWithConcern;
    /**
     * Passed with the login id and token to every comfunction request here; nothing in this class
     * changes it.
     */
    private boolean isCheckHeader = true;
    /**
     * Both credentials are loaded once in onCreate and default to empty strings when nothing is
     * stored.
     */
    private String userLoginId = null;
    private String accessToken = null;
    private String commentName;
    /**
     * Parsed reply shared by DeleteTask, DataTask, ShareTask, AccusationTask and ReportTask; each
     * overwrites it when its own response parses.
     */
    private CommonResult commonResult;

    private sPreferences isPreferences;

    /**
     * Each task field is non-null only while its task runs; the guards before execute use this so
     * a second tap is dropped instead of starting a duplicate request.
     */
    private QueryTask iQueryTask;
    private MainUser mainUser;

    private DataTask iDataTask;
    private CircleTask iCircleTask;

    private MessageErr messageErr;
    /**
     * Scratch copy of the server message written on worker threads before it becomes the task's
     * errorString.
     */
    private String message;
    private String commentcontent;

    // 举报
    private AccusationTask iAccusationTask;
    private DeleteTask iDeleteTask;
    private ReportTask iReportTask;
    private LinearLayout ll_img;
    private ShareTask iShareTask;

    /**
     * Progress dialog created and shown by CircleTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private CustomProgressDialog pd = null;

    /**
     * Starts the article fetch before initView; the fetch's onPostExecute is posted to the main
     * thread and cannot run until onCreate returns, so the views found in initView already exist
     * when initComments uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_details);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);// bugly
        // Null when the extra is absent, in which case the fetch sends a null articleId.
        articleDetailId = getIntent().getStringExtra("yujian_articleDetail");

        isPreferences = new sPreferences(this);

        // 修改通知栏
        comFunction.notification(this, R.color.zhu_zi);

        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");

        // The null check matches the pattern used everywhere else; on a fresh activity the field
        // is always null here.
        if (iCircleTask == null) {
            iCircleTask = new CircleTask();
            iCircleTask.execute();
        }

        initView();
    }

    /**
     * Wires the fixed controls: the image overlay, back button, comment bar and send button; the
     * comment list itself is built later by initComments.
     */
    private void initView() {
        // ll_img is the overlay that shows img_pic; tapping the overlay or the picture hides it
        // again.
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        ll_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_img.setVisibility(View.GONE);
            }
        });

        img_pic = (ImageView) findViewById(R.id.img_pic);
        img_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_img.setVisibility(View.GONE);
            }
        });

        // Long press offers to save the picture; returning false leaves the event unconsumed.
        img_pic.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPic();
                return false;
            }
        });

        // 回退
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 评论内容
        et_comment = (EditText) findViewById(R.id.et_comment);
        ll_etText = (LinearLayout) findViewById(R.id.ll_etText);

        // 显示
        if (isPreferences.getSp().getInt("m_isClick", 0) == 1) {
            ll_etText.setVisibility(View.VISIBLE);
            isPreferences.updateSp("isText", 1);
        } else {
            isPreferences.updateSp("isText", 0);
            ll_etText.setVisibility(View.GONE);
        }
        et_comment.setHintTextColor(Color.BLACK);

        // 发送
        btn_comment = (Button) findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only an exactly empty field is rejected; whitespace-only text passes and is
                // sent.
                if ("".equals(et_comment.getText().toString())) {
                    comFunction.toastMsg(getString(R.string.tv_content), DetailActivity.this);
                } else {
                    // A tap while a comment is still being posted is ignored.
                    if (iDataTask == null) {
                        iDataTask = new DataTask();
                        iDataTask.execute();
                    }
                }
            }
        });

    }

    /**
     * Runs after each successful fetch and replaces the layout manager and adapter with new ones
     * instead of notifying the existing adapter.
     */
    private void initComments() {
        mRecyclerView = (RecyclerView) findViewById(R.id.circle_commentsRecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // The adapter gets the same list instance that CircleTask refills, plus the article for
        // the header row.
        commentAdapter = new RecycleCommentAdapter(DetailActivity.this, listComment, articleDetail);
        commentAdapter.setOnItemClickListener(new RecycleCommentAdapter.OnItemClickListener() {

            @Override
            public void onItemClickListener(View view, final int position) {
                // Every branch rereads "isClick"; value 1 opens the bar for a top-level comment
                // and clears any reply target left from an earlier tap.
                if (isPreferences.getSp().getInt("isClick", 0) == 1) {// 发表评论
                    ll_etText.setVisibility(View.VISIBLE);
                    isPreferences.updateSp("isText", 1);
                    name = "";
                    nameId = "";
                    et_comment.setHint("");
                } else if (isPreferences.getSp().getInt("isClick", 0) == 2) {// 分享
                    showShare(position);
                } else if (isPreferences.getSp().getInt("isClick", 0) == 3) {// 举报或删除
                    isPreferences.updateSp("com_articleDetail", articleDetail.getAuthorId());
                    show();

                } else if (isPreferences.getSp().getInt("isClick", 0) == 4) {
                    if (iCircleTask == null) {
                        iCircleTask = new CircleTask();
                        iCircleTask.execute();
                    }
                } else if (isPreferences.getSp().getInt("isClick", 0) == 5) {
                    if (isPreferences.getSp().getString("m_userId", "").equals(listComment.get(position).getAuthorId()))
                        startActivity(new Intent(DetailActivity.this, PersonalActivity.class));
                    else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("yujian_userId", listComment.get(position).getAuthorId());
                        intent.setClass(DetailActivity.this, UserActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (isPreferences.getSp().getInt("isClick", 0) == 9) {
                    ll_img.setVisibility(View.VISIBLE);

                    Glide.with(DetailActivity.this)
                            .load(httpUtil.server+"/sandbag/"
                                    + articleDetail.getImages().get(0).getImageUrl()).into(img_pic);

                } else {
                    name = listComment.get(position).getAuthorNickname();
                    nameId = listComment.get(position).getId();
                    ll_etText.setVisibility(View.VISIBLE);
                    isPreferences.updateSp("isText", 1);
                    et_comment.setHint("@" + listComment.get(position).getAuthorNickname());
                    et_comment.setHintTextColor(getResources().getColor(R.color.gray));
                }

            }
        });
        mRecyclerView.setAdapter(commentAdapter);
    }

    // 文章
    private class CircleTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches the article with its comments by GET from /sociality/queryArticleById behind a
         * modal progress dialog, then rebuilds the comment list on success.
         */
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            // 实例化dialog
            pd = CustomProgressDialog.createDialog(DetailActivity.this);
            // 设置点击遮罩不消失
            pd.setCanceledOnTouchOutside(false);
            // 设置不可取消
            pd.setCancelable(false);
            // 显示对话框
            pd.show();
            act = "/sociality/queryArticleById";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("articleId", articleDetailId);
            // Language falls back to 1 when no "i_language" is stored.
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... args) {
            // requery[0] is a status marker ("200", "500", "net_error" or null) and requery[1] is
            // the body or an error text; a null or any other marker leaves errorString null, which
            // onPostExecute treats as success.
            String requery[] = comFunction.getAllFromServer_G(DetailActivity.this, params, act, isCheckHeader,
                    userLoginId, accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    articleDetail = gson.fromJson(requery[1], ArticleDetail.class);
                    // A 200 transport status can still carry an error code in the body; 401
                    // becomes the marker "401" that sends the user to login, other codes use the
                    // server message or a fixed fallback text.
                    if (articleDetail.getCode() != 200) {
                        if (articleDetail.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = articleDetail.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }

                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    // For server or network failures the second element is shown to the user as it
                    // is.
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so refresh taps and DataTask or DeleteTask can start a new fetch even
            // if the rest of this method fails.
            iCircleTask = null;
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Example: three comments give a list of five rows (empty, c1, c2, c3, empty); no
            // comments give a single empty row.
            if (errorString == null) {
                // The list instance is reused after the first fetch, so earlier adapters and this
                // one share the same object.
                if (listComment == null) {
                    listComment = new ArrayList<ArticleComment>();
                } else
                    listComment.clear();

                ArticleComment articleComment = new ArticleComment();
                if (articleDetail.getComments().isEmpty()) {
                    listComment.add(articleComment);
                } else {
                    listComment.add(articleComment);
                    for (int i = 0; i < articleDetail.getComments().size(); i++) {
                        listComment.add(articleDetail.getComments().get(i));
                    }
                    listComment.add(new ArticleComment());
                }

                /* 列表 */
                initComments();

            } else {
                // On 401 the activity finishes and LoginActivity opens; startActivity still works
                // after finish because finish only schedules the close.
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                    finish();
                    startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, DetailActivity.this);
                    // Reset has no later effect because each task instance runs once.
                    errorString = null;
                }
            }
        }
    }

    /**
     * Required by the adapter's listener interface; row taps are handled by the
     * OnItemClickListener set in initComments instead.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Deletes the comment at position; the id travels to DeleteTask through the "m_commentId"
     * preference, written only when no delete is running so an in-flight request keeps its id.
     */
    @Override
    public void onDeleteBtnCilck(View view, int position) {
        // 删除评论
        if (iDeleteTask == null) {
            isPreferences.updateSp("m_commentId", listComment.get(position).getId());
            iDeleteTask = new DeleteTask();
            iDeleteTask.execute();
        }

    }

    /**
     * Posts the stored comment id to /sociality/deleteComment and refreshes the article on
     * success.
     */
    private class DeleteTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            // JSONObject.put declares JSONException; on failure the catch keeps whatever keys were
            // already added and the request still goes out.
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("commentId", isPreferences.getSp().getString("m_commentId", ""));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Same status handling as CircleTask, but the reply is parsed as CommonResult and the
            // call is a POST with a JSON body.
            String requery[] = comFunction.getDataFromServer_P(DetailActivity.this, "/sociality/deleteComment", js_input,
                    isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = commonResult.getMessage();
                            if (message == null)
                                errorString = "抱歉，执行有误";
                            else
                                errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iDeleteTask = null;
            try {
                if (errorString == null) {
                    // The refresh is skipped when a fetch is already running, since that fetch
                    // will show the current list.
                    if (iCircleTask == null) {
                        iCircleTask = new CircleTask();
                        iCircleTask.execute();
                    }
                } else {
                    if (errorString.equals("401")) {
                        comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                        finish();
                        startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, DetailActivity.this);
                        errorString = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the current user by GET from /users/queryMainUserById; on success closes
     * SandbagActivity and this activity and reopens SandbagActivity on page 2 with the user
     * attached.
     */
    private class QueryTask extends AsyncTask<String, Void, String> {
        String act;
        JSONObject jobj = null;
        JSONObject js_input = null;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();

        @Override
        protected void onPreExecute() {
            act = "/users/queryMainUserById";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            // Created but not sent; this task sends params through the GET helper.
            js_input = new JSONObject();
        }

        @Override
        protected String doInBackground(String... args) {
            String requery[] = comFunction.getAllFromServer_G(DetailActivity.this, params, act, isCheckHeader,
                    userLoginId, accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    mainUser = gson.fromJson(requery[1], MainUser.class);
                    if (mainUser.getCode() != 200) {
                        if (mainUser.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = mainUser.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iQueryTask = null;
            if (errorString == null) {
                // Needs SandbagActivity.instance to be set, otherwise this line throws.
                SandbagActivity.instance.finish();
                finish();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("reg_mainUser", mainUser);
                // The "pager" preference is written before SandbagActivity starts, so it can pick
                // the page when it reads it.
                isPreferences.updateSp("pager", 2);
                intent.setClass(DetailActivity.this, SandbagActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                    finish();
                    startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, DetailActivity.this);
                    errorString = null;
                }
            }
        }
    }

    /**
     * Posts a new comment or reply to /sociality/addComment, then clears the field and refreshes
     * the article.
     */
    private class DataTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("articleId", articleDetailId);
                // Content is "$$" + encoded reply nickname + "$$" + reply comment id + "$$"
                // followed by the encoded text; for example nameId 42 gives "$$" + encoded name +
                // "$$42$$" + encoded text.
                commentName = "$$" + Utils.string2Unicode(name) + "$$" + nameId + "$$";
                js_input.put("content", commentName + Utils.string2Unicode(et_comment.getText().toString()));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Logs the full request body, including the comment text, under the tag "qwert".
            Log.i("qwert", js_input + "===============");
            String requery[] = comFunction.getDataFromServer_P(DetailActivity.this, "/sociality/addComment", js_input,
                    isCheckHeader, userLoginId, accessToken);

            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = commonResult.getMessage();
                            if (message == null)
                                errorString = "抱歉，执行有误";
                            else
                                errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iDataTask = null;
            try {
                if (errorString == null) {
                    // Only the text is cleared; name and nameId keep the last reply target until a
                    // row tap changes them.
                    et_comment.setText("");

                    if (iCircleTask == null) {
                        iCircleTask = new CircleTask();
                        iCircleTask.execute();
                    }
                } else {
                    if (errorString.equals("401")) {
                        comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                        finish();
                        startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, DetailActivity.this);
                        errorString = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 分享
    private void showShare(int position) {
        // 底部弹出框
        final View mView = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);

        // 微信
        LinearLayout ll_wechat = (LinearLayout) mView.findViewById(R.id.ll_wechat);

        // QQ
        LinearLayout ll_qq = (LinearLayout) mView.findViewById(R.id.ll_qq);

        // 朋友圈
        LinearLayout ll_moment = (LinearLayout) mView.findViewById(R.id.ll_moment);

        // 微博
        LinearLayout ll_sina = (LinearLayout) mView.findViewById(R.id.ll_sina);

        // qq空间
        LinearLayout ll_qzone = (LinearLayout) mView.findViewById(R.id.ll_qzone);

        // 取消
        LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

        // Bottom share dialog; each platform button shares, starts the points request and then
        // closes the dialog.
        final Dialog mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();

        // Built once when the dialog opens and shared by every button; comFunction.shareUrl turns
        // it into the link for the "article_share" page.
        final Map params = new HashMap();
        params.put("userId", isPreferences.getSp().getString("m_userId", ""));
        params.put("articleId", articleDetail.getId());
        params.put("language", isPreferences.getSp().getInt("i_language", 1));

        // 新浪微博
        ll_sina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Weibo shares only when its client package is installed; the text is the share
                // link and the image is the article's first image.
                if (comFunction.isAppInstalled(DetailActivity.this, "com.sina.weibo")) {
                    SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                    sp.setText(comFunction.shareUrl(params, "article_share"));
                    sp.setImageUrl(httpUtil.server+"/sandbag/"
                            + articleDetail.getImages().get(0).getImageUrl());

                    Platform sina = ShareSDK.getPlatform(DetailActivity.this, SinaWeibo.NAME);
                    // The platform code must be stored before ShareTask.execute, because its
                    // onPreExecute reads it synchronously; codes here are 3 for Weibo, 2 for
                    // WeChat and Moments, 1 for QQ and QZone.
                    isPreferences.updateSp("i_platform", 3);
                    // The points request is sent before the share result is known, and is skipped
                    // if an earlier one is still running.
                    if (iShareTask == null) {
                        iShareTask = new ShareTask();
                        iShareTask.execute();
                    }
                    sina.share(sp);
                } else {
                    comFunction.toastMsg("没有安装客户端", DetailActivity.this);
                }
                mDialog.dismiss();
            }
        });

        // 朋友圈
        ll_moment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (comFunction.isAppInstalled(DetailActivity.this, "com.tencent.mm")) {
                    WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                    // Webpage type needs setUrl, which holds the share link; the text is a fixed
                    // string resource.
                    sp.setShareType(Platform.SHARE_WEBPAGE);

                    sp.setImageUrl(httpUtil.server+"/sandbag/"
                            + articleDetail.getImages().get(0).getImageUrl());
                    sp.setText(getString(R.string.tv_detail));
                    sp.setUrl(comFunction.shareUrl(params, "article_share"));
                    // Title is the decoded article content when present, otherwise the same fixed
                    // string as the text.
                    if (articleDetail.getContent() != null) {
                        sp.setTitle(Utils.decodeUnicode(articleDetail.getContent()));
                    } else {
                        sp.setTitle(getString(R.string.tv_detail));
                    }

                    Platform moments = ShareSDK.getPlatform(DetailActivity.this, WechatMoments.NAME);
                    isPreferences.updateSp("i_platform", 2);
                    if (iShareTask == null) {
                        iShareTask = new ShareTask();
                        iShareTask.execute();
                    }

                    moments.share(sp);
                } else {
                    comFunction.toastMsg("没有安装客户端", DetailActivity.this);
                }
                mDialog.dismiss();
            }
        });

        // 微信
        ll_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (comFunction.isAppInstalled(DetailActivity.this, "com.tencent.mm")) {
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // This title is replaced by the decoded content below whenever content is not
                    // null.
                    sp.setTitle(getString(R.string.tv_detail));
                    sp.setImageUrl(httpUtil.server+"/sandbag/"
                            + articleDetail.getImages().get(0).getImageUrl());
                    sp.setText(getString(R.string.tv_detail));
                    sp.setUrl(comFunction.shareUrl(params, "article_share"));
                    if (articleDetail.getContent() != null) {
                        sp.setTitle(Utils.decodeUnicode(articleDetail.getContent()));
                    }
                    Platform wechat = ShareSDK.getPlatform(DetailActivity.this, Wechat.NAME);
                    isPreferences.updateSp("i_platform", 2);
                    if (iShareTask == null) {
                        iShareTask = new ShareTask();
                        iShareTask.execute();
                    }
                    wechat.share(sp);
                } else {
                    comFunction.toastMsg("没有安装客户端", DetailActivity.this);
                }
                mDialog.dismiss();
            }
        });

        // QQ
        ll_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No installed-client check is made for QQ or QZone; sharing starts directly.
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setText(getString(R.string.tv_detail));
                // QQ takes the link through setTitleUrl rather than setUrl.
                sp.setTitleUrl(comFunction.shareUrl(params, "article_share")); // 网址
                if (articleDetail.getContent() != null) {
                    sp.setTitle(Utils.decodeUnicode(articleDetail.getContent()));
                }
                sp.setImageUrl(httpUtil.server+"/sandbag/"
                        + articleDetail.getImages().get(0).getImageUrl());
                Platform qq = ShareSDK.getPlatform(DetailActivity.this, QQ.NAME);
                isPreferences.updateSp("i_platform", 1);
                if (iShareTask == null) {
                    iShareTask = new ShareTask();
                    iShareTask.execute();
                }
                qq.share(sp);
                mDialog.dismiss();
            }
        });

        // QQ空间
        ll_qzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the ShareSDK overload that takes only the platform name.
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setText(getString(R.string.tv_detail));
                sp.setTitleUrl(comFunction.shareUrl(params, "article_share")); // 网址
                if (articleDetail.getContent() != null) {
                    sp.setTitle(Utils.decodeUnicode(articleDetail.getContent()));
                }
                sp.setImageUrl(httpUtil.server+"/sandbag/"
                        + articleDetail.getImages().get(0).getImageUrl());
                // QZone also gets a site name, using the same fixed string as the text.
                sp.setSite(getString(R.string.tv_detail));
                isPreferences.updateSp("i_platform", 1);
                if (iShareTask == null) {
                    iShareTask = new ShareTask();
                    iShareTask.execute();
                }
                qzone.share(sp);
                mDialog.dismiss();
            }
        });

        // 取消
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the sheet without sharing or sending a points request.
                mDialog.dismiss();
            }
        });
    }

    // 分享
    private class ShareTask extends AsyncTask<String, Void, String> {
        /**
         * Reports a share to /sociality/shareAccumulatePoints with the platform code from
         * preferences; success is silent and only errors are shown.
         */
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                // Falls back to 0 when no platform code has been stored.
                js_input.put("platform", isPreferences.getSp().getInt("i_platform", 0));
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert", js_input + "===============");
            String requery[] = comFunction.getDataFromServer_P(DetailActivity.this, "/sociality/shareAccumulatePoints",
                    js_input, isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = commonResult.getMessage();
                            if (message == null)
                                errorString = "抱歉，执行有误";
                            else
                                errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iShareTask = null;
            try {
                // No success branch: only a 401 or a non-null error produces visible feedback.
                if (errorString != null) {
                    if (errorString.equals("401")) {
                        comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                        finish();
                        startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, DetailActivity.this);
                        errorString = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives the empty message posted after a picture save; handleMessage only passes it to the
     * superclass.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Confirmation sheet for saving the overlay picture, reusing the report dialog layout with its
     * label changed.
     */
    private void showPic() {
        // 底部弹出框
        final View mView = LayoutInflater.from(this).inflate(R.layout.circle_comments_report_dialog, null);

        TextView read_name = (TextView) mView.findViewById(R.id.read_name);
        read_name.setText(getString(R.string.save_pic));

        // 保存
        LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);

        // 取消
        LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

        final Dialog mDialog = new Dialog(this, R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();

        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        ll_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 需要在新线程中请求网络
                new Thread() {
                    @Override
                    public void run() {
                        // Saves the first article image, the same one shown in the overlay.
                        String url = httpUtil.server+"/sandbag/"
                                + articleDetail.getImages().get(0).getImageUrl();
                        Bitmap bitmap = comFunction.getHttpBitmap(url);
                        comFunction.saveImageToGallery(DetailActivity.this, bitmap);
                        handler.sendEmptyMessage(0);
                    }
                }.start();
                // This toast appears at once, before the download finishes, so it does not reflect
                // whether saving succeeded.
                comFunction.toastMsg(getString(R.string.tv_baocun), DetailActivity.this);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Sheet offering delete or report, chosen by comparing the current user id with the author id
     * stored under "com_articleDetail" by the row listener.
     */
    private void show() {
        // 底部弹出框
        final View mView = LayoutInflater.from(this).inflate(R.layout.circle_comments_report_dialog, null);

        TextView read_name = (TextView) mView.findViewById(R.id.read_name);
        // 删除
        if (isPreferences.getSp().getString("m_userId", "").equals(isPreferences.getSp().getString("com_articleDetail", ""))) {
            // When the ids match, the confirm button runs ReportTask, which deletes the article.
            read_name.setText(getString(R.string.tv_del));

            // 删除
            LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);

            // 取消
            LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

            final Dialog mDialog = new Dialog(this, R.style.iDialog);
            mDialog.setContentView(mView);
            mDialog.show();

            ll_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            ll_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // One delete at a time; the sheet closes whether or not a task started.
                    if (iReportTask == null) {
                        iReportTask = new ReportTask();
                        iReportTask.execute();
                    }

                    mDialog.dismiss();
                }
            });

        } else {
            // When the ids differ, the confirm button runs AccusationTask, which reports the
            // article.
            read_name.setText(getString(R.string.tv_jubao));

            // 举报
            LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);

            // 取消
            LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

            final Dialog mDialog = new Dialog(this, R.style.iDialog);
            mDialog.setContentView(mView);
            mDialog.show();

            ll_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            ll_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (iAccusationTask == null) {
                        iAccusationTask = new AccusationTask();
                        iAccusationTask.execute();
                    }
                    mDialog.dismiss();
                }
            });
        }
    }

    // 文章举报
    private class AccusationTask extends AsyncTask<String, Void, String> {
        /**
         * Posts the article id to /sociality/accusation; unlike the other POST bodies this one
         * carries no responseCode key.
         */
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("articleId", articleDetailId);
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Logs the request body under the tag "qwert" before sending it.
            Log.i("qwert", "" + js_input);
            String requery[] = comFunction.getDataFromServer_P(DetailActivity.this, "/sociality/accusation", js_input,
                    isCheckHeader, userLoginId, accessToken);

            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = commonResult.getMessage();
                            if (message == null)
                                errorString = "抱歉，执行有误";
                            else
                                errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iAccusationTask = null;
            try {
                if (errorString == null) {
                    // A success toast is the only result; the article stays open.
                    comFunction.toastMsg(getString(R.string.tv_jb), DetailActivity.this);
                } else {
                    if (errorString.equals("401")) {
                        comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                        finish();
                        startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, DetailActivity.this);
                        errorString = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 文章删除
    private class ReportTask extends AsyncTask<String, Void, String> {
        /**
         * Posts the article id to /sociality/deleteArticle; on success shows a toast and closes
         * this activity, because the article no longer exists.
         */
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("articleId", articleDetailId);
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert", "" + js_input);
            // Same status and body-code handling as the other POST tasks.
            String requery[] = comFunction.getDataFromServer_P(DetailActivity.this, "/sociality/deleteArticle", js_input,
                    isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = commonResult.getMessage();
                            if (message == null)
                                errorString = "抱歉，执行有误";
                            else
                                errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iReportTask = null;
            try {
                if (errorString == null) {
                    comFunction.toastMsg(getString(R.string.tv_delete), DetailActivity.this);
                    // Closes the screen only after the server confirms the delete; on an error the
                    // article stays open and the message is shown.
                    finish();
                } else {
                    if (errorString.equals("401")) {
                        comFunction.toastMsg(getString(R.string.tv_also_login), DetailActivity.this);
                        finish();
                        startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                    } else {
                        comFunction.toastMsg(errorString, DetailActivity.this);
                        errorString = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
