/*
 * Settings screen that opens other screens from its rows and runs logout from its header button.
 * onCreate binds every clickable view to this activity's single onClick, which dispatches on the
 * view id. Logout goes through a confirmation dialog that closes this screen and two other
 * activities via their static instance fields, updates the isLogin preference and then opens the
 * login screen.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

public class SetActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private LinearLayout ll_collection;
	private LinearLayout ll_guanyu;
	private LinearLayout ll_bound;
	private LinearLayout ll_push;
	private LinearLayout ll_app;
	private LinearLayout ll_feedback;
	private LinearLayout ll_video;

	private Button btn_back;
	private TextView tv_set;

	private LinearLayout ll_points;

	private sPreferences isPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.set_mg);
		comFunction.notification(this, R.color.zhu_zi);

		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		isPreferences = new sPreferences(this);

		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		ll_collection.setOnClickListener(this);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_set.setText(getString(R.string.tv_set));

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		ll_bound = (LinearLayout) findViewById(R.id.ll_bound);
		ll_bound.setOnClickListener(this);

		ll_push = (LinearLayout) findViewById(R.id.ll_push);
		ll_push.setOnClickListener(this);

		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_feedback.setOnClickListener(this);

		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		ll_video.setOnClickListener(this);

		ll_app = (LinearLayout) findViewById(R.id.ll_app);
		ll_app.setOnClickListener(this);

		ll_guanyu = (LinearLayout) findViewById(R.id.ll_guanyu);
		ll_guanyu.setOnClickListener(this);

		ll_points = (LinearLayout) findViewById(R.id.ll_points);
		
		// A stored i_language of 2 hides the points row; a missing key reads as 1, so the row
		// stays visible by default.
		if ((isPreferences.getSp().getInt("i_language", 1))==2) {
			ll_points.setVisibility(View.GONE);
		}
		// The listener is attached even when the row is hidden, but a GONE view receives no
		// clicks.
		ll_points.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// ll_back and btn_back differ: the first simply closes this screen, while the second asks
		// for logout confirmation. Ids without a case fall to default and are ignored.
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_back:
			show();
			break;
		case R.id.ll_points:
			startActivity(new Intent(SetActivity.this, PointActivity.class));
			break;
		case R.id.ll_collection:
			// 跳转至文章收藏
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// ArticleMoreActivity reads these two extras under exactly these key names, so
			// renaming them here breaks the collection view.
			bundle.putInt("yujian_queryType", 2);
			bundle.putString("yujian_selectionCatalogId", "");
			intent.setClass(SetActivity.this, ArticleMoreActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_bound:
			// 绑定
			startActivity(new Intent(SetActivity.this, SetBoundActivity.class));
			break;
		case R.id.ll_push:
			// 推送
			startActivity(new Intent(SetActivity.this, SetPushActivity.class));
			break;
		case R.id.ll_video:
			startActivity(new Intent(SetActivity.this,
					SetVideoCacheActivity.class));
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(SetActivity.this, FeedbackActivity.class));
			break;
		case R.id.ll_app:
			Uri uri = Uri
					.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.allaren.main");
			// startActivity throws ActivityNotFoundException if no installed app handles
			// ACTION_VIEW for this URI.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.ll_guanyu:
			startActivity(new Intent(SetActivity.this, SetAboutActivity.class));
			break;
		default:
			break;
		}
	}

	// 注销确认弹出框
	private void show() {
		// Inflating with a null parent is required because the Dialog, not an existing view,
		// becomes the container.
		final View mView = LayoutInflater.from(this).inflate(
				R.layout.circle_comments_report_dialog, null);
		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(getString(R.string.tv_zhuxiao));
		LinearLayout ll_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
		LinearLayout ll_cancel = (LinearLayout) mView
				.findViewById(R.id.ll_cancel);

		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		// Cancel only closes the dialog and leaves login state untouched.
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				comFunction.toastMsg(getString(R.string.tv_yi_zhuxiao),
						SetActivity.this);
				
				// finish() only schedules destruction, so the rest of this handler still runs in
				// order.
				finish();
				if (null!=PersonalActivity.instance) {
					PersonalActivity.instance.finish();
				}
				SandbagActivity.instance.finish();
				// The isLogin preference is overwritten before the login screen starts, so that
				// screen sees the updated value.
				isPreferences.updateSp("isLogin", "");
				startActivity(new Intent(SetActivity.this, LoginActivity.class));
				
				// The dialog is dismissed here because it belongs to this finishing activity;
				// leaving it open would leak its window.
				mDialog.dismiss();
			}
		});

	}
}
