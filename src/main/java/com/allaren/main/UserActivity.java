/*
 * Shows another user's profile page: the profile is fetched in the background, and the views are
 * then filled in and wired up from the result. onCreate reads the stored login id, token and
 * target user id. onResume starts PersonalTask, whose onPostExecute stores the loaded User and
 * calls initView. Every click listener is attached inside initView, so click handling always runs
 * with user already set. The follow button's own text records the follow state; CancelTask and
 * DataTask post unfollow or follow and flip that text on success. A two-page ViewPager is tracked
 * by a cursor line half the screen wide.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.User;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.PageUserFragment;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 他人主页
 */

public class UserActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate, so it points at the most recently created instance of this activity.
	 */
	public static UserActivity instance = null;// 获取实例
	private ImageView tabLine;// 游标
	/**
	 * Half the screen width in pixels, one cursor slot per pager page; it is both the cursor
	 * bitmap width and the distance the cursor moves per page.
	 */
	private static int tabWidth;// 宽度
	private TextView tv_plans, tv_dynamic, tv_trainerName, tv_point, tv_level, tv_fs, tv_gz, tv_xy;
	private ViewPager pager;// 切换页
	private DisplayMetrics dm = new DisplayMetrics();
	private sPreferences isPreferences;
	private boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;
	/**
	 * Whole response of the profile query, written on PersonalTask's background thread and read in
	 * initView and through getUserWithConcern.
	 */
	private UserWithConcern userWithConcern;
	/**
	 * Taken from userWithConcern only after a load with no error; onClick and the follow tasks
	 * read its id.
	 */
	private User user;
	private Button btn_chat, btn_addFocus;
	private ImageView img_gender, img_trainerHeard, img_back;
	private LinearLayout ll_gz, ll_fs, ll_xy, ll_back;
	private CommonResult commonResult;
	/**
	 * userId is the profile being shown, from the intent extra "yujian_userId"; message is shared
	 * by all three tasks to hold the server's message.
	 */
	private String userId, message;
	private CustomProgressDialog pd = null;
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	/**
	 * Each task reference is non-null only while that task runs, which stops a repeated tap or
	 * resume from starting a duplicate request.
	 */
	private CancelTask iCancelTask;
	private DataTask iDataTask;
	private PersonalTask iPersonalTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_mg);
		// 设置状态栏的颜色
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen gives tabWidth 540, one half per tab.
		tabWidth = dm.widthPixels / 2;
		isPreferences = new sPreferences(this);
		instance = this;
		// Read once here and passed with every request; both default to an empty string when
		// absent.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		userId = getIntent().getStringExtra("yujian_userId");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 第一步查询用户信息
		if (iPersonalTask == null) {
			iPersonalTask = new PersonalTask();
			iPersonalTask.execute();
		}
	}

	/**
	 * Needs user and userWithConcern loaded, so it is called only from PersonalTask.onPostExecute;
	 * each call finds the views again and installs a new pager adapter.
	 */
	private void initView() {
		// 性别图标
		img_gender = (ImageView) findViewById(R.id.img_gender);
		// Gender 1 shows the woman icon; any other value shows the man icon.
		if (user.getGender() == 1) {
			img_gender.setImageResource(R.drawable.woman);
		} else {
			img_gender.setImageResource(R.drawable.man);
		}
		// 聊天按钮
		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_chat.setOnClickListener(this);
		tv_point = (TextView) findViewById(R.id.tv_point);
		// Concatenating with "" turns the count into text before it is shown.
		tv_point.setText("" + user.getAccumulatePoints());
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_level.setText("Level " + user.getRank());
		btn_addFocus = (Button) findViewById(R.id.btn_addFocus);
		// Only status "1" switches the button to the btn_ygz text, and onClick later compares
		// against exactly that text to choose unfollow.
		if ("1".equals(userWithConcern.getConcernedStatus())) {
			btn_addFocus.setText(getString(R.string.btn_ygz));
			btn_addFocus.setBackgroundResource(R.drawable.buttonshape);
		}
		btn_addFocus.setOnClickListener(this);
		// 选项卡
		tv_plans = (TextView) findViewById(R.id.tv_plans);
		tv_plans.setOnClickListener(this);
		tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
		tv_dynamic.setOnClickListener(this);
		tv_trainerName = (TextView) findViewById(R.id.tv_trainerName);
		tv_trainerName.setText(userWithConcern.getUser().getNickname());
		tv_fs = (TextView) findViewById(R.id.tv_fs);
		tv_fs.setText("" + user.getFansNum());
		tv_gz = (TextView) findViewById(R.id.tv_gz);
		tv_gz.setText("" + user.getConcernedNum());
		tv_xy = (TextView) findViewById(R.id.tv_xy);
		tv_xy.setText("" + user.getTrainerNum());
		ll_gz = (LinearLayout) findViewById(R.id.ll_gz);
		ll_gz.setOnClickListener(this);
		ll_fs = (LinearLayout) findViewById(R.id.ll_fs);
		ll_fs.setOnClickListener(this);
		ll_xy = (LinearLayout) findViewById(R.id.ll_xy);
		ll_xy.setOnClickListener(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		// 背景头像
		img_back = (ImageView) findViewById(R.id.img_back);
		// Image URLs are the server root plus "/sandbag/" plus the relative path from the profile.
		Glide.with(this).load(httpUtil.server+"/sandbag/" + user.getBackgroundPhotoUrl()).into(img_back);
		img_trainerHeard = (ImageView) findViewById(R.id.img_trainerHeard);
		Glide.with(this).load(httpUtil.server+"/sandbag/" + user.getHeadPhotoUrl()).into(img_trainerHeard);
		// 获取游标图片
		tabLine = (ImageView) findViewById(R.id.tabLine);
		pager = (ViewPager) findViewById(R.id.vp_main);
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new PageListener());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line);// 加载游标图片
		// Crops a tabWidth by 1 pixel strip from the top-left of the line drawable; the drawable
		// must be at least that wide or createBitmap throws.
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 1);// 创建矩形大小的Bitmap
		tabLine.setImageBitmap(b);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_plans:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_dynamic:
			pager.setCurrentItem(1);
			break;
		case R.id.ll_gz:
			// 跳转社交关系界面
			isPreferences.updateSp("byUser", 0);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("yujian_queryType", 1);
			bundle.putString("yujian_trainerId", user.getId());
			intent.setClass(UserActivity.this, SocialityActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_fs:
			// 跳转社交关系界面
			isPreferences.updateSp("byUser", 0);
			Intent intent1 = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("yujian_queryType", 2);
			bundle1.putString("yujian_trainerId", user.getId());
			intent1.setClass(UserActivity.this, SocialityActivity.class);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.ll_xy:
			// 跳转社交关系界面
			isPreferences.updateSp("byUser", 0);
			Intent intent2 = new Intent();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("yujian_queryType", 3);
			bundle2.putString("yujian_trainerId", user.getId());
			intent2.setClass(UserActivity.this, SocialityActivity.class);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.btn_appTrainer:
			// 跳转教练界面
			Intent intent3 = new Intent();
			Bundle bundle3 = new Bundle();
			// Unlike the other branches, this passes the id from the intent rather than the loaded
			// user's id.
			bundle3.putString("yujian_trainerId", userId);
			intent3.setClass(getApplicationContext(), TrainerActivity.class);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.btn_addFocus:
			// 判断是关注还是取消关注
			if (getString(R.string.btn_ygz).equals(btn_addFocus.getText())) {
				if (iCancelTask == null) {
					iCancelTask = new CancelTask();
					iCancelTask.execute();
				}
			} else {
				if (iDataTask == null) {
					iDataTask = new DataTask();
					iDataTask.execute();
				}
			}
			break;
		case R.id.btn_chat:
			// 聊天按钮:传参 userId
			Intent chatIntent = new Intent(UserActivity.this, ChatActivity.class);
			// Own nickname and avatar come from preferences, the other user's from the loaded
			// profile.
			chatIntent.putExtra("userId", user.getId());
			chatIntent.putExtra("fromnickname", isPreferences.getSp().getString("m_fromnickname", ""));
			chatIntent.putExtra("fromavatarurl", isPreferences.getSp().getString("m_fromavatarurl", ""));
			chatIntent.putExtra("tonickname", user.getNickname());
			chatIntent.putExtra("toavatarurl", user.getHeadPhotoUrl());
			startActivity(chatIntent);
			break;
		default:
			break;
		}

	}

	/** 获取页面传值的函数 */
	public UserWithConcern getUserWithConcern() {
		return userWithConcern;
	}

	public void setUserWithConcern(UserWithConcern userWithConcern) {
		this.userWithConcern = userWithConcern;
	}

	/** 用于加载Fragment */
	public class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page position 0 or 1 is handed to the fragment, which decides its content.
			return PageUserFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/** ViewPage滚动的事件函数 */
	public class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page on the left and positionOffset the fraction scrolled toward the
			// next; with tabWidth 540, dragging halfway from page 0 gives 0 + 540 × 0.5 = 270
			// pixels, and resting on page 1 gives 540.
			Matrix matrix = new Matrix();
			switch (position) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
			default:
				break;
			}
			float t = tabWidth * positionOffset;
			matrix.postTranslate(t, 0);// 在之前变换的基础上进行下一个变换
			tabLine.setImageMatrix(matrix);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// 设置全部初始为灰色字
			tv_plans.setTextColor(getResources().getColor(R.color.zhu_gray));
			tv_dynamic.setTextColor(getResources().getColor(R.color.zhu_gray));
			// 选中项高亮
			switch (arg0) {
			case 0:
				tv_plans.setTextColor(getResources().getColor(R.color.zhu_fense));
				break;
			case 1:
				tv_dynamic.setTextColor(getResources().getColor(R.color.zhu_fense));
				break;
			default:
				break;
			}
		}
	}

	// 取消关注
	private class CancelTask extends AsyncTask<String, Void, String> {
		/**
		 * Null means success, "401" marks an expired login, and any other text is shown to the
		 * user.
		 */
		String errorString = null;
		Gson gson = new Gson();
		private JSONObject js_input;

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				// The JSON body holds the own user id, the target user id and the language, which
				// defaults to 1.
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("concernedUserId", user.getId());
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "");
			// requery[0] is the transport status and requery[1] the body or error text; a request
			// fails when the status is "200" but the body's code is not 200, or when the status is
			// "500" or "net_error".
			String[] requery = comFunction.getDataFromServer_P(UserActivity.this, "/sociality/cancelConcern", js_input,
					isCheckHeader, userLoginId, accessToken);
			if ((requery[0] != null) && "200".equals(requery[0])) {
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
			} else if (("500".equals(requery[0])) || ("net_error".equals(requery[0]))) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before the UI work, so a later tap can start a new task even if that work
			// throws.
			iCancelTask = null;
			try {
				if (errorString == null) {
					// On success the button takes the not-followed text and green background, so
					// the next tap follows again.
					btn_addFocus.setText(getString(R.string.btn_gz));
					btn_addFocus.setBackgroundResource(R.drawable.buttongreen);
				} else {
					if (errorString.equals("401")) {
						// On 401 the user is told to log in again, this screen closes and
						// LoginActivity opens.
						comFunction.toastMsg(getString(R.string.tv_also_login), UserActivity.this);
						finish();
						startActivity(new Intent(UserActivity.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, UserActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	// 加关注
	private class DataTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Gson gson = new Gson();
		private JSONObject js_input;

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("concernedUserId", user.getId());
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "");
			// Same request and response handling as CancelTask, but the follow endpoint is used
			// and success switches the button to the followed look.
			String[] requery = comFunction.getDataFromServer_P(UserActivity.this, "/sociality/concern", js_input,
					isCheckHeader, userLoginId, accessToken);
			if ((requery[0] != null) && "200".equals(requery[0])) {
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
			} else if (("500".equals(requery[0])) || ("net_error".equals(requery[0]))) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iDataTask = null;
			try {
				if (errorString == null) {
					btn_addFocus.setText(getString(R.string.btn_ygz));
					btn_addFocus.setBackgroundResource(R.drawable.buttonshape);
				} else {
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login), UserActivity.this);
						finish();
						startActivity(new Intent(UserActivity.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, UserActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	// 查询用户信息
	private class PersonalTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Gson gson = new Gson();
		/**
		 * Sent as parameters of a GET query rather than a JSON body.
		 */
		Map params = new HashMap();
		String act;

		@Override
		protected void onPreExecute() {
			act = "/users/queryByUserId";
			// A modal progress dialog that cannot be dismissed by the user; it stays up until
			// onPostExecute dismisses it.
			pd = CustomProgressDialog.createDialog(UserActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			// partyId names the profile to load; userId is the logged-in user, presumably so the
			// response can include this user's follow status.
			params.put("partyId", userId);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(UserActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			// Logs the raw response text before it is parsed.
			Log.i("wwwww", requery[1]);
			if ((requery[0] != null) && "200".equals(requery[0])) {
				// The response is parsed straight into the shared field, so initView reads
				// whatever the last query returned.
				userWithConcern = gson.fromJson(requery[1], UserWithConcern.class);
				if (userWithConcern.getCode() != 200) {
					if (userWithConcern.getCode() == 401) {
						errorString = "401";
					} else {
						message = userWithConcern.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if (("500".equals(requery[0])) || ("net_error".equals(requery[0]))) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd.isShowing()) {
				pd.dismiss(); // 隐藏加载框
			}
			iPersonalTask = null;
			if (errorString == null) {
				// user must be assigned before initView, which reads it throughout.
				user = userWithConcern.getUser();
				initView();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), UserActivity.this);
				finish();
				startActivity(new Intent(UserActivity.this, LoginActivity.class));
			} else {
				// For errors other than 401 the activity stays open without its views filled in;
				// the next resume retries the query.
				comFunction.toastMsg(errorString, UserActivity.this);
				errorString = null;
			}
		}
	}
}
