/*
 * Collects gender, height, weight, sandbag weight and birth date through picker dialogs, and
 * either saves them to shared preferences and moves on to RegFourActivity, or submits the whole
 * registration. On submit, DataTask builds a JSON body from values earlier steps stored in
 * preferences and posts it. On success it starts QueryTask, which uses the returned simpleUser's
 * id and access token to fetch the MainUser. QueryTask then stores the login id, token and user id
 * and opens SandbagActivity with both user objects. The two tasks hand data over only through the
 * activity fields simpleUser, mainUser, checkheader, userLoginId and accessToken, so QueryTask
 * must run after DataTask has succeeded.
 */
package com.allaren.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.SimpleUser;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.DateTimePickDialogUtil;
import com.allaren.wheelview.md5;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegThreeActivity extends FragmentActivity implements OnClickListener{
	private sPreferences isPreferences;
	private TextView tv_sex,tv_height,tv_weight,tv_sandbagweight;
	private Button bt_next;
	private EditText et_year;
	private LinearLayout ll_back,ll_pass;
	private LinearLayout ll_cancel,ll_ok;
	private String message;
	/**
	 * Birth date parts parsed from et_year; they stay 0 until a date is entered, and 0 in year_c
	 * makes the stored birthday empty.
	 */
	private int year_c=0,month_c=0,day_c=0;
	/**
	 * Header flag sent with each request: false for the registration post, set to true by
	 * QueryTask before the authorised query.
	 */
	private boolean checkheader = false;
	private SimpleUser simpleUser;
	private MainUser mainUser;
	/**
	 * Both stay null for the registration post unless an earlier QueryTask has filled them in.
	 */
	private String accessToken,userLoginId;
	/**
	 * Picker index of the chosen gender (0 for the first entry, 1 for the second); -1 means
	 * nothing was picked and is stored as such.
	 */
	private int gender=-1;
	private MessageErr messageErr;
	/**
	 * Non-null while a task is running; each task clears its own field in onPostExecute, which
	 * blocks a second submit or query until then.
	 */
	private DataTask iDataTask;
	private QueryTask iQueryTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_three);
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		ll_pass = (LinearLayout) findViewById(R.id.ll_pass);
		ll_pass.setOnClickListener(this);
		
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_height.setOnClickListener(this);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_weight.setOnClickListener(this);
		tv_sandbagweight = (TextView) findViewById(R.id.tv_sandbagweight);
		tv_sandbagweight.setOnClickListener(this);
		et_year = (EditText) findViewById(R.id.et_year);
		// Opens a date picker that writes the chosen date into et_year, whose text bt_next later
		// splits on "-".
		et_year.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						RegThreeActivity.this, "");
				dateTimePicKDialog.dateTimePicKDialog(et_year);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
			
		case R.id.ll_pass:
			if(comFunction.isWiFi_3G(this)){
				// A tap while a registration is already running is ignored.
				if(iDataTask==null){
					iDataTask = new DataTask();
					iDataTask.execute();
				}
			}else{
				comFunction.toastMsg(getString(R.string.err_not_netlink), this);
			}
			break;
		case R.id.tv_sex:
			showSex();
			break;
		case R.id.tv_height:
			showHe();
			break;
		case R.id.tv_weight:
			showStreng();
			break;
		case R.id.tv_sandbagweight:
			showWei();
			break;
		case R.id.bt_next:
			// Expects year-month-day text, e.g. "1990-3-7" gives year_c 1990, month_c 3, day_c 7;
			// on empty text the fields keep their previous values.
			if(!et_year.getText().toString().equals("")){
				year_c =Integer.parseInt(et_year.getText().toString().split("-")[0]);
				month_c =Integer.parseInt(et_year.getText().toString().split("-")[1]);
				day_c =Integer.parseInt(et_year.getText().toString().split("-")[2]);
			}
			//存入偏好设置
			isPreferences.updateSp("i_gender", gender);
			// A label still showing its placeholder resource means no value was picked, so that
			// preference is left as it was; otherwise the label holds the picker's integer.
			if(!getString(R.string.tv_tab_height).equals(tv_height.getText().toString())){
				isPreferences.updateSp("i_height",Integer.parseInt(tv_height.getText().toString()));
			}
			if(!getString(R.string.tv_tab_weight).equals(tv_weight.getText().toString())){
				isPreferences.updateSp("i_weight",Integer.parseInt(tv_weight.getText().toString()));
			}
			if(!getString(R.string.tv_tab_sandbagweight).equals(tv_sandbagweight.getText().toString())){
				isPreferences.updateSp("m_sandbagWeight",tv_sandbagweight.getText().toString());
			}
			//服务器格式 ddMMyyyy, 未选日期时为空
			isPreferences.updateSp("m_birthday",year_c==0?"":comFunction.getSumFoneTtwo(day_c)+comFunction.getSumFoneTtwo(month_c)+year_c);
			startActivity(new Intent(this, RegFourActivity.class));
			break;
		default:
			break;
		}
	}
	//sex滚轮选择
	public void showSex() {
			final Dialog d = new Dialog(this);
			d.setTitle(getString(R.string.tv_sel_gen));
			d.setContentView(R.layout.personal_dialog);
			// These fields are reassigned by every dialog; the click listeners capture the local
			// dialog and picker, so each dialog acts only on its own values.
			ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
			ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
			final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
			// Picker positions 0 and 1 map to these labels, and the position itself becomes
			// gender.
			final String sex[]={getString(R.string.tv_men),getString(R.string.tv_women)};
			np.setDisplayedValues(sex);
			np.setMaxValue(sex.length - 1);
			np.setMinValue(0);
			np.setWrapSelectorWheel(false);
			ll_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gender=np.getValue();
					tv_sex.setText(sex[np.getValue()]);
					d.dismiss();
				}
			});
			ll_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}
		//体重滚轮选择
	public void showStreng() {
			final Dialog d = new Dialog(this);
			d.setTitle(getString(R.string.tv_sel_weight));
			d.setContentView(R.layout.personal_dialog);
			ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
			ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
			final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
			// Body weight choices run 20 to 160, starting at 50.
			np.setMaxValue(160);
			np.setMinValue(20);
			np.setValue(50);
			ll_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_weight.setText(String.valueOf(np.getValue()));
					d.dismiss();
				}
			});
			ll_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}
	public void showWei() {
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_sdheight));
		d.setContentView(R.layout.personal_dialog);
		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		// Sandbag weight choices run 10 to 100, starting at 10; the result is kept as text, not as
		// an int.
		np.setMaxValue(100);
		np.setMinValue(10);
		np.setValue(10);
		ll_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sandbagweight.setText(String.valueOf(np.getValue()));
				d.dismiss();
			}
		});
		ll_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
	public void showHe() {
		final Dialog d = new Dialog(this);
		d.setTitle(getString(R.string.tv_sel_height));
		d.setContentView(R.layout.personal_dialog);
		ll_ok = (LinearLayout) d.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) d.findViewById(R.id.ll_cancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		// Height choices run 140 to 220, starting at 160.
		np.setMaxValue(220);
		np.setMinValue(140);
		np.setValue(160);
		ll_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_height.setText(String.valueOf(np.getValue()));
				d.dismiss();
			}
		});
		ll_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
	//取出注册信息
		private class QueryTask extends AsyncTask<String, Void, String> {
			String act;
			JSONObject jobj = null;
			JSONObject js_input = null;
			String errorString = null;
			Gson gson  = new Gson();
			Map params = new HashMap();
			@Override
			protected void onPreExecute() {
				act = "/users/queryMainUserById";
				params.put("userId", simpleUser.getUserId());
				params.put("language", isPreferences.getSp().getInt("i_language", 1));
				// From here on requests carry the header with the login id from preferences and
				// the token the registration returned.
				checkheader = true;
				userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
				accessToken = simpleUser.getAccessToken();
		  		js_input = new JSONObject();
			}
			@Override
			protected String doInBackground(String... args) {
				String [] requery = comFunction.getAllFromServer_G(RegThreeActivity.this, params, act , checkheader , userLoginId ,accessToken);
				// A "200" transport status still needs the body's own code: 401 is reported as the
				// text "401", other non-200 codes report the server message or a fixed fallback.
				if (requery[0] != null && "200".equals(requery[0])){
					mainUser = gson.fromJson(requery[1], MainUser.class);
					if(mainUser.getCode()!=200){
						if(mainUser.getCode()==401){
							errorString = "401";	
						}else{
						message = mainUser.getMessage();
						if(message == null)
							errorString = "抱歉，执行有误";
						else
							errorString = message;
						}	
					}
				}else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
					// On "500" or "net_error" the second array slot holds the text shown to the
					// user.
					errorString = requery[1];
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				iQueryTask=null;
				// Success path: finish this screen first, persist the credentials so later screens
				// can read them, then pass both user objects to SandbagActivity as serializable
				// extras.
				if(errorString == null){
					comFunction.toastMsg(getString(R.string.reg_ok), RegThreeActivity.this);
					finish();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					isPreferences.updateSp("m_userLoginId", simpleUser.getUserLoginId());
					isPreferences.updateSp("m_accessToken", simpleUser.getAccessToken());
					isPreferences.updateSp("m_userId",simpleUser.getUserId());
					bundle.putSerializable("reg_simpleUser", simpleUser);
					bundle.putSerializable("reg_mainUser", mainUser);
					intent.setClass(RegThreeActivity.this, SandbagActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					comFunction.toastMsg(errorString, RegThreeActivity.this);
					// Resets errorString so a later run of the same instance does not report a
					// stale error.
					errorString = null;
				}
			}
		}
		//提交注册信息
		private class DataTask extends AsyncTask<String, Void, String> {
			final ProgressDialog pd = new ProgressDialog(RegThreeActivity.this);
			JSONObject js_input;
			JSONObject jobj = null;
			String errorString = null;
			Gson gson  = new Gson();
				@Override
		  		protected void onPreExecute() {
					pd.setIndeterminate(true);
					pd.setMessage(getString(R.string.tv_data_loading));
					// A cancelable dialog can be dismissed, but the request keeps running and
					// onPostExecute still runs.
					pd.setCancelable(true);
					pd.show();
					js_input = new JSONObject();
					try {
						js_input.put("email", ""+isPreferences.getSp().getString("m_email", ""));
						js_input.put("mobilePhone", ""+isPreferences.getSp().getString("m_mobilePhone", ""));
						js_input.put("accountType", isPreferences.getSp().getInt("i_accountType",-1));
						// The stored plain password is sent as its MD5 digest.
						js_input.put("password", ""+md5.MD5(isPreferences.getSp().getString("m_password", "")));
						js_input.put("invitationCode", ""+isPreferences.getSp().getString("m_invitationCode", ""));
						js_input.put("headPhoto", ""+isPreferences.getSp().getString("m_headPhoto", ""));
						js_input.put("nickname", ""+isPreferences.getSp().getString("m_nickname", ""));
						js_input.put("gender",isPreferences.getSp().getInt("i_gender", -1));
						js_input.put("height", isPreferences.getSp().getInt("i_height",-1));
						js_input.put("weight", isPreferences.getSp().getInt("i_weight",-1));
						js_input.put("birthdate", ""+isPreferences.getSp().getString("m_birthday", ""));
						js_input.put("exerciseStyle", isPreferences.getSp().getString("m_exerciseStyle", ""));
						js_input.put("sandbagWeight", ""+isPreferences.getSp().getString("m_sandbagWeight", ""));
						js_input.put("role",2);
						js_input.put("language",isPreferences.getSp().getInt("i_language",1));
					} catch (Exception e) {
				}
				}
				@Override
				protected String doInBackground(String... params) {
					// POST body is js_input; checkheader is still false here, so no authorised
					// header is expected.
					String [] requery = comFunction.getDataFromServer_P(RegThreeActivity.this, "/users/registration", js_input ,checkheader, userLoginId, accessToken);		
					if (requery[0] != null && "200".equals(requery[0])){
						simpleUser = gson.fromJson(requery[1], SimpleUser.class);
						// 401 is kept apart from other non-200 codes and reported as the literal
						// "401"; codes 200 and 401 skip the server message.
						if(simpleUser.getCode()!=200&&simpleUser.getCode()!=401){	
								message = simpleUser.getMessage();
								if(message == null)
									errorString ="抱歉，执行有误";
								else
									errorString = message;	
						}else if(simpleUser.getCode()==401){
							errorString = "401";
						}
					}else if ("500".equals(requery[0]) || "net_error".equals(requery[0])){
						errorString = requery[1];
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					// Cleared before any further work so the user can submit again after an error.
					iDataTask=null;
					try {
						if (errorString != null) {
							comFunction.toastMsg(errorString, RegThreeActivity.this);
						} else if(iQueryTask==null){
							iQueryTask = new QueryTask();
		  					iQueryTask.execute();
						}
					} catch (Exception e) {
					}
				}
			}
		
}
