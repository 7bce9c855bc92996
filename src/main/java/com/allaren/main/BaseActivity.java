package com.allaren.main;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天界面的基类
 */
public class BaseActivity extends FragmentActivity {

}
