/*
 * Binds an article's detail screen into a RecyclerView. Position 0 is a header holding the article
 * web view, the praise, collect and forward controls and a horizontal strip of praiser avatars.
 * The last position is a bottom row, and each position in between shows one DocComment in a swipe
 * row with a delete button. The first view holder built stores the header's widgets in adapter
 * fields, which the bind code, the click handlers and the background tasks all share. Taps write a
 * numeric isClick code to preferences and then call the OnItemClickListener, while name and delete
 * taps go to the hosting Context. Praise, unpraise, collect and uncollect each run as an AsyncTask
 * posting to the server; a successful praise change also starts ArticleTask, which reloads the
 * article and rebuilds the avatar strip through initRel.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.allaren.model.CommonResult;
import com.allaren.model.ConfigDocWithComments;
import com.allaren.model.DocComment;
import com.allaren.model.MessageErr;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the sliding listener so the adapter can track which row's swipe menu is open and
 * close it when another row is touched.
 */
public class RecycleArticleAdapter extends RecyclerView.Adapter<RecycleArticleAdapter.MyViewHolder> implements SlidingButtonView.IonSlidingButtonListener{

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder switches on them to choose
     * the layout to inflate.
     */
    private static final int NORMAL_ITEM = 0;
    private static final int GROUP_ITEM = 1;
    private static final int BOTTOM_ITEM = 2;
    /**
     * The hosting Context, cast in the constructor; it receives name taps and delete taps along
     * with the holder's layout position at the moment of the tap.
     */
    private IonSlidingViewClickListener mIDeleteBtnClickListener;
    /**
     * One entry per row, the header and bottom rows included, so the comment rows are the entries
     * between them: with 5 items, indexes 1 to 3.
     */
    private List<DocComment> items;
    private Context context;
    private OnItemClickListener listener;
    private String message;
    private MessageErr messageErr;
    /**
     * Article with its praisers, comments and collect flag. ArticleTask replaces it wholesale when
     * it parses a fresh response, so later reads of the praiser list see the refreshed data.
     */
    private ConfigDocWithComments configDocWithComments;
    private sPreferences isPreferences;
    private CommonResult commonResult;
    /**
     * Header widgets, looked up in the first holder's constructor and kept at adapter level so the
     * tasks and bind code can reach them; they are null until that holder exists.
     */
    private TextView tv_content;
    private TextView tv_zan;
    private TextView tv_comment;
    private LinearLayout ll_commentsMore;
    private LinearLayout ll_com;
    private RecycleDetailAdapter mAdapter;
    private List<String> listImage;
    private RecyclerView mRecyclerView;
    public ImageView btn_gz;
    public TextView tv_gz;
    public TextView tv_ygz;
    /**
     * Public header widgets assigned during header setup; the web view is loaded once, there and
     * nowhere else in this adapter.
     */
    public WebView web_view;
    private LinearLayout ll_comments;
    private LinearLayout ll_forward;
    private LinearLayout ll_zan;
    private LinearLayout ll_content;
    private LinearLayout ll_Text;
    /**
     * Gate for header setup: it starts at 1, the holder constructor does the header work only
     * while it is 1 and then raises it to 2. This way the web view is loaded and the header
     * listeners are set once per adapter.
     */
    private int i=1;
    private ArticleTask iArticleTask;
    /**
     * Passed unchanged to every server call the tasks make.
     */
    private boolean isCheckHeader =true;
    /**
     * Each task field is non-null only while its request runs. Click handlers start a new task
     * only when the field is null, and onPostExecute resets it to null, so repeated taps during a
     * request do not send a second request.
     */
    private PraiseTask iPraiseTask;
    private DisPraiseTask iDisPraiseTask;
    /**
     * Ids of the users who praised the article; the header checks whether the stored m_userId is
     * among them to pick the filled or gray praise icon.
     */
    private List<String> listPraised;
    private ImageView img_zan;
    private RelativeLayout rl_zan;
    private CollectTask iCollectTask;
    private DisCollectTask iDisCollectTask;
    private ImageView img_collect;
    /**
     * Scratch values parsed from a comment's content in onBindViewHolder; they are shared across
     * all binds, so each bind overwrites the previous row's values.
     */
    private String name;
    private String nameId;
    private String commentcontent;
    private UserWithConcern userWithConcern;
    /**
     * Accumulates the HTML page for type 7 articles; header setup runs once, so it is appended to
     * only once.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Read from preferences in every onCreateViewHolder call and sent with each server request;
     * empty strings when nothing is stored.
     */
    private String userLoginId = null;
    private String accessToken = null;
    /**
     * The row whose swipe menu is currently open, or null when none is; menuIsOpen, closeMenu and
     * onDownOrMove all work from this one field.
     */
    private SlidingButtonView mMenu = null;

