/*
 * Static helpers over the app's SQLite database, reached through comFunction.dbOpen, for three
 * tables: sb_exercise holds each video's download progress, sb_notifi holds notifications with
 * type, language, user and read/deleted flags, and sb_tmp_exercise holds a per-day playing queue
 * ordered by e_sort with an e_isdone flag. Every method opens the database, runs one statement or
 * query, and closes it again, so no connection outlives a call. Queries swallow exceptions and
 * return a default instead: an empty string, an empty or partly filled map, 0, "0" or 888888.
 * DownloaderAsync calls update to save progress, and the player-side methods read the file path it
 * writes to.
 */
package com.allaren.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allaren.function.comFunction;
import com.allaren.main.R;

import java.util.HashMap;
import java.util.List;

public class BeanHelper {
	/**
	 * Reassigned by every method before use and closed at the end of it, so between calls it
	 * refers only to the last, already closed connection.
	 */
	static SQLiteDatabase dbOpen;

	/**
	 * Overwrites all five progress columns of one row. The numbers are concatenated into the SQL
	 * and only guid is bound. DownloaderAsync passes e_isEnabled 0 and e_isFinished 1 when a
	 * download completes.
	 */
	public static void update(Context context, String guid, int e_isEnabled, int e_isFinished, int e_percent, long e_completeSize, long e_fileSize) {
		String sql = "update sb_exercise set e_isEnabled = " + e_isEnabled + ",e_isFinished = " + e_isFinished + ",e_percent = " + e_percent
				+ ",e_completeSize = " + e_completeSize + " ,e_fileSize = " + e_fileSize + "  where e_id=? ";
		execSql(context, sql, new Object[] { String.valueOf(guid) });
	}

	public static void delete(Context context, String guid) {
		String sql = "delete from sb_exercise where e_id=? ";
		execSql(context, sql, new Object[] { String.valueOf(guid) });
	}

	/**
	 * Variant with no bind arguments, used where the whole statement is built by concatenation
	 * (deleteTmpE, clearDoPostion).
	 */
	public static void execSql(Context context, String sql) {
		dbOpen = comFunction.dbOpen(context);
		dbOpen.execSQL(sql);
		dbOpen.close();
	}

	// runs a statement whose ? placeholders are filled from bindArgs
	private static void execSql(Context context, String sql, Object[] bindArgs) {
		dbOpen = comFunction.dbOpen(context);
		dbOpen.execSQL(sql, bindArgs);
		dbOpen.close();
	}

	/**
	 * Returns notifiTime of the row with the highest notifiSort for this type, language and uid,
	 * or "" when there is no such row or the query fails.
	 */
	public static String getNotifiTime(Context context, int type, String lang,String uid) {
		String n_curr_time = "";
		Cursor c = null;
		dbOpen = comFunction.dbOpen(context);
		try {
			String sqlStr = " select notifiId,notifiTime from sb_notifi  where notifiType = " + type + " and notifiLang=?"
					+ " and notifiIsUid =? order by notifiSort desc limit 0,1  ";
			c = dbOpen.rawQuery(sqlStr, new String[] { String.valueOf(lang), String.valueOf(uid) });
			Log.i("", "tag sssss5678=" + c.getCount());

			if (c.moveToFirst()) {
				n_curr_time = c.getString(1).toString();
			}
			c.close();
		} catch (Exception ex) {
			n_curr_time = "";
		}
		dbOpen.close();
		return n_curr_time;
	}

