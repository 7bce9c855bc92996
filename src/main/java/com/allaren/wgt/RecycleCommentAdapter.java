/*
 * Drives the RecyclerView for a single article's page. Position 0 is a header built from an
 * ArticleDetail, the last position is a bottom row, and the positions between are comment rows
 * whose layout is a SlidingButtonView with a delete button revealed by swiping. When the first
 * view holder is constructed, it stores the header's views in adapter fields. The like, follow and
 * reload tasks later update those same fields from their onPostExecute. Taps go to
 * OnItemClickListener after a numeric code is written to shared preferences under "isClick", and
 * delete taps go to the hosting Context. Liking or unliking posts to the server, then starts a
 * CircleTask that reloads the article, replaces articleDetail and rebuilds the row of liker
 * avatars.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.main.LoginActivity;
import com.allaren.main.PersonalActivity;
import com.allaren.main.R;
import com.allaren.main.UserActivity;
import com.allaren.model.ArticleComment;
import com.allaren.model.ArticleDetail;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论适配器
 */
public class RecycleCommentAdapter extends RecyclerView.Adapter<RecycleCommentAdapter.MyViewHolder> implements SlidingButtonView.IonSlidingButtonListener {

    //正常项的位置
    private static final int NORMAL_ITEM = 0;
    //第一部分的位置
    private static final int GROUP_ITEM = 1;
    //第二部分的位置
    private static final int BOTTOM_ITEM = 2;

    private Context context;
    /**
     * Holds every row, including the header entry at index 0 and the bottom entry at the end, so
     * the comment count shown in the header is its size minus 2.
     */
    private List<ArticleComment> items;

    /**
     * Receives delete taps. The constructor fills it by casting the Context, so the hosting
     * Context must implement IonSlidingViewClickListener or construction throws
     * ClassCastException.
     */
    private IonSlidingViewClickListener mIDeleteBtnClickListener;
    /**
     * Receives every other tap. Several header and bind handlers call it without a null check, so
     * it must be set through setOnItemClickListener or setListener before the user can tap those
     * controls.
     */
    private OnItemClickListener listener;
    /**
     * The one SlidingButtonView whose menu is open, or null when none is. onMenuIsOpen sets it and
     * closeMenu clears it.
     */
    private SlidingButtonView mMenu = null;


    /**
     * The list is kept by reference, so callers that change it must notify the adapter. The
     * ArticleDetail feeds the header and supplies the ids that every network task sends.
     */
    public RecycleCommentAdapter(Context context, List<ArticleComment> items, ArticleDetail ad) {
        this.items = items;
        this.context = context;
        this.articleDetail = ad;
        mIDeleteBtnClickListener = (IonSlidingViewClickListener) context;
    }

