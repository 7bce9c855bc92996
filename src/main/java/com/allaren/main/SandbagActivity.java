/*
 * Hosts the four main tabs in a ViewPager and keeps the tab colors in step with the page, whether
 * a tab is tapped or the user swipes. Opening it marks the user as logged in and publishes it as a
 * static instance so other screens can finish it. The start page is read once from the pager
 * preference and reset to 0, so later launches open the first page.
 */
package com.allaren.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.PageFragment;

/**
 * 主界面：计划、发现、圈子、消息四个页面
 */
public class SandbagActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used by CalendarActivity to close the old main screen before opening a
	 * new one. It points at the most recently created instance.
	 */
	public static SandbagActivity instance;
	private sPreferences isPreferences;
	private ViewPager sandbag_pager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sandbag_main);
		instance = this;
		isPreferences = new sPreferences(this);
		comFunction.notification(this, R.color.zhu_zi);
		// 进入主界面即为已登录
		isPreferences.updateSp("isLogin", "1");
		tabs = new TextView[]{(TextView) findViewById(R.id.tab_plans), (TextView) findViewById(R.id.tab_found),
				(TextView) findViewById(R.id.tab_circle), (TextView) findViewById(R.id.tab_news)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tv_me).setOnClickListener(this);
		sandbag_pager = (ViewPager) findViewById(R.id.sandbag_pager);
		// 四个页面都通过getActivity().findViewById取控件，所以全部保留
		sandbag_pager.setOffscreenPageLimit(3);
		sandbag_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for pages whose fragment does not exist
				// yet. Positions 0-3 follow the order of the tabs array.
				return PageFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				// The page count follows the tabs array, so adding a tab view here adds a page.
				return tabs.length;
			}
		});
		sandbag_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// 其他界面重启主界面前写入要显示的页面（2圈子，3消息）
		int pager = isPreferences.getSp().getInt("pager", 0);
		// The preference is reset before use, so the requested page applies to this launch only.
		isPreferences.updateSp("pager", 0);
		sandbag_pager.setCurrentItem(pager);
		// Colors are also set directly, since no page change is reported when the stored page is
		// 0.
		selectTab(pager);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets zhu_zi and the rest get gray.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.zhu_zi : R.color.gray));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_me) {
			startActivity(new Intent(this, PersonalActivity.class));
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			// Tabs are matched by view identity, not by id. The page-change listener then recolors
			// the tabs.
			if (tabs[i] == v) {
				sandbag_pager.setCurrentItem(i);
			}
		}
	}
}
