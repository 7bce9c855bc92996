/*
 * Shows the signed-in user's own profile screen. Each resume fetches the user record with its
 * follow counts, fills the header views and attaches a two-page pager with a sliding tab
 * indicator. Four AsyncTask classes follow one pattern: onPreExecute builds parameters from shared
 * preferences, doInBackground calls a comFunction server helper and parses the JSON reply with
 * Gson into an activity field, and onPostExecute continues, shows a toast, or on code 401 closes
 * this screen and opens LoginActivity. Each task sits in a field that is non-null while it runs,
 * so repeated taps or resumes start no second copy.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.AccumulatePointsMain;
import com.allaren.model.CommonResult;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.SimpleArticlesWithPagePara;
import com.allaren.model.User;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.PagePersonalFragment;
import com.allaren.wheelview.bitmapToBase64;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the click listener itself, so onClick dispatches on view id for every registered
 * header view.
 */
public class PersonalActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button btn_personal;
	private LinearLayout ll_gz;
	private LinearLayout ll_fs;
	private ImageView img_personal;// 背景图片跟性别图标
	private ImageView img_gender;
	private LinearLayout ll_xy;
	private TextView tv_rank;// 等级
	private TextView tv_Points;// 积分

	private TextView tv_gz;// 关注
	private TextView tv_fs;// 粉丝
	private TextView tv_xy;// 训友
	private TextView tv_trainerName; // 练友名字

	private LinearLayout ll_back; // 返回键
	private LinearLayout ll_set; // 设置
	private ImageView img_trainerHeard; // 头像照片
	private LinearLayout ll_point;

	private ViewPager pager;
	private TextView tv_plans;
	private TextView tv_dynamic;
	private ImageView tabLine;
	/**
	 * Half the screen width in pixels, one slot per pager tab; used both to crop the indicator
	 * image and to offset it while scrolling.
	 */
	private static int tabWidth;
	private DisplayMetrics dm = new DisplayMetrics();
	private sPreferences isPreferences;

	/**
	 * Set to this activity in onCreate so it can be reached statically.
	 */
	public static PersonalActivity instance = null;

	private UserWithConcern userWithConcern;
	private User user;

	/**
	 * Passed as true to every server call made here.
	 */
	private boolean isCheckHeader = true;
	/**
	 * Both credentials are read once in onCreate and sent with each request; they are empty
	 * strings when the preference is missing.
	 */
	private String userLoginId = null;
	private String accessToken = null;
	private MessageErr messageErr;
	private String message;
	private SimpleArticlesWithPagePara simpleArticlesWithPagePara;
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	private int pageNumber;
	private CommonResult commonResult;
	private AccumulatePointsMain accumulatePointsMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_mg);
		comFunction.notification(PersonalActivity.this, R.color.zhu_zi);
		CrashReport.initCrashReport(PersonalActivity.this, "YOUR_BUGLY_APP_ID",
				false);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide display gives a tabWidth of 540, so each of the two tabs
		// covers half the screen.
		tabWidth = dm.widthPixels / 2;
		isPreferences = new sPreferences(PersonalActivity.this);

		instance = this;
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		initView();
	}

	public UserWithConcern getUserWithConcern() {
		return userWithConcern;
	}

	public void setUserWithConcern(UserWithConcern userWithConcern) {
		this.userWithConcern = userWithConcern;
	}

	private CustomProgressDialog pd = null;
	private PersonalTask iPersonalTask;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the profile on every resume, but only when no load is running; PersonalTask
		// clears this field when it finishes.
		if (iPersonalTask == null) {
			iPersonalTask = new PersonalTask();
			iPersonalTask.execute();
		}
	}

	private void initView() {

		img_gender = (ImageView) findViewById(R.id.img_gender);
		img_personal = (ImageView) findViewById(R.id.img_personal);
		img_personal.setOnClickListener(this);
		img_trainerHeard = (ImageView) findViewById(R.id.img_trainerHeard);
		tv_rank = (TextView) findViewById(R.id.tv_rank);

		btn_personal = (Button) findViewById(R.id.btn_personal);
		btn_personal.setOnClickListener(this);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		// The points row is clickable only when i_language is 1, which is also the default when
		// the preference is unset.
		if (isPreferences.getSp().getInt("i_language", 1) == 1) {
			ll_point.setOnClickListener(this);
		}

		tv_Points = (TextView) findViewById(R.id.tv_Points);
		tv_plans = (TextView) findViewById(R.id.tv_plans);
		tv_plans.setOnClickListener(this);
		tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
		tv_dynamic.setOnClickListener(this);
		tv_trainerName = (TextView) findViewById(R.id.tv_trainerName);

		tv_fs = (TextView) findViewById(R.id.tv_fs);
		tv_gz = (TextView) findViewById(R.id.tv_gz);
		tv_xy = (TextView) findViewById(R.id.tv_xy);
		ll_gz = (LinearLayout) findViewById(R.id.ll_gz);
		ll_gz.setOnClickListener(this);
		ll_fs = (LinearLayout) findViewById(R.id.ll_fs);
		ll_fs.setOnClickListener(this);

		ll_xy = (LinearLayout) findViewById(R.id.ll_xy);
		ll_xy.setOnClickListener(this);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_set = (LinearLayout) findViewById(R.id.ll_set);
		ll_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.tv_plans:
			// The pager stays null until initRel runs after the first successful profile load, so
			// tab taps before then do nothing.
			if (pager != null) {
				pager.setCurrentItem(0);
			}
			break;
		case R.id.tv_dynamic:
			if (pager != null) {
				pager.setCurrentItem(1);
			}
			break;
		case R.id.img_personal:
			show();
			break;
		case R.id.ll_set:
			startActivity(new Intent(PersonalActivity.this, SetActivity.class));

			break;
		case R.id.ll_point:
			// A running points query blocks further taps until its onPostExecute clears the field.
			if (iPointTask == null) {
				iPointTask = new PointTask();
				iPointTask.execute();
			}
			break;
		// 自己的关注/粉丝/教练列表(i_queryType 1、2、3): SocialityTask 查询后打开 PersonalSocActivity
		case R.id.ll_gz:
		case R.id.ll_fs:
		case R.id.ll_xy:
			// The query type goes through preferences because SocialityTask reads it back from
			// there in onPreExecute; it must be written before the task executes.
			isPreferences.updateSp("i_queryType", v.getId() == R.id.ll_gz ? 1 : v.getId() == R.id.ll_fs ? 2 : 3);
			if (iSocialityTask == null) {
				iSocialityTask = new SocialityTask();
				iSocialityTask.execute();
			}
			break;
		case R.id.btn_personal:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// user is assigned in initRel, so before the first successful load this extra carries
			// null.
			bundle.putSerializable("ser_user", user);
			intent.setClass(PersonalActivity.this, PersonalDataActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Opens a dialog whose only wired view, read_name, closes the dialog and launches the system
	 * picker for any image type.
	 */
	private void show() {
		View mView = LayoutInflater.from(PersonalActivity.this).inflate(
				R.layout.personal_beijing_dialog, null);
		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		final Dialog mDialog = new Dialog(PersonalActivity.this,
				R.style.iDialog);

		mDialog.setContentView(mView);
		mDialog.show();

		read_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is not checked in onActivityResult, which branches on resultCode
				// alone.
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * A picked image is shown at once through Glide, then decoded, base64-encoded and stored as a
	 * JPEG data URI under m_backgroundPhoto. DataTask reads that preference in its onPreExecute,
	 * so the value is stored before the task is started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Glide.with(this).load(uri).into(img_personal);
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream is = cr.openInputStream(uri);
				Bitmap bitmap;
				// The finally block closes the stream even when decoding throws.
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				bitmapToBase64 i = new bitmapToBase64();
				String heardImage = i.bitmapToBase64(bitmap);
				isPreferences.updateSp("m_backgroundPhoto",
						"data:image/jpeg;base64," + heardImage);
				// A change picked while an upload is still running is stored in preferences but
				// not sent by a new task.
				if (iDataTask == null) {
					iDataTask = new DataTask();
					iDataTask.execute();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only after PersonalTask succeeds. Gender 0 shows the man icon and any other value the
	 * woman icon. Both photos are loaded from the server base plus "/sandbag/" plus the relative
	 * path in the user record. The pager adapter and listener are set again on every successful
	 * load.
	 */
	private void initRel() {
		user = userWithConcern.getUser();
		if (user.getGender() == 0) {
			img_gender.setImageResource(R.drawable.man);
		} else {
			img_gender.setImageResource(R.drawable.woman);
		}
		tv_Points.setText(user.getAccumulatePoints() + "");
		tv_rank.setText("Level " + user.getRank());
		tv_fs.setText(user.getFansNum() + "");
		tv_gz.setText(user.getConcernedNum() + "");
		tv_xy.setText(user.getTrainerNum() + "");
		tv_trainerName.setText(userWithConcern.getUser().getNickname());
		Glide.with(getApplicationContext())
				.load(httpUtil.server+"/sandbag/"
						+ user.getBackgroundPhotoUrl()).into(img_personal);
		Glide.with(PersonalActivity.this)
				.load(httpUtil.server+"/sandbag/" + user.getHeadPhotoUrl())
				.into(img_trainerHeard);

		tabLine = (ImageView) findViewById(R.id.tabLine);
		pager = (ViewPager) findViewById(R.id.vp_main);
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new PageListener());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.line);
		// Crops the first tabWidth pixels of the top row of the line drawable; Bitmap.createBitmap
		// throws IllegalArgumentException if the drawable is narrower than tabWidth.
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 1);
		tabLine.setImageBitmap(b);

	}

	/**
	 * Keeps the indicator under the tab being scrolled to and recolours the tab titles when a page
	 * is selected.
	 */
	public class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Moves the tab indicator line along with the page scroll
			Matrix matrix = new Matrix();

			// arg0 is the left-hand page in view, so its base offset is 0 for page 0 or tabWidth
			// for page 1.
			switch (arg0) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;

			}
			// arg1 is the scroll fraction toward the next page; with tabWidth 540, page 0 half
			// scrolled gives x = 270 and the line sits midway between the tabs.
			float x = tabWidth * arg1;
			matrix.postTranslate(x, 0);

			tabLine.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Both titles are reset to gray first, so only the selected page's title ends up
			// highlighted.
			tv_plans.setTextColor(getResources().getColor(R.color.zhu_gray));
			tv_dynamic.setTextColor(getResources().getColor(R.color.zhu_gray));
			switch (arg0) {
			case 0:
				tv_plans.setTextColor(getResources()
						.getColor(R.color.zhu_fense));

				break;
			case 1:
				tv_dynamic.setTextColor(getResources().getColor(
						R.color.zhu_fense));

				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Serves two pages, passing the position 0 or 1 to PagePersonalFragment.newInstance.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return PagePersonalFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Loads the user with follow counts from /users/queryByUserId under a non-cancelable progress
	 * dialog and stores the result in userWithConcern.
	 */
	private class PersonalTask extends AsyncTask<String, Void, String> {

		String errorString = null;
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			act = "/users/queryByUserId";
			pd = CustomProgressDialog.createDialog(PersonalActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();

			// userId and partyId both carry the stored m_userId, so the request is for the
			// signed-in user's own record.
			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("language",
					isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery = comFunction.getAllFromServer_G(
					PersonalActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			// A "200" transport status is followed by a check of the JSON code: 401 becomes the
			// "401" sentinel, and any other non-200 code becomes the server message or a fixed
			// fallback text.
			if (requery[0] != null && "200".equals(requery[0])) {
				userWithConcern = gson.fromJson(requery[1],
						UserWithConcern.class);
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
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				// Any other first element of the reply leaves errorString null, so onPostExecute
				// takes the success branch.
				errorString = requery[1];// 网络异常
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before any branch so it never outlives the task.
			if (pd.isShowing()) {
				pd.dismiss();
			}

			// Cleared before branching so the next onResume can start a fresh load.
			iPersonalTask = null;

			if (errorString == null) {
				initRel();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PersonalActivity.this);
				// A 401 closes this screen and sends the user to log in again.
				PersonalActivity.this.finish();
				startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PersonalActivity.this);
				errorString = null;
			}
		}
	}

	private DataTask iDataTask;

	/**
	 * Posts the stored background photo with the user's nickname to /users/modify. No progress
	 * dialog is shown, and success produces no message.
	 */
	private class DataTask extends AsyncTask<String, Void, String> {

		JSONObject js_input;
		JSONObject jobj = null;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			js_input = new JSONObject();
			try {
				js_input.put("userId", ""
						+ isPreferences.getSp().getString("m_userId", ""));
				// If user is still null, getNickname throws and the empty catch leaves js_input
				// without nickname, backgroundPhoto and language.
				js_input.put("nickname", user.getNickname());
				js_input.put("backgroundPhoto",
						isPreferences.getSp().getString("m_backgroundPhoto", ""));
				js_input.put("language",
						isPreferences.getSp().getInt("i_language", 1));

			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String[] requery = comFunction.getDataFromServer_P(
					PersonalActivity.this, "/users/modify", js_input,
					isCheckHeader, userLoginId, accessToken);
			Log.i("qwwww",requery[1]);
			if (requery[0] != null && "200".equals(requery[0])) {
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
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so a later image pick can start a new upload whatever the outcome.
			iDataTask = null;
			try {
				if (errorString != null) {
					if (errorString.equals("401")) {
						comFunction.toastMsg(
								getString(R.string.tv_also_login),
								PersonalActivity.this);
						PersonalActivity.this.finish();
						startActivity(new Intent(PersonalActivity.this,
								LoginActivity.class));
					} else
						comFunction.toastMsg(errorString, PersonalActivity.this);
				}
			} catch (Exception e) {
			}
		}
	}

	private SocialityTask iSocialityTask;

	/**
	 * Fetches the first page of the list selected by i_queryType and opens PersonalSocActivity
	 * with the parsed result.
	 */
	private class SocialityTask extends AsyncTask<String, Void, String> {

		String errorString = null;
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			act = "/sociality/queryByUserId";

			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId",
					isPreferences.getSp().getString("m_userId", ""));
			// Defaults to 0 when no list tap has stored a query type yet.
			params.put("queryType",
					isPreferences.getSp().getInt("i_queryType", 0));
			// Always requests page 1 with up to 9 entries; paging beyond that is left to the
			// opened screen.
			params.put("pageNumber", 1);
			params.put("pageSize", 9);
			params.put("language",
					isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery = comFunction.getAllFromServer_G(
					PersonalActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				concernedPersonWithPagePara = gson.fromJson(requery[1],
						ConcernedPersonWithPagePara.class);
				if (concernedPersonWithPagePara.getCode() != 200) {
					if (concernedPersonWithPagePara.getCode() == 401) {
						errorString = "401";
					} else {
						message = concernedPersonWithPagePara.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];// 网络异常
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Cleared before branching so the next tap on a count can query again.
			iSocialityTask = null;

			if (errorString == null) {
				// byUser is reset to 0 before opening the list screen.
				isPreferences.updateSp("byUser", 0);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_concernedPersonWithPagePara",
						concernedPersonWithPagePara);
				intent.setClass(PersonalActivity.this,
						PersonalSocActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login),
						PersonalActivity.this);
				PersonalActivity.this.finish();
				startActivity(new Intent(PersonalActivity.this,
						LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PersonalActivity.this);
				errorString = null;
			}
		}
	}

	private PointTask iPointTask;

	/**
	 * Loads the user's points summary from /points/queryAccumulatePointsMainById and passes it to
	 * PointActivity.
	 */
	private class PointTask extends AsyncTask<String, Void, String> {

		String errorString = null;
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			act = "/points/queryAccumulatePointsMainById";

			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("language",
					isPreferences.getSp().getInt("i_language", 1));
			// Sends a fixed responseCode of 200 along with the user id and language.
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery = comFunction.getAllFromServer_G(
					PersonalActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				accumulatePointsMain = gson.fromJson(requery[1],
						AccumulatePointsMain.class);
				// Same result rules as the other tasks: code 401 forces a new login, and any other
				// non-200 code shows the server message or the fallback text.
				if (accumulatePointsMain.getCode() != 200) {
					if (accumulatePointsMain.getCode() == 401) {
						errorString = "401";
					} else {
						message = accumulatePointsMain.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];// 网络异常
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Cleared before branching so the points row can be tapped again.
			iPointTask = null;

			if (errorString == null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_accumulatePointsMain",
						accumulatePointsMain);
				intent.setClass(PersonalActivity.this, PointActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login),
						PersonalActivity.this);
				PersonalActivity.this.finish();
				startActivity(new Intent(PersonalActivity.this,
						LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PersonalActivity.this);
				errorString = null;
			}
		}
	}
}
