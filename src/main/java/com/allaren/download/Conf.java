/*
 * Integer constants shared by the download code: 0/1 flags, a retry count, HTTP connect and read
 * timeouts in milliseconds (DownloaderAsync passes both to HttpURLConnection), task state codes
 * and a handler message code.
 */
package com.allaren.download;

public class Conf
{
	public static final int FALSE = 0;
	public static final int TRUE = 1;

	public static final int RETRY_TIMES = 3;

	// 网络连接
	public static final int NET_TIMEOUT_CONNECT = 20000;

	// 网络读数据
	public static final int NET_TIMEOUT_READ = 5000;

	// 状态
	// 任务下载中[ただ今ダウンロード中状態]
	public static final int State_DOWNLOAD = 1;
	// 暂停[一時停止状態]
	public static final int State_PAUSE_S = 22;
	// 任务暂停[一時停止状態]
	public static final int State_PAUSE = 2;
	// 下载完成[ダウンロード完了]
	public static final int State_FINISH = 3;
	// 任务取消[停止状態]
	public static final int State_CANCEL = 4;
	// 等待中。。
	public static final int State_WAITTASK = 5;
	//出现文件错误
	public static final int State_FILEERROR = 6;
	
	public static final int State_CANCELING = 7;

	// 消息
	public static final int MSG_STATECHANGED = 9;
}
