/*
 * Wraps one private preferences file with synchronous string and boolean accessors, and keeps
 * per-version bookkeeping on top of it: a one-time upgrade flag and the first launch time of a
 * single app version. The launch record is written as a URL-like string that holds the version and
 * the time. It is read back by parsing it with QuZuFangUrlJumpSchemer.getUrlParams and comparing
 * the stored version with the requested one.
 */
package com.lorrora.android.quzufang.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;

import java.util.Map;

public class SharedPreUtils {

	/**
	 * Opened on first access and reused after that; it needs QZFApp.getInstance() to return a
	 * usable context by then.
	 */
	private static SharedPreferences mPreferences;
	
	public static final String API_KEY = "api_key";
	public static final String KEY_FIRST_START_TIME_OF_VERSION = "KEY_START_TIME_OF_VERSION";
	public static final String KEY_FIRST_UPGRADE = "KEY_FIRST_UPGRADE";
	private static final String PRE_NAME = "quzufang_pre";
	
	private static SharedPreferences getSharedPreferences(){
		if(mPreferences == null){
			mPreferences = QZFApp.getInstance().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		}
		return mPreferences;
	}
	
	public static void putString(String key, String value){
		// commit() writes synchronously, so the caller waits until the change is persisted.
		getSharedPreferences().edit().putString(key, value).commit();
	}
	
	public static void putBoolean(String key, boolean value){
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}
	
	public static boolean gettBoolean(String key){
		return getSharedPreferences().getBoolean(key, false);
	}
	
	public static String getString(String key){
		return getSharedPreferences().getString(key, "");
	}
	
	public static String getString(String key,String defaultValue){
		return getSharedPreferences().getString(key, defaultValue);
	}
	
	/**
	 * 获取本轮版本安装启动的时间
	 * @param act
	 * @return
	 */
	public static long getFirstStartUpTimeOfCurrentVersion(Activity act){
		return  getFirstStartUpTimeOfVersion(SystemInfo.getVerName(act));
	}
	
	public static boolean isFistUpgrade(Activity act){
		// Stays true until saveFistUpgrade stores "1"; an absent key reads as "" and so counts as
		// the first upgrade.
		return !"1".equals(getString(KEY_FIRST_UPGRADE));
	}
	
	public static void saveFistUpgrade(Activity act){
		putString(KEY_FIRST_UPGRADE, "1");
	}
	
	/**
	 * 获取本轮特定版本启动的时间
	 * @param version
	 * @return
	 */
	public static long getFirstStartUpTimeOfVersion(String version){
		// Returns 0 when version is null, when nothing has been saved, when the saved record
		// belongs to another version, or when its time part is not a valid long.
		long result = 0;
		if(version != null){
			String paramStr = SharedPreUtils.getString(KEY_FIRST_START_TIME_OF_VERSION);
			if(paramStr != null){
				Map<String,String> params = QuZuFangUrlJumpSchemer.getUrlParams(paramStr);
				if(params!=null && !params.isEmpty() 
						&& params.containsKey("version") && params.containsKey("time")){
					if(version.equals(params.get("version"))){
						try{
							result = Long.parseLong(params.get("time"));
						}catch(Exception e){}
					}
				}
			}
		}
		return result;
	}
	
	public static void saveFirstStartUpOfCurrentVersion(Activity act, long time){
		saveFirstStartUpOfVersion(SystemInfo.getVerName(act), time);
	}
	
	/**
	 * 保存特定版本的首次启动时间，仅仅保存一个版本（最近的快照）
	 * @param version
	 * @param time
	 */
	public static void saveFirstStartUpOfVersion(String version, long time){
		SharedPreUtils.putString(KEY_FIRST_START_TIME_OF_VERSION,"start_time://params?version="+version+"&time="+time);
	}
	
}
