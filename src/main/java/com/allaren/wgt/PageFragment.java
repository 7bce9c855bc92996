/*
 * Runs four tabbed pages from one Fragment class. The int stored under ARG picks which layout
 * onCreateView returns and which branch of onActivityCreated, onResume, onStart and the init
 * methods runs. Data comes from AsyncTask subclasses: each builds its parameters in onPreExecute,
 * calls a comFunction server helper and parses the JSON with Gson in doInBackground, then in
 * onPostExecute fills views through an init method, opens another activity, or on a 401 code
 * returns the user to LoginActivity. A task's reference field is non-null while it runs, and every
 * execute call sits behind a null check on that field, so each kind of task runs at most once at a
 * time. Preferences carry state between steps: the user id, language, the circle tab, per-type
 * last-read times and an isClick value that decides what an adapter item click does.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.main.ArticleActivity;
import com.allaren.main.ArticleMoreActivity;
import com.allaren.main.CalActivity;
import com.allaren.main.DetailActivity;
import com.allaren.main.ExercisesMoreActivity;
import com.allaren.main.LineFragment;
import com.allaren.main.LoginActivity;
import com.allaren.main.NewsReadActivity;
import com.allaren.main.PlansTwoActivity;
import com.allaren.main.PostActivity;
import com.allaren.main.R;
import com.allaren.main.RankActivity;
import com.allaren.main.StartPlansActivity;
import com.allaren.main.TellActivity;
import com.allaren.main.TellChatActivity;
import com.allaren.main.TrainerActivity;
import com.allaren.main.TrainersMoreActivity;
import com.allaren.model.ArticleDetail;
import com.allaren.model.ArticleListInfo;
import com.allaren.model.ArticlesWithPagePara;
import com.allaren.model.CommonMessages;
import com.allaren.model.CommonResult;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.DocsWithPagePara;
import com.allaren.model.DoingExerciseInitData;
import com.allaren.model.FindMain;
import com.allaren.model.MainUser;
import com.allaren.model.NewMessageCountEachType;
import com.allaren.model.ProgramExercisesOneDay;
import com.allaren.model.SelectionCatalog;
import com.allaren.model.SimpleArticlesWithPagePara;
import com.allaren.model.SimpleExercise;
import com.allaren.model.SimpleTrainer;
import com.allaren.model.UserAvgScoreInOneMonth;
import com.allaren.model.UserCalWithPagePara;
import com.allaren.model.UserConsumeEnergyInOneMonth;
import com.allaren.model.UserProgrom;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Registers as a ShareSDK PlatformActionListener, but the three callbacks further down have empty
 * bodies. Page views are bound only in the branch for this fragment's position, so view fields
 * that belong to the other pages stay null.
 */
