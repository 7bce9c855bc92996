/*
 * Shows the stored app version and compares it with the stored latest version, offering a tap to a
 * store page in the browser when they differ.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

public class SetAboutActivity extends Activity implements View.OnClickListener{

	private LinearLayout ll_back;
	private TextView tv_newBanben;
	private TextView tv_banben;
	private sPreferences isPreferences;
	private boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;
	private MessageErr messageErr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_guanyu);
		comFunction.notification(SetAboutActivity.this, com.allaren.main.R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp()
			.getString("m_userLoginId", "");
		accessToken = isPreferences.getSp()
			.getString("m_accessToken", "");
		
		tv_newBanben=(TextView) findViewById(R.id.tv_newBanben);
		tv_banben=(TextView) findViewById(R.id.tv_banben);
		// 版本号
		tv_banben.setText("V "+isPreferences.getSp()
				.getString("m_infoName", ""));
		
		// An exact string comparison. Any difference, not only a newer number, counts as an
		// update, unless no latest version is stored.
		if(isPreferences.getSp()
		.getString("m_infoName", "").equals(isPreferences.getSp()
				.getString("m_3VersionNo", ""))
				|| isPreferences.getSp().getString("m_3VersionNo", "").isEmpty()){
			// 已是最新版本
			tv_newBanben.setText(getString(R.string.new_banben));
		}else{
			// For example, a stored latest of "2.1" gives "2.1", two spaces, then the update text.
			// The click listener is set only here, so the label does nothing when the app is up to
			// date.
			String banben=isPreferences.getSp()
					.getString("m_3VersionNo", "")+"  "+getString(R.string.tv_update);
			tv_newBanben.setText(banben);
			tv_newBanben.setOnClickListener(this);
		}
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Back closes this screen; the version label reaches here only when an update was offered.
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_newBanben:
			//跳转到应用宝下载
			Uri uri=Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.allaren.main");
			// ACTION_VIEW with an http address lets whichever installed app handles web links open
			// the page.
			Intent it=new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
