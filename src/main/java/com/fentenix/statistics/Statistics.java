/*
 * Provides static entry points to event statistics, backed by one lazily created instance. init
 * calls AppState.init once, keeps the callbacks in static fields, registers runTimeReceiver for
 * screen on and off, and flushes the reporter. flush, onEvent and getCacheFile do nothing, or
 * return null, until AppState reports that it is initialized. savePauseTime and saveResumeTime
 * store the current time in shared preferences.
 */
package com.fentenix.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.common.AppState;
import com.fentenix.statistics.callback.DataListener;
import com.fentenix.statistics.callback.ErrorHandler;
import com.fentenix.statistics.callback.ReportConfig;

import java.io.File;
import java.util.Map;

/**
 * 用户统计管理类。<br>
 * <b><font size = 3>使用注意:</font></b> <br>
 * <p>
 * 1.在调用其它统计接口之前务必通过调用init()初始化对象状态.<br>
 * 2.未初始化时其它统计接口不做任何处理。
 */
public final class Statistics extends StatisticsBase {

	public static DataListener dataListener = null;

	public static ReportConfig reportConfig = null;

	public static ErrorHandler errorHandler = null;

	/**
	 * 单例实例
	 */
	private static volatile Statistics instance = null;

	private final static BroadcastReceiver runTimeReceiver = new RunTimeReceiver();

	/**
	 * Builds the reporter over the store held by StatisticsBase and registers this instance there.
	 */
	protected Statistics() {
        reporter = new Reporter(store);
        StatisticsBase.register(this);
	}
	/**
	 * 发送缓存中的统计数据<br>
	 * <b><font size = 3>使用注意:</font></b><br>
	 * 1.调用该方法之前务必通过调用init()初始化对象状态.
	 */
	public static void flush() {
		if (AppState.isInitialized()
				&& getInstance().reporter != null) {
			getInstance().reporter.flush();
		}
	}

	/**
	 * 初始化统计环境，只在首次调用时生效
	 * 
	 * @param data
	 *            数据上下文环境
	 * @param config
	 *            用户配置数据
	 */
	public static void init(Context activity, DataListener data,
			ReportConfig config, ErrorHandler handler) {
		// The guard makes init take effect only while AppState is not yet initialized. If
		// AppState.init does not succeed, the callbacks are still stored and a later call tries
		// again. The receiver is registered in the call that first sees success.
		if (!AppState.isInitialized()) {
			AppState.init(activity);
			dataListener = data;
			reportConfig = config;
			errorHandler = handler;
			if (AppState.isInitialized()) {
				IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
				screen.addAction(Intent.ACTION_SCREEN_ON);
				AppState.getContext().registerReceiver(runTimeReceiver, screen);
			}
			if (AppState.isInitialized()
					&& getInstance().reporter != null) {
				getInstance().reporter.flush();
			}
		}
	}

	/**
	 * 记录事件，未初始化时忽略
	 */
	public static void onEvent(String activity, String eventId,
			Map keyValueParams) {
		
		if (AppState.isInitialized()) {
			getInstance().recordEvent(activity, eventId, keyValueParams);
		}
	}

	public static File getCacheFile() {
		if (AppState.isInitialized()
				&& getInstance().reporter != null) {
			// Returns null when statistics are not initialized or there is no reporter.
			return getInstance().reporter.getCache()
					.getFile();
		}
		return null;
	}

	/**
	 * 记录应用暂停时间
	 */
	static void savePauseTime() {
		Context context = AppState.getContext();
		if (context != null) {
			// This file is shared with saveResumeTime.
			SharedPreferences.Editor editor = context.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("pause_time", System.currentTimeMillis());
			// commit writes synchronously and returns only after the preference file is updated.
			editor.commit();
		}
	}

	/**
	 * 记录应用恢复时间
	 */
	static void saveResumeTime() {
		Context context = AppState.getContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("resume_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * 获取单例实例（双重检查锁定）
	 * 
	 * @return
	 */
	private static Statistics getInstance() {
		// Because instance is volatile, the unlocked first check sees a fully built object. The
		// second check inside the lock stops two threads from both creating one.
		if (instance == null) {
			synchronized (Statistics.class) {
				if (instance == null) {
					instance = new Statistics();
				}
			}
		}
		return instance;
	}
}