    /**
     * Re-reads the login id and access token from preferences on every call, so tasks started
     * afterwards send the current credentials. For the bottom layout it sets i_bottom to 1 before
     * the holder is built, and the MyViewHolder constructor consumes that flag to decide whether
     * ll_Text starts visible.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        isPreferences = new sPreferences(context);
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");
        if (viewType == GROUP_ITEM) {//第一部分的xml
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_comments_group_item, parent, false);
        } else if (viewType == BOTTOM_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_comments_bottom, parent, false);
            isPreferences.updateSp("i_bottom", 1);
        } else {//普遍的xml
            // Only this normal layout is cast to SlidingButtonView, so the adapter hears when its
            // menu opens or is touched.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item, parent, false);
            //初始化侧滑删除，设置监听
            ((SlidingButtonView) view).setSlidingButtonListener(this);
        }
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Branches on the adapter position, not on the view type. Position 1 also wires the header
     * image, and position 2 also rewires the header's comment button. Every other position, 0
     * included, takes the last branch. Each branch binds the delete button, the avatar, the tap
     * handlers and the parsed comment text.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ArticleComment articleComment = items.get(position);
        // tv_comment is the header's count field and is rewritten on every bind. With 5 entries it
        // shows "3". With 2 or fewer it shows nothing.
        if(items.size() <= 2){
            tv_comment.setText("");
        }else{
            tv_comment.setText(items.size()-2 + "");
        }

        // Binding any row closes whichever swipe menu is open, which also clears mMenu.
        if (menuIsOpen()) {
            closeMenu();
        }
        //每一项的点击事件
        if (position == 1) {
            // img_circle belongs to the header, yet it is wired here with isClick 9, and the
            // listener receives this row's position 1.
            img_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPreferences.updateSp("isClick", 9);
                    listener.onItemClickListener(v, position);
                }
            });
            // Sets the content part to the full screen width. layout_content is null for layouts
            // without that id, hence the check.
            if (holder.layout_content != null)
                holder.layout_content.getLayoutParams().width = Utils.getScreenWidth(context);
            // Only the current user's own comments get a delete listener. Other comments get null
            // explicitly, so a recycled holder cannot keep a listener from an earlier owner's
            // comment. The position is read with getLayoutPosition at tap time, so it matches the
            // row even if items moved after binding.
            if (articleComment.getAuthorId() != null && articleComment.getAuthorId().equals(isPreferences.getSp().getString("m_userId", "")) && holder.btn_Delete != null) {
                holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int n = holder.getLayoutPosition();
                        mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
                    }
                });
            } else if (holder.btn_Delete != null) {
                holder.btn_Delete.setOnClickListener(null);
            }
            // With two entries or fewer there is no comment between header and bottom, so the
            // comment block is hidden.
            if (items.size() <= 2) {
                if (holder.rl_comments != null)
                    holder.rl_comments.setVisibility(View.GONE);
            } else if (items.size() > 2) {
                // A null photo path loads null into Glide, so a recycled view does not keep the
                // previous commenter's photo.
                if (articleComment.getAuthorHeadPhotoUrl() != null)
                    Glide.with(context).load(httpUtil.server+"/sandbag/" + articleComment.getAuthorHeadPhotoUrl()).into(holder.img_tHeadPhoto);
                else if (holder.img_tHeadPhoto != null)
                    Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
                // ll_Text holds whatever the most recently constructed holder found, so it may be
                // null here. isText is written as well, so a bottom holder built later can restore
                // that visibility.
                if (listener != null && holder.rl_comments != null)
                    holder.rl_comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ll_Text != null)
                                ll_Text.setVisibility(View.VISIBLE);
                            isPreferences.updateSp("isText", 1);
                            isPreferences.updateSp("isClick", 0);
                            listener.onItemClickListener(v, position);
                        }
                    });
                // isClick 5 marks an avatar tap. The reported position is the one captured at bind
                // time.
                if (listener != null && holder.img_tHeadPhoto != null)
                    holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", 5);
                            listener.onItemClickListener(v, position);
                        }
                    });
                // With null content only the reply-to name is cleared. The text, author and time
                // keep whatever the recycled holder showed before.
                if (articleComment.getContent() == null) {
                    if (holder.tv_commentName != null)
                        holder.tv_commentName.setText("");
                } else {
                    // Content without a '$', or with fewer than four parts between "$$", is shown
                    // whole. Otherwise it is split on "$$", and fields 1, 2 and 3 are the reply-to
                    // name, its id and the text. For example, "$$Bob$$42$$hi" splits to
                    // ["", "Bob", "42", "hi"].
                    if (!(articleComment.getContent().contains("$")) || new Utils().decodeUnicode(articleComment.getContent()).split("\\$\\$").length <= 3) {
                        // name, nameId and commentcontent are adapter fields shared by all rows.
                        // The '$' test looks at the raw text while the split uses the decoded
                        // text, so a '$' that appears only after decoding never starts the reply
                        // path. "a$$b$$c" splits into 3 parts and is shown whole.
                        name = "";
                        Utils u = new Utils();
                        commentcontent = u.decodeUnicode(articleComment.getContent());
                    } else {
                        Utils u = new Utils();
                        // Each field decodes and splits the whole content again. Parts after index
                        // 3 are ignored, so "$$Bob$$42$$hi$$x" still shows "hi". nameId is written
                        // only on this path, so after a plain comment it keeps the last reply's
                        // id.
                        name = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[1];
                        u = new Utils();
                        nameId = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[2];
                        u = new Utils();
                        commentcontent = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[3];
                    }
                    // Paint.setFlags replaces all paint flags, leaving underline as the only one
                    // set.
                    holder.tv_commentName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    if ("".equals(name)) {
                        holder.tv_commentName.setText("");
                    } else {
                        // A reply shows as "@" plus the name, for example "@Bob". A plain comment
                        // leaves the name view empty.
                        holder.tv_commentName.setText("@" + name);
                    }
                    holder.tv_commentName.setTextColor(Color.RED);//颜色
                    holder.tv_commentcontent.setText(commentcontent);
                    holder.tv_commentsName.setText(articleComment.getAuthorNickname());
                    String time = articleComment.getCreatedTime();
                    // createdTime must have at least 13 characters or substring throws. Characters
                    // are picked by index, so "ABCDEFGHIJKLM" is shown as "EF-GH IJK:LM".
                    holder.tv_commentsTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
                }

            }
        } else if (position == 2) {
            // Position 2 repeats the comment binding of position 1, but it neither hides the
            // comment block for short lists nor wires the header image.
            if (holder.layout_content != null)
                holder.layout_content.getLayoutParams().width = Utils.getScreenWidth(context);
            if (articleComment.getAuthorId() != null && articleComment.getAuthorId().equals(isPreferences.getSp().getString("m_userId", "")) && holder.btn_Delete != null) {
                holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int n = holder.getLayoutPosition();
                        mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
                    }
                });
            } else if (holder.btn_Delete != null) {
                holder.btn_Delete.setOnClickListener(null);
            }
            // ll_comments is the header's comment button. Each bind of position 2 replaces the
            // listener set in the header constructor with one that writes the same isClick 1 and
            // isText 1 and reports position 0.
            ll_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll_Text != null)
                        ll_Text.setVisibility(View.VISIBLE);
                    isPreferences.updateSp("isText", 1);
                    isPreferences.updateSp("isClick", 1);
                    listener.onItemClickListener(v, 0);
                }
            });
            // Nothing is hidden here when there are two entries or fewer. With exactly three
            // entries, position 2 is the bottom row.
            if (items.size() > 2) {
                if (articleComment.getAuthorHeadPhotoUrl() != null)
                    Glide.with(context).load(httpUtil.server+"/sandbag/" + articleComment.getAuthorHeadPhotoUrl()).into(holder.img_tHeadPhoto);
                else if (holder.img_tHeadPhoto != null)
                    Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
                if (listener != null && holder.rl_comments != null)
                    holder.rl_comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ll_Text != null)
                                ll_Text.setVisibility(View.VISIBLE);
                            isPreferences.updateSp("isText", 1);
                            isPreferences.updateSp("isClick", 0);
                            listener.onItemClickListener(v, position);
                        }
                    });
                if (listener != null && holder.img_tHeadPhoto != null)
                    holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", 5);
                            listener.onItemClickListener(v, position);
                        }
                    });
                if (articleComment.getContent() == null) {
                    if (holder.tv_commentName != null)
                        holder.tv_commentName.setText("");
                } else {
                    if (!(articleComment.getContent().contains("$")) || new Utils().decodeUnicode(articleComment.getContent()).split("\\$\\$").length <= 3) {
                        name = "";
                        Utils u = new Utils();
                        commentcontent = u.decodeUnicode(articleComment.getContent());
                    } else {
                        Utils u = new Utils();
                        name = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[1];
                        u = new Utils();
                        nameId = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[2];
                        u = new Utils();
                        commentcontent = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[3];
                    }
                    holder.tv_commentName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    if ("".equals(name)) {
                        holder.tv_commentName.setText("");
                    } else {
                        holder.tv_commentName.setText("@" + name);
                    }
                    holder.tv_commentName.setTextColor(Color.RED);//颜色
                    holder.tv_commentcontent.setText(commentcontent);
                    holder.tv_commentsName.setText(articleComment.getAuthorNickname());
                    String time = articleComment.getCreatedTime();
                    holder.tv_commentsTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
                }
            }
        } else {
            // Every position other than 1 and 2 takes this path, including 0 and the bottom row.
            if (holder.layout_content != null)
                holder.layout_content.getLayoutParams().width = Utils.getScreenWidth(context);
            if (articleComment.getAuthorId() != null && articleComment.getAuthorId().equals(isPreferences.getSp().getString("m_userId", "")) && holder.btn_Delete != null) {
                holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int n = holder.getLayoutPosition();
                        mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
                    }
                });
            } else if (holder.btn_Delete != null) {
                holder.btn_Delete.setOnClickListener(null);
            }
            if (items.size() > 2) {
                if (articleComment.getAuthorHeadPhotoUrl() != null)
                    Glide.with(context).load(httpUtil.server+"/sandbag/" + articleComment.getAuthorHeadPhotoUrl()).into(holder.img_tHeadPhoto);
                else if (holder.img_tHeadPhoto != null)
                    Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
                if (listener != null && holder.rl_comments != null)
                    holder.rl_comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //判断是否有菜单打开
                            if (menuIsOpen()) {
                                closeMenu();//关闭菜单
                            } else {
                                int n = holder.getLayoutPosition();
                            }

                            isPreferences.updateSp("isClick", 0);
                            if (ll_Text != null)
                                ll_Text.setVisibility(View.VISIBLE);
                            isPreferences.updateSp("isText", 1);
                            listener.onItemClickListener(v, position);
                        }
                    });
                if (listener != null && holder.img_tHeadPhoto != null)
                    holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", 5);
                            listener.onItemClickListener(v, position);
                        }
                    });
                if (articleComment.getContent() == null) {
                    if (holder.tv_commentName != null)
                        holder.tv_commentName.setText("");
                } else {
                    if (!(articleComment.getContent().contains("$")) || new Utils().decodeUnicode(articleComment.getContent()).split("\\$\\$").length <= 3) {
                        name = "";
                        Utils u = new Utils();
                        commentcontent = u.decodeUnicode(articleComment.getContent());
                    } else {
                        Utils u = new Utils();
                        name = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[1];
                        u = new Utils();
                        nameId = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[2];
                        u = new Utils();
                        commentcontent = u.decodeUnicode(articleComment.getContent()).split("\\$\\$")[3];
                    }
                    holder.tv_commentName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    if ("".equals(name)) {
                        holder.tv_commentName.setText("");
                    } else {
                        holder.tv_commentName.setText("@" + name);
                    }
                    holder.tv_commentName.setTextColor(Color.RED);//颜色
                    holder.tv_commentcontent.setText(commentcontent);
                    holder.tv_commentsName.setText(articleComment.getAuthorNickname());
                    String time = articleComment.getCreatedTime();
                    holder.tv_commentsTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
                }
            }
        }

    }

    /**
     * The count includes the header and bottom entries.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Written by the background threads of every task. Only each task's own errorString decides
     * what its onPostExecute does.
     */
    private String message;
    private MessageErr messageErr;
    private CommonResult commonResult;
    /**
     * Non-null while a like request is running. The like handler starts a new PraiseTask only when
     * this is null, and onPostExecute clears it.
     */
    private PraiseTask iPraiseTask;