	/**
	 * Maps every e_id of the language to its e_isFinished value as a string. lang is pasted
	 * unquoted into the SQL, so it must already be a valid SQL literal. If an exception occurs,
	 * the map keeps the rows read before it.
	 */
	public static HashMap<String, Object> getVideoList(Context context, String lang) {
		String sql = " select e_id,e_isFinished from sb_exercise where e_language=" + lang + " order by e_createdTime asc ";
		Cursor c = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		dbOpen = comFunction.dbOpen(context);
		try {
			c = dbOpen.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					map.put(c.getString(0).toString(), c.getString(1).toString());
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {

		}

		dbOpen.close();
		return map;
	}

	/**
	 * e_pt is a zero-based offset into finished videos, newest first: 0 gives the newest and 1 the
	 * one before it. An offset past the last row returns null. Only four keys are filled even
	 * though sixteen columns are selected.
	 */
	public static HashMap<String, Object> getVideoByType(Context context, String lang, int e_pt) {
		String sql = " select e_id,e_language,e_name,e_func,e_proced,e_note,e_comment,e_createdTime,e_category,e_videoUrl,e_exerciseImage,e_isEnabled,e_isFinished,e_percent,e_completeSize,e_fileSize from sb_exercise where e_language="
				+ lang + " and e_isFinished = 1 order by e_createdTime desc limit " + e_pt + ",1 ";
		Cursor c = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		dbOpen = comFunction.dbOpen(context);
		try {
			Log.i("", "tag sss=sss=" + sql);
			c = dbOpen.rawQuery(sql, null);
			Log.i("", "tag sss=sss=" + c.getCount());
			if (c.moveToFirst()) {
				map.put("e_id", c.getString(0).toString());
				map.put("e_name", c.getString(2).toString());
				map.put("e_createdTime", c.getString(7).toString());
				// Local file path built the same way DownloaderAsync names its output:
				// app_tmp_path + e_id + "." + the suffix of the remote e_videoUrl.
				map.put("e_videoUrl", context.getString(R.string.app_tmp_path) + c.getString(0).toString() + "." + comFunction.getSuffix(c.getString(9).toString()));
			} else {
				map = null;
			}
			c.close();
		} catch (Exception e) {

		}
		dbOpen.close();
		return map;
	}

	/**
	 * Runs the caller's SQL, which must return id, content, time and read flag in columns 0 to 3.
	 * Each row is appended to the passed list, and that same list is returned.
	 */
	public static List<HashMap<String, Object>> getNotifiByType(Context context, String sql, List<HashMap<String, Object>> list, int type, String lang) {
		Cursor c = null;
		dbOpen = comFunction.dbOpen(context);
		try {
			c = dbOpen.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("n_isselect", "0");
					map.put("n_isread", c.getString(3).toString());
					// Types below 3 always show as read. A type 1 row stored with read flag 0
					// still gets n_isread "1".
					if (type < 3) {
						map.put("n_isread", "1");
					}
					map.put("n_id", c.getString(0).toString());
					map.put("n_content", c.getString(1).toString());
					Log.i("", "tag sss=ss12 3636=" + c.getString(2).toString());
					map.put("n_time", comFunction.getTime(context, c.getString(2).toString(), lang));
					list.add(map);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {

		}
		dbOpen.close();
		return list;
	}

	/**
	 * Counts notifications of the type that are not soft-deleted, for this language and uid.
	 * Returns 0 on failure.
	 */
	public static int getNotifiCountByType(Context context, String lang, int type, String uid) {
		Cursor c = null;
		int n_count = 0;
		dbOpen = comFunction.dbOpen(context);
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" select count(notifiId) as cnt from sb_notifi  where notifiType = ")
			.append(type)
			.append(" and notifiIsdel =0 ")
       		.append(" and notifiLang=?")
       		.append(" and notifiIsUid =?");

			c = dbOpen.rawQuery(sb.toString(), new String[] { String.valueOf(lang), String.valueOf(uid) });
			if (c.moveToFirst()) {
				n_count = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {

			n_count = 0;
		}
		dbOpen.close();
		return n_count;
	}

	public static void updateNotifi(Context context, String n_id) {
		String sql = "update sb_notifi set notifiIsReaded = 1 where notifiId=? ";
		execSql(context, sql, new Object[] { String.valueOf(n_id) });
	}

	/**
	 * Unread, undeleted type 3 notifications for the language and uid, returned as a string and
	 * "0" on failure.
	 */
	public static String getNotifiCount(Context context, String lang,String uid) {
		String n_count = "0";
		Cursor c = null;
		dbOpen = comFunction.dbOpen(context);
		try {
			String sqlStr = " select count(notifiId) as cnt from sb_notifi  where notifiType = 3 and notifiIsdel =0 and notifiIsReaded=0 and notifiLang=? and notifiIsUid =?";
			c = dbOpen.rawQuery(sqlStr, new String[] { String.valueOf(lang), String.valueOf(uid) });

			if (c.moveToFirst()) {
				n_count = c.getString(0).toString();
			}
			c.close();

		} catch (Exception e) {
			n_count = "0";

		}
		dbOpen.close();
		return n_count;
	}

	public static void deleteNotifi(Context context, String n_id) {
		// Soft delete: the row stays, but the count queries filter it out through notifiIsdel = 0.
		String sql = "update sb_notifi set notifiIsdel = 1 where notifiId=? ";
		execSql(context, sql, new Object[] { String.valueOf(n_id) });
	}

	// 清除 停止后的任务
	public static void clearExeerciseVideo(Context context, String e_id) {
		// Resets progress but leaves e_fileSize and e_isEnabled as they were.
		String sql = "update sb_exercise set e_isFinished = 0,e_percent=0,e_completeSize=0 where e_id=? ";
		execSql(context, sql, new Object[] { String.valueOf(e_id) });
	}

	// 获取 任务详情
	public static HashMap<String, Object> getVideoInfo(Context context, String e_id) {

		// Returns null unless the row exists and e_isFinished is 1.
		String sql = " select e_id,e_language,e_name,e_func,e_proced,e_note,e_comment,e_createdTime,e_category,e_videoUrl,e_exerciseImage,e_isEnabled,e_isFinished,e_percent,e_completeSize,e_fileSize from sb_exercise where  e_isFinished = 1 and  e_id=? ";
		dbOpen = comFunction.dbOpen(context);
		Cursor c = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			c = dbOpen.rawQuery(sql, new String[] { String.valueOf(e_id) });
			if (c.moveToFirst()) {
				map.put("e_proced", c.getString(4).toString());
				map.put("e_videoUrl", context.getString(R.string.app_tmp_path) + c.getString(0).toString() + "." + comFunction.getSuffix(c.getString(9).toString()));
			} else {
				map = null;
			}
		} catch (Exception e) {

		}
		c.close();
		dbOpen.close();
		return map;
	}
	// 获取 任务详情
	public static HashMap<String, Object> getVideoInfo2(Context context, String e_id) {

		// Same as getVideoInfo but without the finished filter, and it also returns e_isFinished.
		String sql = " select e_id,e_language,e_name,e_func,e_proced,e_note,e_comment,e_createdTime,e_category,e_videoUrl,e_exerciseImage,e_isEnabled,e_isFinished,e_percent,e_completeSize,e_fileSize from sb_exercise where  e_id=? ";
		dbOpen = comFunction.dbOpen(context);
		Cursor c = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			c = dbOpen.rawQuery(sql, new String[] { String.valueOf(e_id) });
			if (c.moveToFirst()) {
				map.put("e_isFinished", c.getString(12).toString());
				map.put("e_proced", c.getString(4).toString());
				map.put("e_videoUrl", context.getString(R.string.app_tmp_path) + c.getString(0).toString() + "." + comFunction.getSuffix(c.getString(9).toString()));
			} else {
				map = null;
			}
		} catch (Exception e) {

		}
		c.close();
		dbOpen.close();
		return map;
	}

