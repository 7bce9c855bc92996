/*
 * Collects static helpers shared by the screens. Server calls delegate to httpUtil and pass the
 * raw status and body pair through reply. reply lets 200 and 500 through and turns every other
 * outcome into a "net_error" pair carrying a localized message. The remaining helpers cover
 * toasts, status-bar color, connectivity and login checks, regex input validation, date and URL
 * text, bitmap download, decode and save, and opening the local SQLite database with its tables.
 */
package com.allaren.function;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.allaren.main.R;
import com.allaren.net.httpUtil;
import com.allaren.pref.sPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用方法: 服务器请求, 提示, 校验, 时间文字, 文件与图片, 本地数据库
 */
public class comFunction {

	// 下载资源的地址前缀(与图片地址相同)
	public static String strurl = httpUtil.server + "/sandbag/";

	// 昵称最长长度, 汉字算2
	private static final int NICKNAME_MAX = 16;

	// ---------------- 服务器请求 ----------------

	/**
	 * GET 请求; 返回 {状态, 内容}, 失败时为 {"net_error", 提示文字}
	 */
	public static String[] getAllFromServer_G(Context context, Map params, String action, boolean checkHeader, String userLoginId, String accessToken) {
		// A RuntimeException from the HTTP layer becomes a synthetic "net_err" status, so reply
		// maps it to the same localized network-error pair as a reported connection failure.
		try {
			return reply(context, httpUtil.allStringForGet(params, action, checkHeader, userLoginId, accessToken));
		} catch (RuntimeException e) {
			return reply(context, new String[] { "net_err", e.getMessage() });
		}
	}

	/**
	 * POST JSON 请求; 返回同上
	 */
	public static String[] getDataFromServer_P(Context context, String action, JSONObject json, boolean checkHeader, String userLoginId, String accessToken) {
		try {
			return reply(context, httpUtil.queryStringForPost(action, json, checkHeader, userLoginId, accessToken));
		} catch (RuntimeException e) {
			return reply(context, new String[] { "net_err", e.getMessage() });
		}
	}

	// 200/500 原样返回, 其他(连接失败, 其他HTTP状态)都是 "net_error"; 内容不是 JSON 对象的 200 也是
	private static String[] reply(Context context, String[] r) {
		// A 200 whose body does not parse as a JSON object is downgraded to a server error here,
		// so callers can hand any 200 body straight to a parser.
		if ("200".equals(r[0])) {
			try {
				new JSONObject(r[1]);
			} catch (Exception e) {
				return new String[] { "net_error", context.getString(R.string.core_server_error) };
			}
		}
		// A 500 is returned untouched with its body. A caller that compares only against "200"
		// treats it as a failure but receives the server's text in r[1].
		if ("200".equals(r[0]) || "500".equals(r[0])) {
			return r;
		}
		if ("net_err".equals(r[0])) {
			return new String[] { "net_error", context.getString(R.string.core_net_error) };
		}
		// Example: a 404 becomes {"net_error", server-error text + " (HTTP 404)"}.
		return new String[] { "net_error", context.getString(R.string.core_server_error) + " (HTTP " + r[0] + ")" };
	}

	/**
	 * 分享用的网页地址: 服务器/sandbag/share/类型.html?参数
	 */
	public static String shareUrl(Map params, String type) {
		// Keys are appended raw and only values are URL-encoded, and a null value becomes an empty
		// parameter. For example, {id=7, t=null} with type x gives .../share/x.html?id=7&t=, in
		// the map's iteration order.
		StringBuilder sb = new StringBuilder(httpUtil.server + "/sandbag/share/" + type + ".html");
		String sep = "?";
		for (Object key : params.keySet()) {
			Object value = params.get(key);
			try {
				sb.append(sep).append(key).append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is guaranteed by Java, so this branch is not reached in practice.
				throw new IllegalStateException(e);
			}
			sep = "&";
		}
		return sb.toString();
	}

	// ---------------- 界面与状态 ----------------