    /**
     * 点赞
     */
    private class PraiseTask extends AsyncTask<String, Void, String> {

        /**
         * Built on the UI thread in onPreExecute and then read by doInBackground.
         */
        JSONObject js_input;
        /**
         * Stays null on success. "401" marks an expired login, and any other value is the message
         * to toast.
         */
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            // A JSONException is swallowed, so the request goes out with whatever keys were put
            // before the failure.
            js_input = new JSONObject();
            try {
                //填写请求接口参数
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("articleId", articleDetail.getId());
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.i("qwert", js_input + "");
            // Returns an array whose first element is a status string and whose second is the body
            // or error text. The status values handled are "200", "500" and "net_error". The
            // credentials are those read by the latest onCreateViewHolder.
            String requery[] = comFunction.getDataFromServer_P(context, "/sociality/praise", js_input, isCheckHeader, userLoginId, accessToken);
            // An HTTP 200 can still carry an error code in the body, which is checked separately.
            // A status other than the three handled leaves errorString null, so onPostExecute
            // takes the success branch.
            if (requery[0] != null && "200".equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode() != 200) {
                    if (commonResult.getCode() == 401) {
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
            } else if ("500".equals(requery[0])
                    || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            // The return value is unused. Results travel through errorString and the shared
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Cleared first, so the next tap can start a new request even if the code below
            // throws.
            iPraiseTask = null;

            // Any exception, such as a null header field, is swallowed, and the UI stays as far as
            // it got.
            try {
                if (errorString == null) {

                    // The new count is the liker count from articleDetail before the reload plus
                    // one, so 3 likers show "4". The icon switches to the liked drawable, which
                    // the like handler reads as the current state.
                    tv_zan.setText((articleDetail.getPraisedPersons().size() + 1) + "");
                    img_zan.setImageResource(R.drawable.zan);
                    // Starts a reload only if none is running. The reload replaces articleDetail
                    // and rebuilds the avatar row.
                    if (iCircleTask == null) {
                        iCircleTask = new CircleTask();
                        iCircleTask.execute();
                    }
                } else if (errorString.equals("401")) {
                    // A 401 shows the re-login message and opens LoginActivity.
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, context);
                    errorString = null;
                }
            } catch (Exception e) {
            }

        }
    }

