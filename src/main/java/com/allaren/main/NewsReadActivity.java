/*
 * Shows one type of message list handed over in the intent and keeps each type's list in an
 * app-private file whose name is built from the stored user id, so a later visit that brings no
 * messages still shows the last list. onCreate copies the intent messages into commonMessageList,
 * loads or overwrites the file for messageType "1" to "6", then initRel binds that list to the
 * RecyclerView. The empty control writes an empty list back to the file and rebinds. Back, by
 * button or key, runs QueryTask to fetch the main user and restart SandbagActivity with it, or to
 * send the user to LoginActivity on a 401. saveObject and getObject move commonMessageList to and
 * from the file with Java serialization.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.ArticleDetail;
import com.allaren.model.CommonMessage;
import com.allaren.model.CommonMessages;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleReadAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsReadActivity extends Activity implements View.OnClickListener{
	private RecyclerView mRecyclerView;
	private RecycleReadAdapter mAdapter;
	private LinearLayout ll_back;
	private LinearLayout ll_empty,ll_push,ll_bound;
	private ArticleDetail articleDetail;
	private TextView tv_set;
	private sPreferences isPreferences;
	private MainUser mainUser;
	private UserWithConcern userWithConcern;
	private MessageErr messageErr;
	/**
	 * Passed unchanged to every server request; nothing shown here sets it to false.
	 */
	private boolean isCheckHeader=true;
	private String message;	
	private String userLoginId=null;
	private String accessToken=null;
	private CommonMessages commonMessages;
	/**
	 * The only list the adapter shows and saveObject writes. It is cleared and refilled in place
	 * and never reassigned, so the adapter built in initRel sees every change to it.
	 */
	private List<CommonMessage> commonMessageList=new ArrayList<CommonMessage>();
	/**
	 * Holds what getObject last read, or null when the file is missing or unreadable.
	 */
	private List<CommonMessage> saveList=new ArrayList<CommonMessage>();
	/**
	 * Chooses the window title and the file suffix. Values other than "1" to "6" set no title and
	 * touch no file.
	 */
	private String messageType="";
	/**
	 * Forms the middle of each file name; with no stored id the file for type "1" is
	 * "yujiantx.dat".
	 */
	private String mainIdName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_read);
		CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);
		comFunction.notification(this, R.color.zhu_zi);
		userLoginId=isPreferences.getSp().getString("m_userLoginId", "");
		accessToken=isPreferences.getSp().getString("m_accessToken", "");
		ll_empty=(LinearLayout) findViewById(R.id.ll_empty);
		ll_empty.setVisibility(View.VISIBLE);
		ll_empty.setOnClickListener(this);
		// The intent must carry a CommonMessages under "ser_commonMessage", because the loop below
		// calls getMessages on it and a missing extra throws NullPointerException.
		commonMessages=(CommonMessages) getIntent().getSerializableExtra("ser_commonMessage");
		messageType=getIntent().getStringExtra("str_messageType");
		commonMessageList.clear();
		for(int i=0;i<commonMessages.getMessages().size();i++){
			commonMessageList.add(commonMessages.getMessages().get(i));
		}
		mainIdName=isPreferences.getSp().getString("m_userId", "");
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		tv_set=(TextView) findViewById(R.id.tv_set);
		// The stored list is shown only when the intent brings no messages. A non-empty result is
		// written straight back, so the file holds what is shown.
		// Example: user id "42" and type "1" give the file "yujian42tx.dat".
		if("1".equals(messageType)){
			tv_set.setText(getString(R.string.tv_tixing));
			saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"tx.dat");
			// Example for type "1": if the intent brings 0 messages and the file holds 3, the 3
			// are shown and rewritten. If the intent brings 2, the file is ignored and replaced by
			// those 2.
			if(saveList!=null&&commonMessageList.size()==0){
				commonMessageList.clear();
				for(int i=0;i<saveList.size();i++){
					commonMessageList.add(saveList.get(i));
				}
			}
			// When both the intent and the file are empty, nothing is written, so a missing file
			// stays missing.
			if(commonMessageList.size()!=0){
				saveObject("yujian"+mainIdName+"tx.dat");
			}
		}
		if("2".equals(messageType)){
			tv_set.setText(getString(R.string.tv_cir_detail));
			saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"pinglun.dat");
			if(saveList!=null&&commonMessageList.size()==0){
				commonMessageList.clear();
				for(int i=0;i<saveList.size();i++){
					commonMessageList.add(saveList.get(i));
				}
			}
			if(commonMessageList.size()!=0){
				saveObject("yujian"+mainIdName+"pinglun.dat");
			}
		}
		if("3".equals(messageType)){
			tv_set.setText(getString(R.string.tv_gz));
			saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"gz.dat");
			if(saveList!=null&&commonMessageList.size()==0){
				commonMessageList.clear();
				for(int i=0;i<saveList.size();i++){
					commonMessageList.add(saveList.get(i));
				}
			}
			if(commonMessageList.size()!=0){
				saveObject("yujian"+mainIdName+"gz.dat");
			}
		}
		if("4".equals(messageType)){
			tv_set.setText(getString(R.string.tv_trainer));
			saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"trainer.dat");
			if(saveList!=null&&commonMessageList.size()==0){
				commonMessageList.clear();
				for(int i=0;i<saveList.size();i++){
					commonMessageList.add(saveList.get(i));
				}
			}
			if(commonMessageList.size()!=0){
				saveObject("yujian"+mainIdName+"trainer.dat");
			}
		}
		if("5".equals(messageType)){
			tv_set.setText(getString(R.string.tv_yqm_score));
			saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"yqm.dat");
			if(saveList!=null&&commonMessageList.size()==0){
				commonMessageList.clear();
				for(int i=0;i<saveList.size();i++){
					commonMessageList.add(saveList.get(i));
				}
			}
			if(commonMessageList.size()!=0){
				saveObject("yujian"+mainIdName+"yqm.dat");
			}
		}
		if("6".equals(messageType)){
			tv_set.setText(getString(R.string.tv_xitong));
			saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"xt.dat");
			if(saveList!=null&&commonMessageList.size()==0){
				commonMessageList.clear();
				for(int i=0;i<saveList.size();i++){
					commonMessageList.add(saveList.get(i));
				}
			}
			if(commonMessageList.size()!=0){
				saveObject("yujian"+mainIdName+"xt.dat");
			}
		}
		initRel();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// iQueryTask stays non-null while a request runs and onPostExecute resets it, so
			// repeated taps start only one request.
			if(iQueryTask==null){
				iQueryTask=new QueryTask();
				iQueryTask.execute();
			}
			break;
		case R.id.ll_empty:
			// clears the stored messages of the current type
			if("1".equals(messageType)){
				tv_set.setText(getString(R.string.tv_tixing));
				saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"tx.dat");
				// Example: if the file holds 4 messages, they are loaded and then cleared, and the
				// empty list is written. If the file is missing but the intent gave messages,
				// those are cleared and an empty file is written. If both are empty, nothing is
				// written.
				if(saveList!=null){
					commonMessageList.clear();
					for(int i=0;i<saveList.size();i++){
						commonMessageList.add(saveList.get(i));
					}
				}
				if(commonMessageList.size()!=0){
					commonMessageList.clear();
					saveObject("yujian"+mainIdName+"tx.dat");
				}
			}
			if("2".equals(messageType)){
				tv_set.setText(getString(R.string.tv_cir_detail));
				saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"pinglun.dat");
				if(saveList!=null){
					commonMessageList.clear();
					for(int i=0;i<saveList.size();i++){
						commonMessageList.add(saveList.get(i));
					}
				}
				if(commonMessageList.size()!=0){
					commonMessageList.clear();
					saveObject("yujian"+mainIdName+"pinglun.dat");
				}
			}
			if("3".equals(messageType)){
				tv_set.setText(getString(R.string.tv_gz));
				saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"gz.dat");
				if(saveList!=null){
					commonMessageList.clear();
					for(int i=0;i<saveList.size();i++){
						commonMessageList.add(saveList.get(i));
					}
				}
				if(commonMessageList.size()!=0){
					commonMessageList.clear();
					saveObject("yujian"+mainIdName+"gz.dat");
				}
			}
			if("4".equals(messageType)){
				tv_set.setText(getString(R.string.tv_trainer));
				saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"trainer.dat");
				if(saveList!=null){
					commonMessageList.clear();
					for(int i=0;i<saveList.size();i++){
						commonMessageList.add(saveList.get(i));
					}
				}
				if(commonMessageList.size()!=0){
					commonMessageList.clear();
					saveObject("yujian"+mainIdName+"trainer.dat");
				}
			}
			if("5".equals(messageType)){
				tv_set.setText(getString(R.string.tv_yqm_score));
				saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"yqm.dat");
				if(saveList!=null){
					commonMessageList.clear();
					for(int i=0;i<saveList.size();i++){
						commonMessageList.add(saveList.get(i));
					}
				}
				if(commonMessageList.size()!=0){
					commonMessageList.clear();
					saveObject("yujian"+mainIdName+"yqm.dat");
				}
			}
			if("6".equals(messageType)){
				tv_set.setText(getString(R.string.tv_xitong));
				saveList= (List<CommonMessage>) getObject("yujian"+mainIdName+"xt.dat");
				if(saveList!=null){
					commonMessageList.clear();
					for(int i=0;i<saveList.size();i++){
						commonMessageList.add(saveList.get(i));
					}
				}
				if(commonMessageList.size()!=0){
					commonMessageList.clear();
					saveObject("yujian"+mainIdName+"xt.dat");
				}
			}
			// A new adapter over the now-empty list makes the screen show no rows.
			initRel();
			break;
		default:
			break;
		}
	}
	/**
	 * Each call builds a new layout manager and adapter and replaces the ones the RecyclerView
	 * had, so it can be called again after the list changes.
	 */
	private void initRel() {

		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecycleReadAdapter(this,commonMessageList);
		mAdapter.setOnItemClickListener(new RecycleReadAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
				// The stored "isClick" flag picks the action. At 0 the tap opens the notifying
				// person's profile: PersonalActivity for the user's own id, otherwise UserActivity
				// with that id. At any other value the tap opens the article.
				if(isPreferences.getSp().getInt("isClick", 0)==0){
					if (isPreferences.getSp().getString("m_userId", "").equals(commonMessageList.get(position).getNotifyingPerson().getId())) {
						startActivity(new Intent(NewsReadActivity.this,PersonalActivity.class));
					}else{
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("yujian_userId", commonMessageList.get(position).getNotifyingPerson().getId());
						intent.setClass(NewsReadActivity.this, UserActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);	
					}
				}else{
					// An article with no images only shows its text in a dialog, and only for type
					// "6". For other types the tap does nothing.
					if(commonMessageList.get(position).getArticle().getImages().size()==0){
						if("6".equals(messageType)){
							show(position);
						}
					}else{
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("yujian_articleDetail", commonMessageList.get(position).getArticle().getArticleId());
						intent.setClass(NewsReadActivity.this, DetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	
	}
	/**
	 * Builds a dialog showing the message body. Concatenating "" turns a null body into the text
	 * "null". The bottom bar is hidden after show.
	 */
	private void show(int position) {
		View mView=LayoutInflater.from(this).inflate(R.layout.newsread_dialog, null);
		TextView read_name=(TextView) mView.findViewById(R.id.read_name);
		read_name.setText(commonMessageList.get(position).getMessageBody()+"");
		LinearLayout ll_dialogBottom=(LinearLayout) mView.findViewById(R.id.ll_dialogBottom);
		Dialog mDialog = new Dialog(this,R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		ll_dialogBottom.setVisibility(View.GONE);
	}
	/**
	 * Serializes the whole commonMessageList into the private file, replacing what it held. It
	 * works only if the list's elements are Serializable. Exceptions are only printed, so callers
	 * cannot tell whether the write failed.
	 */
	private void saveObject(String fileName) {
		FileOutputStream fos=null;
		ObjectOutputStream oos=null;
		try {
			fos=openFileOutput(fileName, MODE_PRIVATE);
			oos=new ObjectOutputStream(fos);
			oos.writeObject(commonMessageList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(oos!=null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private QueryTask iQueryTask;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled and held repeats are ignored. Returning true
		// consumes the key, so the activity does not close by default; QueryTask decides what
		// happens next.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(iQueryTask==null){
				iQueryTask=new QueryTask();
				iQueryTask.execute();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	/**
	 * onPreExecute builds the request parameters on the UI thread, and doInBackground sends them
	 * and sets mainUser or errorString. doInBackground always returns null, so onPostExecute acts
	 * only on those two fields.
	 */
	private class QueryTask extends AsyncTask<String, Void, String>{
		String act;
		JSONObject jobj=null;
		JSONObject js_input=null;
		String errorString=null;
		Gson gson=new Gson();
		Map params=new HashMap<>();
		@Override
		protected void onPreExecute() {
			act="/users/queryMainUserById";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			// The language is sent as the stored int, 1 when none is stored.
			params.put("language", isPreferences.getSp().getInt("i_language",1));
			js_input=new JSONObject();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// As used here, element 0 is a status ("200", "500" or "net_error") and element 1 is
			// the response body or the error text.
			String[] requery=comFunction.getAllFromServer_G(NewsReadActivity.this,params,act,isCheckHeader,userLoginId,accessToken);
			if(requery[0]!=null&&"200".equals(requery[0])){
				mainUser=gson.fromJson(requery[1], MainUser.class);
				// HTTP 200 whose body code is not 200 is still an error. Code 401 is marked for
				// re-login; any other code uses the server message, or fixed fallback text when
				// the message is null.
				if(mainUser.getCode()!=200){
					if(mainUser.getCode()==401){
						errorString="401";
					}else{
						message=mainUser.getMessage();
						if(message==null){
							errorString="抱歉，执行有误";
						}else{
							errorString=message;
						}
					}
				}
			}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
				errorString=requery[1];
			}
			return null;
		}
		@Override
		protected void onPostExecute(final String result) {
			// Cleared first so the next back press can start a new request.
			iQueryTask=null;
			if(errorString==null){
				// Needs SandbagActivity.instance to be set. The old instance and this screen
				// close, "pager" is stored as 3, and a new SandbagActivity is started with the
				// fetched user.
				SandbagActivity.instance.finish();
				NewsReadActivity.this.finish();
				Intent intent=new Intent();							
				Bundle bundle=new Bundle();
				bundle.putSerializable("reg_mainUser", mainUser);
				isPreferences.updateSp("pager", 3);
				intent.setClass(NewsReadActivity.this, SandbagActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				if(errorString.equals("401")){
					comFunction.toastMsg(getString(R.string.tv_also_login),NewsReadActivity.this);
					NewsReadActivity.this.finish();
					startActivity(new Intent(NewsReadActivity.this,LoginActivity.class));
				}else{
					comFunction.toastMsg(errorString, NewsReadActivity.this);
					// Reset so the toast is not repeated if this task object is reused.
					errorString=null;
				}
			}
		}
	}
	/**
	 * Returns the deserialized object, or null when the file is missing, cannot be read, or holds
	 * an unknown class. Callers cast the result to List<CommonMessage> and check it for null.
	 */
	private Object getObject(String fileName){
		Object obj=null;
		FileInputStream fis=null;
		ObjectInputStream ois=null;
		try {
			fis=openFileInput(fileName);
			ois=new ObjectInputStream(fis);
			obj=ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			obj=null;
		}finally {
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(ois!=null){
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
}