	public static void toastMsg(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 状态栏颜色
	public static void notification(Activity activity, int colorRes) {
		// Status-bar coloring exists from API 21; on older versions the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}

	/**
	 * NameNotFoundException from getPackageInfo is the only not-installed signal used.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 有可用网络(WiFi或移动网络)
	public static boolean isWiFi_3G(Context context) {
		// Any connected active network counts, whatever its type.
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWiFi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// 服务(类名)是否在运行
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is on the exact fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// 偏好 isLogin 非空即已登录
	public static boolean isLogining(Context context) {
		// An absent key or a whitespace-only value counts as logged out. SandbagActivity writes
		// "1" when the main screen opens.
		return !isNullorSpace(new sPreferences(context).getSp().getString("isLogin", ""));
	}

	// 系统语言是否中文
	public static boolean isLunarSetting() {
		// Reads the system-wide configuration and not the app's, falling back to the default
		// locale if none is set. Only the language code is compared, so zh_CN and zh_TW both
		// return true.
		Locale locale = Resources.getSystem().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return "zh".equals(locale.getLanguage());
	}

	// ---------------- 校验 ----------------

	public static boolean isNullorSpace(String s) {
		// Whitespace-only strings count as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && s.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	// 手机号: 1开头11位
	public static boolean isphone(String s) {
		// The second digit must be 3-9, so 13812345678 passes while 12345678901 fails.
		return s != null && s.trim().matches("1[3-9]\\d{9}");
	}

	// 固定电话: 可带区号, 如 010-12345678
	public static boolean isTel_Mobile(String s) {
		// The optional area code is 0 plus two or three digits, then an optional hyphen. The
		// number itself is 7 or 8 digits not starting with 0, so 01012345678 and 1234567 both
		// pass.
		return s != null && s.trim().matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
	}

	// 密码: 6-16位, 只含字母和数字, 且两者都有
	public static boolean isNumAndABC(String s) {
		// Unlike the other checks this does not trim, so surrounding spaces make it fail. The
		// lookaheads demand at least one letter and one digit: abc123 passes, abcdef fails.
		return s != null && s.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{6,16}");
	}

	// 输入的 count 个字符都是字母, 数字或汉字
	public static boolean isNumAbcChinese(String chars, int count) {
		// Only the first count characters are tested, and later ones are ignored. Empty input or a
		// count of 0 fails because the pattern needs at least one character, and a negative count
		// makes substring throw.
		String s = chars.substring(0, Math.min(count, chars.length()));
		return s.matches("[A-Za-z0-9\\u4e00-\\u9fa5]+");
	}

	// 前 len 个字符的长度(汉字算2)不超过昵称上限
	public static boolean isOutCNum(String text, int len) {
		String s = text.substring(0, Math.min(len, text.length()));
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Characters in U+4E00-U+9FA5 count 2 and everything else counts 1. So 8 Chinese
			// characters (16) pass and 9 (18) fail.
			n += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
		}
		return n <= NICKNAME_MAX;
	}

	// ---------------- 文字与时间 ----------------

	// 补足两位, 如 3 -> "03"
	public static String getSumFoneTtwo(int n) {
		// Negative numbers are left as they are, e.g. -3 gives "-3".
		return n < 10 && n >= 0 ? "0" + n : "" + n;
	}

	// 日期是否在给定月份(1-12)
	public static boolean isCurrMonth(Date date, int month) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is zero-based, hence the +1. The year is not checked.
		return c.get(Calendar.MONTH) + 1 == month;
	}

	/**
	 * 文中所有 img 标签的 src; 没有图片时返回 {""}
	 */
	public static String[] getImgs(String html) {
		List<String> list = new ArrayList<String>();
		if (html != null) {
			// Captures the src value up to the first quote, whitespace or >, whether or not it is
			// quoted. Matching ignores case.
			Matcher m = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE).matcher(html);
			while (m.find()) {
				list.add(m.group(1));
			}
		}
		if (list.isEmpty()) {
			// The single empty entry means the returned array is never empty and index 0 can
			// always be read.
			list.add("");
		}
		return list.toArray(new String[list.size()]);
	}

	// 文件后缀(不含点), 如 ".../a.mp4?x=1" -> "mp4"
	public static String getSuffix(String url) {
		// The last path segment is taken first, so a dot in a directory name is not mistaken for
		// the extension. A name without a dot gives an empty suffix.
		String name = getImgName(url);
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	// 地址的最后一段(文件名)
	public static String getImgName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned. A trailing slash
		// gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	// 今天, 如 "20240131"
	public static String getTodayTime3() {
		// Formats in the device's default time zone; Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * 显示用的时间; time 为毫秒数时格式化, 否则原样返回. lang "2"/"en" 为英文
	 */
	public static String getTime(Context context, String time, String lang) {
		long ms;
		try {
			// Strings that are not a plain integer, such as an already formatted date, are
			// returned unchanged. A null time throws on trim.
			ms = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return time;
		}
		boolean en = "2".equals(lang) || "en".equals(lang);
		// Both formats use the device's default time zone. Any lang other than "2" or "en" gets
		// the Chinese pattern.
		SimpleDateFormat f = en ? new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH)
				: new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		return f.format(new Date(ms));
	}

	// ---------------- 文件与图片 ----------------

	/**
	 * 打开应用数据库, 没有的表先建好; 用完由调用方关闭
	 */
	public static SQLiteDatabase dbOpen(Context context) {
		// Schema creation runs on every open and is a no-op once the tables exist. Changing a
		// column list here does not alter a table already created on a device.
		SQLiteDatabase db = context.openOrCreateDatabase("sandbag.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS sb_exercise (e_id TEXT PRIMARY KEY, e_language INTEGER, e_name TEXT, e_func TEXT,"
				+ " e_proced TEXT, e_note TEXT, e_comment TEXT, e_createdTime TEXT, e_category TEXT, e_videoUrl TEXT,"
				+ " e_exerciseImage TEXT DEFAULT '', e_isEnabled INTEGER DEFAULT 0, e_isFinished INTEGER DEFAULT 0,"
				+ " e_percent INTEGER DEFAULT 0, e_completeSize INTEGER DEFAULT 0, e_fileSize INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sb_tmp_exercise (e_id TEXT, e_language INTEGER, e_sort INTEGER,"
				+ " e_adddate INTEGER, e_isdone INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sb_notifi (notifiId TEXT PRIMARY KEY, notifiType INTEGER, notifiContent TEXT,"
				+ " notifiTime TEXT, notifiLang TEXT, notifiIsUid TEXT, notifiSort INTEGER,"
				+ " notifiIsReaded INTEGER DEFAULT 0, notifiIsdel INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sb_resource_version (resourceId TEXT, type TEXT, versionNo TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sb_city (city_code TEXT, city_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sb_county (county_code TEXT, county_name TEXT, city_code TEXT)");
		return db;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	// 远程文件大小(字节), 取不到时为 0
	public static long getUrlFileSize(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// Only the response headers are needed. A missing Content-Length (-1) and an
			// IOException both give 0, so 0 does not tell an empty file from an error.
			long size = conn.getContentLengthLong();
			return size < 0 ? 0 : size;
		} catch (IOException e) {
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 下载图片, 失败为 null
	public static Bitmap createBitmapByUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// decodeStream returns null for data that is not an image, so null covers both network
			// and decode failures.
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Bitmap getHttpBitmap(String url) {
		return createBitmapByUrl(url);
	}

	public static Bitmap createBitmapByLocal(String path) {
		return BitmapFactory.decodeFile(path);
	}

	// 保存图片到文件(.png 存 PNG, 其余 JPEG)
	public static void saveBitmap(Bitmap bitmap, String path) {
		// A null bitmap is ignored. Parent directories are created as needed.
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// The format follows the path's extension, ignoring case. Quality 90 matters only
				// for JPEG, since PNG is lossless.
				bitmap.compress(path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write removes the partial file, so no truncated image is left behind.
			file.delete();
		}
	}

	// 保存到相册(图片目录)并通知媒体库
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "allaRen");
		// Millisecond timestamp names keep successive saves apart; saveBitmap creates the
		// directory.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		saveBitmap(bitmap, file.getAbsolutePath());
		// The scan broadcast makes the new file show up in gallery apps.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	// 缩小读入本地图片, 长边不超过800像素
	public static Bitmap lessenUriImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass decodes only the dimensions into options, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubling keeps inSampleSize a power of two. A 3000px long side gives 1500, then 750, so
		// the sample is 4 and the result is 750px. An unreadable file leaves sample 1 and a null
		// result.
		while (longSide / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
