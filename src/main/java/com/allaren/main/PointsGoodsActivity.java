/*
 * Shipping-details screen for a points-goods redemption: it shows the contact name, phone and
 * address stored in shared preferences, lets the user pick province, city and district on three
 * linked wheels, and saves the details to the server on confirm. Preferences carry the shared
 * state. Each wheel change writes names and codes into them, the row editors in
 * PointChangeActivity are reached by finishing this screen, and onResume re-reads the preferences
 * into the labels. SaveTask then builds its request from the preferences, not from the TextViews,
 * so only values already stored are sent.
 */
package com.allaren.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.LangCns;
import com.allaren.model.LangEn;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.OnWheelChangedListener;
import com.allaren.wheelview.WheelView;
import com.allaren.wheelview.adapters.ArrayWheelAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

public class PointsGoodsActivity  extends WheelActivity  implements View.OnClickListener, OnWheelChangedListener {
	private  LangCns  langCns;
	private  LangEn   langEn;
	private  CommonResult  commonResult;
	private  MessageErr  messageErr;
	private  String message;
	private  sPreferences  isPreferences;
	private  Button mBtnConfirm;
	private  WheelView mViewProvince ;
	private  WheelView mViewCity ;
	private  WheelView mViewDistrict ;
	private  LinearLayout  ll_wheelView;
	private  TextView  tv_set,tv_Name,tv_phone,tv_address,tv_area;
	private  LinearLayout  ll_back,ll_Name,ll_phone,ll_area,ll_address;
	private  SaveTask iSaveTask;
	/**
	 * Passed unchanged to getDataFromServer_P together with the stored login id and access token.
	 */
	private  boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;
	private StringBuffer sb = new StringBuffer();
	/**
	 * Order matters: setUpViews must fill the wheel fields before setUpListener attaches to them,
	 * and setUpData needs both the wheels and tv_area.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_goods);
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_set.setText(R.string.tv_goods);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_wheelView = (LinearLayout) findViewById(R.id.ll_wheelView);
		ll_Name = (LinearLayout) findViewById(R.id.ll_Name);
		ll_Name.setOnClickListener(this);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(this);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setText(isPreferences.getSp().getString("m_shipmentAddress", ""));
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(isPreferences.getSp().getString("m_contactTel", ""));
		tv_Name = (TextView) findViewById(R.id.tv_Name);
		tv_Name.setText(isPreferences.getSp().getString("m_shipmentPerson", ""));
		setUpViews();
		setUpListener();
		setUpData();
		// Runs even when setUpData called finish(), because finish() does not end onCreate; the
		// label shows the stored names rather than the wheels' first rows.
		tv_area.setText(isPreferences.getSp().getString("m_provinceName", "")+isPreferences.getSp().getString("m_cityName", "")+isPreferences.getSp().getString("m_districtName", ""));
	}

	private void setUpViews()
	{
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
	}
	private void setUpListener() 
	{
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
	}
	/**
	 * initProvinceDatas comes from WheelActivity and is expected to fill mProvinceDatas. A null
	 * array ends the screen before any adapter is built on it.
	 */
	private void setUpData()
	{
		initProvinceDatas();
		if (mProvinceDatas == null)
		{
			comFunction.toastMsg(getString(R.string.err_geog), this);
			finish();
			return;
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		tv_area.setText(isPreferences.getSp().getString("m_provinceName", "")+isPreferences.getSp().getString("m_cityName", "")+isPreferences.getSp().getString("m_districtName", ""));
		updateCities();
		updateAreas();
	}
	@Override
	protected void onResume() {
		super.onResume();
		tv_area.setText(isPreferences.getSp().getString("m_provinceName", "")+isPreferences.getSp().getString("m_cityName", "")+isPreferences.getSp().getString("m_districtName", ""));
		tv_address.setText(isPreferences.getSp().getString("m_shipmentAddress", ""));
		tv_phone.setText(isPreferences.getSp().getString("m_contactTel", ""));
		tv_Name.setText(isPreferences.getSp().getString("m_shipmentPerson", ""));
	}
	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() 
	{
		// Maps province index to name, then to its city array. A province with no entry gets one
		// blank row so the wheel still has an item. For example, index 0 selects mProvinceDatas[0]
		// and its cities.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null)
		{
			cities = new String[] { "" };
		}
		mProvinceCode = mProvincesDatasMap.get(mCurrentProviceName);
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() 
	{
		// The city name is read from the current province's city array at the city wheel's index.
		// The district defaults to the first entry, and its zip code is what onChanged later
		// stores as m_districtCode.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		mCityCode = mCitysMap.get(mCurrentCityName);
		mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		if (areas == null)
		{
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	@Override
	public void onClick(View v)
	{
		// The name, phone and address rows store 1, 2 or 3 under isPoint before finishing and
		// opening PointChangeActivity, so the next screen can read which row was tapped.
		switch (v.getId()) 
		{
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_address://收货地址
			isPreferences.updateSp("isPoint", 3);
			finish();
			Intent iName = new Intent(PointsGoodsActivity.this, PointChangeActivity.class);
			PointsGoodsActivity.this.startActivity(iName);
			break;
		case R.id.ll_Name://名称
			isPreferences.updateSp("isPoint", 1);
			finish();
			Intent iAddress = new Intent(PointsGoodsActivity.this, PointChangeActivity.class);
			PointsGoodsActivity.this.startActivity(iAddress);
			break;
		case R.id.ll_phone://手机号
			isPreferences.updateSp("isPoint", 2);
			finish();
			Intent iPhone = new Intent(PointsGoodsActivity.this, PointChangeActivity.class);
			PointsGoodsActivity.this.startActivity(iPhone);
			break;
		case R.id.ll_area://地区选择
			// Only reveals the wheel panel. Values change when a wheel moves and onChanged runs.
			ll_wheelView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_confirm://确定
			// Checks run in order and stop at the first failure: person, phone, then address
			// together with a province code. A phone number is rejected only when it fails both
			// isphone and isTel_Mobile.
			if(isPreferences.getSp().getString("m_shipmentPerson", "").equals(""))
			{
				comFunction.toastMsg(getString(R.string.tv_com_con), PointsGoodsActivity.this);
			}
			else if(isPreferences.getSp().getString("m_contactTel", "").equals(""))
			{
				comFunction.toastMsg(getString(R.string.tv_imp_num), PointsGoodsActivity.this);
			}
			else if(isPreferences.getSp().getString("m_shipmentAddress", "").equals("")||mProvinceCode==null)
			{
				comFunction.toastMsg(getString(R.string.tv_imp_add), PointsGoodsActivity.this);
			}
			else if(!comFunction.isphone(tv_phone.getText().toString())&&!comFunction.isTel_Mobile(tv_phone.getText().toString()))
			{
				comFunction.toastMsg(getString(R.string.tv_num_wrong), PointsGoodsActivity.this);
			}
			else 
			{
				// The three codes are written only by onChanged, so the user must have moved a
				// wheel in this or an earlier visit before a save is allowed.
				if (isPreferences.getSp().getString("m_provinceCode", "").equals("")||isPreferences.getSp().getString("m_cityCode", "").equals("")||isPreferences.getSp().getString("m_districtCode", "").equals("")) 
				{
					comFunction.toastMsg(getString(R.string.tv_imp_add), PointsGoodsActivity.this);
				}
				else
				{
					// The null check keeps a second tap from starting another save while one is
					// running; onPostExecute clears the field.
					if (null == iSaveTask) 
					{
						iSaveTask = new SaveTask();
						iSaveTask.execute();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		// A province change cascades through updateCities into updateAreas, and a city change
		// refreshes districts. A district change uses newValue directly as the index into the
		// current city's district array.
		if (wheel == mViewProvince) 
		{
			updateCities();
		}
		else if (wheel == mViewCity) 
		{
			updateAreas();
		}
		else if (wheel == mViewDistrict) 
		{
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
		tv_area.setText(mCurrentProviceName+mCurrentCityName+mCurrentDistrictName);

		// All six values are written after any wheel move, so preferences always hold one
		// consistent province, city and district set. The zip code lookup goes into
		// m_districtCode.
		isPreferences.updateSp("m_provinceName", mCurrentProviceName);
		isPreferences.updateSp("m_cityName", mCurrentCityName);
		isPreferences.updateSp("m_districtName", mCurrentDistrictName);
		isPreferences.updateSp("m_districtCode", mCurrentZipCode);
		isPreferences.updateSp("m_provinceCode", mProvinceCode);
		isPreferences.updateSp("m_cityCode", mCityCode);
	}
	/**
	 *保存收货信息
	 * 
	 */
	private class SaveTask extends AsyncTask<String, Void, String>
	{
		/**
		 * errorString stays null on success. doInBackground sets it and onPostExecute branches on
		 * it.
		 */
		JSONObject jobj = null;
		String errorString = null;
		Gson gson = new Gson();
		JSONObject js_input;
		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread and copies the stored fields into the request body.
			// countryCode is fixed to "Cn", and language falls back to 1. A put failure is
			// swallowed, so a partly filled object would still be sent.
			js_input = new JSONObject();
			try 
			{
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("dealId", isPreferences.getSp().getString("m_dealId", ""));
				js_input.put("shipmentPerson", isPreferences.getSp().getString("m_shipmentPerson", ""));
				js_input.put("countryCode", "Cn");
				js_input.put("provinceCode", isPreferences.getSp().getString("m_provinceCode", ""));
				js_input.put("cityCode", isPreferences.getSp().getString("m_cityCode", ""));
				js_input.put("districtCode", isPreferences.getSp().getString("m_districtCode", ""));
				js_input.put("shipmentAddress", isPreferences.getSp().getString("m_shipmentAddress", ""));
				js_input.put("contactTel", isPreferences.getSp().getString("m_contactTel", ""));
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e)
			{
				
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("qwert", js_input+"!!!!");
			// requery[0] holds a status string and requery[1] the body or error text. For "200",
			// the body is parsed as CommonResult. A code of 401 becomes "401"; any other non-200
			// code becomes the server message or a fixed fallback text.
			String [] requery=comFunction.getDataFromServer_P(PointsGoodsActivity.this, "/shipment/saveShipment", js_input,isCheckHeader,userLoginId,accessToken);
			if (requery[0] != null && "200".equals(requery[0])) 
			{
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200) 
				{
					if (commonResult.getCode() == 401)
					{
						errorString = "401";
					} 
					else 
					{
						message = commonResult.getMessage();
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
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0]))
			{
				errorString = requery[1];
			}
			// The task result is unused; errorString alone carries the outcome.
			return null;
		}

		@Override
		protected void onPostExecute(final String result) 
		{
			// Cleared first so the confirm button can start a new save whatever the outcome.
			iSaveTask = null;
			try
			{
				if (errorString != null) 
				{
					// "401" sends the user to LoginActivity after closing this screen. An error
					// text equal to "400" closes the screen silently. Any other text is shown and
					// then cleared.
					if (errorString.equals("401")) 
					{
						comFunction.toastMsg(getString(R.string.tv_also_login), PointsGoodsActivity.this);
						finish();
						startActivity(new Intent(PointsGoodsActivity.this,
								LoginActivity.class));
					} 
					else if (errorString.equals("400")) 
					{
						finish();
					} else
					{
						comFunction.toastMsg(errorString, PointsGoodsActivity.this);
						errorString = null;
					}
				} 
				else 
				{
					// A null errorString reports success and closes the screen.
					comFunction.toastMsg(getString(R.string.tv_add_success), PointsGoodsActivity.this);
					finish();
				}
			} catch (Exception e)
			{

			}
		}

	}
}