    /**
     * The Context must implement IonSlidingViewClickListener, otherwise the cast below throws
     * ClassCastException when the adapter is created.
     */
    public RecycleArticleAdapter(Context context, List<DocComment> items,ConfigDocWithComments configDocWithComments) {
        this.items = items;
        this.context = context;
        this.configDocWithComments=configDocWithComments;
        mIDeleteBtnClickListener=(IonSlidingViewClickListener)this.context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Preferences and the login id and token are reloaded for every holder. The holder
        // constructor and onBindViewHolder both read isPreferences, so they rely on RecyclerView
        // creating a holder before any bind.
        isPreferences=new sPreferences(context);

        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken = isPreferences.getSp().getString("m_accessToken", "");

        View itemView ;
        if (viewType == GROUP_ITEM) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_group_item, parent, false);
        }else if(viewType==BOTTOM_ITEM){
            // Building the bottom row stores 1 under i_bottom in preferences.
            isPreferences.updateSp("i_bottom",1);
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_comments_bottom, parent, false);

        } else{
            // The normal row layout's root must be a SlidingButtonView, because it is cast so this
            // adapter can register as its sliding listener.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item, parent, false);
            //设置监听
            ((SlidingButtonView) itemView).setSlidingButtonListener(this);
        }

         return new MyViewHolder(itemView);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DocComment item = items.get(position);

        // The comment count leaves out the header and bottom rows: 5 items show 3, 2 items show 0,
        // and a single item shows an empty label.
        if (items.size()-1 == 0) {
            tv_comment.setText("");
        } else {
            tv_comment.setText(items.size()-2 + "");
        }
        // The header's comment section is shown only when at least one comment row exists, that
        // is, with more than 2 items.
        if (items.size() > 2) {
            ll_com.setVisibility(View.VISIBLE);
        } else {
            ll_com.setVisibility(View.GONE);
        }

        Log.i("qwert",item.getAuthorId()+"======"+isPreferences.getSp().getString("m_userId", "")+"+==="+items.size());


        // ll_Text points at the view from the most recently built holder, because every holder
        // constructor reassigns it. Its visibility follows the isText preference, which the header
        // comment button sets to 1.
        if (ll_Text!=null){
            if (isPreferences.getSp().getInt("isText",0)==1){
                ll_Text.setVisibility(View.VISIBLE);
            }else{
                ll_Text.setVisibility(View.GONE);
            }
        }
        // Any swipe menu left open is closed whenever a row is bound.
        if(menuIsOpen()){
            //关闭菜单
            closeMenu();
        }
        // Position 1 is the first comment row unless the list has only 2 items. In that case
        // position 1 is the bottom row, and its comment block is hidden.
        if (position==1) {
            if (items.size() <= 2) {
                if (holder.rl_comments != null) {
                    holder.rl_comments.setVisibility(View.GONE);
                }
            } else {

                if (holder.layout_content != null) {
                    // Each comment branch sets the row content's layout width to the screen width
                    // by changing the existing layout params in place.
                    holder.layout_content.getLayoutParams().width = Utils.getScreenWidth(context);
                }
                // In this branch the name tap and delete tap are wired to the host only when the
                // comment's author id equals the stored m_userId.
                if (item.getAuthorId().equals(isPreferences.getSp().getString("m_userId", ""))) {
                    if (holder.tv_commentName != null) {
                        holder.tv_commentName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (menuIsOpen()) {
                                    //关闭菜单
                                    closeMenu();
                                } else {
                                    // Uses the holder's position at tap time rather than the
                                    // captured bind position, so the host receives the row's
                                    // current index.
                                    int n = holder.getLayoutPosition();
                                    mIDeleteBtnClickListener.onItemClick(v, n);
                                }
                            }
                        });
                    }
                    if (holder.btn_Delete != null) {
                        holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int n = holder.getLayoutPosition();
                                mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
                            }
                        });
                    }
                }
                // Inside this else the list already has more than 2 items, so this test holds for
                // every row bound here.
                if (items.size() >= 3) {
                    if (holder.ll_all != null) {
                        holder.ll_all.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (menuIsOpen()) {
                                    //关闭菜单
                                    closeMenu();
                                } else {
                                    int n = holder.getLayoutPosition();
                                }
                                // A row tap stores isClick 0, shows ll_Text, and reports the
                                // position captured when the row was bound.
                                isPreferences.updateSp("isClick", 0);
                                if (ll_Text != null) {
                                    ll_Text.setVisibility(View.VISIBLE);
                                }
                                listener.onItemClickListener(v, position);
                            }
                        });
                    }
                    // The avatar address is the server base plus /sandbag/ plus the stored path.
                    // With no path, a null model is loaded into the view instead of the previous
                    // row's picture.
                    if (item.getAuthorHeadPhotoUrl() != null) {
                        Glide.with(context).load(httpUtil.server+"/sandbag/"+item.getAuthorHeadPhotoUrl()).into(holder.img_tHeadPhoto);
                    } else if (holder.img_tHeadPhoto != null) {
                        Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
                    }

                    // Tap codes are written before each callback, 0 for the comment body and 5 for
                    // the avatar, so whoever handles the listener can tell them apart through
                    // isClick.
                    if (listener != null) {
                        if (holder.rl_comments != null) {
                            holder.rl_comments.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    isPreferences.updateSp("isClick", 0);
                                    listener.onItemClickListener(v, position);
                                }
                            });
                        }
                        if (holder.img_tHeadPhoto != null) {
                            holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isPreferences.updateSp("isClick", 5);
                                    listener.onItemClickListener(v, position);
                                }
                            });
                        }
                    }
                    if (item.getContent() == null) {
                        if (holder.tv_commentName != null) {
                            holder.tv_commentName.setText("");
                        }
                    } else {

                        // A comment may carry a mention. After decodeUnicode it is split on "$$",
                        // and with four or more parts, part 1 is the name, part 2 its id and part
                        // 3 the text. For example, "$$nick$$7$$hi" splits into "", "nick", "7",
                        // "hi", giving name nick and text hi. Anything else is shown whole with an
                        // empty name.
                        if (item.getContent().contains("$") && new Utils().decodeUnicode(item.getContent()).split("\\$\\$").length > 3) {
                            name = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[1];
                            nameId = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[2];
                            commentcontent = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[3];
                        } else {
                            name = "";
                            commentcontent = new Utils().decodeUnicode(item.getContent());
                        }
                        // The mention label is underlined and red; with no mention its text is set
                        // empty rather than hiding the view.
                        holder.tv_commentName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        if ("".equals(name)) {
                            holder.tv_commentName.setText("");
                        } else {
                            holder.tv_commentName.setText("@" + name);
                        }
                        holder.tv_commentName.setTextColor(Color.RED);
                        holder.tv_commentcontent.setText(commentcontent);
                        holder.tv_commentsName.setText(item.getAuthorNickname());
                        String time = item.getCreatedTime();
                        // Builds the displayed time by slicing createdTime at fixed ranges 4–6,
                        // 6–8, 8–11 and 11–13, so the string must be at least 13 characters long
                        // or substring throws.
                        holder.tv_commentsTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
                    }
                }
            }
        } else if (position == 2) {
            // Position 2 gets the same width setting, but here the delete handler is wired only
            // when the author id is present and equals the stored m_userId; the name tap is not
            // wired.
            if (holder.layout_content != null) {
                holder.layout_content.getLayoutParams().width = Utils.getScreenWidth(context);
        }
        if(item.getAuthorId()!=null) {
            if (item.getAuthorId().equals(isPreferences.getSp().getString("m_userId", ""))) {
                if (holder.btn_Delete != null) {
                    holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int n = holder.getLayoutPosition();
                            mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
                        }
                    });
                }
            }
        }
            // Same row tap as position 1: any open menu is closed, then isClick 0 is stored and
            // the bound position is reported even when a menu was just closed.
            if (holder.ll_all != null) {
                holder.ll_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuIsOpen()) {
                            //关闭菜单
                            closeMenu();
                        } else {
                            int n = holder.getLayoutPosition();
                        }
                        isPreferences.updateSp("isClick",0);
                        if (ll_Text!=null){
                            ll_Text.setVisibility(View.VISIBLE);
                        }
                        listener.onItemClickListener(v, position);
                    }
                });
            }
            // Binding this row replaces the header's comment button handler. A tap shows ll_Text,
            // stores isClick 1 and isText 1, and reports position 0 rather than this row's
            // position.
            ll_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll_Text!=null){
                        ll_Text.setVisibility(View.VISIBLE);
                    }
                    isPreferences.updateSp("isClick",1);
                    isPreferences.updateSp("isText",1);
                    listener.onItemClickListener(v, 0);
                }
            });
            // Any list that has a position 2 holds at least 3 items, so this test holds for every
            // row bound in this branch.
            if (items.size() >= 3) {
                if (item.getAuthorHeadPhotoUrl() != null) {
                    Glide.with(context).load(httpUtil.server+"/sandbag/"+item.getAuthorHeadPhotoUrl()).into(holder.img_tHeadPhoto);
                } else if (holder.img_tHeadPhoto != null) {
                    Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
                }
                if (listener != null) {
                    if (holder.rl_comments != null) {
                        holder.rl_comments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPreferences.updateSp("isClick", 0);
                                listener.onItemClickListener(v, position);
                            }
                        });
                    }
                    if (holder.img_tHeadPhoto != null) {
                        holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPreferences.updateSp("isClick", 5);
                                listener.onItemClickListener(v, position);
                            }
                        });
                    }
                }
                // Same mention parsing, label styling and time slicing as in the position 1
                // branch.
                if (item.getContent() == null) {
                    if (holder.tv_commentName != null) {
                        holder.tv_commentName.setText("");
                    }
                } else {

                    if (item.getContent().contains("$") && new Utils().decodeUnicode(item.getContent()).split("\\$\\$").length > 3) {
                        name = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[1];
                        nameId = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[2];
                        commentcontent = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[3];
                    } else {
                        name = "";
                        commentcontent = new Utils().decodeUnicode(item.getContent());
                    }
                    holder.tv_commentName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    if ("".equals(name)) {
                        holder.tv_commentName.setText("");
                    } else {
                        holder.tv_commentName.setText("@" + name);
                    }
                    holder.tv_commentName.setTextColor(Color.RED);
                    holder.tv_commentcontent.setText(commentcontent);
                    holder.tv_commentsName.setText(item.getAuthorNickname());
                    String time = item.getCreatedTime();
                    holder.tv_commentsTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
                }
            }
        } else {
            // Position 0 and every position from 3 on are bound here, the header and bottom rows
            // included; the null checks skip views that a layout does not contain.
            if (holder.layout_content != null) {
                holder.layout_content.getLayoutParams().width = Utils.getScreenWidth(context);
            }
            if(item.getAuthorId()!=null) {
                if (item.getAuthorId().equals(isPreferences.getSp().getString("m_userId", ""))) {
                    if (holder.btn_Delete != null) {
                        holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int n = holder.getLayoutPosition();
                                mIDeleteBtnClickListener.onDeleteBtnCilck(v, n);
                            }
                        });
                    }
                }
            }

            if (holder.ll_all != null) {
                holder.ll_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int n;
                        if (menuIsOpen()) {
                            //关闭菜单
                            closeMenu();
                        } else {
                            n = holder.getLayoutPosition();
                        }
                            isPreferences.updateSp("isClick", 0);
                            if (ll_Text!=null){
                                ll_Text.setVisibility(View.VISIBLE);
                            }
                            listener.onItemClickListener(v, position);
                    }
                });
            }
            // As in the position 2 branch, this rebinds the header comment button to store isClick
            // 1 and isText 1 and report position 0.
            ll_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll_Text!=null){
                        ll_Text.setVisibility(View.VISIBLE);
                    }
                    isPreferences.updateSp("isClick",1);
                    isPreferences.updateSp("isText",1);
                    listener.onItemClickListener(v, 0);
                }
            });
            // For the header row this holds only when at least one comment row exists; positions
            // from 3 on always pass it.
            if (items.size() >= 3) {
                if (item.getAuthorHeadPhotoUrl() != null) {
                    Glide.with(context).load(httpUtil.server+"/sandbag/"+item.getAuthorHeadPhotoUrl()).into(holder.img_tHeadPhoto);
                } else if (holder.img_tHeadPhoto != null) {
                    Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
                }
                if (listener != null) {
                    if (holder.rl_comments != null) {
                        holder.rl_comments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPreferences.updateSp("isClick", 0);
                                listener.onItemClickListener(v, position);
                            }
                        });
                    }
                    if (holder.img_tHeadPhoto != null) {
                        holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isPreferences.updateSp("isClick", 5);
                                listener.onItemClickListener(v, position);
                            }
                        });
                    }
                }
                // Parsing and time slicing repeat the rules used for positions 1 and 2.
                if (item.getContent() == null) {
                    if (holder.tv_commentName != null) {
                        holder.tv_commentName.setText("");
                    }
                } else {

                    if (item.getContent().contains("$") && new Utils().decodeUnicode(item.getContent()).split("\\$\\$").length > 3) {
                        name = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[1];
                        nameId = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[2];
                        commentcontent = new Utils().decodeUnicode(item.getContent()).split("\\$\\$")[3];
                    } else {
                        name = "";
                        commentcontent = new Utils().decodeUnicode(item.getContent());
                    }
                    holder.tv_commentName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    if ("".equals(name)) {
                        holder.tv_commentName.setText("");
                    } else {
                        holder.tv_commentName.setText("@" + name);
                    }
                    holder.tv_commentName.setTextColor(Color.RED);
                    holder.tv_commentcontent.setText(commentcontent);
                    holder.tv_commentsName.setText(item.getAuthorNickname());
                    String time = item.getCreatedTime();
                    holder.tv_commentsTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry of items, so the header and bottom rows are part of the count.
        return items.size();

    }

    /**
     * Receives every tap except name and delete taps. The position is the bound row, or 0 for the
     * header controls, and isClick in preferences records which control fired.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Implemented by the hosting Context and reached through the cast made in the constructor.
     */
    public interface IonSlidingViewClickListener {
        void onItemClick(View view, int position);
        void onDeleteBtnCilck(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a single-item list shows only the header. With 5 items,
        // 0 is the header, 4 the bottom row and 1 to 3 are comment rows; with 2 items, position 1
        // is the bottom row.
        return position == 0 ? GROUP_ITEM : position == items.size()-1?BOTTOM_ITEM:NORMAL_ITEM;
    }

    @Override
    public void onMenuIsOpen(View view) {
        // Called by a row when its menu opens; the adapter remembers that row so a later touch or
        // bind can close it.
        mMenu=(SlidingButtonView)view;
    }

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        // A touch on a different row closes the open menu; touching the open row itself leaves it
        // alone.
        if(menuIsOpen()){
            if(mMenu!=slidingButtonView){
                closeMenu();
            }
        }
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // Requires an open menu, since mMenu is dereferenced directly; callers check menuIsOpen
        // first. Clearing the field afterwards marks that no menu is open.
        mMenu.closeMenu();
        mMenu = null;
    }

    public Boolean menuIsOpen() {
        // A menu counts as open exactly while mMenu holds a row.
        if(mMenu != null){
            return true;
        }
        return false;
    }

    /**
     * Both setters write the same field; the header handlers and row handlers call it without a
     * null check.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 创建ViewHolder
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Per-row views; each is null when the inflated layout lacks that id, which is why the
         * bind code checks them before use.
         */
        public CircularImage img_tHeadPhoto;
        public TextView tv_commentName;
        public TextView tv_commentsName;
        public TextView tv_commentsTime;
        public TextView tv_commentcontent;
        public LinearLayout rl_comments;
        public ViewGroup layout_content;
        public TextView btn_Delete;
        public LinearLayout ll_all;
        public LinearLayout ll_gone;
        public MyViewHolder(View itemView) {
            super(itemView);
            // Every holder looks up ll_gone and the comment-row views, but only the first holder
            // built runs the header setup below.
            ll_gone= (LinearLayout) itemView.findViewById(R.id.ll_gone);
            if (i==1) {
                web_view = (WebView) itemView.findViewById(R.id.web_view);
                // Type 7 treats the doc as markup. It goes through Html.fromHtml and is wrapped in
                // a page whose styles cap images and videos at the view's width, then loaded as
                // data with no base URL.
                if (configDocWithComments.getConfigDoc().getType().equals("7")) {
                    stringBuffer.append("<html>");
                    stringBuffer.append("<body>");
                    stringBuffer.append("<style>img{ max-width:100%;height:auto}</style>");
                    stringBuffer.append("<style>video{ max-width:100%;height:auto}</style>");
                    stringBuffer.append(Html.fromHtml(configDocWithComments.getConfigDoc().getDoc()));
                    stringBuffer.append("</body>");
                    stringBuffer.append("</html>");
                    web_view.getSettings().setDefaultFontSize(16);
                    web_view.getSettings().setJavaScriptEnabled(true);
                    web_view.getSettings().setAllowFileAccess(false);
                    web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    web_view.getSettings().setLoadWithOverviewMode(true);
                    web_view.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "UTF-8", null);
                }else {
                    // Any other type treats the doc as an address to load, and the ll_gone block
                    // is hidden.
                    ll_gone.setVisibility(View.GONE);
                    WebSettings webSettings = web_view.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(false);
                    web_view.loadUrl(configDocWithComments.getConfigDoc().getDoc());
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                }
                // Links open inside the same web view, because shouldOverrideUrlLoading loads each
                // one itself and returns true.
                web_view.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // After each page finishes, runs script that passes the page's html
                        // innerHTML, wrapped in head tags, to window.local_obj.showSource; the
                        // call only has an effect if an object by that name is exposed to this web
                        // view.
                        view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                                "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                    }
                });
                ll_content= (LinearLayout) itemView.findViewById(R.id.ll_content);
                // The content block is hidden when the article has no doc comments; otherwise
                // tv_content below shows the first one, decoded.
                if(configDocWithComments.getDocComments().size()==0){
                    ll_content.setVisibility(View.GONE);
                }
                ll_com= (LinearLayout) itemView.findViewById(R.id.ll_com);
                rl_zan= (RelativeLayout) itemView.findViewById(R.id.rl_zan);
                // The avatar strip container is visible only while the article has at least one
                // praiser.
                if (configDocWithComments.getPraisedPersons().size()==0){
                    rl_zan.setVisibility(View.GONE);
                }else{
                    rl_zan.setVisibility(View.VISIBLE);
                }
                //保存点赞也的用户id用于判断是否点赞过该文章
                listPraised=new ArrayList<String>();
                for (int i=0;i<configDocWithComments.getPraisedPersons().size();i++){
                    listPraised.add(configDocWithComments.getPraisedPersons().get(i).getId());
                }
                tv_zan= (TextView) itemView.findViewById(R.id.tv_zan);
                tv_comment= (TextView) itemView.findViewById(R.id.tv_comment);
                // The praise count label is empty for zero praisers rather than showing 0.
                if (configDocWithComments.getPraisedPersons().isEmpty()){
                    tv_zan.setText("");
                }else{
                    tv_zan.setText(configDocWithComments.getPraisedPersons().size()+"");
                }
                ll_commentsMore= (LinearLayout) itemView.findViewById(R.id.ll_more);
                ll_comments= (LinearLayout) itemView.findViewById(R.id.ll_comments);
                ll_forward= (LinearLayout) itemView.findViewById(R.id.ll_forward);
                ll_zan=(LinearLayout) itemView.findViewById(R.id.ll_zan);
                img_zan= (ImageView) itemView.findViewById(R.id.img_grayzan);
                tv_content= (TextView) itemView.findViewById(R.id.tv_content);
                if(configDocWithComments.getDocComments().size()!=0){
                    tv_content.setText(new com.allaren.wheelview.Utils().decodeUnicode(configDocWithComments.getDocComments().get(0).getContent()));
                }
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.circleHeadRecyclerview);
                btn_gz= (ImageView) itemView.findViewById(R.id.btn_gz);
                tv_ygz= (TextView) itemView.findViewById(R.id.tv_ygz);
                if (!"[]".equals(configDocWithComments.getPraisedPersons())) {
                    // Collects the praisers' head photo paths in praiser order, so an index in the
                    // avatar strip is also an index into getPraisedPersons, which initRel's click
                    // handler relies on.
                    listImage = new ArrayList<>();
                    for (int i = 0; i < configDocWithComments.getPraisedPersons().size(); i++) {
                        listImage.add(configDocWithComments.getPraisedPersons().get(i).getHeadPhotoUrl());
                    }
                    initRel();
                }
                //判断是否对该文章点过赞
                if(listPraised.contains(isPreferences.getSp().getString("m_userId",""))){
                    img_zan.setImageResource(R.drawable.zan);
                }else{
                    img_zan.setImageResource(R.drawable.grayzan);
                }

                    // The icon currently shown decides the action: the filled zan icon sends an
                    // unpraise, and any other icon sends a praise. A request already in flight
                    // blocks a new one, but the tap is still reported with isClick 4 and position
                    // 0.
                    ll_zan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Compares the displayed drawable's constant state with that of the
                            // zan resource to tell which icon is showing.
                            if (img_zan.getDrawable().getCurrent().getConstantState() == ContextCompat.getDrawable(context, R.drawable.zan).getConstantState()) {
                                if (iDisPraiseTask == null) {
                                    iDisPraiseTask = new DisPraiseTask();
                                    iDisPraiseTask.execute();
                                }
                            } else {
                                if (iPraiseTask == null) {
                                    iPraiseTask = new PraiseTask();
                                    iPraiseTask.execute();
                                }
                            }
                            isPreferences.updateSp("isClick", 4);
                            listener.onItemClickListener(v, 0);
                        }
                    });
                    // Forwarding is left to the listener, signalled by isClick 2 and position 0.
                    ll_forward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", 2);
                            listener.onItemClickListener(v, 0);
                        }
                    });

                img_collect= (ImageView) itemView.findViewById(R.id.img_collect);
                Log.i("qwert",configDocWithComments.getIsCollected()+"!!!!!");
                if (img_collect!=null) {
                    // The initial collect icon comes from the loaded flag: 1 shows collect, and
                    // any other value shows collectgray.
                    if (configDocWithComments.getIsCollected() == 1) {
                        img_collect.setImageResource(R.drawable.collect);
                    } else {
                        img_collect.setImageResource(R.drawable.collectgray);

                    }
                }
                // This button toggles collection. If the collect icon is showing it starts
                // DisCollectTask, otherwise CollectTask, each guarded by its field; unlike the
                // praise button, it calls no listener.
                ll_commentsMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (img_collect.getDrawable().getCurrent().getConstantState() == ContextCompat.getDrawable(context, R.drawable.collect).getConstantState()) {
                            if (iDisCollectTask == null) {
                                iDisCollectTask = new DisCollectTask();
                                iDisCollectTask.execute();
                            }
                        } else {
                            if (iCollectTask == null) {
                                iCollectTask = new CollectTask();
                                iCollectTask.execute();
                            }
                        }
                    }
                });
                // Raising the gate here ends header setup, so later holders skip straight to the
                // common lookups.
                i = i + 1;
            }
            // These lookups run for every holder, so ll_Text ends up pointing at the most recently
            // created holder's view.
            ll_Text= (LinearLayout) itemView.findViewById(R.id.ll_Text);
            ll_all=(LinearLayout) itemView.findViewById(R.id.ll_all);
            layout_content = (ViewGroup) itemView.findViewById(R.id.layout_content);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            rl_comments= (LinearLayout) itemView.findViewById(R.id.rl_comments);
            tv_commentName= (TextView) itemView.findViewById(R.id.tv_commentName);
            tv_commentcontent= (TextView) itemView.findViewById(R.id.tv_commentcontent);
            img_tHeadPhoto=(CircularImage) itemView.findViewById(R.id.img_commentshead);
            tv_commentsName=(TextView) itemView.findViewById(R.id.tv_commentsName);
            tv_commentsTime=(TextView) itemView.findViewById(R.id.tv_commentsTime);

        }
    }
    /**
     * 获取文章
     */
    private class ArticleTask extends AsyncTask<String, Void, String> {
        /**
         * Reloads the article by id so the avatar strip matches the server after a praise change;
         * only the praise tasks start it, and only on their success path.
         */
        Gson gson = new Gson();
        String act;
        String errorString = null;
        Map params=new HashMap();
        @Override
        protected void onPreExecute() {
            // Query for the reload: endpoint plus user id, doc id, language (default 1) and
            // responseCode 200.
            act="/sociality/queryConfigDocById";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("docId",configDocWithComments.getConfigDoc().getDocId());
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode", 200);
        }
        @Override
        protected String doInBackground(String... params) {
            String[] requery;
            // requery[0] is the status string and requery[1] the body or error text. Only status
            // 200 parses the body, which replaces configDocWithComments; an application code other
            // than 200 becomes the error.
            requery = comFunction.getAllFromServer_G(context,this.params, act,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                configDocWithComments = gson.fromJson(requery[1], ConfigDocWithComments.class);
                if (configDocWithComments.getCode() != 200) {
                    // Code 401 is kept as the literal marker "401" so onPostExecute can send the
                    // user to log in; other codes use the server message or a fixed fallback.
                    if (configDocWithComments.getCode() == 401) {
                        errorString = "401";
                    } else {
                        message = configDocWithComments.getMessage();
                        errorString = message == null ? "抱歉，执行有误" : message;
                    }
                }
            }else if ("500".equals(requery[0])||"net_error".equals(requery[0])) {
                // Status 500 or net_error carry their message in requery[1].
                errorString = requery[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing the field lets the next praise success start a new reload.
            iArticleTask = null;

            if (errorString == null) {
                // Reuses or creates listImage and refills it from the refreshed praisers, in the
                // same order as getPraisedPersons.
                if (listImage!=null){
                    listImage.clear();
                }else{
                    listImage = new ArrayList<>();
                }
                for (int i = 0; i < configDocWithComments.getPraisedPersons().size(); i++) {
                    Log.i("wwww",configDocWithComments.getPraisedPersons().get(i).getHeadPhotoUrl());
                    listImage.add(configDocWithComments.getPraisedPersons().get(i).getHeadPhotoUrl());
                }
                // The strip hides when the praiser count drops to 0 while it is visible, and shows
                // again when the count is 1 while it is hidden. For example, when the only praiser
                // unpraises, the size is 0 and the strip hides.
                if(listImage.size()==0&&rl_zan.getVisibility()==View.VISIBLE){
                    rl_zan.setVisibility(View.GONE);
                }else if(listImage.size()==1&&rl_zan.getVisibility()== View.GONE){
                    rl_zan.setVisibility(View.VISIBLE);
                }
                initRel();
            } else if (errorString.equals("401")) {
                // A 401 shows the re-login toast and opens LoginActivity.
                comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                // Other errors are shown as a toast, and errorString is cleared afterwards.
                comFunction.toastMsg(errorString, context);
                errorString = null;
            }

        }
    }
    private void initRel() {
        // Builds the horizontal avatar strip from listImage; each call attaches a new
        // RecycleDetailAdapter, so it also serves as the refresh after ArticleTask.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RecycleDetailAdapter(context, listImage);
        mAdapter.setOnItemClickListener(new RecycleDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // An avatar tap resolves the user by the same index into getPraisedPersons. It
                // opens PersonalActivity for the current user and UserActivity with yujian_userId
                // for anyone else.
                if (isPreferences.getSp().getString("m_userId", "").equals(configDocWithComments.getPraisedPersons().get(position).getId())) {
                    context.startActivity(new Intent(context, PersonalActivity.class));
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("yujian_userId", configDocWithComments.getPraisedPersons().get(position).getId());
                    intent.setClass(context, UserActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }

        });
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * 点赞
     */
    private class PraiseTask extends AsyncTask<String, Void, String> {
        /**
         * Sends a praise as a JSON POST. On success it updates the count and icon at once, then
         * relies on ArticleTask to refresh the avatars.
         */
        Gson gson = new Gson();
        String errorString = null;
        JSONObject js_input;
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            // JSONObject.put declares a checked JSONException; the catch drops it, which would
            // leave the later keys out of the request.
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("docId", configDocWithComments.getConfigDoc().getDocId());
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String[] requery;
            // Posts to the praise endpoint with the same header flag and stored login id and token
            // as the other requests.
            requery = comFunction.getDataFromServer_P(context,"/sociality/selectionPraise",js_input,isCheckHeader,userLoginId,accessToken);
            if (requery[0] != null && "200".equals(requery[0])) {
                commonResult = gson.fromJson(requery[1], CommonResult.class);
                // Error handling matches ArticleTask: 401 becomes the "401" marker, and other
                // non-200 codes become the server message or the fixed fallback.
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
            }else if ("500".equals(requery[0])||"net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            // Reset before handling the result, so another praise tap is accepted even if the view
            // updates below throw.
            iPraiseTask=null;

            // Any exception while updating views is caught and dropped, leaving them as they were.
            try {
                if(errorString==null) {
                    // The shown count is the praiser total from the last loaded article plus one,
                    // so 3 praisers display 4; ArticleTask then reloads unless one is already
                    // running.
                    tv_zan.setText(configDocWithComments.getPraisedPersons().size() + 1 + "");
                    img_zan.setImageResource(R.drawable.zan);
                    if (iArticleTask==null){
                        iArticleTask=new ArticleTask();
                        iArticleTask.execute();
                    }
                }else if(errorString.equals("401")){
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else{
                    comFunction.toastMsg(errorString, context);
                    errorString=null;
                }
            } catch (Exception e) {
            }
        }

    }
    /**
     * 取消点赞
     */
    private class DisPraiseTask extends AsyncTask<String, Void, String> {
        /**
         * Mirror of PraiseTask against the dispraise endpoint, using the same request fields.
         */
        Gson gson = new Gson();
        JSONObject js_input;
        String errorString = null;
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("docId", configDocWithComments.getConfigDoc().getDocId());
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Logs the request body before sending it.
            Log.i("qwert",js_input+"");
            String[] requery;

            requery = comFunction.getDataFromServer_P(context,"/sociality/selectionDispraise",js_input,isCheckHeader,userLoginId,accessToken);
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
            }else if ("500".equals(requery[0])||"net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            // Clearing the field allows the next unpraise tap to start a request.
            iDisPraiseTask=null;
            try {
                if(errorString==null) {
                    // Shows the loaded total minus one, so 3 praisers display 2, and switches to
                    // the gray icon before ArticleTask refreshes the strip.
                    tv_zan.setText(configDocWithComments.getPraisedPersons().size() - 1 + "");
                    img_zan.setImageResource(R.drawable.grayzan);
                    if (iArticleTask==null){
                        iArticleTask=new ArticleTask();
                        iArticleTask.execute();
                    }
                }else if(errorString.equals("401")){
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else{
                    comFunction.toastMsg(errorString, context);
                    errorString=null;
                }
            } catch (Exception e) {
            }
        }

    }
    /*
    * 收藏文章
    * */
    private class CollectTask extends AsyncTask<String, Void, String> {
        /**
         * Posts a collect request with the same user, doc, language and responseCode fields as the
         * praise requests.
         */
        Gson gson = new Gson();
        JSONObject js_input;
        String errorString = null;
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("docId", configDocWithComments.getConfigDoc().getDocId());
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String[] requery;

            requery = comFunction.getDataFromServer_P(context,"/sociality/selectionCollect",js_input,isCheckHeader,userLoginId,accessToken);
            // Only a 200 status with application code 200 counts as success; 401 and other codes
            // become errorString as in the praise tasks.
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
            }else if ("500".equals(requery[0])||"net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            // Reset first, so the collect button can start another request afterwards.
            iCollectTask=null;
            try {
                if(errorString==null) {
                    // Success only swaps the icon to collect; no article reload follows, so
                    // getIsCollected keeps its loaded value.
                    img_collect.setImageResource(R.drawable.collect);
                }else if(errorString.equals("401")){
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else{
                    comFunction.toastMsg(errorString, context);
                    errorString=null;
                }
            } catch (Exception e) {
            }
        }

    }
    /*
    *取消收藏
    * */
    private class DisCollectTask extends AsyncTask<String, Void, String> {
        /**
         * Mirror of CollectTask against the cancel-collection endpoint.
         */
        Gson gson = new Gson();
        JSONObject js_input;
        String errorString = null;
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
                js_input.put("docId", configDocWithComments.getConfigDoc().getDocId());
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode", 200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String[] requery;

            requery = comFunction.getDataFromServer_P(context,"/sociality/selectionCancelCollection",js_input,isCheckHeader,userLoginId,accessToken);
            // Same status and code handling as CollectTask: 500 and net_error take their text from
            // requery[1].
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
            }else if ("500".equals(requery[0])||"net_error".equals(requery[0])) {
                errorString = requery[1];
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            // Reset first, so the collect button can start another request afterwards.
            iDisCollectTask=null;
            try {
                if(errorString==null) {
                    // Success swaps the icon to collectgray, which the collect button then reads
                    // to choose CollectTask on the next tap.
                    img_collect.setImageResource(R.drawable.collectgray);
                }else if(errorString.equals("401")){
                    comFunction.toastMsg(context.getString(R.string.tv_also_login), context);
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else{
                    comFunction.toastMsg(errorString, context);
                    errorString=null;
                }
            } catch (Exception e) {
            }
        }

    }
}
