/*
 * Lets the signed-in user edit a profile (nickname, avatar, gender, birthdate, height, weight,
 * sandbag weight) and send it to the server's `/users/modify` endpoint. `onCreate` fills the
 * screen from the `User` passed in the intent and clears the preference keys that hold pending
 * picks. Each picker dialog and the image chooser write their choice into those preference keys.
 * On save, `DataTask` builds the JSON request from those keys, falling back to the `User` field
 * for any key not set in this session. It then posts the request off the UI thread and reports the
 * outcome through toasts.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.SimpleUser;
import com.allaren.model.User;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.DateTimePickDialogUtil;
import com.allaren.wheelview.bitmapToBase64;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 个人资料修改
 */
public class PersonalDataActivity extends Activity implements NumberPicker.OnValueChangeListener
{
	private LinearLayout ll_age, ll_sdweight, ll_back, ll_sex, ll_height, ll_weight, ll_imageView, ll_save,
			ll_ok, ll_cancel;
	private EditText et_age, et_personalName;
	private TextView tv_age, tv_sex, tv_height, tv_weight, tv_sdweight, tv_personalName, tv_code;
	private ImageView img_head;

	private sPreferences isPreferences;

	/**
	 * Passed unchanged to `comFunction.getDataFromServer_P` with the login id and token on every
	 * save.
	 */
	private boolean isCheckHeader = true;

	/**
	 * Both credentials are read once from preferences in `onCreate` and reused for each save
	 * request.
	 */
	private String userLoginId = null;
	private String accessToken = null;
	/**
	 * Shared by image loading in `onActivityResult` and by `DataTask`; each creates a fresh dialog
	 * here before showing it.
	 */
	private CustomProgressDialog pd = null;

	private String message;

	/**
	 * Points at the most recently created instance; assigned in `onCreate` and never cleared in
	 * this class.
	 */
	public static PersonalDataActivity instance = null;

