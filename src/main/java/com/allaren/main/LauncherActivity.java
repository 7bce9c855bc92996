/*
 * Entry screen for signed-out users: one button opens login and the other opens the first
 * registration step. Neither click finishes this activity, so it stays on the back stack under
 * either screen.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allaren.function.comFunction;

/**
 * 未登录时的首页：登录或注册
 */
public class LauncherActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as fields only to wire the click listeners in onCreate.
	 */
	private TextView tv_launcher_login;
	private TextView tv_launcher_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		comFunction.notification(this, R.color.zhu_zi);
		tv_launcher_login = (TextView) findViewById(R.id.tv_launcher_login);
		tv_launcher_login.setOnClickListener(this);
		tv_launcher_register = (TextView) findViewById(R.id.tv_launcher_register);
		tv_launcher_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_launcher_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.tv_launcher_register:
			startActivity(new Intent(this, RegOneActivity.class));
			break;
		default:
			break;
		}
	}
}
