/*
 * Shows one document and its comment thread, and lets the user comment, reply, delete and share.
 * ArticleTask loads the document by the docId from the launching Intent, builds listComment around
 * it and hands both to a new RecycleArticleAdapter. DataTask posts a comment and DeleteTask
 * removes one; each reloads through ArticleTask when it succeeds. The share dialog writes a
 * platform code into preferences and starts ShareTask, which reports that share to the server.
 * Each task is kept in a field that is non-null only while it runs, which stops a second copy from
 * starting, and every task sends a 401 reply to LoginActivity.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.ConfigDocWithComments;
import com.allaren.model.DocComment;
import com.allaren.model.DocsWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleArticleAdapter;
import com.allaren.wheelview.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the adapter's sliding-view listener, so the adapter can report delete-button clicks
 * through onDeleteBtnCilck.
 */
public class ArticleActivity extends Activity implements
		RecycleArticleAdapter.IonSlidingViewClickListener {
	private LinearLayout ll_back, ll_more;
	private int pageNume = 1;
	private TextView tv_detail;
	private Button btn_comment;
	private RecyclerView mRecyclerView;
	private RecycleArticleAdapter articleAdapter;
	/**
	 * docId comes from the "yujian_docId" Intent extra; commentName holds the reply prefix that
	 * DataTask builds for the last comment sent.
	 */
	private String docId, commentName;
	private sPreferences isPreferences;
	private EditText et_comment;
	private List<DocComment> listComment;
	private LinearLayout ll_etText;
	private ArticleTask iArticleTask;
	/**
	 * Passed unchanged to every server call made here; nothing in this class ever sets it to
	 * false.
	 */
	private boolean isCheckHeader = true;
	/**
	 * Written on the ArticleTask background thread and read on the UI thread after onPostExecute,
	 * by the adapter, the share dialog and DataTask; it is null until the first load succeeds.
	 */
	private ConfigDocWithComments configDocWithComments;
	private CommonResult commonResult;
	private DataTask iDataTask;
	private DeleteTask iDeleteTask;
	private ShareTask iShareTask;
	private DocsWithPagePara docsWithPagePara;
	/**
	 * Shared by all tasks as scratch space for the server's message text.
	 */
	private String message;
	private MessageErr messageErr;
	/**
	 * Read once in onCreate with "" as the default, then sent as credentials with every request.
	 */
	private String userLoginId = null;
	private String accessToken = null;
	/**
	 * Reply target for the next comment: the nickname and comment id of the comment being
	 * answered, cleared when the user opens a plain top-level comment.
	 */
	private String name = null;
	private String nameId = null;
	/**
	 * Progress dialog shown by ArticleTask during each load and dismissed in its onPostExecute.
	 */
	private CustomProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		comFunction.notification(this, R.color.zhu_zi);
		ShareSDK.initSDK(this);		
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		// The credentials must be read before ArticleTask starts, because its background request
		// uses them.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		Intent intent = getIntent();
		docId = intent.getStringExtra("yujian_docId");
		// execute() runs onPreExecute at once on this thread, but results arrive later on the UI
		// thread, so initView has already run by the time onPostExecute touches the views.
		if (iArticleTask == null) {
			iArticleTask = new ArticleTask();
			iArticleTask.execute();
		}
		initView();

	}

	private void initView() {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes any open ArticleMoreActivity before this screen, then opens a new one
				// with query type 1 and an empty catalog id, so only the new one stays in the back
				// stack.
				if (ArticleMoreActivity.instance != null) {
					ArticleMoreActivity.instance.finish();
				}
				finish();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("yujian_queryType", 1);
				bundle.putString("yujian_selectionCatalogId", "");
				intent.setClass(ArticleActivity.this, ArticleMoreActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		et_comment = (EditText) findViewById(R.id.et_comment);
		// 评论的编辑框父容器
		ll_etText = (LinearLayout) findViewById(R.id.ll_etText);
		// The comment box starts hidden, and "isText" is reset to 0 to match; a list click opens
		// the box and sets it back to 1.
		ll_etText.setVisibility(View.GONE);
		isPreferences.updateSp("isText", 0);
		// 设置HINT的颜色
		et_comment.setHintTextColor(Color.BLACK);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Only a fully empty field is rejected, so text made of spaces is still sent.
				if ("".equals(et_comment.getText().toString())) {
					comFunction.toastMsg(getString(R.string.tv_content),
							ArticleActivity.this);
				} else {

					// Ignores taps while a post is still running; DataTask clears the field when
					// it finishes.
					if (iDataTask == null) {
						iDataTask = new DataTask();
						iDataTask.execute();
					}
				}
			}
		});

	}

	/**
	 * Runs after every successful load and builds a new adapter over the rebuilt listComment each
	 * time.
	 */
	private void initComments() {
		mRecyclerView = (RecyclerView) findViewById(R.id.circle_commentsRecyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		articleAdapter = new RecycleArticleAdapter(this, listComment,
				configDocWithComments);
		articleAdapter
				.setOnItemClickListener(new RecycleArticleAdapter.OnItemClickListener() {
					public void onItemClickListener(View view, int position) {
						// The action is chosen by the "isClick" preference value: 4 does nothing,
						// 1 opens the box for a top-level comment, 2 opens the share dialog, 5
						// opens the author's profile, and any other value sets up a reply to the
						// clicked comment.
						if (isPreferences.getSp().getInt("isClick", 0) != 4) {
							if (isPreferences.getSp().getInt("isClick", 0) == 1) {
								ll_etText.setVisibility(View.VISIBLE);
								isPreferences.updateSp("isText", 1);
								name = "";
								nameId = "";
								et_comment.setHint("");
							} else if (isPreferences.getSp().getInt("isClick",
									0) == 2) {
								showShare(position);
							} else if (isPreferences.getSp().getInt("isClick", 0) == 5) {// 头像: 打开资料
								// Opens PersonalActivity when the author is the logged-in user,
								// and UserActivity with the author's id otherwise.
								if (isPreferences.getSp().getString("m_userId", "").equals(listComment.get(position).getAuthorId())) {
									startActivity(new Intent(ArticleActivity.this, PersonalActivity.class));
								} else {
									Intent intent = new Intent();
									intent.putExtra("yujian_userId", listComment.get(position).getAuthorId());
									intent.setClass(ArticleActivity.this, UserActivity.class);
									startActivity(intent);
								}
							} else {
								// Stores the target's nickname and id for DataTask, and shows
								// "@nickname" in gray as the hint so the user can see who they are
								// answering.
								name = listComment.get(position)
										.getAuthorNickname();
								nameId = listComment.get(position).getId();
								ll_etText.setVisibility(View.VISIBLE);
								isPreferences.updateSp("isText", 1);
								et_comment.setHint("@"
										+ listComment.get(position)
												.getAuthorNickname());
								et_comment.setHintTextColor(ContextCompat
										.getColor(ArticleActivity.this,
												R.color.gray));
							}
						}
					}
				});
		mRecyclerView.setAdapter(articleAdapter);
	}

	private void showShare(int position) {
		View mView = LayoutInflater.from(this).inflate(R.layout.share_dialog,
				null);
		LinearLayout ll_wechat = (LinearLayout) mView
				.findViewById(R.id.ll_wechat);
		LinearLayout ll_qq = (LinearLayout) mView.findViewById(R.id.ll_qq);
		LinearLayout ll_moment = (LinearLayout) mView
				.findViewById(R.id.ll_moment);
		LinearLayout ll_sina = (LinearLayout) mView.findViewById(R.id.ll_sina);
		LinearLayout ll_qzone = (LinearLayout) mView
				.findViewById(R.id.ll_qzone);
		LinearLayout ll_cancel = (LinearLayout) mView
				.findViewById(R.id.ll_cancel);

		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		// Built once when the dialog opens and shared by every share button; comFunction.shareUrl
		// turns it into the link that gets shared.
		final Map params = new HashMap();
		params.put("userId", isPreferences.getSp().getString("m_userId", ""));
		params.put("docId", configDocWithComments.getConfigDoc().getDocId());
		params.put("language", isPreferences.getSp().getInt("i_language", 1));
		ll_sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (comFunction.isAppInstalled(ArticleActivity.this,
						"com.sina.weibo")) {
					ShareParams sp = new SinaWeibo.ShareParams();
					sp.setText(comFunction.shareUrl(params, "selection_share"));
					// The image is the first element that comFunction.getImgs returns for the
					// document body, after the body has been passed through Html.fromHtml.
					sp.setImageUrl(comFunction.getImgs(String
							.valueOf(Html.fromHtml(configDocWithComments
									.getConfigDoc().getDoc())))[0]);
					Platform sina = ShareSDK.getPlatform(
							ArticleActivity.this, SinaWeibo.NAME);
					// Platform codes sent to the server: 3 for Weibo, 2 for WeChat and Moments, 1
					// for QQ and QZone. The code must be saved before ShareTask.execute, because
					// its onPreExecute reads it straight away.
					isPreferences.updateSp("i_platform", 3);
					// The points request starts before the platform share call and does not wait
					// for the share's outcome.
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}
					sina.share(sp);
				} else {
					comFunction.toastMsg("没有安装客户端", ArticleActivity.this);
				}
				mDialog.dismiss();
			}
		});

		ll_moment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (comFunction.isAppInstalled(ArticleActivity.this,
						"com.tencent.mm")) {
					ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setImageUrl(comFunction.getImgs(String
							.valueOf(Html.fromHtml(configDocWithComments
									.getConfigDoc().getDoc())))[0]);
					sp.setText(getString(R.string.tv_detail));
					sp.setTitle(configDocWithComments.getConfigDoc().getTitle());
					// WeChat shares are sent as web pages, so the link goes in setUrl and the
					// app's detail string serves as the description.
					sp.setUrl(comFunction.shareUrl(params, "selection_share"));
					Platform moments = ShareSDK.getPlatform(
							ArticleActivity.this, WechatMoments.NAME);
					isPreferences.updateSp("i_platform", 2);
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}
					moments.share(sp);
				} else {
					comFunction.toastMsg("没有安装客户端", ArticleActivity.this);
				}
				mDialog.dismiss();
			}
		});

		ll_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (comFunction.isAppInstalled(ArticleActivity.this,
						"com.tencent.mm")) {
					ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setUrl(comFunction.shareUrl(params, "selection_share"));
					sp.setTitle(configDocWithComments.getConfigDoc().getTitle());
					sp.setImageUrl(comFunction.getImgs(String
							.valueOf(Html.fromHtml(configDocWithComments
									.getConfigDoc().getDoc())))[0]);
					sp.setText(getString(R.string.tv_detail));
					Platform wechat = ShareSDK.getPlatform(
							ArticleActivity.this, Wechat.NAME);
					isPreferences.updateSp("i_platform", 2);
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}

					wechat.share(sp);
				} else {
					comFunction.toastMsg("没有安装客户端", ArticleActivity.this);
				}
				mDialog.dismiss();
			}

		});

		ll_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the WeChat and Weibo buttons, this one checks for no installed client
				// before sharing.
				isPreferences.updateSp("i_platform", 1);
				ShareParams sp2 = new QQ.ShareParams();
				sp2.setText(configDocWithComments.getConfigDoc().getTitle());
				sp2.setTitleUrl(comFunction.shareUrl(params, "selection_share")); // 标题的超链接
				sp2.setImageUrl(comFunction.getImgs(String
						.valueOf(Html.fromHtml(configDocWithComments
								.getConfigDoc().getDoc())))[0]);

				Platform qq = ShareSDK.getPlatform(ArticleActivity.this,
						QQ.NAME);
				if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
				}
				qq.share(sp2);
				mDialog.dismiss();
			}
		});

		ll_qzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title is passed through Utils.decodeUnicode before it is set as the QZone
				// title, while the text field gets the title as it is stored.
				Platform platform = ShareSDK.getPlatform(QZone.NAME);
				Platform.ShareParams sp = new QZone.ShareParams();
				sp.setText(configDocWithComments.getConfigDoc().getTitle());
				sp.setTitleUrl(comFunction.shareUrl(params, "selection_share")); // 标题的超链接
				String title1 = null;
				Utils utils = new Utils();
				title1 = utils.decodeUnicode(configDocWithComments
						.getConfigDoc().getTitle());
				sp.setTitle(title1);
				sp.setImageUrl(comFunction.getImgs(String
						.valueOf(Html.fromHtml(configDocWithComments
								.getConfigDoc().getDoc())))[0]);
				sp.setSite(getString(R.string.tv_detail));
				isPreferences.updateSp("i_platform", 1);
				if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
				}

				platform.share(sp);
				mDialog.dismiss();
			}
		});
		ll_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Logs and does nothing else; list taps are handled by the listener set in initComments.
	 */
	public void onItemClick(View view, int postion) {
		Log.i("qwert", "qqqq");

	}

	@Override
	public void onDeleteBtnCilck(View view, int position) {
		// The comment id goes through preferences because DeleteTask reads "m_selectionCommentId"
		// in its onPreExecute; taps are ignored while a delete is running.
		if (iDeleteTask == null) {
			isPreferences.updateSp("m_selectionCommentId",
					listComment.get(position).getId());
			iDeleteTask = new DeleteTask();
			iDeleteTask.execute();
		}
	}

	/**
	 * Loads the document and its comments; it is started from onCreate and again after each
	 * successful post or delete.
	 */
	@SuppressWarnings("unchecked")
	private class ArticleTask extends AsyncTask<String, Void, String> {
		String act;
		String errorString = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		protected void onPreExecute() {
			act = "/sociality/queryConfigDocById";
			// Shown on the UI thread and made non-cancelable, so the user cannot interact until
			// the load finishes.
			pd = CustomProgressDialog.createDialog(ArticleActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("docId", docId);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... args) {
			// comFunction.getAllFromServer_G returns a status and a body. On "200" the body is
			// parsed and its own code checked, and a code of 401 becomes the sentinel "401". On
			// "500" or "net_error" the body is used as the error text.
			String[] requery = comFunction.getAllFromServer_G(
					ArticleActivity.this, params, act,
					isCheckHeader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				configDocWithComments = gson.fromJson(requery[1],
						ConfigDocWithComments.class);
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

		protected void onPostExecute(String result) {
			// Cleared first so that later posts and deletes can start a new reload.
			iArticleTask = null;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (errorString == null) {
				tv_detail.setText(configDocWithComments.getConfigDoc()
						.getTitle());
				if (listComment == null) {
					listComment = new ArrayList<DocComment>();
				} else {
					listComment.clear();
				}
				// A blank DocComment is always placed at position 0, and when there are comments
				// one more is added after them. For example, 3 server comments give a list of 5
				// (blank, c1, c2, c3, blank), and no comments give just the single blank. Comment
				// i from the server therefore sits at list position i+1.
				DocComment comment = new DocComment();
				if (0 == configDocWithComments.getDocComments().size()) {
					listComment.add(comment);
				} else {
					listComment.add(comment);
					for (int i = 0; i < configDocWithComments.getDocComments()
							.size(); i++) {
						listComment.add(configDocWithComments.getDocComments()
								.get(i));
					}
					listComment.add(new DocComment());
				}

				initComments();
			} else {
				// An expired session closes this screen and opens LoginActivity; any other error
				// only shows a toast.
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login),
							ArticleActivity.this);
					finish();
					startActivity(new Intent(ArticleActivity.this,
							LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, ArticleActivity.this);
					errorString = null;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the adapter has created a web view, it is reloaded as the activity is destroyed.
		if (articleAdapter != null && articleAdapter.web_view != null) {
			articleAdapter.web_view.reload();
		}
	}

	/**
	 * Reports a share to "/sociality/shareAccumulatePoints" with the platform code saved by the
	 * share dialog; it shows nothing on success.
	 */
	private class ShareTask extends AsyncTask<String, Void, String> {
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		protected void onPreExecute() {
			js_input = new JSONObject();
			// A JSON failure here is swallowed, so the request goes out with whatever fields were
			// already added.
			try {
				js_input.put("userId",
						isPreferences.getSp().getString("m_userId", ""));
				js_input.put("platform",
						isPreferences.getSp().getInt("i_platform", 0));
				js_input.put("language",
						isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... args) {
			Log.i("qwert", js_input + "===============");
			String[] requeryShareData = comFunction.getDataFromServer_P(
					ArticleActivity.this, "/sociality/shareAccumulatePoints",
					js_input, isCheckHeader, userLoginId, accessToken);
			// Same status handling as ArticleTask: the body's code is checked only on "200", and
			// 401 becomes the sentinel.
			if (requeryShareData[0] != null
					&& "200".equals(requeryShareData[0])) {
				commonResult = gson.fromJson(requeryShareData[1],
						CommonResult.class);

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
			} else if ("500".equals(requeryShareData[0])
					|| "net_error".equals(requeryShareData[0])) {
				errorString = requeryShareData[1];
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// Cleared first so the next share can report again, even if this one failed.
			iShareTask = null;
			try {
				if (errorString != null) {
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login),
								ArticleActivity.this);
						finish();
						startActivity(new Intent(ArticleActivity.this,
								LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString,
								ArticleActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts the typed comment to "/sociality/addSelectionComment" as either a reply or a top-level
	 * comment.
	 */
	private class DataTask extends AsyncTask<String, Void, String> {
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId",
						isPreferences.getSp().getString("m_userId", ""));
				js_input.put("docId", configDocWithComments.getConfigDoc()
						.getDocId());
				// The content has the form "$$" + encoded nickname + "$$" + target comment id +
				// "$$" + encoded text, where the nickname and id come from the last list click.
				commentName = "$$" + Utils.string2Unicode(name) + "$$" + nameId
						+ "$$";
				js_input.put("content",
						commentName
								+ Utils.string2Unicode(et_comment.getText()
										.toString()));
				js_input.put("language",
						isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... args) {
			Log.i("qwert", js_input + "===============");
			String[] requeryComment = comFunction.getDataFromServer_P(
					ArticleActivity.this, "/sociality/addSelectionComment",
					js_input, isCheckHeader, userLoginId, accessToken);
			// A parse failure or a missing field in the reply becomes the generic error message,
			// not a crash.
			try {
				if (requeryComment[0] == null
						|| !"200".equals(requeryComment[0])) {
					if ("500".equals(requeryComment[0])
							|| "net_error".equals(requeryComment[0])) {
						errorString = requeryComment[1];
					}
					return null;
				} else {
					commonResult = gson.fromJson(requeryComment[1],
							CommonResult.class);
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
				}
			} catch (Exception e) {
				errorString = "抱歉，执行有误";
			}
			return null;
		}

		protected void onPostExecute(String result) {
			iDataTask = null;
			try {
				if (errorString == null) {
					// On success the field is cleared and the thread is reloaded, so the new
					// comment appears; the reload is skipped if one is already running.
					et_comment.setText("");
					if (iArticleTask == null) {
						iArticleTask = new ArticleTask();
						iArticleTask.execute();
					}
				} else {
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login),
								ArticleActivity.this);
						finish();
						startActivity(new Intent(ArticleActivity.this,
								LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString,
								ArticleActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes the comment whose id onDeleteBtnCilck saved in preferences, then reloads the thread.
	 */
	private class DeleteTask extends AsyncTask<String, Void, String> {
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId",
						isPreferences.getSp().getString("m_userId", ""));
				js_input.put(
						"selectionCommentId",
						isPreferences.getSp().getString("m_selectionCommentId",
								""));
				js_input.put("language",
						isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... args) {
			String[] requeryDelete = comFunction.getDataFromServer_P(
					ArticleActivity.this,
					"/sociality/deleteSelectionComment", js_input,
					isCheckHeader, userLoginId, accessToken);
			// A missing or non-200 status sets an error only for "500" and "net_error"; other
			// statuses finish with no error, and the thread is reloaded.
			if (requeryDelete[0] == null || !"200".equals(requeryDelete[0])) {
				if ("500".equals(requeryDelete[0])
						|| "net_error".equals(requeryDelete[0])) {
					errorString = requeryDelete[1];
				}
			} else {
				commonResult = gson
						.fromJson(requeryDelete[1], CommonResult.class);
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
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// Cleared first so the adapter's delete button works again once this task ends.
			iDeleteTask = null;
			try {
				if (errorString == null) {
					if (iArticleTask == null) {
						iArticleTask = new ArticleTask();
						iArticleTask.execute();
					}
				} else {
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login),
								ArticleActivity.this);
						finish();
						startActivity(new Intent(ArticleActivity.this,
								LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString,
								ArticleActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
