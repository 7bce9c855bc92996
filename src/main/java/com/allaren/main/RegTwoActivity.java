/*
 * Second registration step: the user picks an avatar image and enters a nickname, and both are
 * saved to shared preferences before RegThreeActivity opens. The picked image is shown at once and
 * is also encoded as base64 into str_headPhoto. A text watcher trims any inserted nickname text
 * that fails the character or length checks. Moving on needs a non-blank nickname and a chosen
 * image.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.allaren.function.comFunction;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.CircularImage;
import com.allaren.wheelview.bitmapToBase64;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RegTwoActivity extends Activity implements OnClickListener{
	private Button	bt_next;
	private sPreferences isPreferences;
	private LinearLayout ll_back;
	private CircularImage civ_avatar;
	private EditText et_nickname;
	private String IMAGE_FILE_NAME="";
	private String TMP_IMAGE_FILE_NAME="";
	/**
	 * Base64 of the picked avatar; empty until onActivityResult succeeds, and bt_next refuses to
	 * continue while it is empty.
	 */
	private String str_headPhoto="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_two);
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		civ_avatar = (CircularImage) findViewById(R.id.civ_avatar);
		civ_avatar.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickName);
		et_nickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only insertions are checked; deletions have count 0 and pass through.
				if(count > 0){
					String tmps = s.subSequence(start, start+count).toString();
					if(!comFunction.isNumAbcChinese(tmps,count)){
						// Rejected characters are dropped by cutting the text back to what
						// preceded the insertion point, which also drops anything after it;
						// setText fires this watcher again with the shorter text.
						et_nickname.setText(s.subSequence(0, start));
						et_nickname.setSelection(start);
					}else{
						// Checks the whole text up to the end of the insertion against the
						// nickname length limit.
						if(!comFunction.isOutCNum(s.toString(),start+count)){
							comFunction.toastMsg(getString(R.string.err_lenght_nickname), RegTwoActivity.this);
							et_nickname.setText(s.subSequence(0, start));
							et_nickname.setSelection(start);
							}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.civ_avatar:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is used, but onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
			break;
		case R.id.bt_next:
			if(infoCheck()){
				// The nickname is saved only together with a photo, so both are required to reach
				// the next step.
				if(!str_headPhoto.equals("")){
					
					// Prefixed as a JPEG data URI; DataTask on the next screen sends this value as
					// headPhoto.
					isPreferences.updateSp("m_headPhoto", "data:image/jpeg;base64,"+str_headPhoto);
					isPreferences.updateSp("m_nickname", et_nickname.getText().toString());
				startActivity(new Intent(this, RegThreeActivity.class));
				}else{
					comFunction.toastMsg(getString(R.string.tv_no_sethealth), this);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			Glide.with(this).load(uri).into(civ_avatar);
			ContentResolver cr = this.getContentResolver();
			// The stream is closed by try-with-resources; if opening fails the exception is
			// printed and str_headPhoto keeps its previous value even though the preview already
			// changed.
			try (InputStream is = cr.openInputStream(uri)) {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				bitmapToBase64 iBitmapToBase64 = new bitmapToBase64();
				String base64 = iBitmapToBase64.bitmapToBase64(bitmap);
				str_headPhoto = base64;
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean infoCheck() {
		boolean bl = true;
			 // Blank or whitespace-only nicknames are rejected with a toast.
			 if(comFunction.isNullorSpace(et_nickname.getText().toString().trim())){
			 comFunction.toastMsg(getString(R.string.err_empty_nickname), this);
			 bl = false;
		}
		return bl;
	}
	
}
