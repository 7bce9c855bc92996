/*
 * Keeps a process-wide registry of download entries as parallel lists that share one index:
 * vidList holds the ids, and each per-entry list holds, at the same index, a map looked up by that
 * id. getDowning flattens the entries into one row map each, while isOutDownCount and getSetDownP
 * scan the "1"/"0" string flags to cap concurrent downloads and to pick the next waiting entry.
 * mHandler relays download messages to whichever UI handler has been set. All of this state is
 * static, so every list must be kept as long as vidList, or the index lookups throw.
 */
package com.allaren.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloaderUtils {

	/**
	 * 下载列表
	 */
	public static List<HashMap<String, DownloaderAsync>> downTasks = new ArrayList<HashMap<String, DownloaderAsync>>();
	/**
	 * 课程ID列表
	 */
	public static List<String> vidList = new ArrayList<String>();
	/**
	 * 已下载列表
	 */
	public static HashMap<String, String> completedSize = new HashMap<String, String>();
	/**
	 * 课程名称列表
	 */
	public static List<HashMap<String, String>> nameList = new ArrayList<HashMap<String, String>>();
	/**
	 * 课程视频URL列表
	 */
	public static List<HashMap<String, String>> urlList = new ArrayList<HashMap<String, String>>();
	/**
	 * 课程图片URL列表
	 */
	public static List<HashMap<String, String>> imgList = new ArrayList<HashMap<String, String>>();

	/**
	 * 当前已经下载大小列表
	 */
	public static List<HashMap<String, String>> curSizeList = new ArrayList<HashMap<String, String>>();
	/**
	 * 文件真实大小列表
	 */
	public static List<HashMap<String, String>> fileSizeList = new ArrayList<HashMap<String, String>>();
	/**
	 * 当前进度百分比
	 */
	public static List<HashMap<String, String>> percentList = new ArrayList<HashMap<String, String>>();
	/**
	 * 是否暂停
	 */
	public static List<HashMap<String, String>> isEnabledList = new ArrayList<HashMap<String, String>>();
	/**
	 * 是否下载中
	 */
	public static List<HashMap<String, String>> isloadingList = new ArrayList<HashMap<String, String>>();

	private static Handler uiHandler = null;
	/**
	 * Builds a fresh message from obtainMessage instead of re-sending msg, because a message that
	 * is being dispatched is still in use. The codes match what ServerDownloadAsync sends: 1
	 * progress, 100 finished, 101 failed, 102 deleted.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void dispatchMessage(Message msg) {
			Message localMsg = obtainMessage();
			switch (msg.what) {
			// For progress, obj is the list position, arg1 the bytes written so far and arg2 the
			// total size.
			case 1:
				localMsg.what = 1;
				localMsg.obj = msg.obj;
				localMsg.arg1 = msg.arg1;
				localMsg.arg2 = msg.arg2;
				break;
			case 100:
				localMsg.what = 100;
				localMsg.obj = msg.obj;
				break;
			case 101:
				localMsg.what = 101;
				localMsg.obj = msg.obj;
				localMsg.arg1 = msg.arg1;
				break;
			case 102:
				localMsg.what = 102;
				localMsg.obj = msg.obj;
				break;
			}
			// With no UI handler set, the relayed message is dropped. An unknown code is still
			// forwarded, but as an empty message with what 0.
			if (DownloaderUtils.uiHandler != null) {
				uiHandler.sendMessage(localMsg);
			}
		}
	};

	/**
	 * Empties every list except completedSize, which is left as it is.
	 */
	public static void clearList() {
		downTasks.clear();
		vidList.clear();
		urlList.clear();
		nameList.clear();
		imgList.clear();
		curSizeList.clear();
		fileSizeList.clear();
		percentList.clear();
		isEnabledList.clear();
		isloadingList.clear();
	}

	/**
	 * Produces one row per id, in vidList order. A list shorter than vidList throws
	 * IndexOutOfBoundsException, and an id missing from a map gives a null value.
	 */
	public static List<HashMap<String, Object>> getDowning() {
		List<HashMap<String, Object>> tmpList = new ArrayList<HashMap<String, Object>>();
		int len = vidList.size();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> tmpHashMap = new HashMap<String, Object>();
			tmpHashMap.put("e_id", vidList.get(i));
			tmpHashMap.put("e_name", nameList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_videoUrl", urlList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_exerciseImage", imgList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_percent", percentList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_completeSize", curSizeList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_fileSize", fileSizeList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_isEnabled", isEnabledList.get(i).get(vidList.get(i)));
			tmpHashMap.put("e_isloading", isloadingList.get(i).get(vidList.get(i)));
			tmpList.add(tmpHashMap);
		}
		return tmpList;
	}

	/**
	 * 判断下载线程是否超过最大值
	 */
	public static boolean isOutDownCount() {
		// Counts the entries whose loading flag is "1". A null flag throws NullPointerException.
		int dcount = 0;
		for (int i = 0; i < vidList.size(); i++) {
			if (isloadingList.get(i).get(vidList.get(i)).toString().equals("1")) {
				dcount++;
			}
		}
		// Four loading entries return false and a fifth returns true, so 5 is the cap.
		if (dcount >= 5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 通过ID取得在List中的位置
	 * 
	 * @param eid
	 * 
	 */
	public static int getPosition(String eid) {
		for (int i = 0; i < vidList.size(); i++) {
			if (vidList.get(i).toString().equals(eid)) {
				return i;
			}
		}
		// An unknown id also returns 0, which cannot be told apart from a match at the first
		// position.
		return 0;
	}

	public static void setDown() {
	}

	public static int getSetDownP() {
		// 99999 means no entry is waiting. Otherwise it returns the first index whose loading flag
		// is "0" and enabled flag is "1". For example, flags (1,1), (0,0), (0,1) give 2.
		int pt = 99999;
		for (int i = 0; i < vidList.size(); i++) {
			if (isloadingList.get(i).get(vidList.get(i)).toString().equals("0")
					&& isEnabledList.get(i).get(vidList.get(i)).toString().equals("1")) {
				pt = i;
				break;
			}
		}
		return pt;
	}

	public static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		DownloaderUtils.mHandler = mHandler;
	}

	public static Handler getUiHandler() {
		return uiHandler;
	}

	public static void setUiHandler(Handler uiHandler) {
		DownloaderUtils.uiHandler = uiHandler;
	}

}
