/*
 * Resets a forgotten password for an email address or phone number in three server calls. The code
 * button validates the account text, stores it and its type in preferences and runs AccountTask; a
 * reply code of 400 chains into CodeTask. CodeTask keeps the returned verification, remembers the
 * account it was sent for and starts a 60-second button lockout. The OK button checks the typed
 * code, the unchanged account and both passwords against that state, then DataTask posts the
 * hashed new password and closes the screen on success. Each task field doubles as a guard, so
 * only one of each runs at a time.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.model.Verification;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.md5;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotpwdActivity extends Activity implements View.OnClickListener
{
	private Button btn_back, bt_get_code, bt_ok;
	private LinearLayout ll_back;
	private EditText et_email, et_code, et_password, et_ypassword;
	private CommonResult commonResult;
	/**
	 * Passed as false to every request here, together with userLoginId and accessToken, which this
	 * class never assigns.
	 */
	private boolean isCheckHeader = false;
	private CodeTask iCodeTask;
	private AccountTask iAccountTask;
	private String message;
	private DataTask iDataTask;
	private sPreferences isPreferences;
	private MessageErr messageErr;
	/**
	 * Countdown that keeps the code button disabled after a code has been sent.
	 */
	private TimeCount time;
	private String userLoginId, accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpwd);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);

		comFunction.notification(this, R.color.zhu_zi);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);

		bt_get_code = (Button) findViewById(R.id.bt_get_code);
		bt_get_code.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms, so the label counts down about once a
		// second.
		time = new TimeCount(60000, 1000);

		et_email = (EditText) findViewById(R.id.et_email);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_ypassword = (EditText) findViewById(R.id.et_ypassword);
	}

	@Override
	protected void onDestroy()
	{
		// Stops the countdown so its ticks do not update the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back:
				finish();
				break;
			case R.id.bt_get_code:
				if (infoCheckemail())
				{
					// Text that passed infoCheckemail but is not an email is treated as a phone
					// number: type 2 for email, 1 for phone, with the other contact key cleared in
					// preferences.
					if (comFunction.isEmail(et_email.getText().toString()))
					{
						isPreferences.updateSp("m_email", et_email.getText().toString());
						isPreferences.updateSp("m_mobilePhone", "");
						accountType = 2;
						isPreferences.updateSp("i_accountType", 2);
					} else
					{
						isPreferences.updateSp("m_mobilePhone", et_email.getText().toString());
						isPreferences.updateSp("m_email", "");
						accountType = 1;
						isPreferences.updateSp("i_accountType", 1);
					}
					if (comFunction.isWiFi_3G(this))
					{
						// A tap while an account check is still running is ignored rather than
						// starting a second request.
						if (iAccountTask == null)
						{
							iAccountTask = new AccountTask();
							iAccountTask.execute();
						}
					} else
						comFunction.toastMsg(getString(R.string.err_not_netlink), this);
				}
				break;
			case R.id.bt_ok:
				// Field validation runs before the network check, so users who are offline still
				// see field errors first.
				if (infoCheck())
				{
					if (comFunction.isWiFi_3G(this))
					{
						if (iDataTask == null)
						{
							iDataTask = new DataTask();
							iDataTask.execute();
						}
					} else
						comFunction.toastMsg(getString(R.string.err_not_netlink), this);

				}
				break;
			default:
				break;
		}
	}

	/**
	 * 检测邮箱或手机号是否符合规定
	 */
	public boolean infoCheckemail()
	{
		// Checks run on the trimmed text; the first failing rule shows its toast and the method
		// returns false.
		boolean bflag = false;
		if (comFunction.isNullorSpace(et_email.getText().toString().trim()))
		{
			comFunction.toastMsg(getString(R.string.err_empty_email), this);
		} else if (!comFunction.isEmail(et_email.getText().toString().trim())
				&& !comFunction.isphone(et_email.getText().toString().trim()))
		{
			comFunction.toastMsg(getString(R.string.err_type_email_phone), this);
		} else
		{
			bflag = true;
		}
		return bflag;
	}

	/**
	 * 检测忘记密码页面信息是否符合规定
	 */
	public boolean infoCheck()
	{
		// Rules are checked in order and only the first failure is reported, so a missing or wrong
		// code hides any password errors.
		boolean bflag = false;
		if (verification == null)
		{
			// verification stays null until a CodeTask reply arrives, so tapping OK before
			// requesting a code asks for one.
			comFunction.toastMsg(getString(R.string.have_code), this);
		} else if (verification != null && !et_code.getText().toString().trim().equals(verification.getVerifiCode() + ""))
		{
			// Reached when the trimmed input differs from the server code turned into text, e.g.
			// 123456 becomes "123456".
			comFunction.toastMsg(getString(R.string.err_code), this);
		} else if (verification != null && !et_email.getText().toString().equals(codeAccount))
		{
			// Reached when the account field, compared untrimmed, no longer equals the account the
			// code was sent for.
			comFunction.toastMsg(getString(R.string.have_code), this);
		} else
			if (comFunction.isNullorSpace(et_email.getText().toString().trim()))
			{
				comFunction.toastMsg(getString(R.string.err_empty_email), this);
			} else if (comFunction.isNullorSpace(et_password.getText().toString().trim()))
			{
				comFunction.toastMsg(getString(R.string.err_empty_password), this);
			} else if (!comFunction.isNumAndABC(et_password.getText().toString().trim()))
			{
				comFunction.toastMsg(getString(R.string.err_lenght_password), this);
			} else if (comFunction.isNullorSpace(et_ypassword.getText().toString().trim()))
			{
				comFunction.toastMsg(getString(R.string.err_empty_repassword), this);
			} else if (!et_password.getText().toString().trim().equals(et_ypassword.getText().toString().trim()))
			{
				// Both fields must match after trimming; DataTask then sends only the confirm
				// field.
				comFunction.toastMsg(getString(R.string.err_not_password), this);
			} else
			{
				bflag = true;
			}
		return bflag;
	}

	/**
	 * Set on each code-button tap (1 phone, 2 email) and read by all three tasks; it stays -1
	 * until then.
	 */
	int accountType = -1;

	/**
	 * 忘记密码请求
	 */
	private class DataTask extends AsyncTask<String, Void, String>
	{
		JSONObject js_input;
		JSONObject jobj = null;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute()
		{
			// Built on the UI thread because it reads the EditText fields; an exception while
			// building leaves the remaining keys out.
			js_input = new JSONObject();
			try
			{
				js_input.put("account", et_email.getText().toString());
				js_input.put("accountType", accountType);
				// Hashes the trimmed confirm field with md5.MD5; infoCheck has already made it
				// equal to the trimmed password.
				js_input.put("newPassword", md5.MD5(et_ypassword.getText().toString().trim()));
				// Language falls back to 1 when none is stored.
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			// requery[0] holds a status string and requery[1] the body or error text.
			String[] requery = comFunction.getDataFromServer_P(ForgotpwdActivity.this, "/users/password", js_input,isCheckHeader,userLoginId,accessToken);
			try
			{
				// A transport status of 200 can still carry an application code: anything but 200
				// becomes an error, with 401 kept as the marker "401" and other codes using the
				// server message or a fixed fallback.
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
					// Only "500" and "net_error" take requery[1] as the error text.
					errorString = requery[1];
				}
			} catch (Exception e)
			{
				// A parse failure is reported with the fixed fallback message.
				errorString = "抱歉，执行有误";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Cleared first so the OK button can start a new request even if the rest of this
			// method throws.
			iDataTask = null;
			try
			{

				// With no error recorded, a success toast shows and the screen closes.
				if (errorString != null)
					comFunction.toastMsg(errorString, ForgotpwdActivity.this);
				else
				{
					comFunction.toastMsg(getString(R.string.tv_okpassword), ForgotpwdActivity.this);
					finish();
				}

			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private class CodeTask extends AsyncTask<String, Void, String>
	{
		String act, errorString;
		final ProgressDialog pd = new ProgressDialog(ForgotpwdActivity.this);
		JSONObject jobj = null;
		JSONObject js_input = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute()
		{
			// No cancel listener is set, so dismissing the dialog leaves the request running.
			pd.setIndeterminate(true);
			pd.setMessage(getString(R.string.tv_tab_ycode));
			pd.setCancelable(true);
			pd.show();
			act = "/users/verification";
			errorString = null;
			js_input = new JSONObject();
			try
			{
				// Request values go into a map for the GET-style helper, read from the fields on
				// the UI thread.
				params.put("account", et_email.getText().toString());
				params.put("accountType", accountType);
				params.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... args)
		{
			String[] requery = comFunction.getAllFromServer_G(ForgotpwdActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
			if (requery[0] != null && "200".equals(requery[0]))
			{
				// Stored on the activity, where infoCheck reads it to compare the typed code.
				verification = gson.fromJson(requery[1], Verification.class);
				if (verification.getCode() != 200)
				{
					if (verification.getCode() == 401)
					{
						errorString = "401";
					} else
					{
						message = verification.getMessage();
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
			// Clearing the reference lets the next accepted account check start another CodeTask.
			iCodeTask = null;
			try
			{
				if (pd.isShowing())
					pd.dismiss();
				if (errorString == null)
				{
					// The account comes from the request map rather than the field, so later edits
					// to the field make infoCheck ask for a new code.
					codeAccount = (String) params.get("account");
					// The lockout starts only after a code was requested without error.
					time.start();
				}
				else
				{
					comFunction.toastMsg(errorString, ForgotpwdActivity.this);
					errorString = null;
				}
			} catch (Exception e)
			{
			}
		}

	}

	/**
	 * 检查账号是否已注册
	 */
	private class AccountTask extends AsyncTask<String, Void, String>
	{
		String act, errorString;
		JSONObject jobj = null;
		JSONObject js_input = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute()
		{
			// Queried with the same account, type and language that CodeTask sends.
			act = "/users/accountIsRegistered";
			errorString = null;
			js_input = new JSONObject();
			try
			{
				params.put("account", et_email.getText().toString());
				params.put("accountType", accountType);
				params.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... args)
		{
			String[] requery = comFunction.getAllFromServer_G(ForgotpwdActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
			Log.i("qwer", requery[1] + "!!!");
			if (requery[0] != null && "200".equals(requery[0]))
			{
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				// Code 400 is kept as "400" on its own, since onPostExecute treats it as the
				// go-ahead for sending a code.
				if (commonResult.getCode() != 200)
				{
					if (commonResult.getCode() == 401)
					{
						errorString = "401";
					} else if (commonResult.getCode() == 400)
					{
						errorString = "400";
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
			iAccountTask = null;
			try
			{
				// A null error means code 200 and leads to a prompt to register first; "400"
				// starts CodeTask unless one is running; other errors are toasted.
				if (errorString == null)
					comFunction.toastMsg("先注册账号", ForgotpwdActivity.this);
				else if (errorString.equals("400"))
				{
					if (iCodeTask == null)
					{
						iCodeTask = new CodeTask();
						iCodeTask.execute();
					}
				} else if (errorString != null)
				{
					comFunction.toastMsg(errorString, ForgotpwdActivity.this);
					errorString = null;
				}
			} catch (Exception e)
			{
			}
		}

	}

	/**
	 * Set by CodeTask; null until the first code reply arrives.
	 */
	private Verification verification;
	/**
	 * Exact account text the current code was requested for.
	 */
	private String codeAccount;

	/**
	 * Turns the countdown into button state: disabled and showing remaining seconds while running,
	 * re-enabled with a retry label at the end.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			bt_get_code.setText(getString(R.string.tv_revalidation));
			bt_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			bt_get_code.setClickable(false);
			// Whole seconds by integer division, e.g. 59999 ms left shows "59S".
			bt_get_code.setText(millisUntilFinished / 1000 + "S");
		}
	}

}
