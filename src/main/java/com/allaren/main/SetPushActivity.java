/*
 * Shows a user's seven push-reminder switches and a practice reminder time, and keeps them in step
 * with the server. onCreate reads the stored login id and access token, starts MindTask to fetch
 * the current settings, and makes each row clickable. When the fetch succeeds, initView shows each
 * switch by making one of its two RelativeLayouts visible. A tap flips that pair at once, stores
 * "index:flag" under m_remindingValue in the preferences, and starts a DataTask, which reads that
 * value and ed_time and posts them. Both tasks send a 401 reply to the login screen and show other
 * failures as a toast.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.model.UserRemindings;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.DateTimeDialogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPushActivity extends Activity implements View.OnClickListener
{
	private LinearLayout ll_back;
	private TextView tv_set;
	private LinearLayout ll_tiezi, ll_time, ll_comments, ll_attention, ll_trainer, ll_socre,
			ll_xitong, ll_xunlian;
	private RelativeLayout rl_tzno, rl_tzoff, rl_plno, rl_ploff, rl_gzno, rl_gzoff, rl_tno,
			rl_toff, rl_yno, rl_yoff, rl_xtno, rl_xtoff, rl_xlno, rl_xloff;
	private EditText ed_time;
	private TextView tv_time;
	/**
	 * Preference wrapper used by onCreate and both tasks; its m_remindingValue key carries each
	 * change from onClick and the time dialog to DataTask.
	 */
	private sPreferences isPreferences;
	/**
	 * Holds the running settings query; onCreate starts one only while this is null, and
	 * MindTask.onPostExecute clears it.
	 */
	private MindTask iMindTask;
	private MessageErr messageErr;
	private String message;
	private CommonResult commonResult;
	/**
	 * Filled by MindTask on its worker thread; initView reads it only from onPostExecute and
	 * expects at least seven entries in getUserReminds.
	 */
	private UserRemindings userRemindings;
	/**
	 * Passed unchanged to every server call together with userLoginId and accessToken; nothing
	 * here changes it.
	 */
	private boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;
	private CustomProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_push);
		comFunction.notification(SetPushActivity.this, R.color.zhu_zi);
		CrashReport.initCrashReport(SetPushActivity.this, "YOUR_BUGLY_APP_ID", false);

		isPreferences = new sPreferences(SetPushActivity.this);
		// Both credentials default to "" when not stored and are read only once, here.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// The query starts before the views below are looked up. This works because onPostExecute,
		// which calls initView, is delivered on the main thread and so can only run after onCreate
		// returns.
		if (iMindTask == null)
		{
			iMindTask = new MindTask();
			iMindTask.execute();
		}

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_set.setText(getString(R.string.tv_push));

		ed_time = (EditText) findViewById(R.id.ed_time);
		ll_tiezi = (LinearLayout) findViewById(R.id.ll_tiezi);
		ll_tiezi.setOnClickListener(this);
		rl_tzno = (RelativeLayout) findViewById(R.id.rl_tzno);
		rl_tzoff = (RelativeLayout) findViewById(R.id.rl_tzoff);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
		ll_comments.setOnClickListener(this);
		rl_plno = (RelativeLayout) findViewById(R.id.rl_plno);
		rl_ploff = (RelativeLayout) findViewById(R.id.rl_ploff);

		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(this);
		rl_gzno = (RelativeLayout) findViewById(R.id.rl_gzno);
		rl_gzoff = (RelativeLayout) findViewById(R.id.rl_gzoff);

		ll_trainer = (LinearLayout) findViewById(R.id.ll_trainer);
		ll_trainer.setOnClickListener(this);
		rl_tno = (RelativeLayout) findViewById(R.id.rl_tno);
		rl_toff = (RelativeLayout) findViewById(R.id.rl_toff);

		ll_socre = (LinearLayout) findViewById(R.id.ll_socre);
		ll_socre.setOnClickListener(this);
		rl_yno = (RelativeLayout) findViewById(R.id.rl_yno);
		rl_yoff = (RelativeLayout) findViewById(R.id.rl_yoff);

		ll_xitong = (LinearLayout) findViewById(R.id.ll_xitong);
		ll_xitong.setOnClickListener(this);
		rl_xtno = (RelativeLayout) findViewById(R.id.rl_xtno);
		rl_xtoff = (RelativeLayout) findViewById(R.id.rl_xtoff);

		ll_xunlian = (LinearLayout) findViewById(R.id.ll_xunlian);
		ll_xunlian.setOnClickListener(this);
		rl_xlno = (RelativeLayout) findViewById(R.id.rl_xlno);
		rl_xloff = (RelativeLayout) findViewById(R.id.rl_xloff);
	}

	/**
	 * Copies the fetched settings onto the screen. List entries 0 to 6 drive the pairs rl_tz,
	 * rl_pl, rl_gz, rl_t, rl_y, rl_xt and rl_xl in that order, and entry 6 also supplies the time.
	 * A list shorter than seven entries throws here.
	 */
	private void initView()
	{
		// 练习时间提醒时间
		if (!userRemindings.getUserReminds().get(6).getRemindingTime().equals(""))
		{
			// An empty time leaves ed_time unchanged. Otherwise only the first five characters are
			// kept, so "07:30:00" shows as "07:30"; a non-empty value shorter than five characters
			// would throw.
			ed_time.setText("" + userRemindings.getUserReminds().get(6).getRemindingTime().substring(0, 5));
		}

		// 帖子回复提醒
		if (userRemindings.getUserReminds().get(0).getIsEnabled() == 1)
		{
			rl_tzno.setVisibility(View.GONE);
			rl_tzoff.setVisibility(View.VISIBLE);
		} else
		{
			rl_tzno.setVisibility(View.VISIBLE);
			rl_tzoff.setVisibility(View.GONE);
		}

		// 评论回复提醒
		if (userRemindings.getUserReminds().get(1).getIsEnabled() == 1)
		{
			rl_plno.setVisibility(View.GONE);
			rl_ploff.setVisibility(View.VISIBLE);
		} else
		{
			rl_plno.setVisibility(View.VISIBLE);
			rl_ploff.setVisibility(View.GONE);
		}
		// 关注提醒
		if (userRemindings.getUserReminds().get(2).getIsEnabled() == 1)
		{
			rl_gzno.setVisibility(View.GONE);
			rl_gzoff.setVisibility(View.VISIBLE);
		} else
		{
			rl_gzno.setVisibility(View.VISIBLE);
			rl_gzoff.setVisibility(View.GONE);
		}
		// 教练提醒
		if (userRemindings.getUserReminds().get(3).getIsEnabled() == 1)
		{
			rl_tno.setVisibility(View.GONE);
			rl_toff.setVisibility(View.VISIBLE);
		} else
		{
			rl_tno.setVisibility(View.VISIBLE);
			rl_toff.setVisibility(View.GONE);
		}
		// 评分提醒
		if (userRemindings.getUserReminds().get(4).getIsEnabled() == 1)
		{
			rl_yno.setVisibility(View.GONE);
			rl_yoff.setVisibility(View.VISIBLE);
		} else
		{
			rl_yno.setVisibility(View.VISIBLE);
			rl_yoff.setVisibility(View.GONE);
		}
		// 系统提醒
		if (userRemindings.getUserReminds().get(5).getIsEnabled() == 1)
		{
			rl_xtno.setVisibility(View.GONE);
			rl_xtoff.setVisibility(View.VISIBLE);
		} else
		{
			rl_xtno.setVisibility(View.VISIBLE);
			rl_xtoff.setVisibility(View.GONE);
		}
		// 练习时间提醒
		if (userRemindings.getUserReminds().get(6).getIsEnabled() == 1)
		{
			rl_xlno.setVisibility(View.GONE);
			rl_xloff.setVisibility(View.VISIBLE);
		} else
		{
			rl_xlno.setVisibility(View.VISIBLE);
			rl_xloff.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_tiezi:
			// A hidden rl_tzno means the switch is on, so this tap turns it off and stores "1:0".
			// The number before the colon is the list index plus one (entry 0 here), and the
			// number after it is the new isEnabled.
			if (rl_tzno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "1:0");
				rl_tzno.setVisibility(View.VISIBLE);
				rl_tzoff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "1:1");
				rl_tzno.setVisibility(View.GONE);
				rl_tzoff.setVisibility(View.VISIBLE);
			}

			// Each toggle sends its own request. The value to send is read in onPreExecute, and
			// the requests run one after another in the order of the toggles.
			new DataTask().execute();
			break;
		case R.id.ll_time:
			DateTimeDialogUtil dateTimePicKDialog = new DateTimeDialogUtil(SetPushActivity.this,
					"");
			// The picker is opened with the field's current text and writes the chosen time back
			// into ed_time; when it closes, the training reminder is sent again with that time.
			dateTimePicKDialog.dateTimePicKDialog(ed_time, "" + ed_time.getText()).setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Resends the practice reminder with its state unchanged, "7:1" when on and
					// "7:0" when off, so closing the picker only updates the time that DataTask
					// reads from ed_time.
					isPreferences.updateSp("m_remindingValue", rl_xlno.getVisibility() == View.GONE ? "7:1" : "7:0");
					new DataTask().execute();
				}
			});
			break;
		case R.id.ll_comments:
			// Same pattern as ll_tiezi for entry 1, storing "2:0" or "2:1". The cases below handle
			// entries 2 to 6 with prefixes 3 to 7.
			if (rl_plno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "2:0");
				rl_plno.setVisibility(View.VISIBLE);
				rl_ploff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "2:1");
				rl_plno.setVisibility(View.GONE);
				rl_ploff.setVisibility(View.VISIBLE);
			}

			new DataTask().execute();
			break;
		case R.id.ll_attention:
			if (rl_gzno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "3:0");
				rl_gzno.setVisibility(View.VISIBLE);
				rl_gzoff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "3:1");
				rl_gzno.setVisibility(View.GONE);
				rl_gzoff.setVisibility(View.VISIBLE);
			}

			new DataTask().execute();
			break;
		case R.id.ll_trainer:
			if (rl_tno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "4:0");
				rl_tno.setVisibility(View.VISIBLE);
				rl_toff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "4:1");
				rl_tno.setVisibility(View.GONE);
				rl_toff.setVisibility(View.VISIBLE);
			}

			new DataTask().execute();
			break;
		case R.id.ll_socre:
			if (rl_yno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "5:0");
				rl_yno.setVisibility(View.VISIBLE);
				rl_yoff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "5:1");
				rl_yno.setVisibility(View.GONE);
				rl_yoff.setVisibility(View.VISIBLE);
			}

			new DataTask().execute();
			break;
		case R.id.ll_xitong:
			if (rl_xtno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "6:0");
				rl_xtno.setVisibility(View.VISIBLE);
				rl_xtoff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "6:1");
				rl_xtno.setVisibility(View.GONE);
				rl_xtoff.setVisibility(View.VISIBLE);
			}

			new DataTask().execute();
			break;
		case R.id.ll_xunlian:
			if (rl_xlno.getVisibility() == View.GONE)
			{
				isPreferences.updateSp("m_remindingValue", "7:0");
				rl_xlno.setVisibility(View.VISIBLE);
				rl_xloff.setVisibility(View.GONE);
			} else
			{
				isPreferences.updateSp("m_remindingValue", "7:1");
				rl_xlno.setVisibility(View.GONE);
				rl_xloff.setVisibility(View.VISIBLE);
			}

			new DataTask().execute();
			break;
		}
	}

	/**
	 * Posts one reminder change to /users/setReminding. The outcome is carried in errorString, and
	 * the returned value is always null.
	 */
	private class DataTask extends AsyncTask<String, Void, String>
	{
		String errorString = null;

		Gson gson = new Gson();
		JSONObject js_input;
		JSONObject jobj = null;

		protected void onPreExecute()
		{
			// This runs on the calling thread inside execute(), so it picks up the
			// m_remindingValue that onClick stored just before. Every request also carries the
			// current ed_time text, even when a different switch was tapped. A failed put is
			// ignored and leaves that key out; language defaults to 1.
			js_input = new JSONObject();
			try
			{
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("remindingValue", isPreferences.getSp().getString("m_remindingValue", ""));
				js_input.put("remindingTime", "" + ed_time.getText());
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("qwert", "" + js_input);
			String[] requery = comFunction.getDataFromServer_P(SetPushActivity.this,
					"/users/setReminding", js_input, isCheckHeader, userLoginId, accessToken);
			// requery[0] is a status string and requery[1] is the body or error text. A "200"
			// whose own code is not 200 becomes "401" or the server message, with a fixed fallback
			// when the message is null. "500" or "net_error" shows requery[1]. Any other status
			// leaves errorString null, so nothing is shown.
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
						{
							errorString = "抱歉，执行有误";
						} else
						{
							errorString = message;
						}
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
			// Exceptions here are swallowed. A 401 closes this screen and opens LoginActivity. The
			// switch already flipped in onClick stays as shown, whatever the reply.
			try
			{
				if (errorString != null)
				{
					if (errorString.equals("401"))
					{
						comFunction
								.toastMsg(getString(R.string.tv_also_login), SetPushActivity.this);
						finish();
						startActivity(new Intent(SetPushActivity.this, LoginActivity.class));
					} else
					{
						comFunction.toastMsg(errorString, SetPushActivity.this);
						errorString = null;
					}
				}

			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Fetches the current settings from /users/queryReminding behind a progress dialog, then fills
	 * the screen.
	 */
	private class MindTask extends AsyncTask<String, Void, String>
	{
		String errorString = null;

		Gson gson = new Gson();
		String act;
		Map params = new HashMap();

		@Override
		protected void onPreExecute()
		{
			pd = CustomProgressDialog.createDialog(SetPushActivity.this);
			// The dialog cannot be dismissed by touch or back, so the screen stays blocked until
			// onPostExecute dismisses it.
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();

			act = "/users/queryReminding";

			// userId and language, which defaults to 1, go into the GET parameters together with a
			// fixed responseCode of 200.
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);

		}

		@Override
		protected String doInBackground(String... params)
		{
			// The field is named through this.params because the varargs parameter, also called
			// params, hides it.
			String[] requery = comFunction.getAllFromServer_G(SetPushActivity.this, this.params,
					act, isCheckHeader, userLoginId, accessToken);
			// Uses the same outcome rules as DataTask.doInBackground; on success, userRemindings
			// holds the parsed settings for initView.
			if (requery[0] != null && "200".equals(requery[0]))
			{
				userRemindings = gson.fromJson(requery[1], UserRemindings.class);
				if (userRemindings.getCode() != 200)
				{
					if (userRemindings.getCode() == 401)
					{
						errorString = "401";
					} else
					{
						message = userRemindings.getMessage();
						if (message == null)
						{
							errorString = "抱歉，执行有误";
						} else
						{
							errorString = message;
						}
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
			// Cleared before anything else so that a later query could start. The dialog is
			// dismissed before the result is handled, on errors too.
			iMindTask = null;
			if (pd.isShowing())
			{
				pd.dismiss();
			}

			// initView runs only when no error was recorded; after an error, the switches keep the
			// visibility set in the layout.
			if (errorString == null)
			{
				initView();
			}
			// 登录处理
			else if (errorString.equals("401"))
			{
				comFunction.toastMsg(getString(R.string.tv_also_login), SetPushActivity.this);
				finish();
				startActivity(new Intent(SetPushActivity.this, LoginActivity.class));
			} else
			{
				comFunction.toastMsg(errorString, SetPushActivity.this);
				errorString = null;
			}
		}
	}
}