    //取消点赞
    private DisPraiseTask iDisPraiseTask;

    /**
     * Mirrors PraiseTask but posts to /sociality/dispraise, with the same payload and error
     * handling.
     */
    private class DisPraiseTask extends AsyncTask<String, Void, String> {

        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                //填写请求接口参数
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("articleId", articleDetail.getId());
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.i("qwert", js_input + "");
            String requery[] = comFunction.getDataFromServer_P(context, "/sociality/dispraise", js_input, isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode() != 200) {
                    if (commonResult.getCode() == 401) {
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
            } else if ("500".equals(requery[0])
                    || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            iDisPraiseTask = null;

            try {
                if (errorString == null) {

                    // The new count is the pre-reload liker count minus one, so 3 likers show "2".
                    // The gray icon makes the next tap like again.
                    tv_zan.setText((articleDetail.getPraisedPersons().size() - 1) + "");
                    img_zan.setImageResource(R.drawable.grayzan);
                    if (iCircleTask == null) {
                        iCircleTask = new CircleTask();
                        iCircleTask.execute();
                    }
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, context);
                    errorString = null;
                }
            } catch (Exception e) {
            }

        }
    }

    //取消关注
    private CancelTask iCancelTask;

    /**
     * Unfollows the article's author through /sociality/cancelConcern. On success it restores the
     * not-followed style, whose label the follow handler compares to choose between this task and
     * DataTask.
     */
    private class CancelTask extends AsyncTask<String, Void, String> {

        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                //填写请求接口参数
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                // The followed user is the article's author, taken from articleDetail at the time
                // the task starts.
                js_input.put("concernedUserId", articleDetail.getAuthorId());
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.i("qwert", js_input + "");
            String requery[] = comFunction.getDataFromServer_P(context, "/sociality/cancelConcern", js_input, isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode() != 200) {
                    if (commonResult.getCode() == 401) {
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
            } else if ("500".equals(requery[0])
                    || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Cleared first so the follow button can start another request afterwards.
            iCancelTask = null;

            try {
                if (errorString == null) {
                    ll_gz.setBackgroundResource(R.drawable.nogz);
                    tv_ygz.setText(context.getString(R.string.btn_gz));
                    tv_ygz.setTextColor(tv_ygz.getResources().getColor(R.color.zhu_fense));
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, context);
                    errorString = null;
                }
            } catch (Exception e) {
            }

        }
    }