	/**
	 * Profile received through the intent extra "ser_user"; it supplies the initial screen values
	 * and the fallback for every unset preference key.
	 */
	private User user;
	/**
	 * Holds the parsed server reply of the last save; written on the background thread in
	 * `doInBackground`.
	 */
	private SimpleUser simpleUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_mg);
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		instance = this;
		// Missing keys yield empty strings, which are then sent as the login id and token.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		// Must be present in the intent, since `initView` and every dialog dereference it.
		user = (User) getIntent().getSerializableExtra("ser_user");
		// 清掉上次(注册、其他账号或未保存的修改)暂存的值, 保存时只发送本次选的
		isPreferences.getSp().edit().remove("m_headPhoto").remove("i_gender").remove("i_h").remove("i_w").remove("m_sandbagWeight").commit();

		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_age.setOnClickListener(click);
		et_age = (EditText) findViewById(R.id.et_age);

		ll_sdweight = (LinearLayout) findViewById(R.id.ll_sdweight);
		ll_sdweight.setOnClickListener(click);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(click);

		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_sex.setOnClickListener(click);
		tv_sex = (TextView) findViewById(R.id.tv_sex);

		ll_height = (LinearLayout) findViewById(R.id.ll_height);
		ll_height.setOnClickListener(click);
		ll_weight = (LinearLayout) findViewById(R.id.ll_strength);
		ll_weight.setOnClickListener(click);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_sdweight = (TextView) findViewById(R.id.tv_sdweight);

		ll_imageView = (LinearLayout) findViewById(R.id.ll_imageView);
		ll_imageView.setOnClickListener(click);
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_personalName = (EditText) findViewById(R.id.et_personalName);

		et_personalName.setFocusable(true);
		et_personalName.setFocusableInTouchMode(true);
		et_personalName.requestFocus();

		// Opens the soft keyboard for the nickname field after a 998 ms delay; the `TimerTask`
		// runs on the timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_personalName, 0);
			}
		}, 998);

		et_personalName.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// s 输入框中变化后的字符串
				// start 输入字符的开始位置
				// before 被替换的原字符长度
				// count 输入字符的长度
				// 当count>0时标示新增(有新字符加入)
				if (count > 0)
				{
					// Isolates only the newly inserted characters; for example, typing "ab" at
					// position 3 gives start 3 and count 2, so `tmps` is s[3..5].
					String tmps = s.subSequence(start, start + count).toString();

					// A failed character check replaces the whole text with the part before the
					// insertion point, so any text after the caret is dropped as well.
					if (!comFunction.isNumAbcChinese(tmps, count))
					{
						et_personalName.setText(s.subSequence(0, start));
						et_personalName.setSelection(start);
					}
					else
					{
						// This check gets the whole new string and its length up to the end of the
						// insertion; a failure shows the length error and truncates the text the
						// same way.
						if (!comFunction.isOutCNum(s.toString(), start + count))
						{
							comFunction.toastMsg(getString(R.string.err_lenght_nickname),
									PersonalDataActivity.this);
							et_personalName.setText(s.subSequence(0, start));
							et_personalName.setSelection(start);
						}
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		tv_personalName = (TextView) findViewById(R.id.tv_personalName);
		ll_save = (LinearLayout) findViewById(R.id.ll_save);
		ll_save.setOnClickListener(click);
		initView();
	}

	private void initView()
	{
		if (!"".equals(user.getHeadPhotoUrl()))
		{
			Glide.with(PersonalDataActivity.this).load(httpUtil.server+"/sandbag/" + user.getHeadPhotoUrl()).into(img_head);//头像
		}

		if (!"".equals(user.getInvitationCode()))
		{
			tv_code.setText(user.getInvitationCode());//邀请码
		}

		tv_personalName.setText(user.getNickname());
		et_personalName.setText(user.getNickname());
		// Places the caret after the prefilled nickname; an empty nickname gives position 0.
		et_personalName.setSelection(user.getNickname().length());
		if (!"".equals(user.getGender()))
		{
			if (user.getGender() == 0)
			{
				tv_sex.setText(getString(R.string.tv_men));//男:0; 女:1
			}
			else
			{
				tv_sex.setText(getString(R.string.tv_women));
			}

		}

		if (!"".equals(user.getBirthdate()))
		{
			String bir = user.getBirthdate();
			// Reorders the stored string by character positions, for example "15071990" becomes
			// "1990-07-15". `DataTask` reverses this by splitting on '-', so both formats must
			// stay in step.
			String birthdate = bir.substring(4, 8) + "-" + bir.substring(2, 4) + "-" + bir.substring(0, 2);
			et_age.setText(birthdate);
		}
		if (!"".equals(user.getHeight()))
		{
			// A height of -1 is shown as an empty field rather than "-1cm"; weight below follows
			// the same rule.
			if (user.getHeight() == -1)
			{
				tv_height.setText("");
			}
			else
			{
				tv_height.setText(user.getHeight() + "cm");
			}
		}
		if (!"".equals(user.getWeight()))
		{
			if (user.getWeight() == -1)
			{
				tv_weight.setText("");
			}
			else
			{
				tv_weight.setText(user.getWeight() + "kg");
			}

			if (!"".equals(user.getSandbagWeight()))
			{
				tv_sdweight.setText(user.getSandbagWeight() + "kg");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is not checked, so any successful result is treated as the avatar pick
		// started with code 1. The progress dialog covers the synchronous decode and is dismissed
		// on both the success and the IOException path.
		if (resultCode == RESULT_OK)
		{
			pd = CustomProgressDialog.createDialog(PersonalDataActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
			Uri uri = data.getData();

			ContentResolver cr = this.getContentResolver();
			try
			{
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				bitmapToBase64 toBase64 = new bitmapToBase64();
				String base64 = toBase64.bitmapToBase64(bitmap);
				// Stores the picture as a JPEG data-URI string; `DataTask` sends it as
				// "headPhoto", and an empty value means no new avatar this session.
				isPreferences.updateSp("m_headPhoto", "data:image/jpeg;base64," + base64);

				// The preview reloads from the original URI rather than from the encoded bitmap.
				Glide.with(PersonalDataActivity.this).load(uri).into(img_head);

				if (pd.isShowing())
				{
					pd.dismiss();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (pd.isShowing())
				{
					pd.dismiss();
				}
			}

		}
	}

	// 修改年龄
	public void showAge()
	{
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_gen));
		d.setContentView(R.layout.personal_dialog);

		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);

		np.setMaxValue(100);
		np.setMinValue(0);
		np.setValue(20);
		np.setOnValueChangedListener(this);
		ll_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tv_age.setText(String.valueOf(np.getValue()));
				d.dismiss();
			}
		});
		ll_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	public void showHe()
	{
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_height));
		d.setContentView(R.layout.personal_dialog);

		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		np.setMaxValue(220);
		np.setMinValue(100);
		// Starts from this session's pending pick if one exists, otherwise from the profile
		// height; the picker range is 100–220.
		np.setValue(isPreferences.getSp().getInt("i_h", user.getHeight()));
		np.setOnValueChangedListener(this);
		ll_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tv_height.setText(String.valueOf(np.getValue()) + "cm");
				isPreferences.updateSp("i_h", np.getValue());
				d.dismiss();
			}
		});
		ll_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	public void showsdweight()
	{
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_sdheight));
		d.setContentView(R.layout.personal_dialog);

		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		np.setMaxValue(99);
		np.setMinValue(0);
		// Sandbag weight is kept as a string, unlike height and weight, which are ints.
		String weight = isPreferences.getSp().getString("m_sandbagWeight", user.getSandbagWeight());
		BigDecimal w = null;
		try
		{
			// The "" prefix turns a null weight into the text "null", which fails to parse and
			// leaves `w` null.
			w = new BigDecimal("" + weight);
		}
		catch (NumberFormatException nfe)
		{

		}
		if (w == null)
		{
			np.setValue(0);
		}
		else
		{
			// `intValue` drops any fraction, so "12.5" opens the picker at 12; a confirmed pick is
			// then stored as a whole number.
			np.setValue(w.intValue());
		}

		np.setOnValueChangedListener(this);
		ll_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tv_sdweight.setText(String.valueOf(np.getValue()) + "kg");
				isPreferences.updateSp("m_sandbagWeight", "" + np.getValue());
				d.dismiss();
			}
		});
		ll_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	public void showStreng()
	{
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_weight));
		d.setContentView(R.layout.personal_dialog);

		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		np.setMaxValue(150);
		np.setMinValue(30);
		// Weight uses a range of 30–150 with the same pending-or-profile start as height.
		np.setValue(isPreferences.getSp().getInt("i_w", user.getWeight()));
		np.setOnValueChangedListener(this);
		ll_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tv_weight.setText(String.valueOf(np.getValue()) + "kg");
				isPreferences.updateSp("i_w", np.getValue());
				d.dismiss();
			}
		});

		ll_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	// 性别
	public void showSex()
	{
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_gen));
		d.setContentView(R.layout.personal_dialog);

		// 注册控件
		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);

		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		// The picker index doubles as the gender code: 0 for the first entry and 1 for the second,
		// matching the values `initView` reads.
		final String sex[] = { getString(R.string.tv_men), getString(R.string.tv_women) };
		np.setDisplayedValues(sex);
		np.setMaxValue(sex.length - 1);
		np.setMinValue(0);
		np.setWrapSelectorWheel(false);// 这里设置false可以让numberpicker不自动循环
		np.setOnValueChangedListener(this);

		ll_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tv_sex.setText(sex[np.getValue()]);
				// Only the index is stored; `DataTask` reads "i_gender" and falls back to the
				// profile gender.
				isPreferences.updateSp("i_gender", np.getValue());

				d.dismiss();
			}
		});

		ll_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	@Override
	public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Performs one save. The request is built on the UI thread in `onPreExecute`, sent in
	 * `doInBackground`, and the outcome is shown in `onPostExecute`. An error travels between the
	 * two stages through `errorString`; null means no error was recorded.
	 */
	private class DataTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Any exception while filling the object is swallowed, so the request may go out with only
		 * the fields added before the failure.
		 */
		JSONObject js_input;

		@Override
		protected void onPreExecute()
		{
			pd = CustomProgressDialog.createDialog(PersonalDataActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
			js_input = new JSONObject();
			try
			{

				js_input.put("userId", "" + isPreferences.getSp().getString("m_userId", ""));
				js_input.put("nickname", et_personalName.getText());
				// Each value comes from a preference key when this session set it, otherwise from
				// the `User` passed in; the same applies to the other fields below.
				js_input.put("gender", isPreferences.getSp().getInt("i_gender", user.getGender()));

				if (!et_age.getText().toString().equals(""))
				{
					String birthdate = et_age.getText().toString();
					isPreferences.updateSp("m_birthdate", birthdate);
					// Converts the displayed "1990-07-15" back to "15071990" for the server; the
					// displayed form is also saved under "m_birthdate".
					js_input.put("birthdate", birthdate.split("-")[2] + birthdate.split("-")[1] + birthdate.split("-")[0]);
				}

				// Empty unless an image was picked this session, since `onCreate` removes the key.
				js_input.put("headPhoto", "" + isPreferences.getSp().getString("m_headPhoto", ""));
				js_input.put("sandbagWeight",
						isPreferences.getSp().getString("m_sandbagWeight", user.getSandbagWeight()));
				js_input.put("height", isPreferences.getSp().getInt("i_h", user.getHeight()));
				js_input.put("weight", isPreferences.getSp().getInt("i_w", user.getWeight()));
				// The language code defaults to 1 when the preference was never set.
				js_input.put("language",  isPreferences.getSp().getInt("i_language", 1));
			}
			catch (Exception e)
			{
			}
		}

		JSONObject jobj = null;
		String errorString = null;

		@Override
		protected String doInBackground(String... params)
		{
			Gson gson = new Gson();
			Log.i("qwert", js_input + "==========");
			String[] requery = comFunction.getDataFromServer_P(PersonalDataActivity.this,
					"/users/modify", js_input, isCheckHeader, userLoginId,
					accessToken);
			// `requery[0]` holds the HTTP-level status or "net_error", and `requery[1]` holds the
			// body or an error text. A 200 response is then checked again against the code inside
			// the JSON body.
			if ((requery[0] != null) && ("200".equals(requery[0])))
			{

				simpleUser = gson.fromJson(requery[1], SimpleUser.class);

				if (simpleUser.getCode() != 200)
				{
					// The literal "401" serves as a marker that `onPostExecute` turns into a
					// forced re-login.
					if (simpleUser.getCode() == 401)
					{
						errorString = "401";
					}
					else
					{
						message = simpleUser.getMessage();

						if (message == null)
						{
							errorString = "抱歉，执行有误";
						}
						else
						{
							errorString = message;
						}
					}
				}
			}
			else if (("500".equals(requery[0])) || ("net_error".equals(requery[0])))
			{
				// For 500 or a network error, the text supplied by the helper is shown directly.
				// Any other status leaves `errorString` null, which takes the same branch as a
				// completed save.
				errorString = requery[1];
			}
			// The result value is unused; everything passes through fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Clearing the field lets the save button start a new task; it is set again only in
			// the click handler.
			iDataTask = null;
			if (pd.isShowing())
			{
				pd.dismiss();
			}
			try
			{
				if (errorString != null)
				{

					// On the re-login marker, the screen closes and opens `LoginActivity`; the
					// other errors are only toasted.
					if (errorString.equals("401"))
					{
						comFunction.toastMsg(getString(R.string.tv_also_login), PersonalDataActivity.this);
						finish();
						startActivity(new Intent(PersonalDataActivity.this, LoginActivity.class));
					}
					else
					{
						comFunction.toastMsg(errorString, PersonalDataActivity.this);
					}
				}
				else
				{
					// On success only the read-only name label is refreshed, because the other
					// labels were already updated when each dialog was confirmed.
					tv_personalName.setText(et_personalName.getText());
					comFunction.toastMsg(getString(R.string.tv_xiugai), PersonalDataActivity.this);
				}
			}
			catch (Exception e)
			{
			}

		}

	}

	/**
	 * Non-null while a save is running, so repeated taps on save do not start a second request.
	 */
	private DataTask iDataTask;

	private View.OnClickListener click = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_age:
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						PersonalDataActivity.this, "");
				dateTimePicKDialog.dateTimePicKDialog(et_age);
				break;
			case R.id.ll_sex:
				showSex();
				break;
			case R.id.ll_height:
				showHe();
				break;
			case R.id.ll_strength:
				showStreng();
				break;
			case R.id.ll_sdweight:
				showsdweight();
				break;
			case R.id.ll_save:
				// A blank nickname is first restored to the profile nickname; the empty-nickname
				// toast appears only if that profile value is blank as well.
				if (et_personalName.getText().toString().trim().equals(""))
				{
					et_personalName.setText(user.getNickname());
				}
				if (comFunction.isNullorSpace(et_personalName.getText().toString().trim()))
				{
					comFunction.toastMsg(getString(R.string.err_empty_nickname), PersonalDataActivity.this);
					break;
				}

				if (iDataTask == null)
				{
					iDataTask = new DataTask();
					iDataTask.execute();
				}

				break;

			case R.id.ll_imageView:

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser result comes back through `onActivityResult`, which handles the
				// avatar.
				startActivityForResult(intent, 1);

				break;
			}
		}

	};

}