public class PageFragment extends Fragment implements PlatformActionListener {
    /**
     * Bundle key for the page index; newInstance writes it and onCreate reads it back with 0 as
     * the default.
     */
    public static final String ARG = "arg";
    /**
     * Page index 0 to 3. It indexes the four views built in onCreateView and selects the branch in
     * each lifecycle method: 0 lists the user's current programs, 1 is the discover page, 2 the
     * circle feed and 3 the message counts.
     */
    private int position;
    /**
     * String form of the current program list from the intent's MainUser, captured once in
     * onCreate. An empty standard list prints as "[]", and that test chooses the empty-plan layout
     * and its add button over the program list. The string is not refreshed when DataTask later
     * replaces mainUser, so the layout choice holds for the life of the fragment.
     */
    private String login_UserProgrom;
    private MainUser mainUser;
    /**
     * Scratch holder reused by DataTask while it copies programs into list.
     */
    private UserProgrom userProgrom=new UserProgrom();
    /**
     * Rows for page 0's RecycleAdapter. DataTask swaps in a new list object and initRel then
     * builds a new adapter over it, so each adapter is bound to the list that existed when initRel
     * ran.
     */
    private List<UserProgrom> list=new ArrayList<UserProgrom>();
    private RecycleAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private DataTask iDataTask;
    private ViewPagerAdapter adapter;
    private String message;
    private RecyclerView mRecyclerView;
    private ImageView img_ganhuo1,img_ganhuo2,img_ganhuo3,img_ganhuo4;
    private ImageView img_trainer1,img_trainer2,img_trainer3,img_trainer4;
    private ImageView img_ex1,img_ex2,img_ex3,img_ex4;
    private TextView tv_ganhuo1,tv_ganhuo2,tv_ganhuo3,tv_ganhuo4;
    private TextView tv_trainer1,tv_trainer2,tv_trainer3,tv_trainer4;
    private TextView tv_ex1,tv_ex2,tv_ex3,tv_ex4,title,tv_gzHead;
    private LinearLayout ll_moreTrainers,ll_moreExercises;
    private RecyclerView circleRecycleView,esseenceRecycleView;
    private SwipeRefreshLayout circleSwipeRefreshLayout,iSwipeRefreshLayout;
    private LinearLayout ll_gzHead,ll_circle,ll_moreArticle,ll_recommended,ll_newsTell,ll_newsaite,ll_pinglun,ll_newsgz,ll_newstrainer,ll_newsyqm,ll_newsxt;
    private RecycleCircleAdapter circleAdapter;
    private RecycleDynamicAdapter eAdapter;
    private TextView tv_recommended,tv_theNews,tv_newsaite,tv_pinglun,tv_newsgz,tv_newstrainer,tv_newsyqm,tv_newsxt;
    private LinearLayout img_newsaite,img_pinglun,img_newsgz,img_newstell,img_newstrainer,img_newsyqm,img_newsxt;
    private NewsTask iNewsTask;
    private TellTask iTellTask;
    private Button btn_addplan;
    private ImageView btn_addplans,img_write;
    private List listImg,titles,listType,listdocId;
    private List<View> listViews;
    private ConcernedPersonWithPagePara concernedPersonWithPagePara;
    private sPreferences isPreferences;
    private FindMain findMain=new FindMain();
    private List<SimpleTrainer> trainerlist=new ArrayList<>();
    private List<SelectionCatalog> ganhuoList=new ArrayList<>();
    private List<SimpleExercise> exerciseList=new ArrayList<>();
    /**
     * Passed unchanged as the header flag to every comFunction request call made by the tasks
     * below.
     */
    private boolean checkheader = true;
    /**
     * Login id and token read from preferences in onCreate and passed with each request. They are
     * not read again, so a change to the stored values during the fragment's life is not picked up
     * here.
     */
    private String userLoginId = null;
    private String accessToken = null;
    /**
     * Number of three-item pages of the circle list loaded so far. initView resets it to 1. The
     * load-more check raises it before SocialityLoadTask starts, and that task lowers it again on
     * a non-401 error. SocialityTask and SocialityZanTask request socialityNumber*3 items from
     * page 1, so a reload covers everything already shown.
     */
    private int socialityNumber=1;
    /**
     * Number of twelve-item pages of the essence grid loaded so far; the load-more check raises it
     * and EssenceArticleLoadTask undoes the step on a non-401 error. Nothing here resets it on a
     * tab switch, so EssenceArticleTask then asks page 1 for essenceNumber*12 items, for example
     * 36 after two extra pages were loaded.
     */
    private int essenceNumber=1;
    //articlesWithPagePara、simpleArticlesWithPagePara 中 totalPages 所用的每页条数
    private int socialityPageSize=3;
    /**
     * Holds the pageSize of the last essence request: essenceNumber*12 after EssenceArticleTask
     * and 12 after EssenceArticleLoadTask. initEssence multiplies it by the reply's totalPages to
     * get the item count it compares against.
     */
    private int essencePageSize=12;
    private ArticleListInfo articles;
    private List<ArticleDetail> listArticleDetail;
    private List<ArticleListInfo> listImages;
    private LinearLayout ll_theNews,ll_rank,ll_score,ll_calories;
    private FindMainTask iFindMainTask;
    private SwipeRefreshLayout.OnRefreshListener listener;
    private ArticlesWithPagePara articlesWithPagePara;
    private EssenceArticleTask iEssenceArticleTask;
    private SimpleArticlesWithPagePara simpleArticlesWithPagePara;
    private NewMessageCountEachType newMessageCountEachType;
    /**
     * New-message counts in response order, filled by NewsTask. initNews reads indices 0 to 5 and
     * maps them to message types 1 to 6, so the reply must hold at least six entries.
     */
    private List<Integer> newsList;
    private NewsFoundTask  iNewsFoundTask;
    private CommonMessages commonMessages;
    private EssenceArticleLoadTask iEssenceArticleLoadTask;
    private SocialityTask iSocialityTask;
    private SocialityLoadTask iSocialityLoadTask;
    private UserAvgScoreInOneMonth userAvgScoreInOneMonth;
    private UserConsumeEnergyInOneMonth userConsumeEnergyInOneMonth;
    private RankTask iRankTask;
    private ConsumeTask iConsumeTask;
    private ScoreTask iScoreTask;
    private UserCalWithPagePara userCalWithPagePara;
    private CancelTask iCancelTask;
    /**
     * PostTask passes this to PostActivity as an integer ArrayList; the cast in that call relies
     * on the field holding an ArrayList.
     */
    private List<Integer> listZan=new ArrayList<>();
    private PostTask iPostTask;
    private SocialityZanTask iSocialityZanTask;
    private PraiseTask iPraiseTask;
    private DisPraiseTask iDisPraiseTask;
    private CommonResult commonResult;
    /**
     * Per-type last-read times joined into one string by NewsTask.onPreExecute and sent as the
     * timestampStr parameter.
     */
    private String timestampStr="";
    /**
     * Message type "1" to "6", set by newsClick before NewsFoundTask starts. The task reads it
     * when it builds its parameters and again in onPostExecute to hide that type's badge.
     */
    private String messageType="";
    private TextView tv_score,tv_rank,tv_cal;
    /**
     * Index of the banner page last selected; the page-change listener in initFindMain writes it.
     */
    private int oldPosition=0;
    private ViewPager mViewPaper;
    /**
     * Index of the banner page on screen. mHandler advances it, and the page-change listener
     * overwrites it after a manual swipe, so auto-advance continues from the page the user left.
     */
    private int currentItem;
    private ShareTask iShareTask;
    private AccusationTask iAccusationTask;
    private DoingExerciseInitData doingExerciseInitData;
    private ReportTask iReportTask;
    private List<ImageView> images;
    private DocsWithPagePara docsWithPagePara;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the fragment. ViewPageTask posts to it from the scheduler thread, so setCurrentItem runs on
     * the Handler's thread and not on the executor's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Steps through the three banner pages and wraps around: 0 to 1, 1 to 2, 2 back to 0.
            // The 3 matches the three ImageViews that initFindMain builds; it is not taken from
            // images.size().
            currentItem = (currentItem + 1) % 3;
            mViewPaper.setCurrentItem(currentItem);
        }
    };
    private ProgramExercisesOneDay programExercisesOneDay;
    //按位置生成fragment
    public static PageFragment newInstance(int position) {
        // The index is stored in the arguments Bundle rather than passed to a constructor, so it
        // is still available when the system recreates the fragment through its no-argument
        // constructor.
        PageFragment pageFragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG, position);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }


    /**
     * Runs before any view exists. It loads the user passed in by the host activity, writes some
     * preference values back and initialises ShareSDK; later steps read all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One preferences wrapper is shared by every task and listener: reads go through getSp()
        // and writes through updateSp.
        isPreferences=new sPreferences(getActivity());
        position = getArguments().getInt(ARG, 0);
        // The host activity's intent must carry a MainUser under reg_mainUser. The lines below
        // call its getters immediately, so a missing extra throws there.
        mainUser=(MainUser) getActivity().getIntent().getSerializableExtra("reg_mainUser");
        //聊天时发送方的昵称和头像(UserActivity 读取)
        isPreferences.updateSp("m_fromnickname",mainUser.getNickname());
        isPreferences.updateSp("m_fromavatarurl",mainUser.getHeadPhotoUrl());
        // Login id and token are read with an empty default and the same values are written back.
        // After this both keys exist, holding an empty string when nothing was stored.
        userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
        accessToken =  isPreferences.getSp().getString("m_accessToken", "");
        isPreferences.updateSp("m_userLoginId", userLoginId);
        isPreferences.updateSp("m_accessToken",accessToken);
        login_UserProgrom=mainUser.getCurrPrograms().toString();
        // Initialises ShareSDK ahead of the ShareSDK.getPlatform calls that showShare makes later.
        ShareSDK.initSDK(getActivity());
    }

    /**
     * Inflates all four page layouts with attachToRoot false and returns only the one at position;
     * the other three views are built and then dropped. Page 0 gets the empty-plan layout when the
     * program list printed as "[]" and the list layout otherwise. That choice decides which ids
     * onActivityCreated and onResume can find.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //给4个Fragment加载不同的xml，在onActivityCreated里对view再单独操作
        listViews=new ArrayList<>();
        if("[]".equals(login_UserProgrom)){
            listViews.add( inflater.inflate(R.layout.plans_one,container,false));
        }else{
            listViews.add( inflater.inflate(R.layout.plans_haveplans_list,container,false));
        }
        listViews.add( inflater.inflate(R.layout.founds_one,container,false));
        listViews.add( inflater.inflate(R.layout.circle,container,false));
        listViews.add( inflater.inflate(R.layout.news_one,container,false));
        // position must be 0 to 3; any other value makes get throw IndexOutOfBoundsException.
        return listViews.get(position);
    }

    /**
     * Called each time the page becomes visible. On first display it runs after onActivityCreated,
     * so the view fields it uses are already bound. Page 0 shows the cached month figures again
     * and, when the user has programs, reloads them. Pages 1 and 3 reload their data unless a task
     * of that kind is still running, and page 2 rebuilds the circle feed through initCircle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(position==0){
            Log.i("qwert",isPreferences.getSp().getString("m_currMonthAvgScore","")+"~~"+isPreferences.getSp().getString("m_currMonthRank","")+"!!"+isPreferences.getSp().getString("m_currMonthConsumeEnergy",""));
            // Refreshes the three month figures from preferences on every resume, so values
            // written elsewhere while the page was hidden appear. The empty default leaves the
            // text blank when a key is missing.
            tv_score.setText(""+isPreferences.getSp().getString("m_currMonthAvgScore",""));
            tv_rank.setText(""+isPreferences.getSp().getString("m_currMonthRank",""));
            tv_cal.setText(""+isPreferences.getSp().getString("m_currMonthConsumeEnergy",""));
            // Empty-plan layout: btn_addplan is looked up again and opens PlansTwoActivity. The
            // three setText calls here repeat the values set just above.
            if("[]".equals(login_UserProgrom)){
                tv_score.setText(""+isPreferences.getSp().getString("m_currMonthAvgScore",""));
                tv_rank.setText(""+isPreferences.getSp().getString("m_currMonthRank",""));
                tv_cal.setText(""+isPreferences.getSp().getString("m_currMonthConsumeEnergy",""));
                btn_addplan=(Button)getActivity().findViewById(R.id.btn_addplan);
                btn_addplan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(),PlansTwoActivity.class));
                    }
                });
            }else{
                // With programs, DataTask reloads the user, and its onPostExecute rebuilds the
                // list and adapter through initRel. The null check skips a reload while one is
                // still in flight.
                if(iDataTask==null){
                    iDataTask=new DataTask();
                    iDataTask.execute();
                }
            }
        }
        // Discover data is fetched on every resume. When FindMainTask succeeds, initFindMain
        // rebuilds the banner views and binds every tile again.
        if(position==1){
            if(iFindMainTask==null){
                iFindMainTask=new FindMainTask();
                iFindMainTask.execute();
            }
        }
        // initCircle restores the tab stored under sociality_queryType and starts the query that
        // belongs to it.
        if(position==2){
            initCircle();
        }
        if(position==3){
            // Message counts are queried again on each resume, so the badges reflect read times
            // that newsClick stored while the page was away.
            if(iNewsTask==null){
                iNewsTask=new NewsTask();
                iNewsTask.execute();
            }

        }
    }
    /**
     * Binds each page's views by id through the activity's view tree. That tree contains this
     * fragment's view once the fragment manager has added it to its container, which it does
     * before this callback. Listeners that do not depend on loaded data are attached here. Setup
     * that needs data waits for the init methods that the tasks call on success.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(position==0){
            Log.i("qwert",isPreferences.getSp().getString("m_currMonthAvgScore","")+"~~"+isPreferences.getSp().getString("m_currMonthRank","")+"!!"+isPreferences.getSp().getString("m_currMonthConsumeEnergy",""));
            // Kept in fields so onResume can refresh the texts later without another lookup.
            tv_score=(TextView)getActivity().findViewById(R.id.tv_score);
            tv_rank=(TextView)getActivity().findViewById(R.id.tv_rank);
            tv_cal=(TextView) getActivity().findViewById(R.id.tv_cal);
            tv_score.setText(""+isPreferences.getSp().getString("m_currMonthAvgScore",""));
            tv_rank.setText(""+isPreferences.getSp().getString("m_currMonthRank",""));
            tv_cal.setText(""+isPreferences.getSp().getString("m_currMonthConsumeEnergy",""));
            ll_rank=(LinearLayout) getActivity().findViewById(R.id.ll_rank);
            // The rank report opens through RankTask only when the stored rank is not "-1". The
            // check runs once here, so a later change to the stored value does not add the
            // listener until the view is created again.
            if(!isPreferences.getSp().getString("m_currMonthRank","").equals("-1")){
                ll_rank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(iRankTask==null){
                            iRankTask=new RankTask();
                            iRankTask.execute();
                        }
                    }
                });
            }
            ll_score=(LinearLayout)getActivity().findViewById(R.id.ll_score);
            // Same rule for the score figure, compared with "0"; a click runs ScoreTask, which
            // opens LineFragment.
            if(!isPreferences.getSp().getString("m_currMonthAvgScore","").equals("0")){
                ll_score.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(iScoreTask==null){
                            iScoreTask=new ScoreTask();
                            iScoreTask.execute();
                        }
                    }
                });
            }
            ll_calories=(LinearLayout)getActivity().findViewById(R.id.ll_calories);
            // Same rule for the energy figure, compared with "0"; a click runs ConsumeTask, which
            // opens CalActivity.
            if(!isPreferences.getSp().getString("m_currMonthConsumeEnergy","").equals("0")){
                ll_calories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(iConsumeTask==null){
                            iConsumeTask=new ConsumeTask();
                            iConsumeTask.execute();
                        }
                    }
                });
            }
            // No programs: only the add-plan button is wired. mRecyclerView and
            // mSwipeRefreshWidget stay unbound on this layout, and the matching "[]" test in
            // onResume keeps DataTask from starting.
            if("[]".equals(login_UserProgrom)){
                tv_score.setText(""+isPreferences.getSp().getString("m_currMonthAvgScore",""));
                tv_rank.setText(""+isPreferences.getSp().getString("m_currMonthRank",""));
                tv_cal.setText(""+isPreferences.getSp().getString("m_currMonthConsumeEnergy",""));
                btn_addplan=(Button)getActivity().findViewById(R.id.btn_addplan);
                btn_addplan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(),PlansTwoActivity.class));
                    }
                });
            }else{
                // Program-list layout: the RecyclerView gets its layout manager now. Its adapter
                // and the swipe-refresh listener are set in initRel, once DataTask has returned
                // data.
                mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.id_recyclerview);
                mSwipeRefreshWidget=(SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_widget);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置增加或删除条目的动画
                // setHasFixedSize tells RecyclerView that changes to its content do not change its
                // own size, so it can skip laying out the parent again.
                mRecyclerView.setHasFixedSize(true);
                // btn_addplans is this layout's add button; both layouts lead to PlansTwoActivity.
                btn_addplans=(ImageView)getActivity().findViewById(R.id.btn_addplans);
                btn_addplans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),PlansTwoActivity.class));
                    }
                });
            }
        }
        // Discover page: finds the banner ViewPager and four tiles each for catalogs, trainers and
        // exercises. Their content and click handlers come from initFindMain after FindMainTask
        // succeeds.
        if(position==1){
            title=(TextView) getActivity().findViewById(R.id.title);
            mViewPaper = (ViewPager) getActivity().findViewById(R.id.vp);
            img_ganhuo1=(ImageView)getActivity().findViewById(R.id.img_ganhuo1);
            img_ganhuo2=(ImageView)getActivity().findViewById(R.id.img_ganhuo2);
            img_ganhuo3=(ImageView)getActivity().findViewById(R.id.img_ganhuo3);
            img_ganhuo4=(ImageView)getActivity().findViewById(R.id.img_ganhuo4);
            img_trainer1=(ImageView)getActivity().findViewById(R.id.img_trainer1);
            img_trainer2=(ImageView)getActivity().findViewById(R.id.img_trainer2);
            img_trainer3=(ImageView)getActivity().findViewById(R.id.img_trainer3);
            img_trainer4=(ImageView)getActivity().findViewById(R.id.img_trainer4);
            img_ex1=(ImageView)getActivity().findViewById(R.id.img_ex1);
            img_ex2=(ImageView)getActivity().findViewById(R.id.img_ex2);
            img_ex3=(ImageView)getActivity().findViewById(R.id.img_ex3);
            img_ex4=(ImageView)getActivity().findViewById(R.id.img_ex4);
            tv_ganhuo1=(TextView)getActivity().findViewById(R.id.tv_ganhuo1);
            tv_ganhuo2=(TextView)getActivity().findViewById(R.id.tv_ganhuo2);
            tv_ganhuo3=(TextView)getActivity().findViewById(R.id.tv_ganhuo3);
            tv_ganhuo4=(TextView)getActivity().findViewById(R.id.tv_ganhuo4);
            tv_trainer1=(TextView)getActivity().findViewById(R.id.tv_trainer1);
            tv_trainer2=(TextView)getActivity().findViewById(R.id.tv_trainer2);
            tv_trainer3=(TextView)getActivity().findViewById(R.id.tv_trainer3);
            tv_trainer4=(TextView)getActivity().findViewById(R.id.tv_trainer4);
            tv_ex1=(TextView)getActivity().findViewById(R.id.tv_ex1);
            tv_ex2=(TextView)getActivity().findViewById(R.id.tv_ex2);
            tv_ex3=(TextView)getActivity().findViewById(R.id.tv_ex3);
            tv_ex4=(TextView)getActivity().findViewById(R.id.tv_ex4);
            ll_moreTrainers=(LinearLayout)getActivity().findViewById(R.id.ll_moreTrainers);
            ll_moreExercises=(LinearLayout)getActivity().findViewById(R.id.ll_moreExercises);
            ll_moreArticle=(LinearLayout)getActivity().findViewById(R.id.ll_moreArticle);

            // Only the more-articles link is wired before data arrives. It opens
            // ArticleMoreActivity with an empty catalog id and query type 1, while the catalog
            // tiles in the click listener pass a specific catalog's id.
            ll_moreArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("yujian_selectionCatalogId","");
                    bundle.putInt("yujian_queryType",1);
                    intent.setClass(getActivity(), ArticleMoreActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        // Circle page: finds the two swipe containers, the linear list and the grid. The three tab
        // headers switch between them and store the chosen tab as sociality_queryType 1
        // (ll_gzHead), 2 (ll_theNews) or 3 (ll_recommended).
        if(position==2){
            img_write=(ImageView)getActivity().findViewById(R.id.img_write);
            // The write button runs PostTask, which fetches entries for the current user and then
            // opens PostActivity with them.
            img_write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(iPostTask==null){
                        iPostTask=new PostTask();
                        iPostTask.execute();
                    }
                }
            });
            circleRecycleView = (RecyclerView) getActivity().findViewById(R.id.circleRecyclerview);
            circleSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.circleSwipeRefreshLayout);
            esseenceRecycleView = (RecyclerView) getActivity().findViewById(R.id.EsseenceRecyclerview);
            iSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.EsseenceSwipeRefreshLayout);
            ll_circle=(LinearLayout) getActivity().findViewById(R.id.ll_circle);
            ll_recommended=(LinearLayout) getActivity().findViewById(R.id.ll_recommended);
            ll_gzHead=(LinearLayout)getActivity().findViewById(R.id.ll_gzHead);
            ll_theNews=(LinearLayout)getActivity().findViewById(R.id.ll_theNews);
            tv_recommended=(TextView) getActivity().findViewById(R.id.tv_recommended);
            tv_theNews=(TextView)getActivity().findViewById(R.id.tv_theNews);
            tv_gzHead=(TextView) getActivity().findViewById(R.id.tv_gzHead);
            // Switches to the linear list. The colours change only when the stored type is not
            // already 2. initView resets the page count to 1 before the task starts. The type is
            // stored before execute because execute runs SocialityTask.onPreExecute at once on
            // this thread, and that method reads the type from preferences.
            ll_theNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    circleSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    iSwipeRefreshLayout.setVisibility(View.GONE);
                    circleRecycleView.setVisibility(View.VISIBLE);
                    esseenceRecycleView.setVisibility(View.GONE);
                    if(isPreferences.getSp().getInt("sociality_queryType",3)!=2){
                        tv_gzHead.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                        tv_recommended.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                        tv_theNews.setTextColor(getActivity().getResources().getColorStateList(R.color.zhu_fense));
                    }
                    initView();
                    isPreferences.updateSp("sociality_queryType",2);
                    if(iSocialityTask==null){
                        iSocialityTask=new SocialityTask();
                        iSocialityTask.execute();
                    }
                }
            });
            // Switches to the essence grid with type 3. EssenceArticleTask does not send the
            // stored type, but the value is still stored so that initCircle restores this tab on
            // the next resume.
            ll_recommended.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    circleSwipeRefreshLayout.setVisibility(View.GONE);
                    circleRecycleView.setVisibility(View.GONE);
                    esseenceRecycleView.setVisibility(View.VISIBLE);
                    if(isPreferences.getSp().getInt("sociality_queryType",3)!=3){
                        tv_gzHead.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                        tv_recommended.setTextColor(getActivity().getResources().getColorStateList(R.color.zhu_fense));
                        tv_theNews.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                    }
                    isPreferences.updateSp("sociality_queryType",3);
                    if(iEssenceArticleTask==null){
                        iEssenceArticleTask=new EssenceArticleTask();
                        iEssenceArticleTask.execute();
                    }
                }
            });
        }
        // Message page rows, badge containers and count texts. Their listeners and badge state are
        // applied in initNews after NewsTask returns the counts.
        if(position==3){
            ll_newsTell=(LinearLayout) getActivity().findViewById(R.id.ll_newsTell);
            ll_newsaite=(LinearLayout) getActivity().findViewById(R.id.ll_newsaite);
            ll_pinglun=(LinearLayout) getActivity().findViewById(R.id.ll_pinglun);
            ll_newsgz=(LinearLayout) getActivity().findViewById(R.id.ll_newsgz);
            ll_newstrainer=(LinearLayout) getActivity().findViewById(R.id.ll_newstrainer);
            ll_newsyqm=(LinearLayout) getActivity().findViewById(R.id.ll_newsyqm);
            ll_newsxt=(LinearLayout) getActivity().findViewById(R.id.ll_newsxt);
            img_newsaite= (LinearLayout) getActivity().findViewById(R.id.img_newsaite);
            img_pinglun= (LinearLayout) getActivity().findViewById(R.id.img_pinglun);
            img_newsgz= (LinearLayout) getActivity().findViewById(R.id.img_newsgz);
            img_newstell= (LinearLayout) getActivity().findViewById(R.id.img_newstell);
            img_newstrainer= (LinearLayout) getActivity().findViewById(R.id.img_newstrainer);
            img_newsyqm= (LinearLayout) getActivity().findViewById(R.id.img_newsyqm);
            img_newsxt=(LinearLayout) getActivity().findViewById(R.id.img_newsxt);
            tv_newsaite=(TextView)getActivity().findViewById(R.id.tv_newsaite);
            tv_pinglun=(TextView)getActivity().findViewById(R.id.tv_pinglun);
            tv_newsgz=(TextView)getActivity().findViewById(R.id.tv_newsgz);
            tv_newstrainer=(TextView)getActivity().findViewById(R.id.tv_newstrainer);
            tv_newsyqm=(TextView) getActivity().findViewById(R.id.tv_newsyqm);
            tv_newsxt=(TextView)getActivity().findViewById(R.id.tv_newsxt);
        }
    }

    /**
     * Starts banner auto-advance for page 1 only. The single scheduler thread fires first after 2
     * seconds and then 3 seconds after each run ends. The null check keeps a second scheduler from
     * starting if onStart runs again without an onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(position == 1){
            if (scheduledExecutorService == null){
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleWithFixedDelay(new ViewPageTask(), 2, 3, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Shuts down the scheduler and clears the field, so the next onStart creates a fresh one,
     * because a shut-down executor accepts no new tasks. Removing callbacks and messages drops any
     * page flip queued before shutdown.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    //消息页：设置各条目点击事件，并显示各类新消息数
    private void initNews() {
        // All rows share newsClick, which tells them apart by view id. The chat row's badge
        // follows the hava_message preference rather than a count; the other six badges follow
        // newsList.
        ll_newsTell.setOnClickListener(newsClick);
        ll_newsaite.setOnClickListener(newsClick);
        ll_pinglun.setOnClickListener(newsClick);
        ll_newsgz.setOnClickListener(newsClick);
        ll_newstrainer.setOnClickListener(newsClick);
        ll_newsyqm.setOnClickListener(newsClick);
        ll_newsxt.setOnClickListener(newsClick);
        // The chat badge shows only for the exact string "1"; newsClick sets the value back to "0"
        // when the chat row is opened.
        if(isPreferences.getSp().getString("hava_message","0").equals("1")){
            img_newstell.setVisibility(View.VISIBLE);
            img_newstell.setBackgroundResource(R.drawable.theday);
        }else{
            img_newstell.setVisibility(View.GONE);
        }
        // Index 0 holds the count for type 1 (ll_newsaite), index 1 the count for type 2, and so
        // on up to index 5 for type 6, matching the messageType values set in newsClick. A zero
        // count hides the badge; equals compares with the Integer 0 because newsList holds
        // Integers.
        if(newsList.get(0).equals(0)){
            img_newsaite.setVisibility(View.GONE);
        }else{
            img_newsaite.setVisibility(View.VISIBLE);
            // Counts above 9 get the wider newstwo background, room for two or more digits, and
            // smaller counts get newsone. For example 12 gets newstwo and the text "12", while 7
            // gets newsone and "7".
            if(Integer.valueOf(newsList.get(0))>9){
                img_newsaite.setBackgroundResource(R.drawable.newstwo);
            }else{
                img_newsaite.setBackgroundResource(R.drawable.newsone);
            }
            tv_newsaite.setText(""+newsList.get(0) );
        }if(newsList.get(1).equals(0)){
            img_pinglun.setVisibility(View.GONE);
        }else{
            img_pinglun.setVisibility(View.VISIBLE);
            if(Integer.valueOf(newsList.get(1))>9){
                img_pinglun.setBackgroundResource(R.drawable.newstwo);
            }else{
                img_pinglun.setBackgroundResource(R.drawable.newsone);
            }
            tv_pinglun.setText(""+newsList.get(1) );
        }
        if(newsList.get(2).equals(0)){
            img_newsgz.setVisibility(View.GONE);
        }else{
            img_newsgz.setVisibility(View.VISIBLE);
            if(Integer.valueOf(newsList.get(2))>9){
                img_newsgz.setBackgroundResource(R.drawable.newstwo);
            }else{
                img_newsgz.setBackgroundResource(R.drawable.newsone);
            }
            tv_newsgz.setText(""+newsList.get(2) );
        }
        if(newsList.get(3).equals(0)){
            img_newstrainer.setVisibility(View.GONE);
        }else{
            img_newstrainer.setVisibility(View.VISIBLE);
            if(Integer.valueOf(newsList.get(3))>9){
                img_newstrainer.setBackgroundResource(R.drawable.newstwo);
            }else{
                img_newstrainer.setBackgroundResource(R.drawable.newsone);
            }
            tv_newstrainer.setText(""+newsList.get(3) );
        }
        if(newsList.get(4).equals(0)){
            img_newsyqm.setVisibility(View.GONE);
        }else{
            img_newsyqm.setVisibility(View.VISIBLE);
            if(Integer.valueOf(newsList.get(4))>9){
                img_newsyqm.setBackgroundResource(R.drawable.newstwo);
            }else{
                img_newsyqm.setBackgroundResource(R.drawable.newsone);
            }
            tv_newsyqm.setText(""+newsList.get(4) );
        }
        if(newsList.get(5).equals(0)){
            img_newsxt.setVisibility(View.GONE);
        }else{
            img_newsxt.setVisibility(View.VISIBLE);
            if(Integer.valueOf(newsList.get(5))>9){
                img_newsxt.setBackgroundResource(R.drawable.newstwo);
            }else{
                img_newsxt.setBackgroundResource(R.drawable.newsone);
            }
            tv_newsxt.setText(""+newsList.get(5) );
        }
    }
    //圈子界面的初始条目个数设置以及事件动作，替换第三个fragment中控件
    private void initCircle() {
        // Restores the circle tab stored under sociality_queryType, 2 when nothing is stored. It
        // shows the matching container, highlights that tab's header and starts the matching
        // query. Types 1 and 2 both use the linear list and SocialityTask and differ only in the
        // queryType sent; type 3 uses the grid and EssenceArticleTask. A stored value outside 1 to
        // 3 shows nothing and starts no query.
        if(isPreferences.getSp().getInt("sociality_queryType",2)==1){
            circleSwipeRefreshLayout.setVisibility(View.VISIBLE);
            circleRecycleView.setVisibility(View.VISIBLE);
            esseenceRecycleView.setVisibility(View.GONE);
            iSwipeRefreshLayout.setVisibility(View.GONE);
            // initView resets the page count and installs the list's refresh and scroll listeners
            // before the first query goes out.
            initView();
            tv_gzHead.setTextColor(getActivity().getResources().getColorStateList(R.color.zhu_fense));
            if(iSocialityTask==null){
                iSocialityTask=new SocialityTask();
                iSocialityTask.execute();
            }
        }else if(isPreferences.getSp().getInt("sociality_queryType",2)==2){
            circleSwipeRefreshLayout.setVisibility(View.VISIBLE);
            iSwipeRefreshLayout.setVisibility(View.GONE);
            circleRecycleView.setVisibility(View.VISIBLE);
            esseenceRecycleView.setVisibility(View.GONE);
            initView();
            tv_theNews.setTextColor(getActivity().getResources().getColorStateList(R.color.zhu_fense));
            if(iSocialityTask==null){
                iSocialityTask=new SocialityTask();
                iSocialityTask.execute();
            }
        }else if(isPreferences.getSp().getInt("sociality_queryType",2)==3){
            iSwipeRefreshLayout.setVisibility(View.VISIBLE);
            circleSwipeRefreshLayout.setVisibility(View.GONE);
            circleRecycleView.setVisibility(View.GONE);
            esseenceRecycleView.setVisibility(View.VISIBLE);
            tv_recommended.setTextColor(getActivity().getResources().getColorStateList(R.color.zhu_fense));
            if(iEssenceArticleTask==null){
                iEssenceArticleTask=new EssenceArticleTask();
                iEssenceArticleTask.execute();
            }
        }
        // The ll_gzHead listener is set here, not in onActivityCreated, so it is set again on
        // every initCircle call. Setting a click listener replaces the previous one, so the
        // listeners do not pile up.
        ll_gzHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleSwipeRefreshLayout.setVisibility(View.VISIBLE);
                iSwipeRefreshLayout.setVisibility(View.GONE);
                circleRecycleView.setVisibility(View.VISIBLE);
                esseenceRecycleView.setVisibility(View.GONE);
                if(isPreferences.getSp().getInt("sociality_queryType",3)!=1){
                    tv_gzHead.setTextColor(getActivity().getResources().getColorStateList(R.color.zhu_fense));
                    tv_recommended.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                    tv_theNews.setTextColor(getActivity().getResources().getColorStateList(R.color.white));
                }
                initView();
                isPreferences.updateSp("sociality_queryType",1);
                if(iSocialityTask==null){
                    iSocialityTask=new SocialityTask();
                    iSocialityTask.execute();
                }
            }
        });
    }
    //发现页初始条目个数设置以及事件动作，替换第二个fragment中控件
    private void initFindMain() {
        // Needs FindMainTask to have filled listImg, titles and listdocId with at least three
        // entries, and ganhuoList, trainerlist and exerciseList with at least four each; shorter
        // lists make the get calls below throw. Each call rebuilds the three banner views and a
        // new ViewPagerAdapter, then binds every tile's image, caption and click handler.
        images=new ArrayList<>();
        for(int i=0;i<3;i++){
            final ImageView imageView=new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each banner loads the first image taken from its doc. The +"" turns a null entry
            // into the text "null" instead of throwing.
            Glide.with(getActivity()).load(listImg.get(i)+"") .into(imageView);
            // The loop index is copied into a final local so the anonymous click listener can
            // capture which banner it belongs to.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("yujian_docId",listdocId.get(finalI)+"");
                    intent.setClass(getActivity(), ArticleActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            images.add(imageView);
        }
        // The first title is set here because onPageSelected fires only on a later page change.
        // The listener indexes titles by page, so titles needs an entry for each banner.
        if(titles.size()!=0){
            title.setText(""+titles.get(0));
        }
        adapter=new ViewPagerAdapter();
        mViewPaper.setAdapter(adapter);
        // Keeps currentItem in step with manual swipes, so mHandler's next advance starts from the
        // page on screen.
        mViewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                title.setText(""+titles.get(position));
                oldPosition = position;
                currentItem = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // All twelve tiles share one listener, which routes by view id.
        img_ganhuo1.setOnClickListener(click);
        img_ganhuo2.setOnClickListener(click);
        img_ganhuo3.setOnClickListener(click);
        img_ganhuo4.setOnClickListener(click);
        img_trainer1.setOnClickListener(click);
        img_trainer2.setOnClickListener(click);
        img_trainer3.setOnClickListener(click);
        img_trainer4.setOnClickListener(click);
        img_ex1.setOnClickListener(click);
        img_ex2.setOnClickListener(click);
        img_ex3.setOnClickListener(click);
        img_ex4.setOnClickListener(click);
        // Image paths in the reply are relative: each URL is httpUtil.server, then "/sandbag/",
        // then the path from the reply. The four tiles of each row map one to one onto list
        // indices 0 to 3.
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+ganhuoList.get(0).getImageUrl()) .into(img_ganhuo1);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+ganhuoList.get(1).getImageUrl()) .into(img_ganhuo2);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+ganhuoList.get(2).getImageUrl()) .into(img_ganhuo3);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+ganhuoList.get(3).getImageUrl()) .into(img_ganhuo4);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+trainerlist.get(0).getHeadPhotoUrl()) .into(img_trainer1);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+trainerlist.get(1).getHeadPhotoUrl()) .into(img_trainer2);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+trainerlist.get(2).getHeadPhotoUrl()) .into(img_trainer3);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+trainerlist.get(3).getHeadPhotoUrl()) .into(img_trainer4);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+exerciseList.get(0).getExerciseImage()) .into(img_ex1);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+exerciseList.get(1).getExerciseImage()) .into(img_ex2);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+exerciseList.get(2).getExerciseImage()) .into(img_ex3);
        Glide.with(getActivity()).load(httpUtil.server+"/sandbag/"+exerciseList.get(3).getExerciseImage()) .into(img_ex4);
        tv_ganhuo1.setText(ganhuoList.get(0).getName());
        tv_ganhuo2.setText(ganhuoList.get(1).getName());
        tv_ganhuo3.setText(ganhuoList.get(2).getName());
        tv_ganhuo4.setText(ganhuoList.get(3).getName());
        tv_trainer1.setText(trainerlist.get(0).getNickname());
        tv_trainer2.setText(trainerlist.get(1).getNickname());
        tv_trainer3.setText(trainerlist.get(2).getNickname());
        tv_trainer4.setText(trainerlist.get(3).getNickname());
        tv_ex1.setText(exerciseList.get(0).getName());
        tv_ex2.setText(exerciseList.get(1).getName());
        tv_ex3.setText(exerciseList.get(2).getName());
        tv_ex4.setText(exerciseList.get(3).getName());
        ll_moreTrainers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),TrainersMoreActivity.class));
            }
        });
        ll_moreExercises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ExercisesMoreActivity.class));
            }
        });
    }
    //圈子精华界面初始加载条目个数设置以及滑动刷新，页面替换第三个fragment
    private void initEssence() {
        // A pull on the grid runs EssenceArticleTask again. It asks page 1 for essenceNumber*12
        // items, so everything already paged in comes back in one request. A pull while that task
        // is still running is ignored.
        iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(iEssenceArticleTask==null){
                    iEssenceArticleTask=new EssenceArticleTask();
                    iEssenceArticleTask.execute();
                }
            }
        });
        // Three columns. The load-more test below uses only the last visible position, so the
        // column count plays no part in it.
        final GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        esseenceRecycleView.setLayoutManager(gridLayoutManager);
        esseenceRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading more starts when scrolling comes to rest with the last item visible,
                // meaning the last visible position equals itemCount-1. The spinner turns on
                // first. It turns off here when no pages remain, or in the load task's
                // onPostExecute, and it stays on while an earlier load is still running.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&visibleItemCount==eAdapter.getItemCount()-1){
                    iSwipeRefreshLayout.setRefreshing(true);
                    if(iEssenceArticleLoadTask==null){
                        // Compares the server's total with the items already requested. Example:
                        // after the first load essencePageSize is 12 and essenceNumber is 1; with
                        // totalPages 3, 36 > 12, so page 2 is requested. After that load, 36 > 24
                        // asks for page 3, and then 36 > 36 fails and the spinner is cleared.
                        if(simpleArticlesWithPagePara.getPages().getTotalPages()*essencePageSize>essenceNumber*12){
                            essenceNumber++;
                            iEssenceArticleLoadTask=new EssenceArticleLoadTask();
                            iEssenceArticleLoadTask.execute();
                        }else{
                            iSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // visibleItemCount is one field shared with the list's scroll listener in
                // initView; each listener writes it from its own layout manager as it scrolls.
                visibleItemCount=gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        esseenceRecycleView.setItemAnimator(new DefaultItemAnimator()); // 设置增加或删除条目的动画
        esseenceRecycleView.setHasFixedSize(true);
        // A new adapter is built over listImages each time EssenceArticleTask succeeds.
        // EssenceArticleLoadTask appends to the same list object and notifies this adapter, so
        // listImages must stay the same object between the two.
        eAdapter= new RecycleDynamicAdapter(getActivity(), listImages);
        eAdapter.setOnItemClickListener(new RecycleDynamicAdapter. OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent= new Intent();
                Bundle bundle=new Bundle();
                // Passes the clicked article's id to DetailActivity under yujian_articleDetail,
                // the key the circle list also uses.
                bundle.putSerializable("yujian_articleDetail",listImages.get(position).getId());
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        esseenceRecycleView.setAdapter(eAdapter);
    }
    //圈子加载条目个数以及滑动刷新初始化
    private void initView() {
        // Resetting socialityNumber to 1 makes the next SocialityTask ask for only 3 items from
        // page 1, so a tab switch starts the list from the top. The refresh and scroll listeners
        // are installed again on each call, and each new one replaces the previous one.
        socialityNumber=1;
        circleSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs SocialityTask again, which requests socialityNumber*3 items from
                // page 1. After two extra pages, with socialityNumber at 3, a pull fetches 9 items
                // at once.
                if(iSocialityTask==null){
                    iSocialityTask=new SocialityTask();
                    iSocialityTask.execute();
                }
            }
        });
        final LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //加入一个setOnScrollListener()方法，监听滑动结束事件。
        circleRecycleView.setLayoutManager(layoutManager);
        circleRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount=layoutManager.findLastVisibleItemPosition();
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same load-more trigger as the essence grid: scrolling at rest with the last item
                // visible, measured against circleAdapter's count.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&visibleItemCount==circleAdapter.getItemCount()-1){
                    circleSwipeRefreshLayout.setRefreshing(true);
                    if(iSocialityLoadTask==null){
                        // Example: the first query uses pageSize 3, so socialityPageSize is 3.
                        // With totalPages 4 the total is 12, and 12 > 3, so socialityNumber
                        // becomes 2 and SocialityLoadTask fetches page 2 with three items. Loading
                        // stops once socialityNumber*3 reaches totalPages*3.
                        if(articlesWithPagePara.getPages().getTotalPages()*socialityPageSize>socialityNumber*3){
                            socialityNumber++;
                            iSocialityLoadTask=new SocialityLoadTask();
                            iSocialityLoadTask.execute();
                        }else{
                            circleSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        });
    }
    //关注与最新切换，刷新条目
    private void initSoc() {
        // Builds a fresh RecycleCircleAdapter over listArticleDetail each time SocialityTask finds
        // articles. SocialityLoadTask and SocialityZanTask then change that same list in place and
        // notify this adapter.
        circleRecycleView.setItemAnimator(new DefaultItemAnimator()); // 设置增加或删除条目的动画
        circleRecycleView.setHasFixedSize(true);
        // Reads element 0, so this needs a non-empty list. SocialityTask calls initSoc only when
        // the reply holds at least one article.
        Log.i("qwert",listArticleDetail.get(0).getImages()+"!!");
        circleAdapter=new RecycleCircleAdapter(getActivity(),listArticleDetail);
        circleAdapter.setOnItemClickListener(new RecycleCircleAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The action comes from the isClick preference read at click time, not from the
                // view that was touched. 1 opens the article and also sets m_isClick to 1, 2 opens
                // the share dialog, 3 the delete-or-report dialog, 4 toggles praise, and any other
                // value opens the article.
                if(isPreferences.getSp().getInt("isClick",0)==1){
                    isPreferences.updateSp("m_isClick",1);
                    Intent intent= new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("yujian_articleDetail",listArticleDetail.get(position).getId());
                    intent.setClass(getActivity(), DetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if(isPreferences.getSp().getInt("isClick",0)==2){
                    showShare(position);
                } else if(isPreferences.getSp().getInt("isClick",0)==3){
                    // Author id and article id go into preferences because show() compares the
                    // author with m_userId, and the delete and report tasks read m_articleId when
                    // they start.
                    isPreferences.updateSp("com_articleDetail",listArticleDetail.get(position).getAuthorId());
                    isPreferences.updateSp("m_articleId",listArticleDetail.get(position).getId());
                    show();
                } else if(isPreferences.getSp().getInt("isClick",0)==4){
                    isPreferences.updateSp("m_articleId",listArticleDetail.get(position).getId());
                    // Collects the ids of everyone who praised this article. If the current
                    // m_userId is among them, DisPraiseTask removes the praise; otherwise
                    // PraiseTask adds it. m_articleId is stored first because both tasks read it
                    // in onPreExecute.
                    List<String> listPraised=new ArrayList<>();
                    for(int i=0;i<listArticleDetail.get(position).getPraisedPersons().size();i++){
                        listPraised.add(listArticleDetail.get(position).getPraisedPersons().get(i).getId());
                    }
                    if(listPraised.contains(isPreferences.getSp().getString("m_userId",""))){
                        if(iDisPraiseTask==null){
                            iDisPraiseTask=new DisPraiseTask();
                            iDisPraiseTask.execute();
                        }
                    }else{
                        if(iPraiseTask==null){
                            iPraiseTask=new PraiseTask();
                            iPraiseTask.execute();
                        }
                    }
                }  else{
                    Intent intent= new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("yujian_articleDetail",listArticleDetail.get(position).getId());
                    intent.setClass(getActivity(), DetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        circleRecycleView.setAdapter(circleAdapter);
    }

    //初始化训练界面，第一个fragment
    private void initRel() {
        // Sets up page 0's swipe-to-refresh and program list. DataTask calls this after each
        // successful load, so the colours, listener and a new adapter are applied again every
        // time.
        mSwipeRefreshWidget.setColorSchemeResources(R.color.red, R.color.black, R.color.blue,R.color.zhu_fense);
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.LARGE);
        int start = 0;
        int end = 100;
        // Lets the spinner travel down to 100 pixels and scale as it appears. The start value of 0
        // is used for the offset below.
        mSwipeRefreshWidget.setProgressViewEndTarget(true, end);
        listener=new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                if(iDataTask==null){
                    // The spinner stops at once rather than when the reload ends. The current
                    // adapter is notified before DataTask swaps in a new list and, on success, a
                    // new adapter.
                    mSwipeRefreshWidget.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                    iDataTask=new DataTask();
                    iDataTask.execute();
                }
            }
        };
        mSwipeRefreshWidget.setOnRefreshListener(listener);
        // The spinner's resting range runs from 0 to 24 dp converted to pixels for this screen; a
        // display density of 2.0, for example, gives 48 pixels.
        mSwipeRefreshWidget.setProgressViewOffset(false, start, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // The adapter shows the list DataTask just built, while the item clicks below index
        // mainUser's program list. DataTask copied that program list into list, so positions match
        // after a successful load.
        mAdapter=new RecycleAdapter(getActivity(), list);
        mAdapter.setOnItemClickListener(new RecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, final int position) {
                // isClick 0 opens the selected program in StartPlansActivity and 1 opens its
                // trainer in TrainerActivity; any other value does nothing.
                int isClick=isPreferences.getSp().getInt("isClick",0);
                if(isClick==0){
                    Intent intent= new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("yujian_traineeProgramId",mainUser.getCurrPrograms().get(position).getTraineeProgramId());
                    intent.setClass(getActivity(), StartPlansActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(isClick==1){
                    Log.i("qwerww",mainUser.getCurrPrograms().get(position).getProgram().getTrainerId());
                    Intent intent= new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("yujian_trainerId",mainUser.getCurrPrograms().get(position).getProgram().getTrainerId());
                    intent.setClass(getActivity(), TrainerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }
    //发现页各条目的点击事件
    private View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Catalog tiles open ArticleMoreActivity with findMain's catalog at the tile's index,
            // and trainer tiles open TrainerActivity with that trainer's id. All four exercise
            // tiles open ExercisesMoreActivity without passing which exercise was tapped.
            switch (view.getId()){
                case R.id.img_ganhuo1:
                    Intent intent1= new Intent();
                    Bundle bundle1=new Bundle();
                    bundle1.putInt("yujian_queryType",1);
                    bundle1.putString("yujian_selectionCatalogId",findMain.getDocCatalogs().get(0).getId());
                    intent1.setClass(getActivity(), ArticleMoreActivity.class);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                    break;
                case R.id.img_ganhuo2:
                    Intent intent2= new Intent();
                    Bundle bundle2=new Bundle();
                    bundle2.putInt("yujian_queryType",1);
                    bundle2.putString("yujian_selectionCatalogId",findMain.getDocCatalogs().get(1).getId());
                    intent2.setClass(getActivity(), ArticleMoreActivity.class);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                    break;
                case R.id.img_ganhuo3:
                    Intent intent3= new Intent();
                    Bundle bundle3=new Bundle();
                    bundle3.putInt("yujian_queryType",1);
                    bundle3.putString("yujian_selectionCatalogId",findMain.getDocCatalogs().get(2).getId());
                    intent3.setClass(getActivity(), ArticleMoreActivity.class);
                    intent3.putExtras(bundle3);
                    startActivity(intent3);
                    break;
                case R.id.img_ganhuo4:
                    Intent intent4= new Intent();
                    Bundle bundle4=new Bundle();
                    bundle4.putInt("yujian_queryType",1);
                    bundle4.putString("yujian_selectionCatalogId",findMain.getDocCatalogs().get(3).getId());
                    intent4.setClass(getActivity(), ArticleMoreActivity.class);
                    intent4.putExtras(bundle4);
                    startActivity(intent4);
                    break;
                case R.id.img_trainer1:
                    Log.i("qwerww",trainerlist.get(0).getId()+"##");
                    Intent intent5= new Intent();
                    Bundle bundle5=new Bundle();
                    bundle5.putString("yujian_trainerId",trainerlist.get(0).getId());
                    intent5.setClass(getActivity(), TrainerActivity.class);
                    intent5.putExtras(bundle5);
                    startActivity(intent5);
                    break;
                case R.id.img_trainer2:
                    Intent intent6= new Intent();
                    Bundle bundle6=new Bundle();
                    bundle6.putString("yujian_trainerId",trainerlist.get(1).getId());
                    intent6.setClass(getActivity(), TrainerActivity.class);
                    intent6.putExtras(bundle6);
                    startActivity(intent6);
                    break;
                case R.id.img_trainer3:
                    Intent intent7= new Intent();
                    Bundle bundle7=new Bundle();
                    bundle7.putString("yujian_trainerId",trainerlist.get(2).getId());
                    intent7.setClass(getActivity(), TrainerActivity.class);
                    intent7.putExtras(bundle7);
                    startActivity(intent7);
                    break;
                case R.id.img_trainer4:
                    Intent intent8= new Intent();
                    Bundle bundle8=new Bundle();
                    bundle8.putString("yujian_trainerId",trainerlist.get(3).getId());
                    intent8.setClass(getActivity(), TrainerActivity.class);
                    intent8.putExtras(bundle8);
                    startActivity(intent8);
                    break;
                case R.id.img_ex1:
                    startActivity(new Intent(getActivity(),ExercisesMoreActivity.class));
                    break;
                case R.id.img_ex2:
                    startActivity(new Intent(getActivity(),ExercisesMoreActivity.class));
                    break;
                case R.id.img_ex3:
                    startActivity(new Intent(getActivity(),ExercisesMoreActivity.class));
                    break;
                case R.id.img_ex4:
                    startActivity(new Intent(getActivity(),ExercisesMoreActivity.class));
                    break;
            }
        }
    };
    /**
     * Last visible adapter position, shared by the circle list's and the essence grid's scroll
     * listeners; each load-more check compares it with its own adapter's last index.
     */
    private int visibleItemCount;
    /**
     * Banner scheduler: onStart creates it for page 1, and onStop shuts it down and clears the
     * field.
     */
    private ScheduledExecutorService scheduledExecutorService;
    //发现页轮播图定时切换到下一张
    private class ViewPageTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread, so it only posts an empty message; mHandler changes
            // the page on its own thread.
            mHandler.sendEmptyMessage(0);
        }
    }
    /**
     * Serves the three ImageViews prebuilt by initFindMain as banner pages; each initFindMain call
     * sets a new adapter.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Number of banner pages, which is three as initFindMain builds them.
            return images.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the cached view from the pager. The view stays in images, so it can be added
            // again when the page comes back.
            view.removeView(images.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Adds the prebuilt view for this page and returns it as the page key.
            view.addView(images.get(position));
            return images.get(position);
        }
    }

    /**
     * Fetches the user's daily average scores for the current month and opens LineFragment with
     * them. Like the other tasks, it builds parameters in onPreExecute, requests and parses in
     * doInBackground and acts on the outcome in onPostExecute. iScoreTask stays non-null from the
     * click in onActivityCreated until onPostExecute, which blocks a second request.
     */
    private class ScoreTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            // act is the endpoint path handed to comFunction.getAllFromServer_G together with
            // params.
            act = "/reports/queryDailyAvgScore";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            // The month parameter is the current year and month as six digits, formatted in the
            // device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
            String now=simpleDateFormat.format(new Date());
            params.put("month",now);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            // responseCode 200 is sent as a request parameter; it is separate from the status the
            // helper returns.
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            // requery[0] holds a status string and requery[1] either the body or an error text.
            // "200" means there is a body to parse, while "500" and "net_error" carry a message to
            // show.
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]+"=================="+params);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    userAvgScoreInOneMonth = gson.fromJson(requery[1], UserAvgScoreInOneMonth.class);
                    // A reply parsed under status 200 still carries its own code. Code 401 becomes
                    // the marker "401", which onPostExecute turns into a return to login. Any
                    // other non-200 code shows the server's message, or the fixed fallback text
                    // when the message is null.
                    if (userAvgScoreInOneMonth.getCode() != 200) {
                        if (userAvgScoreInOneMonth.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = userAvgScoreInOneMonth.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            // A null status, or one other than 200, 500 and net_error, sets no error, so
            // onPostExecute takes the success path with whatever userAvgScoreInOneMonth holds. The
            // String result is never used.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reference is cleared first, so the next click can start a new task whichever
            // branch follows.
            iScoreTask = null;
            if (errorString == null) {
                Intent intent= new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("userAvgScoreInOneMonth",userAvgScoreInOneMonth);
                intent.setClass(getActivity(), LineFragment.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                // On a 401, the tv_also_login text is shown, the host activity is finished and
                // LoginActivity is started.
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Requests the ranking list with orderType 2, first page of 10 rows, and opens RankActivity
     * with the result. Status and error handling follow the same rules as ScoreTask.
     */
    private class RankTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/reports/calOrder";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("orderType",2);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("pageNumber",1);
            params.put("pageSize",10);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]+"==========]");
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    userCalWithPagePara = gson.fromJson(requery[1], UserCalWithPagePara.class);
                    if (userCalWithPagePara.getCode() != 200) {
                        if (userCalWithPagePara.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = userCalWithPagePara.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iRankTask = null;
            if (errorString == null) {
                Intent intent= new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("userCalWithPagePara",userCalWithPagePara);
                intent.setClass(getActivity(), RankActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Requests the current month's daily energy figures, using the same six-digit month parameter
     * as ScoreTask, and opens CalActivity with them.
     */
    private class ConsumeTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/reports/queryDailyCal";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
            String now=simpleDateFormat.format(new Date());
            params.put("month",now);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]+"=================="+params);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    userConsumeEnergyInOneMonth = gson.fromJson(requery[1], UserConsumeEnergyInOneMonth.class);
                    if (userConsumeEnergyInOneMonth.getCode() != 200) {
                        if (userConsumeEnergyInOneMonth.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = userConsumeEnergyInOneMonth.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iConsumeTask = null;
            if (errorString == null) {
                Intent intent= new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("userConsumeEnergyInOneMonth",userConsumeEnergyInOneMonth);
                intent.setClass(getActivity(), CalActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Loads the discover page in one request: catalogs, trainers, exercises and banner docs. The
     * parsed reply replaces findMain only when its code is 200, so a failed reply leaves the
     * previous findMain in place.
     */
    private class FindMainTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/users/findMain";
            params.put("responseCode",200);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]+"=============");
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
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
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iFindMainTask = null;
            if (errorString == null) {
                // On each success the derived lists are rebuilt from findMain. The three tile
                // lists are cleared and refilled in reply order. The four banner lists are new
                // objects that get one entry per doc, so they stay equal in length.
                listImg=new ArrayList<>();
                titles=new ArrayList();
                listdocId=new ArrayList();
                listType=new ArrayList();
                ganhuoList.clear();
                trainerlist.clear();
                exerciseList.clear();
                for(int i=0;i<findMain.getDocCatalogs().size();i++){
                    ganhuoList.add(findMain.getDocCatalogs().get(i));
                }
                for(int i=0;i<findMain.getTrainers().size();i++){
                    trainerlist.add(findMain.getTrainers().get(i));
                }
                for(int i=0;i<findMain.getExercises().size();i++){
                    exerciseList.add(findMain.getExercises().get(i));
                }
                for(int i=0;i<findMain.getFindMainDocs().size();i++) {
                    // The banner image is element 0 of the array comFunction.getImgs returns for
                    // the doc's HTML after Html.fromHtml renders it to text. The title, sub-doc id
                    // and type for that doc go in at the same index.
                    listImg.add(comFunction.getImgs(Html.fromHtml(findMain.getFindMainDocs().get(i).getDoc()).toString())[0]);
                    titles.add(findMain.getFindMainDocs().get(i).getTitle());
                    listdocId.add(findMain.getFindMainDocs().get(i).getSubDocId());
                    listType.add(findMain.getFindMainDocs().get(i).getType());
                }
                // initFindMain reads all of these lists, so it runs only after they are filled.
                initFindMain();
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Posts the stored m_traineeProgramId to /programs/cancel as JSON. On success it reloads page
     * 0 through DataTask, unless a DataTask is already running. Exceptions thrown while building
     * the JSON or inside onPostExecute are caught and ignored.
     */
    private class CancelTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        JSONObject jobj = null;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("traineeProgramId",isPreferences.getSp().getString("m_traineeProgramId",""));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert",js_input+"");
            // getDataFromServer_P sends js_input as the request body and returns the same
            // status-and-text pair as the GET helper.
            String[] requery = comFunction.getDataFromServer_P(getActivity(), "/programs/cancel", js_input,checkheader, userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = commonResult.getMessage();
                            if(message == null) errorString = "抱歉，执行有误";
                            else errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            iCancelTask = null;
            try {
                if (errorString == null) {
                    if (iDataTask==null) {
                        iDataTask= new DataTask();
                        iDataTask.execute();
                    }
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else{
                    comFunction.toastMsg(errorString,getActivity());
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Loads the essence grid from page 1 with pageSize essenceNumber*12, so one request covers
     * every page already shown. On success it refills listImages and calls initEssence, which
     * rebuilds the grid's adapter and listeners.
     */
    private class EssenceArticleTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryEssenceArticle";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("pageNumber",1);
            params.put("pageSize",essenceNumber*12);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    SimpleArticlesWithPagePara reply = gson.fromJson(requery[1], SimpleArticlesWithPagePara.class);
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
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iEssenceArticleTask = null;
            // The spinner stops before the result is examined, so it clears on errors too.
            iSwipeRefreshLayout.setRefreshing(false);
            if (errorString == null) {
                // Records the page size just used, which the load-more check multiplies by this
                // reply's totalPages. Example: essenceNumber 2 gives pageSize 24, and totalPages 2
                // at that size counts as 48 items.
                essencePageSize=(Integer) params.get("pageSize");
                // listImages is created on first use and cleared in place afterwards, so the list
                // object stays the one an earlier adapter may hold.
                if(listImages==null){
                    listImages=new ArrayList<>();
                }else{
                    listImages.clear();
                }
                int b=simpleArticlesWithPagePara.getArticles().size();
                for(int i=0;i<b;i++) {
                    articles = simpleArticlesWithPagePara.getArticles().get(i);
                    listImages.add(articles);
                }
                initEssence();
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Fetches one more twelve-item page, page number essenceNumber, and appends it to listImages.
     * The load-more check has already raised essenceNumber. On a non-401 error the count is
     * lowered again, so the same page is requested next time.
     */
    private class EssenceArticleLoadTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryEssenceArticle";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("pageNumber",essenceNumber);
            params.put("pageSize",12);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    SimpleArticlesWithPagePara reply = gson.fromJson(requery[1], SimpleArticlesWithPagePara.class);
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
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iEssenceArticleLoadTask = null;
            iSwipeRefreshLayout.setRefreshing(false);
            if (errorString == null) {
                // Later load-more checks use the twelve-item page size of this request.
                essencePageSize=12;
                int b=simpleArticlesWithPagePara.getArticles().size();
                for(int i=0;i<b;i++){
                    articles=simpleArticlesWithPagePara.getArticles().get(i);
                    listImages.add(articles);
                }
                // New items are appended to the list the adapter already holds and the adapter is
                // notified; initEssence is not run again here.
                eAdapter.notifyDataSetChanged();
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }else{
                essenceNumber--;
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Asks for the number of new messages of each type since the last-read time stored for types 1
     * to 6, then fills newsList for initNews.
     */
    private class NewsTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/message/queryNewMessageCount";
            // newsClick writes m_times1 to m_times6 when a type is opened; a type never opened
            // sends an empty time.
            String times1=isPreferences.getSp().getString("m_times1","");
            String times2=isPreferences.getSp().getString("m_times2","");
            String times3=isPreferences.getSp().getString("m_times3","");
            String times4=isPreferences.getSp().getString("m_times4","");
            String times5=isPreferences.getSp().getString("m_times5","");
            String times6=isPreferences.getSp().getString("m_times6","");
            // Each entry is the type number, a comma, its stored time and the literal "%7c". With
            // no stored times the string is "1,%7c2,%7c3,%7c4,%7c5,%7c6,%7c".
            timestampStr="1,"+times1+"%7c"+"2,"+times2+"%7c"+"3,"+times3+"%7c"+"4,"+times4+"%7c"+"5,"+times5+"%7c"+"6,"+times6+"%7c";
            try {
                URLEncoder.encode(timestampStr, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("timestampStr",timestampStr);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]+"==============");
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    newMessageCountEachType = gson.fromJson(requery[1], NewMessageCountEachType.class);
                    if (newMessageCountEachType.getCode() != 200) {
                        if (newMessageCountEachType.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = newMessageCountEachType.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iNewsTask = null;
            if (errorString == null) {
                newsList=new ArrayList<>();
                // Counts are copied in reply order; initNews assumes the first six entries belong
                // to types 1 to 6 in that order.
                for(int i=0;i<newMessageCountEachType.getNewMessageCountEachType().size();i++){
                    newsList.add(newMessageCountEachType.getNewMessageCountEachType().get(i).getNewMessageCount());
                }
                initNews();
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Loads the messages of the type held in messageType, with an empty timestampStr. On success
     * it hides that type's badge and opens NewsReadActivity with the type and the messages.
     */
    private class NewsFoundTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/message/queryByMessageTypeAndTime";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("messageType",messageType);
            params.put("timestampStr","");
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            Log.i("qwert",requery[1]+"==============");
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonMessages = gson.fromJson(requery[1], CommonMessages.class);
                    if (commonMessages.getCode() != 200) {
                        if (commonMessages.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = commonMessages.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iNewsFoundTask = null;
            if (errorString == null) {
                // Only the badge of the opened type is hidden here; the next NewsTask run computes
                // all counts again from the stored read times.
                if("1".equals(messageType)){
                    img_newsaite.setVisibility(View.GONE);
                }if("2".equals(messageType)){
                    img_pinglun.setVisibility(View.GONE);
                }if("3".equals(messageType)){
                    img_newsgz.setVisibility(View.GONE);
                }if("4".equals(messageType)){
                    img_newstrainer.setVisibility(View.GONE);
                }if("5".equals(messageType)){
                    img_newsyqm.setVisibility(View.GONE);
                }if("6".equals(messageType)){
                    img_newsxt.setVisibility(View.GONE);
                }
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("str_messageType",messageType);
                bundle.putSerializable("ser_commonMessage",commonMessages);
                intent.setClass(getActivity(), NewsReadActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Reloads the signed-in user and their current programs for page 0. On success onPostExecute
     * stores the user id in m_userId, copies the programs into a new list and calls initRel.
     */
    private class DataTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/users/queryMainUserById";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("language",isPreferences.getSp().getInt("i_language",1));
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    MainUser reply = gson.fromJson(requery[1], MainUser.class);
                    if (reply.getCode() != 200) {
                        if (reply.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = reply.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    } else {
                        // mainUser is replaced only for a reply with code 200. Otherwise, and for
                        // a null or unlisted status, mainUser keeps its previous value.
                        mainUser = reply;
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // list is replaced before the error check, so it becomes a new empty list on every
            // outcome and is filled only on success.
            list=new ArrayList<>();
            iDataTask = null;
            if (errorString == null) {
                int a=mainUser.getCurrPrograms().size();
                // m_userId is refreshed from the reply; the other tasks read it from preferences
                // as their userId parameter.
                isPreferences.updateSp("m_userId",mainUser.getUserId());
                for(int i=0;i<a;i++) {
                    userProgrom = mainUser.getCurrPrograms().get(i);
                    list.add(userProgrom);
                }
                initRel();
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Fetches a ConcernedPersonWithPagePara for the current user, with queryType 1 and the first
     * 20 rows, and opens TellActivity with it and mainUser.
     */
    private class TellTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryByUserId";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("partyId",isPreferences.getSp().getString("m_userId",""));
            params.put("queryType",1);
            params.put("pageNumber",1);
            params.put("pageSize",20);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    concernedPersonWithPagePara = gson.fromJson(requery[1], ConcernedPersonWithPagePara.class);
                    if (concernedPersonWithPagePara.getCode() != 200) {
                        if (concernedPersonWithPagePara.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = concernedPersonWithPagePara.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iTellTask = null;
            if (errorString == null) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("ser_mainUser",mainUser);
                bundle.putSerializable("ser_concernedPersonWithPagePara",concernedPersonWithPagePara);
                intent.setClass(getActivity(), TellActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Uses the same endpoint as TellTask, with userId and partyId both set to the current user,
     * queryType 2 and a page of 9. On success it opens PostActivity with the result and listZan.
     */
    private class PostTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryByUserId";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("partyId",isPreferences.getSp().getString("m_userId",""));
            params.put("queryType",2);
            params.put("pageNumber",1);
            params.put("pageSize",9);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    concernedPersonWithPagePara = gson.fromJson(requery[1], ConcernedPersonWithPagePara.class);
                    if (concernedPersonWithPagePara.getCode() != 200) {
                        if (concernedPersonWithPagePara.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = concernedPersonWithPagePara.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iPostTask = null;
            if (errorString == null) {
                // isPostActivity is set to 1 before PostActivity starts; this class does not read
                // the key back.
                isPreferences.updateSp("isPostActivity",1);
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putIntegerArrayList("listZan", (ArrayList) listZan);
                bundle.putSerializable("ser_concernedPersonWithPagePara",concernedPersonWithPagePara);
                intent.setClass(getActivity(), PostActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Loads the circle list for the stored sociality_queryType from page 1, asking for
     * socialityNumber*3 items. With articles it fills a new listArticleDetail and calls initSoc.
     * With none it shows the ll_circle placeholder and binds an empty adapter.
     */
    private class SocialityTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticle";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("queryType",isPreferences.getSp().getInt("sociality_queryType",2));
            params.put("pageNumber",1);
            params.put("pageSize",socialityNumber*3);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    ArticlesWithPagePara reply = gson.fromJson(requery[1], ArticlesWithPagePara.class);
                    if (reply.getCode() != 200) {
                        if (reply.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = reply.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    } else {
                        articlesWithPagePara = reply;
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSocialityTask = null;
            if (errorString == null) {
                // Records the page size used, for the load-more check; socialityNumber 1, for
                // example, gives 3.
                socialityPageSize=(Integer) params.get("pageSize");
                circleSwipeRefreshLayout.setRefreshing(false);
                listArticleDetail=new ArrayList<>();
                int b=articlesWithPagePara.getArticles().size();
                if(b!=0){
                    ll_circle.setVisibility(View.GONE);
                    for(int i=0;i<b;i++){
                        listArticleDetail.add(articlesWithPagePara.getArticles().get(i));
                    }
                    initSoc();
                }else{
                    // Empty result: the placeholder is shown, and the list view is looked up again
                    // and given its own layout manager and an adapter over the empty list. That
                    // leaves circleAdapter non-null for the getItemCount call in the scroll
                    // listener.
                    ll_circle.setVisibility(View.VISIBLE);
                    circleSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.circleSwipeRefreshLayout);
                    circleSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
                    circleRecycleView = (RecyclerView)getActivity().findViewById(R.id.circleRecyclerview);
                    circleRecycleView.setLayoutManager(new LinearLayoutManager(getActivity())); // 设置Item布局方向
                    circleRecycleView.setItemAnimator(new DefaultItemAnimator()); // 设置增加或删除条目的动画
                    circleRecycleView.setHasFixedSize(true);
                    circleAdapter=new RecycleCircleAdapter(getActivity(),listArticleDetail);
                    circleRecycleView.setAdapter(circleAdapter);
                }
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Appends page number socialityNumber, three items, to listArticleDetail and notifies
     * circleAdapter. The load-more check raised socialityNumber before this task started. A
     * non-401 error lowers it again, while an empty page leaves it raised.
     */
    private class SocialityLoadTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticle";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("queryType",isPreferences.getSp().getInt("sociality_queryType",2));
            params.put("pageNumber",socialityNumber);
            params.put("pageSize",3);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    ArticlesWithPagePara reply = gson.fromJson(requery[1], ArticlesWithPagePara.class);
                    if (reply.getCode() != 200) {
                        if (reply.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = reply.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    } else {
                        articlesWithPagePara = reply;
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSocialityLoadTask = null;
            circleSwipeRefreshLayout.setRefreshing(false);
            if (errorString == null) {
                socialityPageSize=3;
                int b=articlesWithPagePara.getArticles().size();
                if(b!=0) {
                    for (int i = 0; i < b; i++) {
                        listArticleDetail.add(articlesWithPagePara.getArticles().get(i));
                    }
                    circleAdapter.notifyDataSetChanged();
                }
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }else{
                socialityNumber--;
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * After a praise change, fetches the first socialityNumber*3 articles again, so the list shows
     * the updated praise state without dropping the pages already loaded. The new items replace
     * listArticleDetail's contents in place, which keeps the object that circleAdapter holds.
     */
    private class SocialityZanTask extends AsyncTask<String, Void, String> {
        String act;
        String errorString = null;
        Gson gson = new Gson();
        Map params = new HashMap();
        @Override
        protected void onPreExecute() {
            act = "/sociality/queryArticle";
            params.put("userId",isPreferences.getSp().getString("m_userId",""));
            params.put("queryType",isPreferences.getSp().getInt("sociality_queryType",2));
            params.put("pageNumber",1);
            params.put("pageSize",socialityNumber*3);
            params.put("language",isPreferences.getSp().getInt("i_language",1));
            params.put("responseCode",200);
        }
        @Override
        protected String doInBackground(String... args) {
            String[] requery = comFunction.getAllFromServer_G(getActivity(), params, act,checkheader,userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    ArticlesWithPagePara reply = gson.fromJson(requery[1], ArticlesWithPagePara.class);
                    if (reply.getCode() != 200) {
                        if (reply.getCode() == 401) {
                            errorString = "401";
                        } else {
                            message = reply.getMessage();
                            errorString = message == null ? "抱歉，执行有误" : message;
                        }
                    } else {
                        articlesWithPagePara = reply;
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            iSocialityZanTask = null;
            if (errorString == null) {
                socialityPageSize=(Integer) params.get("pageSize");
                listArticleDetail.clear();
                int b=articlesWithPagePara.getArticles().size();
                if(b!=0) {
                    for (int i = 0; i < b; i++) {
                        listArticleDetail.add(articlesWithPagePara.getArticles().get(i));
                    }
                    circleAdapter.notifyDataSetChanged();
                }
            } else if(errorString.equals("401")){
                comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }else{
                comFunction.toastMsg(errorString,getActivity());
                errorString = null;
            }
        }
    }
    /**
     * Posts the user and m_articleId to /sociality/praise. On success SocialityZanTask refreshes
     * the list so the change appears.
     */
    private class PraiseTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId",""));
                js_input.put("articleId",isPreferences.getSp().getString("m_articleId",""));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode",200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert",js_input+"");
            String[] requery = comFunction.getDataFromServer_P(getActivity(), "/sociality/praise", js_input,checkheader, userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = commonResult.getMessage();
                            if(message == null) errorString = "抱歉，执行有误";
                            else errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            iPraiseTask = null;
            try {
                if (errorString == null) {
                    if(iSocialityZanTask==null){
                        iSocialityZanTask=new SocialityZanTask();
                        iSocialityZanTask.execute();
                    }
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else{
                    comFunction.toastMsg(errorString,getActivity());
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Posts to /sociality/dispraise with the same body as PraiseTask and refreshes the list the
     * same way on success.
     */
    private class DisPraiseTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId",""));
                js_input.put("articleId",isPreferences.getSp().getString("m_articleId",""));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode",200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert",js_input+"");
            String[] requery = comFunction.getDataFromServer_P(getActivity(), "/sociality/dispraise", js_input,checkheader, userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = commonResult.getMessage();
                            if(message == null) errorString = "抱歉，执行有误";
                            else errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            iDisPraiseTask = null;
            try {
                if (errorString == null) {
                    if(iSocialityZanTask==null){
                        iSocialityZanTask=new SocialityZanTask();
                        iSocialityZanTask.execute();
                    }
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else{
                    comFunction.toastMsg(errorString,getActivity());
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Posts the user and m_articleId to /sociality/accusation and shows tv_jb on success; the list
     * is not reloaded.
     */
    private class AccusationTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId",""));
                js_input.put("articleId",isPreferences.getSp().getString("m_articleId",""));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String[] requery = comFunction.getDataFromServer_P(getActivity(), "/sociality/accusation", js_input,checkheader, userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = commonResult.getMessage();
                            if(message == null) errorString = "抱歉，执行有误";
                            else errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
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
                    comFunction.toastMsg(getString(R.string.tv_jb),getActivity());
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else{
                    comFunction.toastMsg(errorString,getActivity());
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * PlatformActionListener callbacks for share results; their bodies are empty, so share
     * outcomes trigger nothing here.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
    /**
     * Posts the user and m_articleId to /sociality/deleteArticle; show() offers this when the
     * article's author is the current user. On success initCircle rebuilds the current tab from
     * page 1 and tv_delete is shown.
     */
    private class ReportTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId",""));
                js_input.put("articleId",isPreferences.getSp().getString("m_articleId",""));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert",js_input+"");
            String[] requery = comFunction.getDataFromServer_P(getActivity(), "/sociality/deleteArticle", js_input,checkheader, userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = commonResult.getMessage();
                            if(message == null) errorString = "抱歉，执行有误";
                            else errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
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
                    // initCircle fetches the list again through SocialityTask or
                    // EssenceArticleTask, according to the stored tab.
                    initCircle();
                    comFunction.toastMsg(getString(R.string.tv_delete),getActivity());
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else{
                    comFunction.toastMsg(errorString,getActivity());
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Reports a share to /sociality/shareAccumulatePoints with the platform number stored under
     * i_platform; onPostExecute shows a message only for errors.
     */
    private class ShareTask extends AsyncTask<String, Void, String> {
        JSONObject js_input;
        String errorString = null;
        Gson gson = new Gson();
        @Override
        protected void onPreExecute() {
            js_input = new JSONObject();
            try {
                js_input.put("userId",isPreferences.getSp().getString("m_userId",""));
                // showShare sets i_platform just before execute, and execute runs onPreExecute at
                // once on the calling thread. The value read here is therefore the one for the
                // target just tapped: 3 for SinaWeibo, 2 for both Wechat targets, 1 for QQ and
                // QZone.
                js_input.put("platform",isPreferences.getSp().getInt("i_platform",0));
                js_input.put("language",isPreferences.getSp().getInt("i_language",1));
                js_input.put("responseCode",200);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("qwert",js_input+"===============");
            String[] requery = comFunction.getDataFromServer_P(getActivity(), "/sociality/shareAccumulatePoints", js_input,checkheader, userLoginId,accessToken);
            if (requery[0] != null) {
                if ("200".equals(requery[0])) {
                    commonResult = gson.fromJson(requery[1], CommonResult.class);
                    if (commonResult.getCode() != 200) {
                        if (commonResult.getCode() == 401) {
                            errorString = "401";
                        } else{
                            message = commonResult.getMessage();
                            if(message == null) errorString = "抱歉，执行有误";
                            else errorString = message;
                        }
                    }
                } else if ("500".equals(requery[0]) || "net_error".equals(requery[0]) ) {
                    errorString = requery[1];
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            iShareTask = null;
            try {
                if (errorString == null) {
                } else if (errorString.equals("401")) {
                    comFunction.toastMsg(getString(R.string.tv_also_login),getActivity());
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else{
                    comFunction.toastMsg(errorString,getActivity());
                    errorString = null;
                }
            } catch (Exception e) {
            }
        }
    }
    //消息页各类别的点击事件
    private View.OnClickListener newsClick=new View.OnClickListener() {
        // Each category row stores the current time as its type's last-read time under m_times1 to
        // m_times6, sets messageType and starts NewsFoundTask. The chat row instead sets
        // hava_message to "0" and opens TellChatActivity with mainUser.
        @Override
        public void onClick(View v) {
            // The pattern puts the literal %20 between date and time, giving 8 digits, %20, then 6
            // digits; NewsTask sends stored times back in this form.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd%20HHmmss");
            String now=simpleDateFormat.format(new Date());
            switch (v.getId()){
                case R.id.ll_newsTell:
                    isPreferences.updateSp("hava_message","0");
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("ser_mainUser",mainUser);
                    intent.setClass(getActivity(), TellChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.ll_newsaite:
                    // The read time is stored before the request, so the next NewsTask sends this
                    // time for type 1 even if NewsFoundTask fails.
                    isPreferences.updateSp("m_times1",now);
                    messageType="1";
                    if(iNewsFoundTask==null){
                        iNewsFoundTask=new NewsFoundTask();
                        iNewsFoundTask.execute();
                    }
                    break;
                case R.id.ll_pinglun:
                    isPreferences.updateSp("m_times2",now);
                    messageType="2";
                    if(iNewsFoundTask==null){
                        iNewsFoundTask=new NewsFoundTask();
                        iNewsFoundTask.execute();
                    }
                    break;
                case R.id.ll_newsgz:
                    isPreferences.updateSp("m_times3",now);
                    messageType="3";
                    if(iNewsFoundTask==null){
                        iNewsFoundTask=new NewsFoundTask();
                        iNewsFoundTask.execute();
                    }
                    break;
                case R.id.ll_newstrainer:
                    isPreferences.updateSp("m_times4",now);
                    messageType="4";
                    if(iNewsFoundTask==null){
                        iNewsFoundTask=new NewsFoundTask();
                        iNewsFoundTask.execute();
                    }
                    break;
                case R.id.ll_newsyqm:
                    isPreferences.updateSp("m_times5",now);
                    messageType="5";
                    if(iNewsFoundTask==null){
                        iNewsFoundTask=new NewsFoundTask();
                        iNewsFoundTask.execute();
                    }
                    break;
                case R.id.ll_newsxt:
                    isPreferences.updateSp("m_times6",now);
                    messageType="6";
                    if(iNewsFoundTask==null){
                        iNewsFoundTask=new NewsFoundTask();
                        iNewsFoundTask.execute();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the delete-or-report dialog for the article whose author and id initSoc stored in
     * preferences. When m_userId equals the author id, the confirm button runs ReportTask to
     * delete the article; otherwise it runs AccusationTask to report it. Cancel only dismisses the
     * dialog.
     */
    private void show(){
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_comments_report_dialog, null);
        TextView read_name=(TextView)mView.findViewById(R.id.read_name);
        String userId=isPreferences.getSp().getString("m_userId","");
        String comUserId=isPreferences.getSp().getString("com_articleDetail","");
        if(userId.equals(comUserId)){
            read_name.setText(getString(R.string.tv_del));
            final TextView tv_ok=(TextView)mView.findViewById(R.id.tv_ok);
            // tv_cancel's id comes from a different R class than the other ids, while the lookup
            // still runs inside the inflated dialog view.
            final TextView tv_cancel= (TextView)mView.findViewById(com.easemob.easeui.R.id.tv_cancel);
            final Dialog mDialog = new Dialog(getActivity(),R.style.iDialog);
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
                    // The dialog closes whether or not a task started; a second confirm while
                    // ReportTask is running starts nothing.
                    if(iReportTask==null){
                        iReportTask=new ReportTask();
                        iReportTask.execute();
                    }
                    mDialog.dismiss();
                }
            });
        }else{
            read_name.setText(getString(R.string.tv_jubao));
            final TextView tv_ok=(TextView)mView.findViewById(R.id.tv_ok);
            final TextView tv_cancel= (TextView)mView.findViewById(com.easemob.easeui.R.id.tv_cancel);
            final Dialog mDialog = new Dialog(getActivity(),R.style.iDialog);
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
                    if(iAccusationTask==null){
                        iAccusationTask=new AccusationTask();
                        iAccusationTask.execute();
                    }
                    mDialog.dismiss();
                }
            });
        }
    }
    /**
     * Shows the share dialog for the article at position in listArticleDetail. The link comes from
     * comFunction.shareUrl over the user, article and language parameters. The image is the
     * article's first image, or a default picture when it has none. Each target records its
     * platform number and starts ShareTask before handing its parameters to ShareSDK.
     */
    private void showShare(final int position) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.share_dialog, null);
        LinearLayout ll_wechat=(LinearLayout)mView.findViewById(R.id.ll_wechat);
        LinearLayout ll_qq=(LinearLayout)mView.findViewById(R.id.ll_qq);
        LinearLayout ll_moment=(LinearLayout)mView.findViewById(R.id.ll_moment);
        LinearLayout ll_sina=(LinearLayout)mView.findViewById(R.id.ll_sina);
        LinearLayout ll_qzone=(LinearLayout)mView.findViewById(R.id.ll_qzone);
        LinearLayout ll_cancel=(LinearLayout)mView.findViewById(R.id.ll_cancel);
        final Dialog mDialog = new Dialog(getActivity(),R.style.iDialog);
        mDialog.setContentView(mView);
        mDialog.show();
        // params is final so the click listeners below can read it; the same map serves every
        // target.
        final Map params = new HashMap();
        params.put("userId",isPreferences.getSp().getString("m_userId",""));
        params.put("articleId",listArticleDetail.get(position).getId());
        // 没有图片的帖子分享默认图片
        final String imageUrl=httpUtil.server+"/sandbag/"+(listArticleDetail.get(position).getImages().isEmpty()?"pictures/uploadPictures/sandbag.png":listArticleDetail.get(position).getImages().get(0).getImageUrl());
        params.put("language",isPreferences.getSp().getInt("i_language",1));
        ll_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SinaWeibo target and both Wechat targets check that the app is installed and
                // show tv_not_installed when it is not; the QQ and QZone targets make no such
                // check.
                if(comFunction.isAppInstalled(getActivity(),"com.sina.weibo")) {
                    SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                    sp.setText(comFunction.shareUrl(params,"article_share"));
                    sp.setImageUrl(imageUrl);
                    Platform sina = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
                    // The platform number is stored before ShareTask.execute, because the task
                    // reads it in onPreExecute. If a ShareTask is still running, the share goes
                    // ahead without a new points request.
                    isPreferences.updateSp("i_platform",3);
                    if(iShareTask==null){
                        iShareTask=new ShareTask();
                        iShareTask.execute();
                    }
                    sina.share(sp);
                }else{
                    comFunction.toastMsg(getString(R.string.tv_not_installed),getActivity());
                }
                mDialog.dismiss();
            }
        });
        ll_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moments shares a web page. The share link is the URL, and the title is the
                // article content passed through Utils.decodeUnicode, or tv_detail when the
                // content is null.
                if(comFunction.isAppInstalled(getActivity(),"com.tencent.mm")) {
                    WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setImageUrl(imageUrl);
                    sp.setText(getString(R.string.tv_detail));
                    sp.setUrl(comFunction.shareUrl(params,"article_share"));
                    if(listArticleDetail.get(position).getContent()!=null){
                        Utils  mUtils= new Utils();
                        sp.setTitle(mUtils.decodeUnicode( listArticleDetail.get(position).getContent()));
                    }else{
                        sp.setTitle(getString(R.string.tv_detail));
                    }
                    Platform moments = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
                    isPreferences.updateSp("i_platform",2);
                    if(iShareTask==null){
                        iShareTask=new ShareTask();
                        iShareTask.execute();
                    }
                    moments.share(sp);
                }else{
                    comFunction.toastMsg(getString(R.string.tv_not_installed),getActivity());
                }
                mDialog.dismiss();
            }
        });
        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as Moments, except that the title starts as tv_detail and is replaced by
                // the decoded content when there is some, and the dialog stays open when the app
                // is missing.
                if(comFunction.isAppInstalled(getActivity(),"com.tencent.mm")) {
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(getString(R.string.tv_detail));
                    sp.setImageUrl(imageUrl);
                    sp.setText(getString(R.string.tv_detail));
                    sp.setUrl(comFunction.shareUrl(params,"article_share"));
                    if(listArticleDetail.get(position).getContent()!=null){
                        Utils  mUtils= new Utils();
                        sp.setTitle(mUtils.decodeUnicode(listArticleDetail.get(position).getContent()));
                    }
                    Platform wechat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                    isPreferences.updateSp("i_platform",2);
                    if(iShareTask==null){
                        iShareTask=new ShareTask();
                        iShareTask.execute();
                    }
                    wechat.share(sp);
                    mDialog.dismiss();
                }else{
                    comFunction.toastMsg(getString(R.string.tv_not_installed),getActivity());
                }
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ and QZone put the share link in titleUrl rather than url, and leave the title
                // unset when the content is null.
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setText(getString(R.string.tv_detail));
                sp.setTitleUrl(comFunction.shareUrl(params,"article_share"));
                if(listArticleDetail.get(position).getContent()!=null){
                    Utils  mUtils= new Utils();
                    sp.setTitle(mUtils.decodeUnicode( listArticleDetail.get(position).getContent()));
                }
                sp.setImageUrl(imageUrl);
                Platform qq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
                isPreferences.updateSp("i_platform",1);
                if(iShareTask==null){
                    iShareTask=new ShareTask();
                    iShareTask.execute();
                }
                qq.share(sp);
                mDialog.dismiss();
            }
        });
        ll_qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPlatform is called here without a Context, unlike the other targets.
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setText(getString(R.string.tv_detail));
                sp.setTitleUrl(comFunction.shareUrl(params,"article_share"));
                if(listArticleDetail.get(position).getContent()!=null){
                    Utils  mUtils= new Utils();
                    sp.setTitle(mUtils.decodeUnicode(listArticleDetail.get(position).getContent()));
                }
                sp.setImageUrl(imageUrl);
                isPreferences.updateSp("i_platform",1);
                if(iShareTask==null){
                    iShareTask=new ShareTask();
                    iShareTask.execute();
                }
                qzone.share(sp);
                mDialog.dismiss();
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

}