    //关注
    private DataTask iDataTask;

    /**
     * Follows the article's author through /sociality/concern. On success it switches to the
     * followed style and label.
     */
    private class DataTask extends AsyncTask<String, Void, String> {

        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                //填写请求接口参数
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("concernedUserId", articleDetail.getAuthorId());
                js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.i("qwert", js_input + "");
            String requery[] = comFunction.getDataFromServer_P(context, "/sociality/concern", js_input, isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                if (commonResult.getCode() != 200) {
                    if (commonResult.getCode() == 401) {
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
            } else if ("500".equals(requery[0])
                    || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            iDataTask = null;

            try {
                if (errorString == null) {
                    tv_ygz.setTextColor(tv_ygz.getResources().getColor(R.color.white));
                    ll_gz.setBackgroundResource(R.drawable.gz);
                    // The btn_ygz label set here is what the follow handler compares against on
                    // the next tap to pick CancelTask.
                    tv_ygz.setText(context.getString(R.string.btn_ygz));
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    comFunction.toastMsg(errorString, context);
                    errorString = null;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Set in the constructor and replaced by CircleTask after a successful reload. The header,
     * every task and the avatar click handler read it.
     */
    private ArticleDetail articleDetail;

    /**
     * Position 0 is checked first, so a one-entry list gives the group type. The last position
     * gives the bottom type. With 5 entries, positions 1 to 3 are normal rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return GROUP_ITEM;
        } else if (position == (items.size() - 1)) {
            return BOTTOM_ITEM;
        } else {
            return NORMAL_ITEM;
        }
    }

    /**
     * Caches each row's own comment views. The first holder constructed also fills the adapter's
     * header fields and wires the header's handlers.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_commentName;
        public TextView tv_commentcontent;
        public CircularImage img_tHeadPhoto;
        public TextView tv_commentsName;
        public TextView tv_commentsTime;
        public LinearLayout rl_comments;
        public TextView btn_Delete;

        public ViewGroup layout_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            // i starts at 1 and is incremented at the end of this block, so the header set-up runs
            // only for the first holder this adapter builds. Later holders never refresh those
            // fields.
            if (i == 1) {
                ll_gz = (LinearLayout) itemView.findViewById(R.id.ll_gz);
                ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
                // The header requires articleDetail's content, comment list, liker list, address,
                // time, author id and image list to be non-null.
                if (articleDetail.getContent().equals("")) {
                    ll_content.setVisibility(View.GONE);
                } else {
                    ll_content.setVisibility(View.VISIBLE);
                }
                ll_com = (LinearLayout) itemView.findViewById(R.id.ll_com);
                if(articleDetail.getComments().size() == 0){
                    ll_com.setVisibility(View.GONE);
                }else{
                    ll_com.setVisibility(View.VISIBLE);
                }
                rl_zan = (RelativeLayout) itemView.findViewById(R.id.rl_zan);
                if (articleDetail.getPraisedPersons().size() == 0)
                    rl_zan.setVisibility(View.GONE);
                else
                    rl_zan.setVisibility(View.VISIBLE);
                // listPraised collects the liker ids once, at construction, and decides only the
                // initial like icon.
                listPraised = new ArrayList<>();
                for (int t = 0; t < articleDetail.getPraisedPersons().size(); t++) {
                    listPraised.add(articleDetail.getPraisedPersons().get(t).getId());
                }
                tv_zan = (TextView) itemView.findViewById(R.id.tv_zan);
                tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
                if (articleDetail.getPraisedPersons().isEmpty()) {
                    tv_zan.setText("");
                } else {
                    // A zero count is shown as empty text rather than "0".
                    tv_zan.setText(articleDetail.getPraisedPersons().size() + "");
                }
                ll_commentsMore = (LinearLayout) itemView.findViewById(R.id.ll_more);
                ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
                ll_forward = (LinearLayout) itemView.findViewById(R.id.ll_forward);
                ll_zan = (LinearLayout) itemView.findViewById(R.id.ll_zan);
                img_zan = (ImageView) itemView.findViewById(R.id.img_grayzan);

                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                Utils u = new Utils();
                // Content and the author nickname pass through decodeUnicode before display, as
                // comment texts do.
                tv_content.setText(u.decodeUnicode(articleDetail.getContent()));

                tv_address = (TextView) itemView.findViewById(R.id.tv_address);
                img_location = (ImageView) itemView.findViewById(R.id.img_location);
                // An empty address hides only the location icon. The empty text is still set.
                if (articleDetail.getAddress().equals("")){
                    img_location.setVisibility(View.GONE);
                }
                tv_address.setText(articleDetail.getAddress());

                tv_createdTime = (TextView) itemView.findViewById(R.id.tv_createdTime);
                String time = articleDetail.getCreatedTime();
                // Uses the same index-based time layout as comment rows and needs at least 13
                // characters.
                tv_createdTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " +
                        time.substring(8, 11) + ":" + time.substring(11, 13));

                tv_authorNickname = (TextView) itemView.findViewById(R.id.tv_authorNickname);
                u = new Utils();
                tv_authorNickname.setText(u.decodeUnicode(articleDetail.getAuthorNickname()));

                img_circleHead = (CircularImage) itemView.findViewById(R.id.img_circleHead);
                img_circle = (ImageView) itemView.findViewById(R.id.img_circle);

                // Only the first image of the article is shown in the header, when it has one.
                if (articleDetail.getImages().size() != 0)
                Glide.with(context).load(httpUtil.server+"/sandbag/" + articleDetail.getImages().get(0).getImageUrl())
                        .into(img_circle);
                Glide.with(context).load(httpUtil.server+"/sandbag/" + articleDetail.getAuthorHeadPhotoUrl())
                        .into(img_circleHead);
                // Opens PersonalActivity when the author is the current user. Otherwise it opens
                // UserActivity with the author id under "yujian_userId".
                img_circleHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPreferences.getSp().getString("m_userId", "").equals(articleDetail.getAuthorId())) {
                            context.startActivity(new Intent(context, PersonalActivity.class));
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("yujian_userId", articleDetail.getAuthorId());
                            intent.setClass(context, UserActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.circleHeadRecyclerview);

                btn_gz = (ImageView) itemView.findViewById(R.id.btn_gz);
                tv_ygz = (TextView) itemView.findViewById(R.id.tv_ygz);

                if (!"[]".equals(articleDetail.getPraisedPersons()))
                    initRel();

                // A concernedStatus of "0" gives the not-followed style. Any other value, null
                // included, gives the followed style.
                if ("0".equals(articleDetail.getConcernedStatus())) {
                    ll_gz.setBackgroundResource(R.drawable.nogz);
                    tv_ygz.setText(context.getString(R.string.btn_gz));
                    tv_ygz.setTextColor(tv_ygz.getResources().getColor(R.color.zhu_fense));
                } else {
                    ll_gz.setBackgroundResource(R.drawable.gz);
                    tv_ygz.setText(context.getString(R.string.btn_ygz));
                    tv_ygz.setTextColor(tv_ygz.getResources().getColor(R.color.white));
                }
                // The follow toggle is wired only for articles by other users.
                if (!articleDetail.getAuthorId().equals(isPreferences.getSp().getString("m_userId", ""))) {
                    ll_gz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current state is read from the label text, which CancelTask and
                            // DataTask switch on success. Each task is started only when none of
                            // its kind is running.
                            if (tv_ygz.getText().equals(context.getString(R.string.btn_ygz))) {
                                if (iCancelTask == null) {
                                    iCancelTask = new CancelTask();
                                    iCancelTask.execute();
                                }
                            } else {
                                if (iDataTask == null) {
                                    iDataTask = new DataTask();
                                    iDataTask.execute();
                                }
                            }
                        }
                    });
                }

                // The initial icon comes from listPraised. After that, the icon itself serves as
                // the liked state.
                if (listPraised.contains(isPreferences.getSp().getString("m_userId", ""))) {
                    img_zan.setImageResource(R.drawable.zan);
                } else {
                    img_zan.setImageResource(R.drawable.grayzan);
                }
                ll_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares constant states to tell whether the icon is the liked drawable.
                        // A tap unlikes when liked and likes otherwise. If a request of the needed
                        // kind is already running, the tap does nothing.
                        if (img_zan.getDrawable().getCurrent().getConstantState() ==
                                ContextCompat.getDrawable(context, R.drawable.zan).getConstantState()) {
                            if (iDisPraiseTask == null) {
                                iDisPraiseTask = new DisPraiseTask();
                                iDisPraiseTask.execute();
                            }
                        } else if (iPraiseTask == null) {
                            iPraiseTask = new PraiseTask();
                            iPraiseTask.execute();
                        }
                    }
                });

                // The isClick codes written here are 9 for the header image, 0 for a comment row,
                // 5 for a commenter avatar, 1 for the comment button, 2 for forward and 3 for
                // more. Each code is written before the listener call. Header actions report
                // position 0.
                ll_forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPreferences.updateSp("isClick", 2);
                        listener.onItemClickListener(v, 0);
                    }
                });
                ll_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ll_Text != null)
                            ll_Text.setVisibility(View.VISIBLE);
                        isPreferences.updateSp("isClick", 1);
                        isPreferences.updateSp("isText", 1);
                        listener.onItemClickListener(v, 0);
                    }
                });
                ll_commentsMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPreferences.updateSp("isClick", 3);
                        listener.onItemClickListener(v, 0);
                    }
                });

                i++;
            }
            // Every holder overwrites the shared ll_Text field, which becomes null for a layout
            // without that id.
            ll_Text = (LinearLayout) itemView.findViewById(R.id.ll_Text);
            // i_bottom is 1 only right after onCreateViewHolder inflated the bottom layout.
            // Resetting it here makes the isText-based restore happen once per bottom holder.
            if (ll_Text != null && isPreferences.getSp().getInt("i_bottom", 0) == 1) {
                isPreferences.updateSp("i_bottom", 0);
                if (isPreferences.getSp().getInt("isText", 0) == 1) {
                    ll_Text.setVisibility(View.VISIBLE);
                } else {
                    ll_Text.setVisibility(View.GONE);
                }
            }

            // These lookups run for every holder. Views missing from a layout stay null, which the
            // bind code checks for some of them.
            layout_content = (ViewGroup) itemView.findViewById(R.id.layout_content);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            rl_comments = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tv_commentName = (TextView) itemView.findViewById(R.id.tv_commentName);
            tv_commentcontent = (TextView) itemView.findViewById(R.id.tv_commentcontent);
            img_tHeadPhoto = (com.allaren.wgt.CircularImage) itemView.findViewById(R.id.img_commentshead);
            tv_commentsName = (TextView) itemView.findViewById(R.id.tv_commentsName);
            tv_commentsTime = (TextView) itemView.findViewById(R.id.tv_commentsTime);
        }
    }

    private android.widget.TextView tv_authorNickname;
    public ImageView btn_gz;
    public TextView tv_gz;
    public TextView tv_ygz;
    private LinearLayout ll_content;
    private LinearLayout ll_com;

    private LinearLayout ll_comments;
    private LinearLayout ll_forward;
    private CircularImage img_circleHead;
    private android.widget.ImageView img_circle;
    private android.widget.TextView tv_createdTime;
    private android.widget.TextView tv_content;
    private LinearLayout ll_commentsMore;
    private String commentcontent;
    private String name;
    private String nameId;
    private LinearLayout ll_Text;
    private LinearLayout ll_zan;
    private TextView tv_zan;
    private TextView tv_comment;
    private android.widget.RelativeLayout rl_zan;
    private android.widget.ImageView img_zan;//赞图片
    private TextView tv_address;
    private ImageView img_location;
    private RecycleDetailAdapter mAdapter;
    /**
     * Gate for the one-time header set-up in MyViewHolder.
     */
    private int i = 1;
    private boolean isCheckHeader = true;// 检测头文件用
    // 登陆账户获得的id
    private String userLoginId = null;
    // 校验字
    private String accessToken = null;
    /**
     * The header's nested horizontal list of liker avatars, filled by initRel.
     */
    private RecyclerView mRecyclerView;
    /**
     * Head photo URLs of the likers. initRel creates the list, so the clear in CircleTask relies
     * on initRel having run first.
     */
    private List<String> listImage;
    /**
     * Replaced on each onCreateViewHolder call. Holder construction and all tasks read it only
     * after that.
     */
    private sPreferences isPreferences;
    private LinearLayout ll_gz;
    private LinearLayout ll_noComments;
    private LinearLayout ll_haveComments;
    /**
     * Non-null while a reload runs. Like and unlike start one only when it is null.
     */
    private CircleTask iCircleTask;

    /**
     * Reloads the article with a GET to /sociality/queryArticleById using a parameter map, then
     * refreshes the liker row and its visibility.
     */
    private class CircleTask extends AsyncTask<String, Void, String> {
        String errorString = null;
        String act;
        Map params;
        Gson gson = new Gson();

        public CircleTask() {
            params = new HashMap();
        }

        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticleById";
            params.put("userId", isPreferences.getSp().getString("m_userId", ""));
            params.put("articleId", articleDetail.getId());
            params.put("language", isPreferences.getSp().getInt("i_language", 1));
            params.put("responseCode", 200);
        }

        @Override
        protected String doInBackground(String... urls) {

            String requery[] = comFunction.getAllFromServer_G(context, params, act, isCheckHeader, userLoginId, accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                // The reply is parsed as an ArticleDetail whose code and message carry the
                // server's status. Only a code of 200 replaces articleDetail.
                ArticleDetail reply = gson.fromJson(requery[1], ArticleDetail.class);
                if (reply.getCode() != 200) {
                    if (reply.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = reply.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                } else {
                    // Assigned on the background thread. AsyncTask runs onPostExecute only after
                    // doInBackground returns, so the UI thread sees the new value there.
                    articleDetail = reply;
                }
            } else if ("500".equals(requery[0])
                    || "net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            iCircleTask = null;

            if (errorString == null) {
                // initRel replaces listImage again below, so this copy drives only the visibility
                // check.
                listImage.clear();
                for (int t = 0; t < articleDetail.getPraisedPersons().size(); t++) {
                    listImage.add(articleDetail.getPraisedPersons().get(t).getHeadPhotoUrl());
                }
                // Visibility changes only in two cases: no likers hides a visible row, and exactly
                // one liker shows a hidden row. Counts of two or more leave it as it is.
                if (listImage.size() == 0 && rl_zan.getVisibility() == View.VISIBLE)
                    rl_zan.setVisibility(View.GONE);
                else if(listImage.size() == 1 && rl_zan.getVisibility() == View.GONE)
                    rl_zan.setVisibility(View.VISIBLE);
                initRel();
            } else if (errorString.equals("401")) {
                comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                comFunction.toastMsg(errorString, context);
                errorString = null;
            }
        }

    }

    private List<String> listPraised;

    /**
     * Builds a fresh horizontal adapter over the likers' head photos on each call, replacing
     * listImage and mAdapter rather than updating them.
     */
    private void initRel() {
        //数据
        listImage = new ArrayList<>();
        for (int i = 0; i < articleDetail.getPraisedPersons().size(); i++) {
            listImage.add(articleDetail.getPraisedPersons().get(i).getHeadPhotoUrl());
        }

        //设置管理器
        LinearLayoutManager newLayoutManager = new LinearLayoutManager(context);
        newLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);    //水平滚动
        mRecyclerView.setLayoutManager(newLayoutManager);
        //设置item增删时的动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecyclerView.setHasFixedSize(true);
        //适配器
        mAdapter = new RecycleDetailAdapter(context, listImage);
        mAdapter.setOnItemClickListener(new RecycleDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The position indexes articleDetail's liker list, which lines up with listImage
                // because both were built from it in the same order. The current user goes to
                // PersonalActivity and others to UserActivity with "yujian_userId".
                if (isPreferences.getSp().getString("m_userId", "").equals(articleDetail.getPraisedPersons().get(position).getId())) {
                    context.startActivity(new Intent(context, PersonalActivity.class));
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("yujian_userId", articleDetail.getPraisedPersons().get(position).getId());
                    intent.setClass(context, UserActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Records the reporting view as the one open menu.
     */
    @Override
    public void onMenuIsOpen(View view) {
        mMenu = (SlidingButtonView) view;
    }

    /**
     * A touch on any other row closes the open menu. A touch on the open row itself leaves it
     * open.
     */
    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        if (menuIsOpen()) {
            if (mMenu != slidingButtonView) {
                closeMenu();
            }
        }
    }

    /**
     * Requires an open menu because mMenu is dereferenced, so callers check menuIsOpen first.
     */
    public void closeMenu() {
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * True exactly when mMenu is set, returned as a boxed Boolean.
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }

    /**
     * Implemented by the hosting Context. Only onDeleteBtnCilck is called in this adapter, with
     * the row's layout position.
     */
    public interface IonSlidingViewClickListener {
        void onItemClick(View view, int position);

        void onDeleteBtnCilck(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    /**
     * Assigns the same field as setOnItemClickListener, so the two setters are interchangeable.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
