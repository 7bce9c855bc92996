/*
 * Lets the user choose between Chinese and English. The pending choice lives in clang and is shown
 * by a check image on one of two rows. It starts from the stored "defaultLanguage" preference.
 * Tapping a row moves the check and updates clang, but only the confirm button persists anything.
 * On confirm, a changed choice saves the language, sets "isLanguageChange" true and calls
 * setLocalLanguage; an unchanged one sets the flag false.
 */
package com.allaren.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allaren.pref.sPreferences;

/**
 * 选择语言类型
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private Button btn_ok;
	private sPreferences isPreferences;
	/**
	 * Pending selection, always "zh" or "en"; it is discarded unless confirmed.
	 */
	private String clang = "zh"; 
	
	//语言列表
	private RelativeLayout rl_lang_cn; 
	private RelativeLayout rl_lang_en; 
	
	private ImageView iv_lang_cn;
	private ImageView iv_lang_en;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		isPreferences = new sPreferences(this);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		rl_lang_cn = (RelativeLayout) findViewById(R.id.rl_lang_cn);
		rl_lang_cn.setOnClickListener(this);
		
		rl_lang_en = (RelativeLayout) findViewById(R.id.rl_lang_en);
		rl_lang_en.setOnClickListener(this);
		
		iv_lang_cn = (ImageView) findViewById(R.id.iv_lang_cn);
		iv_lang_en = (ImageView) findViewById(R.id.iv_lang_en);
		
		//检查默认语言类型
		String _clang = isPreferences.getSp().getString("defaultLanguage", "zh");
		// Any stored value other than "zh", including an unexpected one, is treated as English.
		if(_clang.equals("zh")){
			iv_lang_cn.setVisibility(View.VISIBLE);
			iv_lang_en.setVisibility(View.GONE);
			
			clang = "zh";
		}else{
			iv_lang_cn.setVisibility(View.GONE);
			iv_lang_en.setVisibility(View.VISIBLE);
			
			clang = "en";
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.rl_lang_cn:
				iv_lang_cn.setVisibility(View.VISIBLE);
				iv_lang_en.setVisibility(View.GONE);
				clang = "zh";
				break;
			case R.id.rl_lang_en:
				iv_lang_cn.setVisibility(View.GONE);
				iv_lang_en.setVisibility(View.VISIBLE);
				clang = "en";
				break;
			case R.id.btn_ok:
				
				String _lang = isPreferences.getSp().getString("defaultLanguage", "zh").toString();
				// The flag is rewritten on every confirm, so it describes only the most recent
				// confirmation.
				if(!_lang.equals(clang)){
					 isPreferences.updateSp("defaultLanguage", clang);
					 isPreferences.updateSp("isLanguageChange", true);
					 isPreferences.setLocalLanguage();
				}else{
					 isPreferences.updateSp("isLanguageChange", false);
				}
				
				// The activity closes after every confirm, whether or not the language changed.
				finish();
				
				break;

			default:
				break;
		}
		
	}
	
	
}
