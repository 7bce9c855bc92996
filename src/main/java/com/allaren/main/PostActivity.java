/*
 * Builds and submits a social post made of text, one required image, optional reminded users and
 * an optional location, then optionally shares it to QZone, WeChat and Sina Weibo. onCreate reads
 * login data and intent extras, stores any passed image as Base64 in shared preferences and builds
 * the views. Camera and gallery picks end in handleCrop, which shows the image, saves a JPEG copy
 * and rewrites that stored image. Tapping post runs PostTask, which sends the fields to the
 * server; on success, each selected platform gets a ShareTask and a share call. Shared preferences
 * carry the draft text, address, platform id and image across tasks and across the hop to
 * PostZanActivity.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bumptech.glide.Glide;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.util.PathUtil;
import com.google.gson.Gson;
import com.allaren.crop.Crop;
import com.allaren.crop.util.FileUtils;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.ArticleId;
import com.allaren.model.CommonResult;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.PraisedPerson;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleDetailAdapter;
import com.allaren.wheelview.Utils;
import com.allaren.wheelview.bitmapToBase64;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for writing a post; it is also its own location listener and click handler for every
 * button wired in initView.
 */
public class PostActivity extends Activity implements AMapLocationListener, View.OnClickListener {

	private LinearLayout ll_back, ll_post, ll_aite, ll_location, ll_imageView;
	private LinearLayout ll_qq, ll_wechat, ll_sina;
	private LinearLayout ll_address;
	/**
	 * Set to the running activity in onCreate so other code can reach it statically.
	 */
	public static PostActivity instance = null;
	private ImageView img_post, img_qq, img_wechat, img_sina;
	private EditText et_content;
	protected static final int REQUEST_CODE_CAMERA = 2;
	protected static final int REQUEST_CODE_LOCAL = 3;
	/**
	 * 拍照的照片存放的地方
	 */
	protected File cameraFile;
	// 照相请求码
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
	// 所建的临时文件名
	private String fileName = null;
	/**
	 * Passed with userLoginId and accessToken to every getDataFromServer_P call made by the two
	 * tasks.
	 */
	private boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;
	private RecyclerView mRecyclerView;
	private RecycleDetailAdapter mAdapter;
	private ArticleId articleId;
	private CommonResult commonResult;
	private String message;
	private MessageErr messageErr;
	private final int IMAGE_CODE = 0;
	private PostTask iPostTask;
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	/**
	 * One entry per concerned person, index-aligned with concernedPersonWithPagePara; 1 marks a
	 * reminded user. onCreate replaces it with the intent extra, which may be null.
	 */
	private List<Integer> listZan = new ArrayList<Integer>();
	private List<String> listImage;
	private List<PraisedPerson> listArticl;
	// 内容
	private String content;
	/**
	 * Comma-separated ids of reminded users, built in initRel with a trailing comma that
	 * PostTask.onPreExecute strips, e.g. ids 5 and 9 give "5,9," then "5,9".
	 */
	private StringBuilder remindedUsers = new StringBuilder();
	private sPreferences isPreferences;
	private TextView tv_address;
	private ShareTask iShareTask;
	private String imageUrl = null;
	/**
	 * Place text sent with the post: starts as the saved "tv_address", is replaced by each good
	 * location fix, and is cleared by Cancel in the location dialog.
	 */
	private String address = "";
	// 分享平台选中状态
	private int qq = 0, wechat = 0, sina = 0;
	/**
	 * 拍照/裁剪 缓存文件夹
	 */
	private File mTempDir;
	private CustomProgressDialog pd = null;
	/**
	 * "latitude,longitude" from the last good fix; stays null, and is sent as null, if no fix
	 * arrived.
	 */
	private String coordinate;
	/**
	 * 图片路径
	 */
	private String mCurrentPhotoPath;
	/**
	 * 定位
	 */
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_post);
		comFunction.notification(PostActivity.this, R.color.zhu_zi);
		CrashReport.initCrashReport(PostActivity.this, "YOUR_BUGLY_APP_ID", false);
		ShareSDK.initSDK(PostActivity.this);
		isPreferences = new sPreferences(PostActivity.this);
		// 从共享偏好中读取数据
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// Null when the extra is absent; initRel checks for that before reading it.
		listZan = getIntent().getIntegerArrayListExtra("listZan");
		concernedPersonWithPagePara = (ConcernedPersonWithPagePara) getIntent().getSerializableExtra("ser_concernedPersonWithPagePara");
		instance = this;
		img_post = (ImageView) findViewById(R.id.img_post);
		// The "path" extra is the fileName that the reminder button passes on, read here as a Uri;
		// keeping it in fileName lets it be passed on again.
		imageUrl = getIntent().getStringExtra("path");
		if (imageUrl != null) {
			fileName = imageUrl;
			ContentResolver cr = this.getContentResolver();
			img_post.setImageURI(Uri.parse(imageUrl));
			try {
				InputStream in = cr.openInputStream(Uri.parse(imageUrl));
				Bitmap bitmap;
				try {
					// Decoding sits in an inner try so the stream is closed even if decoding
					// throws.
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				// Stored with the data-URL prefix because PostTask sends "m_articleImage" as is;
				// without a path extra, the value left from an earlier post stays in place.
				bitmapToBase64 bitmapToBase64 = new bitmapToBase64();
				String m_articleImage = bitmapToBase64.bitmapToBase64(bitmap);
				isPreferences.updateSp("m_articleImage", "data:image/jpeg;base64," + m_articleImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Holds crop outputs from beginCrop; onDestroy deletes the whole folder.
		mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();// 不存在则创建
		}
		// initView must run after isPreferences is created, since it reads the saved address and
		// draft from it.
		initView();
		initRel();
	}

	/**
	 * Starts network-only location updates that arrive in onLocationChanged(AMapLocation); it runs
	 * only when OK is pressed in the location dialog, and onPause and onDestroy stop them.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);//	禁止LocationManagerProxy自动判断是否使用GPS定位设备
		// At most one update per 60 s (60 * 1000 ms) and only after moving 15 metres.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	/**
	 * Builds the horizontal strip of reminded-user avatars. For listZan [0,1,1], persons 1 and 2
	 * add their avatars and remindedUsers becomes "id1,id2,".
	 */
	private void initRel() {
		// 提醒用户头像列表
		mRecyclerView = (RecyclerView) findViewById(R.id.circleHeadRecyclerview);
		listImage = new ArrayList<String>();
		listArticl = new ArrayList<PraisedPerson>();
		// With no listZan the strip stays empty and no users are reminded; any 1 entry needs a
		// non-null person list at the same index.
		if (listZan != null) {
			for (int j = 0; j < listZan.size(); j++) {
				if (listZan.get(j) == 1) {
					listImage.add(concernedPersonWithPagePara.getConcernedPersons().get(j).getHeadPhotoUrl());
					remindedUsers.append(concernedPersonWithPagePara.getConcernedPersons().get(j).getId() + ",");
				}
			}
		}
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PostActivity.this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecycleDetailAdapter(PostActivity.this, listImage);
		mAdapter.setOnItemClickListener(new RecycleDetailAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Binds views and listeners. QQ is always selectable, while WeChat and Sina are hidden, with
	 * their flags left at 0, when their app is not installed.
	 */
	private void initView() {
		img_qq = (ImageView) findViewById(R.id.img_qq);
		img_wechat = (ImageView) findViewById(R.id.img_wechat);
		img_sina = (ImageView) findViewById(R.id.img_sina);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_qq.setOnClickListener(this);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setText(isPreferences.getSp().getString("tv_address", ""));
		// The address first shown, and sent if no new fix arrives, is the last saved one.
		address = tv_address.getText().toString();// 发出的地点即显示的地点
		ll_imageView = (LinearLayout) findViewById(R.id.ll_imageView);
		ll_imageView.setOnClickListener(this);
		ll_post = (LinearLayout) findViewById(R.id.ll_post);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_post.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ll_aite = (LinearLayout) findViewById(R.id.ll_aite);
		ll_aite.setOnClickListener(this);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_location.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		// Restores the draft saved before leaving for the reminder screen.
		et_content.setText(isPreferences.getSp().getString("m_content", ""));
		// 若未安装微信,则不能选择微信模式
		if (comFunction.isAppInstalled(PostActivity.this, "com.tencent.mm")) {
			ll_wechat.setOnClickListener(this);
		} else {
			ll_wechat.setVisibility(View.GONE);
		}
		// 若未安装新浪微博,则不能选择新浪模式
		if (comFunction.isAppInstalled(PostActivity.this, "com.sina.weibo")) {
			ll_sina.setOnClickListener(this);
		} else {
			ll_sina.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_back:
			// Back throws away the draft.
			isPreferences.updateSp("m_content", "");
			finish();
			break;
		case R.id.ll_imageView:
			// 选择图片
			ShowPickDialog();
			break;
		case R.id.ll_location:
			show();
			break;
		case R.id.ll_aite:
			// Saves the draft and closes this screen, then opens PostZanActivity with the same
			// three extras onCreate reads, so the image path and choices go with it.
			isPreferences.updateSp("m_content", et_content.getText().toString());
			finish();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), PostZanActivity.class);
			intent.putExtra("path", fileName);
			intent.putExtra("listZan", (ArrayList<Integer>) listZan);
			intent.putExtra("ser_concernedPersonWithPagePara", concernedPersonWithPagePara);
			startActivity(intent);
			break;
		case R.id.ll_qq:
			// Each platform flag toggles between 0 (off, gray icon) and 1 (on), and the new value
			// is also written to preferences.
			if (qq == 0) {
				img_qq.setImageResource(R.drawable.qq);
				qq = 1;
			} else {
				img_qq.setImageResource(R.drawable.qqgray);
				qq = 0;
			}
			isPreferences.updateSp("post_qq", qq);
			break;
		case R.id.ll_wechat:
			if (wechat == 0) {
				img_wechat.setImageResource(R.drawable.wechat);
				wechat = 1;
			} else {
				img_wechat.setImageResource(R.drawable.wechatgray);
				wechat = 0;
			}
			isPreferences.updateSp("post_wechat", wechat);
			break;
		case R.id.ll_sina:
			if (sina == 0) {
				img_sina.setImageResource(R.drawable.sina_weibo);
				sina = 1;
			} else {
				img_sina.setImageResource(R.drawable.sinagray);
				sina = 0;
			}
			isPreferences.updateSp("post_sina", sina);
			break;
		case R.id.ll_post:
			// 内容为空
			if ("".equals(et_content.getText().toString().trim())) {
				comFunction.toastMsg(getString(R.string.tv_context), this);
				break;
			}
			// 未加载图片
			if (img_post.getDrawable() == null) {
				comFunction.toastMsg(getString(R.string.tv_insert), this);
				break;
			}
			content = et_content.getText().toString();
			isPreferences.updateSp("m_content", " ");
			// iPostTask stays non-null while a post is running, so repeated taps are ignored;
			// onPostExecute clears it.
			if (iPostTask == null) {
				iPostTask = new PostTask();
				iPostTask.execute();
			}
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes with a nonzero error code are ignored. With a null province the label is cleared
		// but address keeps its old value; otherwise province, city and district are joined with
		// no separator.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(location.getTime());
			if (location.getProvince() == null) {
				tv_address.setText("");
			} else {
				tv_address.setText(location.getProvince() + location.getCity() + location.getDistrict());
				isPreferences.updateSp("tv_address", location.getProvince() + location.getCity() + location.getDistrict());
				address = location.getProvince() + location.getCity() + location.getDistrict();
			}
			coordinate = location.getLatitude() + ","+location.getLongitude();
		}
	}

	/**
	 * Left empty; only the callback taking AMapLocation is used here.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	//	服务状态变化
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}


	/**
	 * Location confirm dialog. OK starts locating and shows the last saved address at once, since
	 * a new fix arrives later through onLocationChanged; Cancel clears the place so none is sent.
	 */
	private void show() {
		View mView = LayoutInflater.from(PostActivity.this).inflate(R.layout.circle_comments_report_dialog, null);
		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(getString(R.string.tv_dingwei));
		LinearLayout tv_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);
		LinearLayout tv_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
		final Dialog mDialog = new Dialog(PostActivity.this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_address.setText("");
				address = "";
				mDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				init();
				tv_address.setText(isPreferences.getSp().getString("tv_address", ""));
				mDialog.dismiss();
			}
		});
	}


	/**
	 * 弹出对话框,选择拍照或从相册获取
	 */
	private void ShowPickDialog() {
		// Camera or gallery picker; each choice closes the dialog before starting the other
		// activity.
		View mView = LayoutInflater.from(PostActivity.this).inflate(R.layout.circle_post_dialog, null);
		LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
		LinearLayout ll_paizhao = (LinearLayout) mView.findViewById(R.id.ll_paizhao);
		LinearLayout ll_xiancge = (LinearLayout) mView.findViewById(R.id.ll_xiangce);
		final Dialog mDialog = new Dialog(PostActivity.this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		ll_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				selectPicFromCamera();// 执行拍照
			}
		});
		ll_xiancge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				selectPicFromLocal();// 执行从相册获取
			}
		});
	}

	/**
	 * Routes picker, camera and crop results; anything but RESULT_OK is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// 操作成功时处理结果
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 拍照
				// The camera app writes into cameraFile, chosen in selectPicFromCamera, so its
				// existence shows a photo was taken.
				if (cameraFile != null && cameraFile.exists()) {
					imageUrl = cameraFile.getAbsolutePath();
					handleCrop(cameraFile.getAbsolutePath());
				}
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 本地相册
				// A gallery pick gives a Uri that sendPicByUri turns into a file path.
				if (result != null) {
					Uri selectedImage = result.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			} else if (requestCode == 9162) {
				// 选图后开始裁剪
				beginCrop(result.getData());
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) { // 拍照
				// Both this branch and the 9162 branch hand the image to beginCrop instead of
				// handleCrop.
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA " + mCurrentPhotoPath);
				if (mCurrentPhotoPath != null) {
					// 裁剪
					beginCrop(Uri.fromFile((new File(mCurrentPhotoPath))));
				}
			}
		}
	}


	// 发送图片
	protected void sendPicByUri(Uri selectedImage) {
		// Looks up the file path in the media DATA column; if the query gives no cursor, the Uri
		// path is taken as a file path. A missing path, or the literal text "null", shows the
		// not-found toast.
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath != null && !picturePath.equals("null")) {
				handleCrop(picturePath);
			} else {
				Toast toast = Toast.makeText(this, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			// Fallback for a Uri with no media row: the path must exist on disk.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				handleCrop(file.getAbsolutePath());
			}
		}
	}
	// 选择本地相册
	protected void selectPicFromLocal() {
		Intent intent;
		// Before KitKat the picker is a GET_CONTENT for any image type; from KitKat on it is a
		// PICK on external media images. Both return with REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	// 选择拍照
	protected void selectPicFromCamera() {
		// 如果内存卡不可用
		if (!EaseCommonUtils.isExitsSdcard()) {
			Toast.makeText(this, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is the current chat user plus the time in milliseconds, so each capture gets
		// its own file; mkdirs makes sure the folder exists before the camera writes.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}
	/**
	 * 显示并保存图片,转为Base64待上传
	 */
	private void handleCrop(String imageUrl) {
		// Glide shows the picture on its own schedule, while lessenUriImage gives the bitmap that
		// is saved and encoded. The parameter hides the imageUrl field.
		Glide.with(PostActivity.this).load(imageUrl).into(img_post);
		Bitmap iSaveBitmap = comFunction.lessenUriImage(imageUrl);
		// save also sets fileName, the path that the reminder button passes on.
		save(iSaveBitmap);
		bitmapToBase64 bitmapToBase64 = new bitmapToBase64();
		String articleImage = bitmapToBase64.bitmapToBase64(iSaveBitmap);
		// Same data-URL prefix as in onCreate, so PostTask always sends the latest picked image.
		isPreferences.updateSp("m_articleImage", "data:image/jpeg;base64," + articleImage);
	}
	/**
	 * 裁剪
	 *
	 * @param source 需要裁剪图片的Uri
	 */
	private void beginCrop(Uri source) {
		// Output is Temp_ plus the time in milliseconds inside mTempDir; the cropped result comes
		// back through onActivityResult.
		String fileName = "Temp_" + String.valueOf(System.currentTimeMillis());
		File cropFile = new File(mTempDir, fileName);
		Uri outputUri = Uri.fromFile(cropFile);
		new Crop(source).output(outputUri).setCropType(false).start(this);
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG named by timestamp to the second, so two saves in
	 * the same second share one name and the later one overwrites it. If storage is not mounted,
	 * it only shows a toast and fileName stays as it was.
	 */
	private void save(Bitmap iSaveBitmap) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = format.format(date);
			File path = new File("/sdcard/Image/");
			FileOutputStream inputStream = null;
			path.mkdirs();
			fileName = "/sdcard/Image/" + filename + ".jpg";
			try {
				inputStream = new FileOutputStream(fileName);
				if (inputStream != null) {
					iSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, inputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Flush and close run even if opening the file failed; errors here are only
				// printed.
				try {
					if (inputStream != null) {
						inputStream.flush();
						inputStream.close();
					}
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		} else {
			comFunction.toastMsg(getString(R.string.tv_sd), this);
		}
	}

	/**
	 * Uploads the post. onPreExecute runs on the UI thread, shows a dialog that cannot be
	 * cancelled and builds the JSON; doInBackground calls the server; onPostExecute closes the
	 * dialog and shares or reports errors.
	 */
	private class PostTask extends AsyncTask<String, Void, String> {
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			pd = CustomProgressDialog.createDialog(PostActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("content", Utils.string2Unicode(content));
				js_input.put("articleImage", isPreferences.getSp().getString("m_articleImage", ""));
				// 去掉末尾的逗号
				if (remindedUsers.length() != 0 && remindedUsers.charAt(remindedUsers.length() - 1) == ',') {
					remindedUsers.deleteCharAt(remindedUsers.length() - 1);
				}
				js_input.put("address", address);
				js_input.put("remindedUsers", remindedUsers);
				js_input.put("coordinate", coordinate);
				// Language defaults to 1 when none is saved.
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "");
			// Element 0 is the status text and element 1 is the body, or the message to show on
			// "500" and "net_error".
			String[] requery = comFunction.getDataFromServer_P(PostActivity.this, "/sociality/addArticle", js_input, isCheckHeader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				articleId = gson.fromJson(requery[1], ArticleId.class);
				// A 401 code is marked with "401" so onPostExecute sends the user to login; other
				// non-200 codes use the server message or a fixed fallback text.
				if (articleId.getCode() != 200) {
					// 需要重新登录
					if (articleId.getCode() == 401) {
						errorString = "401";
					} else {
						// 表示服务器报错
						message = articleId.getMessage();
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
		protected void onPostExecute(final String s) {
			// Cleared first so another post tap can start a new task.
			iPostTask = null;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			try {
				// Success: builds the share link from userId, articleId and language, then handles
				// each selected platform.
				if (errorString == null) {
					isPreferences.updateSp("m_content", "");
					Map params = new HashMap();
					params.put("userId", isPreferences.getSp().getString("m_userId", ""));
					params.put("articleId", articleId.getArticleId() + "");
					params.put("language", isPreferences.getSp().getInt("i_language", 1));
					if (qq == 1) {
						Platform iQQ = ShareSDK.getPlatform(QZone.NAME);
						QZone.ShareParams sp = new QZone.ShareParams();
						sp.setText(getString(R.string.tv_detail));
						sp.setTitleUrl(comFunction.shareUrl(params, "article_share")); // 标题的超链接
						sp.setTitle(content + "");
						// The platform id (1 QZone, 2 WeChat, 3 Sina) is stored just before
						// execute(); ShareTask.onPreExecute runs at once inside execute and reads
						// it, so the next platform cannot overwrite it first.
						isPreferences.updateSp("i_platform", 1);
						iShareTask = new ShareTask();
						iShareTask.execute();
						iQQ.share(sp);
					}
					if (wechat == 1) {
						Platform.ShareParams iParams = new Wechat.ShareParams();
						iParams.setShareType(Platform.SHARE_WEBPAGE);
						iParams.setTitle(getString(R.string.tv_detail));
						iParams.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
						iParams.setText(getString(R.string.tv_detail));
						iParams.setUrl(comFunction.shareUrl(params, "article_share"));
						Platform iWechat = ShareSDK.getPlatform(PostActivity.this, Wechat.NAME);
						isPreferences.updateSp("i_platform", 2);
						iShareTask = new ShareTask();
						iShareTask.execute();
						iWechat.share(iParams);
					}
					if (sina == 1) {
						SinaWeibo.ShareParams iParams = new SinaWeibo.ShareParams();
						iParams.setText(comFunction.shareUrl(params, "article_share")); // 标题的超链接
						iParams.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
						Platform iSina = ShareSDK.getPlatform(PostActivity.this, SinaWeibo.NAME);
						isPreferences.updateSp("i_platform", 3);
						iShareTask = new ShareTask();
						iShareTask.execute();
						iSina.share(iParams);
					}
					// "pager" is written as 2 after finish, so whoever reads it next sees it.
					comFunction.toastMsg("发帖成功", PostActivity.this);
					finish();
					isPreferences.updateSp("pager", 2);
				} else {
					// "401" means the session is no longer valid: this screen closes and login
					// opens.
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login), PostActivity.this);
						finish();
						startActivity(new Intent(PostActivity.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, PostActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 分享积分
	 */
	private class ShareTask extends AsyncTask<String, Void, String> {
		/**
		 * Reports one share to the points endpoint; only errors are shown to the user.
		 */
		JSONObject js_input;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				// Reads the platform id stored just before execute; 0 if none is saved.
				js_input.put("platform", isPreferences.getSp().getInt("i_platform", 0));
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				// responseCode is always sent as 200.
				js_input.put("responseCode", 200);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "===============");
			String[] requery = comFunction.getDataFromServer_P(PostActivity.this, "/sociality/shareAccumulatePoints", js_input, isCheckHeader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200) {
					// 需要重新登录
					if (commonResult.getCode() == 401) {
						errorString = "401";
					} else {
						// 表示服务器报错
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
		protected void onPostExecute(final String s) {
			// A new ShareTask replaces this field when several platforms are chosen, so it holds
			// only the latest task.
			iShareTask = null;
			try {
				if (errorString != null) {
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login), PostActivity.this);
						finish();
						startActivity(new Intent(PostActivity.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, PostActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location stops each time the screen leaves the foreground; after coming back it restarts
		// only through the dialog's OK.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(PostActivity.this);
			mLocationManagerProxy.destroy();//销毁定位管理器资源
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(PostActivity.this);
			mLocationManagerProxy.destroy();//销毁定位管理器资源
		}
		// Deletes the crop folder with all crop outputs, since they are only needed while this
		// screen is open.
		if (mTempDir.exists()) {
			FileUtils.deleteFile(mTempDir);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