	public static void deleteTmpE(Context context) {
		// Drops queue rows whose e_adddate sorts before the value from getTodayTime3.
		String sql = "delete from  sb_tmp_exercise where e_adddate < " + comFunction.getTodayTime3() + "  ";
		execSql(context, sql);
	}

	// 获取要播放视频 1个; 888888 means none left
	public static int getDoPostion(Context context, int lang) {
		// Returns e_sort, not e_id, of the lowest-sorted undone row added today for the language.
		String sql = " select e_id,e_sort from sb_tmp_exercise  where  e_language= " + lang + " and e_adddate= " + comFunction.getTodayTime3() + " and e_isdone = 0 order by e_sort asc limit 0,1 ";
		dbOpen = comFunction.dbOpen(context);
		Cursor c = null;
		int postion = 888888;
		try {
			c = dbOpen.rawQuery(sql, null);
			if (c.moveToFirst()) {
				postion = c.getInt(1);
			} else {
				postion = 888888;
			}
		} catch (Exception e) {

		}
		c.close();
		dbOpen.close();
		return postion;
	}

	public static int getDoPostion2(Context context, String e_id) {
		// Looks up e_sort for one e_id regardless of date, language or done flag.
		String sql = " select e_id,e_sort from sb_tmp_exercise where e_id=? ";
		dbOpen = comFunction.dbOpen(context);
		Cursor c = null;
		int postion = 888888;
		try {
			c = dbOpen.rawQuery(sql, new String[] { String.valueOf(e_id) });
			if (c.moveToFirst()) {
				postion = c.getInt(1);
			} else {
				postion = 888888;
			}
		} catch (Exception e) {

		}
		c.close();
		dbOpen.close();
		return postion;
	}

	public static void updateDoPostion(Context context, String e_id) {
		// Marking a row done makes getDoPostion move on to the next e_sort.
		String sql = " update sb_tmp_exercise set e_isdone = 1 where e_id=? ";
		execSql(context, sql, new Object[] { String.valueOf(e_id) });
	}

	public static void clearDoPostion(Context context, int lang) {
		// Reopens today's finished rows for the language, so getDoPostion starts again from the
		// lowest e_sort.
		String sql = " update sb_tmp_exercise set e_isdone = 0 where  e_language= " + lang + " and e_adddate= " + comFunction.getTodayTime3() + "  and  e_isdone =1 ";
		execSql(context, sql);
	}

}
