/*
 * Invites friends through QQ, WeChat or Sina Weibo and reports each share to the server. The saved
 * login id and access token are read at creation and passed with the report. A tap builds share
 * parameters for that platform carrying the stored invitation code, saves a platform number (1 QQ,
 * 2 WeChat, 3 Weibo) in preferences, starts ShareTask, then hands the parameters to ShareSDK.
 * ShareTask posts the user id, platform and language; a 401 reply sends the user to the login
 * screen, and other errors are toasted.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

/****************************
 * 邀请好友
 *
 **************************/
public class FriendActivity extends Activity implements View.OnClickListener
{
	private LinearLayout ll_wechat, ll_qq, ll_back, ll_sina;
	private TextView tv_set;
	private MessageErr messageErr;
	private sPreferences isPreferences;
	private ShareTask iShareTask;
	/**
	 * True here, unlike ForgotpwdActivity, and passed to the request helper with userLoginId and
	 * accessToken.
	 */
	private boolean isCheckHeader = true;
	private String userLoginId = null, accessToken = null;
	private CommonResult commonResult;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		isPreferences = new sPreferences(this);
		comFunction.notification(this, R.color.zhu_zi);
		// Both become empty strings when no login has been saved.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		// Initialized before any tap can fetch a platform.
		ShareSDK.initSDK(this);

		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechat.setOnClickListener(this);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_qq.setOnClickListener(this);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_set.setText(getString(R.string.yq_friend));
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
		ll_sina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_qq:
				Platform.ShareParams spQQ = new QQ.ShareParams();
				// Share text is the invitation label followed by the saved code, or just the label
				// when none is stored.
				spQQ.setText(getString(R.string.tv_invitation_code) + isPreferences.getSp().getString("m_yqm", ""));
				spQQ.setTitleUrl("http://www.punchbox.example/"); // 标题的超链接
				spQQ.setTitle(getString(R.string.tv_detail));
				spQQ.setImageUrl(httpUtil.server+"/punchbox/pictures/uploadPictures/punchbox.png");
				Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
				// Must be written before execute(), because ShareTask reads i_platform in
				// onPreExecute, which runs at once on this thread.
				isPreferences.updateSp("i_platform", 1);
				// While an earlier report is pending, the share still opens but no second report
				// is sent.
				if (iShareTask == null)
				{
					iShareTask = new ShareTask();
					iShareTask.execute();
				}
				// The report is already under way before the share runs, so it does not wait for
				// the share to complete.
				qq.share(spQQ);
				break;
			case R.id.ll_wechat:
				final Platform.ShareParams sp = new Wechat.ShareParams();
				// WeChat uses a webpage share so that the URL set below is attached.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setImageUrl(httpUtil.server+"/punchbox/pictures/uploadPictures/punchbox.png");
				sp.setText(getString(R.string.tv_invitation_code) + isPreferences.getSp().getString("m_yqm", ""));
				sp.setUrl("http://www.punchbox.example/");
				sp.setTitle(getString(R.string.tv_detail));
				Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
				isPreferences.updateSp("i_platform", 2);
				if (iShareTask == null)
				{
					iShareTask = new ShareTask();
					iShareTask.execute();
				}
				wechat.share(sp);
				break;
			case R.id.ll_sina:
				Platform.ShareParams spsina = new SinaWeibo.ShareParams();// 分享客户端
				// Weibo carries the link inside the text, since no separate URL is set for it.
				spsina.setText(getString(R.string.tv_detail) + "http://www.punchbox.example/"); // 内容
				spsina.setImageUrl(httpUtil.server+"/punchbox/pictures/uploadPictures/punchbox.png");
				Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME); // 相应平台
				isPreferences.updateSp("i_platform", 3);
				if (iShareTask == null)
				{
					iShareTask = new ShareTask();
					iShareTask.execute();
				}
				sina.share(spsina); // 分享
				break;
			default:
				break;
		}
	}

	/**
	 * 分享好友
	 */
	private class ShareTask extends AsyncTask<String, Void, String>
	{
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute()
		{
			js_input = new JSONObject();
			try
			{
				// User id is empty when none is saved; platform is 0 if the key was never written.
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("platform", isPreferences.getSp().getInt("i_platform", 0));
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				// The response code sent is always 200.
				js_input.put("responseCode", 200);
			} catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("qwert", js_input + "===============");
			String[] requery = comFunction.getDataFromServer_P(FriendActivity.this, "/sociality/shareAccumulatePoints", js_input, isCheckHeader, userLoginId,
					accessToken);
			// Same status handling as in ForgotpwdActivity: a 200 transport status with a non-200
			// app code becomes "401" or the server message, and "500" or "net_error" use
			// requery[1].
			if (requery[0] != null && "200".equals(requery[0]))
			{
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200)
				{
					if (commonResult.getCode() == 401)
					{
						errorString = "401";
					} else
					{
						message = commonResult.getMessage();
						if (message == null)
							errorString = "抱歉，执行有误";
						else
							errorString = message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0]))
			{
				errorString = requery[1];
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			// Cleared first so the next tap can send another report.
			iShareTask = null;
			try
			{
				if (errorString != null)
				{
					// An expired session shows a prompt, closes this screen and opens
					// LoginActivity; other errors are only toasted, and success shows nothing.
					if (errorString.equals("401"))
					{
						comFunction.toastMsg(getString(R.string.tv_also_login), FriendActivity.this);
						finish();
						startActivity(new Intent(FriendActivity.this, LoginActivity.class));
					} else
					{
						comFunction.toastMsg(errorString, FriendActivity.this);
						errorString = null;
					}

				}
			} catch (Exception e)
			{
			}
		}
	}
}
