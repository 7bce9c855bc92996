/*
 * Shows one points-store commodity and lets the user spend points on it. It loads the commodity
 * detail from the server and renders its HTML description in a WebView. The stored "isClick"
 * preference picks the mode: 3 is a direct exchange and 4 is a lottery draw. Each server call runs
 * in its own AsyncTask: the background step fills an activity field, and onPostExecute, on the
 * main thread, shows an error, sends a 401 to LoginActivity, or moves on to the next step or
 * dialog. An exchange runs PostTask, then QueryTask for the shipping address, then SaveTask once
 * the user confirms that address; a winning draw joins the same chain at QueryTask, with the deal
 * id passed through the preference key "m_dealId".
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommodityDetail;
import com.allaren.model.CommonResult;
import com.allaren.model.ExchangeResult;
import com.allaren.model.LotteryResult;
import com.allaren.model.MessageErr;
import com.allaren.model.UserShipmentInfo;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PointCommodityActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Filled by DetailTask on its background thread and read on the main thread by initView,
	 * onClick and the exchange path, so it is null until the detail request has succeeded.
	 */
	private CommodityDetail commodityDetail;
	private sPreferences isPreferences;
	private LotteryResult iLotteryResult;
	private WebView web_view;
	private LinearLayout ll_back;
	private TextView tv_set;
	private Button btn_ruihuan;
	/**
	 * Each task field is non-null only while its task runs; every launch checks for null first and
	 * every onPostExecute resets it, which keeps repeated taps from starting a second request of
	 * the same kind.
	 */
	private DetailTask iDetailTask;
	private PostTask iPostTask;
	private QueryTask iQueryTask;
	private UserShipmentInfo userShipmentInfo;
	private ExchangeResult exchangeResult;
	/**
	 * Written by whichever task last parsed a non-200 response code; it holds the server's message
	 * before it is copied into that task's errorString.
	 */
	private String message;
	private DrawTask iDrawTask;
	private SaveTask iSaveTask;
	/**
	 * Points this commodity costs, taken from the launching intent; initView and onClick compare
	 * it with the user's balance stored under "i_AccumulatePoints".
	 */
	private int accumulatePoints;
	private MessageErr messageErr;
	private CustomProgressDialog pd = null;
	private String commodityId;
	/**
	 * Passed unchanged with the login id and access token to every request helper call below.
	 */
	private boolean isCheckHeader=true;
	/**
	 * Both credentials are read once in onCreate and fall back to empty strings when nothing is
	 * stored.
	 */
	private String userLoginId=null;
	private String accessToken=null;
	/**
	 * Receives the wrapper page initView builds for the WebView.
	 */
	private StringBuffer stringBuffer = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_detail);
		comFunction.notification(this, R.color.zhu_zi);
		// The last argument turns off the crash library's debug mode.
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		isPreferences = new sPreferences(this);
		userLoginId=isPreferences.getSp().getString("m_userLoginId","");
		accessToken=isPreferences.getSp().getString("m_accessToken","");
		commodityId = getIntent().getStringExtra("yujian_commodityId");
		// A missing extra makes the cost 1 point, so the balance checks still run.
		accumulatePoints = getIntent()
				.getIntExtra("yujian_pointJifen", 1);
		// The detail request starts before the views are looked up. This works because
		// onPostExecute runs on the main thread only after onCreate returns, so tv_set and
		// btn_ruihuan are assigned before initView touches them.
		if (iDetailTask == null) {
			iDetailTask = new DetailTask();
			iDetailTask.execute();
		}
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		tv_set = (TextView) findViewById(R.id.tv_set);
		btn_ruihuan = (Button) findViewById(R.id.btn_ruihuan);
		// Lottery mode relabels the button at once; initView may overwrite this label later if
		// points or stock run out.
		if (isPreferences.getSp().getInt("isClick", 0) == 4) {
			btn_ruihuan.setText(this.getString(R.string.tv_try_luck));
		}
		btn_ruihuan.setOnClickListener(this);
	}

	/**
	 * Runs only after a successful detail load and needs commodityDetail to be non-null. It shows
	 * the name, greys out the button when the user cannot redeem, and loads the description into
	 * the WebView.
	 */
	private void initView() {
		tv_set.setText(commodityDetail.getName());
		// Too few points takes priority over zero stock. For example, a cost of 500 against a
		// stored 300 shows the insufficient-points label, while a cost of 300 against 300 is not
		// greater and falls through to the stock check. The button stays clickable either way,
		// because onClick repeats these checks and shows a dialog instead.
		if (accumulatePoints > isPreferences.getSp().getInt("i_AccumulatePoints",0)) {
			btn_ruihuan.setText(this.getString(R.string.jifen_buzu));
			btn_ruihuan.setBackgroundResource(R.color.olive);
			btn_ruihuan.setTextColor(ContextCompat.getColor(this,R.color.gray));
		} else {
			if (commodityDetail.getBalance() == 0) {
				btn_ruihuan.setText(this.getString(R.string.no_prizes));
				btn_ruihuan.setBackgroundResource(R.color.olive);
				btn_ruihuan.setTextColor(ContextCompat.getColor(this,R.color.gray));
			}
		}
		web_view = (WebView) findViewById(R.id.web_view);
		// The style rules cap images and videos at the view width so the description does not
		// scroll sideways.
		stringBuffer.append("<html>");
		stringBuffer.append("<body>");
		stringBuffer.append("<style>img{ max-width:100%;height:auto}</style>");
		stringBuffer.append("<style>video{ max-width:100%;height:auto}</style>");
		// Html.fromHtml drops real tags and turns entity-escaped markup such as &lt;img&gt; into
		// literal tags. Only the resulting characters reach the buffer.
		stringBuffer.append(Html.fromHtml(commodityDetail.getConfigDoc()
				.getDoc()));
		stringBuffer.append("</body>");
		stringBuffer.append("</html>");
		web_view.getSettings().setDefaultFontSize(16);
		web_view.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// JavaScript must be on for the script that onPageFinished injects to run.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		String mineType = "text/html";
		String encoding = "UTF-8";
		// A null base URL loads the markup with no origin of its own, and the null history URL
		// leaves nothing to go back to.
		web_view.loadDataWithBaseURL(null, stringBuffer.toString(), mineType,
				encoding, null);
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
				// After every page load, including links followed above, this passes the
				// document's html innerHTML, wrapped in head tags, to window.local_obj.showSource.
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (web_view != null) {
			web_view.destroy();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_ruihuan:
			// Exchange mode asks for confirmation through showQueren before any request is sent.
			if (isPreferences.getSp().getInt("isClick", 0) == 3) {
				isPreferences.updateSp("m_commodityId",
						commodityDetail.getId());
				if (accumulatePoints > isPreferences.getSp().getInt(
						"i_AccumulatePoints", 0)) {
					showTishi();
				} else {
					if (commodityDetail.getBalance() == 0) {
						showBalance();
					} else {
						showQueren(commodityDetail.getName());
					}
				}
			} else {
				// Lottery mode skips confirmation and posts the draw immediately.
				if (isPreferences.getSp().getInt("isClick", 0) == 4) {
					isPreferences.updateSp("m_commodityId",
							commodityDetail.getId());
					if (accumulatePoints > isPreferences.getSp()
							.getInt("i_AccumulatePoints", 0)) {
						showTishi();
					} else {
						if (commodityDetail.getBalance() == 0) {
							showBalance();
						} else {
							if (iDrawTask == null) {
								iDrawTask = new DrawTask();
								iDrawTask.execute();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the shipping address QueryTask loaded and asks the user to confirm it. OK saves it
	 * through SaveTask; the relabelled cancel row opens PointsGoodsActivity so the address can be
	 * changed.
	 */
	private void showOk() {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.point_address_dialog, null);
		LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
		LinearLayout ll_cancel = (LinearLayout) mView
				.findViewById(R.id.ll_cancel);
		TextView tv_consignee = (TextView) mView
				.findViewById(R.id.tv_consignee);
		TextView tv_con_address = (TextView) mView
				.findViewById(R.id.tv_con_address);
		TextView tv_con_phone = (TextView) mView
				.findViewById(R.id.tv_con_phone);
		TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);

		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		// Not cancelable, so the user must choose one of the two rows and cannot back out of the
		// address step.
		mDialog.setCancelable(false);
		mDialog.show();

		tv_consignee.setText(userShipmentInfo.getShipmentPerson());
		tv_con_address.setText(userShipmentInfo.getShipmentAddress());
		tv_con_phone.setText(userShipmentInfo.getContactTel());
		tv_cancel.setText(this.getString(R.string.tv_xg));
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PointCommodityActivity.this,
						PointsGoodsActivity.class));
				mDialog.dismiss();
			}
		});
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定则保存收货信息, 成功后提示
				if (iSaveTask == null) {
					iSaveTask = new SaveTask();
					iSaveTask.execute();
				}
				// The dialog closes at once; SaveTask reports its outcome through showGo or a
				// toast.
				mDialog.dismiss();

			}
		});
	}

	/**
	 * Success dialog after the address is saved. OK, relabelled, opens PointPrizeActivity and
	 * cancel only closes it; back can also dismiss it since it stays cancelable.
	 */
	private void showGo() {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.newsread_dialog, null);
		LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
		LinearLayout ll_cancel = (LinearLayout) mView
				.findViewById(R.id.ll_cancel);
		TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(this.getString(R.string.tv_point_success));
		TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
		tv_ok.setText(this.getString(R.string.tv_see));

		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		ll_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PointCommodityActivity.this, PointPrizeActivity.class));
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Message-only dialog for a commodity with zero stock. Hiding the bottom row removes both
	 * buttons, so the user closes it with back, since setCancelable(false) is never called.
	 */
	private void showBalance() {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.newsread_dialog, null);

		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(this.getString(R.string.tv_gone_prize));
		LinearLayout ll_dialogBottom = (LinearLayout) mView
				.findViewById(R.id.ll_dialogBottom);
		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		ll_dialogBottom.setVisibility(View.GONE);

	}

	/**
	 * Same button-less dialog as showBalance, shown when the cost exceeds the stored point
	 * balance.
	 */
	private void showTishi() {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.newsread_dialog, null);

		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(this.getString(R.string.tv_redeem));
		LinearLayout ll_dialogBottom = (LinearLayout) mView
				.findViewById(R.id.ll_dialogBottom);
		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		ll_dialogBottom.setVisibility(View.GONE);

	}

	/**
	 * Same button-less dialog, shown when a draw returns a result other than "1".
	 */
	private void showNot() {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.newsread_dialog, null);

		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(this.getString(R.string.tv_not_prize));
		LinearLayout ll_dialogBottom = (LinearLayout) mView
				.findViewById(R.id.ll_dialogBottom);
		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		ll_dialogBottom.setVisibility(View.GONE);

	}

	/**
	 * Confirmation dialog whose text is the tv_change string followed directly by the commodity
	 * name. Only OK sends the exchange request.
	 */
	private void showQueren(String name) {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.newsread_dialog, null);
		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(this.getString(R.string.tv_change) + name);
		LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
		LinearLayout ll_cancel = (LinearLayout) mView
				.findViewById(R.id.ll_cancel);
		TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);

		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.setCancelable(false);
		mDialog.show();

		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes as soon as the request starts; PostTask reports back by toast
				// or by moving on to QueryTask.
				if (iPostTask == null) {
					iPostTask = new PostTask();
					iPostTask.execute();
				}
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Shown when the loaded shipping info is incomplete; OK opens PointsGoodsActivity so the user
	 * can fill in the address.
	 */
	private void show() {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.newsread_dialog, null);
		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		// An "isClick" of 4 (a lottery win) picks a different prompt. Both variants send OK to
		// PointsGoodsActivity.
		if (isPreferences.getSp().getInt("isClick", 0) == 4) {
			read_name.setText(this.getString(R.string.tv_wanshan));
		} else {
			read_name.setText(this.getString(R.string.tv_rh));
		}
		LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
		LinearLayout ll_cancel = (LinearLayout) mView
				.findViewById(R.id.ll_cancel);
		TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.setCancelable(false);
		mDialog.show();

		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PointCommodityActivity.this,
						PointsGoodsActivity.class));
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Fetches the commodity detail with a GET. It is the only task that shows the progress dialog,
	 * and it blocks the screen until the response arrives.
	 */
	private class DetailTask extends AsyncTask<String, Void, String> {
		String act;
		String errorString = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			// Touches and back presses cannot close the progress dialog; only onPostExecute
			// dismisses it.
			pd = CustomProgressDialog.createDialog(PointCommodityActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
			act = "/points/queryCommodityDetailById";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			// Every request uses language 1 when none is stored and sends a fixed responseCode of
			// 200.
			params.put("language", isPreferences.getSp().getInt("i_language",1));
			params.put("commodityId", commodityId);
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... strings) {
			// The helper returns a status string in slot 0 and the body or error text in slot 1.
			String[] requery = comFunction.getAllFromServer_G(
					PointCommodityActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
			Log.i("qwer",requery[1]);
			// A "200" status means the body parsed, but the server's own code field still decides
			// success: 401 becomes the "401" marker, and any other non-200 code uses the server
			// message or a fixed fallback text. A "500" or "net_error" status uses slot 1 as the
			// error text.
			if (requery[0] != null && "200".equals(requery[0])) {
				commodityDetail = gson.fromJson(requery[1],CommodityDetail.class);
				if (commodityDetail.getCode() != 200) {
					if(commodityDetail.getCode()==401){
						errorString="401";
					}else {
						message = commodityDetail.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before the outcome is handled, so a later launch is not blocked.
			iDetailTask = null;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// A null errorString means the request succeeded, which is the only path that builds
			// the page.
			if (errorString == null) {
				initView();
			} else if(errorString.equals("401")){
				// The same expired-login handling appears in every task: toast, close this screen,
				// open LoginActivity.
				comFunction.toastMsg(PointCommodityActivity.this.getString(R.string.tv_also_login), PointCommodityActivity.this);
				finish();
				startActivity(new Intent(PointCommodityActivity.this, LoginActivity.class));
			}else{
				comFunction.toastMsg(errorString, PointCommodityActivity.this);
				errorString=null;
			}
		}
	}

	/**
	 * Posts the exchange for this commodity and, on success, hands off to QueryTask with the
	 * returned deal id.
	 */
	private class PostTask extends AsyncTask<String, Void, String> {
		JSONObject js_input;
		JSONObject jobj = null;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			// A failure while building the JSON is ignored, and the request then goes out with
			// whatever fields were already added.
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("commodityId", commodityId);
				js_input.put("language", isPreferences.getSp().getInt("i_language",1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the same status and code handling as DetailTask, but as a POST with a JSON
			// body.
			String[] requery = comFunction.getDataFromServer_P(
					PointCommodityActivity.this, "/points/exchangeCommodity",
					js_input,isCheckHeader,userLoginId,accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				exchangeResult = gson.fromJson(requery[1],ExchangeResult.class);
				if (exchangeResult.getCode() != 200) {
					if(exchangeResult.getCode()==401){
						errorString="401";
					}else{
						message = exchangeResult.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iPostTask = null;
			// Any exception thrown while handling the outcome is caught here, and nothing is shown
			// for it.
			try {
				if (errorString != null) {
					if (errorString.equals("401")) {
						comFunction.toastMsg(PointCommodityActivity.this.getString(R.string.tv_also_login), PointCommodityActivity.this);
						finish();
						startActivity(new Intent(PointCommodityActivity.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, PointCommodityActivity.this);
					}
				} else {
					// The deal id must be stored before QueryTask starts, because QueryTask reads
					// "m_dealId" from preferences in its onPreExecute.
					isPreferences.updateSp("m_dealId",exchangeResult.getDealId());
					if (iQueryTask == null) {
						iQueryTask = new QueryTask();
						iQueryTask.execute();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Loads the shipping info for the current deal. It then shows showOk when the info is complete
	 * or show when it is not; it is reached from both a successful exchange and a winning draw.
	 */
	private class QueryTask extends AsyncTask<String, Void, String> {
		String act;
		String errorString = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			act = "/shipment/queryUserShipment";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language",isPreferences.getSp().getInt("i_language",1));
			// Reads the deal id that PostTask or DrawTask has just stored.
			params.put("dealId", isPreferences.getSp().getString("m_dealId", ""));
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... strings) {
			String[] requery = comFunction.getAllFromServer_G(
					PointCommodityActivity.this, params, act,isCheckHeader,userLoginId,accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				// The parsed object stays in userShipmentInfo for showOk and SaveTask to read.
				userShipmentInfo = gson.fromJson(requery[1],UserShipmentInfo.class);
				if (userShipmentInfo.getCode() != 200) {
					if(userShipmentInfo.getCode()==401){
						errorString="401";
					}else {
						message = userShipmentInfo.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iQueryTask=null;
			if (errorString == null) {
				// Only non-null fields overwrite preferences, so a field the server omits keeps
				// its previously stored value.
				if (userShipmentInfo.getCountryCode() != null) {
					isPreferences.updateSp("m_countryCode",userShipmentInfo.getCountryCode());
				}
				if (userShipmentInfo.getShipmentPerson() != null) {
					isPreferences.updateSp("m_shipmentPerson",userShipmentInfo.getShipmentPerson());
				}
				if (userShipmentInfo.getShipmentAddress() != null) {
					isPreferences.updateSp("m_shipmentAddress",userShipmentInfo.getShipmentAddress());
				}
				if (userShipmentInfo.getContactTel() != null) {
					isPreferences.updateSp("m_contactTel",userShipmentInfo.getContactTel());
				}
				if (userShipmentInfo.getCityCode() != null) {
					isPreferences.updateSp("m_cityCode",userShipmentInfo.getCityCode());
				}
				if (userShipmentInfo.getShipmentAddress() != null) {

				}
				if (userShipmentInfo.getDistrictCode() != null) {
					isPreferences.updateSp("m_districtCode",userShipmentInfo.getDistrictCode());
				}
				if (userShipmentInfo.getProvinceCode() != null) {
					isPreferences.updateSp("m_provinceCode",userShipmentInfo.getProvinceCode());
				}
				// incomplete shipment info: ask the user to fill it in first
				if (userShipmentInfo.getContactTel() == null
						|| userShipmentInfo.getContactTel().equals("")
						|| userShipmentInfo.getShipmentAddress() == null
						|| userShipmentInfo.getShipmentAddress().equals("")
						|| userShipmentInfo.getShipmentPerson() == null
						|| userShipmentInfo.getProvinceCode() == null
						|| userShipmentInfo.getCityCode() == null
						|| userShipmentInfo.getDistrictCode() == null) {
					// An empty shipmentPerson or region code still counts as present, because only
					// the contact phone and the address are also tested for empty text.
					show();
				} else {
					showOk();
				}
			} else if(errorString.equals("401")){
				comFunction.toastMsg(PointCommodityActivity.this.getString(R.string.tv_also_login), PointCommodityActivity.this);
				finish();
				startActivity(new Intent(PointCommodityActivity.this, LoginActivity.class));
			}else{
				comFunction.toastMsg(errorString, PointCommodityActivity.this);
				errorString=null;
			}
		}
	}

	/**
	 * 保存收货信息（确认框中显示的地址）
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		/**
		 * SaveTask may start only from showOk, after QueryTask has filled userShipmentInfo. It
		 * posts that info back for the stored deal id and shows showGo on success.
		 */
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("dealId", isPreferences.getSp().getString("m_dealId", ""));
				// The address fields repeat exactly what showOk displayed, so the user saves the
				// address they just confirmed.
				js_input.put("shipmentPerson", userShipmentInfo.getShipmentPerson());
				// The country code is the fixed value "Cn" rather than the countryCode QueryTask
				// loaded.
				js_input.put("countryCode", "Cn");
				js_input.put("provinceCode", userShipmentInfo.getProvinceCode());
				js_input.put("cityCode", userShipmentInfo.getCityCode());
				js_input.put("districtCode", userShipmentInfo.getDistrictCode());
				js_input.put("shipmentAddress", userShipmentInfo.getShipmentAddress());
				js_input.put("contactTel", userShipmentInfo.getContactTel());
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Response handling matches the other tasks, except that the 401 code is tested before
			// the generic non-200 case.
			String[] requery = comFunction.getDataFromServer_P(
					PointCommodityActivity.this, "/shipment/saveShipment",
					js_input, isCheckHeader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				CommonResult commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() == 401) {
					errorString = "401";
				} else if (commonResult.getCode() != 200) {
					message = commonResult.getMessage();
					errorString = message == null ? "抱歉，执行有误" : message;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iSaveTask = null;
			if (errorString == null) {
				// A successful save ends the exchange chain with the success dialog.
				showGo();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(PointCommodityActivity.this.getString(R.string.tv_also_login), PointCommodityActivity.this);
				finish();
				startActivity(new Intent(PointCommodityActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PointCommodityActivity.this);
			}
		}
	}

	/**
	 * Posts a lottery draw for this commodity. A winning draw continues to QueryTask and any other
	 * result shows showNot.
	 */
	private class DrawTask extends AsyncTask<String, Void, String> {
		JSONObject js_input;
		JSONObject jobj = null;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("commodityId", commodityId);
				js_input.put("language", isPreferences.getSp().getInt("i_language",1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the same status and code handling as PostTask.
			String[] requery = comFunction.getDataFromServer_P(
					PointCommodityActivity.this, "/points/lotteryCommodity",
					js_input,isCheckHeader,userLoginId,accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				iLotteryResult = gson.fromJson(requery[1],LotteryResult.class);
				if (iLotteryResult.getCode() != 200) {
					if(iLotteryResult.getCode()==401){
						errorString="401";
					}else {
						message = iLotteryResult.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iDrawTask = null;
			try {
				if (errorString != null) {
					if(errorString.equals("401")){
						comFunction.toastMsg(PointCommodityActivity.this.getString(R.string.tv_also_login), PointCommodityActivity.this);
						finish();
						startActivity(new Intent(PointCommodityActivity.this, LoginActivity.class));
					}else{
						comFunction.toastMsg(errorString, PointCommodityActivity.this);
						errorString=null;
					}
				} else {

					// Only the exact result "1" counts as a win. A null result throws here and
					// lands in the catch below, which shows the fallback message.
					if (iLotteryResult.getResult().equals("1")) {
						isPreferences.updateSp("m_dealId",iLotteryResult.getDealId());
						if (iQueryTask == null) {
							iQueryTask = new QueryTask();
							iQueryTask.execute();
						}
					} else {
						// A non-winning result stores no deal id and starts no further request.
						showNot();
					}
				}

			} catch (Exception e) {
				// Any exception while handling the outcome shows the same fixed fallback text that
				// the tasks use when the server sends no message.
				comFunction.toastMsg("抱歉，执行有误", PointCommodityActivity.this);
			}

		}
	}
}
