/*
 * Static helpers over Android system services: device identity, screen metrics, package and
 * version queries, network state, keyboard control, shell commands, and key-value storage. Values
 * are read on demand from Build, PackageManager, TelephonyManager and ConnectivityManager; only
 * the model and the device id are cached, in static fields. Simple caching goes to a private
 * "cache" preferences file opened on each call, while the guide-page and contacts checks use
 * SharedPreUtils' store. Version comparison, install-count formatting and the guide-page decisions
 * are plain string and number logic on top of these reads.
 */
package com.lorrora.android.quzufang.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemInfo {

	/**
	 * These fields are filled lazily for getDeviceModel and getDeviceId; once a field is
	 * non-empty, it is returned without querying the system again.
	 */
	private static String MODEL;
	private static String IMEI;
	/**
	 * Serves both as the manifest meta-data key for the current guide version and as the
	 * preference key under which the shown version is saved.
	 */
	public static final String GUIDE_PAGE_VERSION = "GUIDE_PAGE_VERSION";

	/*
	 * 获取设备IMEI(International Mobile Equipment Identity) 它是在公共骋上唯一标识一个移动设备的编号，相当于一个手机的身份证号码。
	 */
	public static String getDeviceId(Context act) {
		// A null or empty result is not kept, so the next call queries TelephonyManager again.
		if (TextUtils.isEmpty(IMEI)) {
			IMEI = ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		return IMEI;
	}

	/*
	 * 获取手机型号 和 getProductId 重复
	 */
	public static String getDeviceModel() {
		if (TextUtils.isEmpty(MODEL)) {
			MODEL = Build.MODEL;
		}
		return MODEL;
	}

	/**
	 * Reads Build.MODEL on every call, which is the same value that getDeviceModel caches.
	 */
	public static String getProductId() {
		return Build.MODEL;
	}

	/**
	 * 获取手机sdk版本
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getSDKVersion() {
		// Returns SDK_INT as a decimal string, whereas getSDKLevel returns the release name.
		return String.format("%d", Build.VERSION.SDK_INT);
	}

	public static String getSDKLevel() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机屏幕类型 返回值 大屏(l) 小屏(s) 中屏(m)
	 */
	public static String getScreenType(Context act) {
		// Buckets by pixel width: 320 or less gives "s", 600 or more gives "l", and anything in
		// between, for example 480, stays "m".
		String strType = "m";
		DisplayMetrics dm = new DisplayMetrics();
		dm = act.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		if (width <= 320)
			strType = "s";
		else if (width >= 600)
			strType = "l";
		return strType;
	}

	/**
	 * 获取手机屏幕 宽度
	 * 
	 * @param act
	 * @return
	 */
	public static int getScreenWidth(Context act) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = act.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 设置软键盘
	 * 
	 * @param act
	 * @param show
	 *            当前是否显示键盘
	 */
	public static final void setSoftInputMode(Activity act, boolean show) {
		// Showing also sets ADJUST_RESIZE so the window is resized for the keyboard; hiding sets
		// only STATE_HIDDEN, with no adjust flag.
		if (show)
			act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		else
			act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param current
	 */
	public static final void hideIME(View current) {
		// A null view is ignored; otherwise the keyboard is dismissed for whichever window the
		// view is attached to.
		if (current != null) {
			InputMethodManager imm = (InputMethodManager) current.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(current.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/**
	 * 调用系统安装界面安装apk
	 * 
	 * @param apkPath
	 */
	public static void installApk(Context ctx, String apkPath) {
		try {
			// Any failure, for example when no activity handles the package-archive type, is
			// swallowed silently.
			Uri uri = Uri.fromFile(new File(apkPath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets a non-Activity context start the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			ctx.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取当前应用的versionName
	 * 
	 * @return
	 */
	public static String currentVersion(Context context) {
		// Returns the installed versionName, or "1.0" when the app's own package can't be found.
		try {
			String pkName = context.getApplicationContext().getPackageName();
			String versionName = "1.0";
			PackageManager pm = context.getApplicationContext().getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(pkName, 0);
			versionName = pinfo.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0";
		}
	}

	/**
	 * 获取当前应用的GID
	 * 
	 * @return
	 */
	public static String currentGID(Context context) {
		// This default is returned only when the package lookup throws NameNotFoundException;
		// otherwise the UMENG_CHANNEL meta-data value is returned.
		String gid = "androidbaofeng";
		String pkgName = context.getApplicationContext().getPackageName();
		PackageManager pm = context.getApplicationContext().getPackageManager();
		try {
			ApplicationInfo appi = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			gid = appi.metaData.get("UMENG_CHANNEL").toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return gid;
	}

	/**
	 * 当前格式为yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		// Creating a formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 打开已安装app
	 * 
	 * @param ctx
	 * @param packageName
	 * @param activityName
	 */
	public static void startPackage(Context ctx, String packageName, String activityName) {
		// A null activity name does nothing, so the result of checkPackageIsInstalled can be
		// passed in directly.
		if (null != activityName) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, activityName);
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction(Intent.ACTION_MAIN);
			ctx.startActivity(intent);
		}
	}

	/**
	 * 检查应用是否已经安装。

	 * @param context 上下文
	 * @param packageName 应用包名
	 * @return 若已安装则返回其className，否则为null
	 */
	public static String checkPackageIsInstalled(Context context, String packageName) {
		String thisName = null;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		// Only launcher-visible activities are scanned, so an installed package with no launcher
		// entry yields null.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		// When a package exposes several launcher activities, the first match in the query order
		// wins.
		for (ResolveInfo res : apps) {
			if (res.activityInfo.packageName.equals(packageName)) {
				thisName = res.activityInfo.name;
				break;
			}
		}
		return thisName;
	}

	/**
	 * 获取指定包名的应用版本
	 * @param context 上下文
	 * @param pkgName 应用包名
	 * @return 应用当前版本
	 */
	public static String getVersionName(Context context, String pkgName) {
		// Returns "" on any failure, unlike getVerName, which returns null.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getUid(Context context) {
		int uid = 0;
		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			// Falls back to 0 when the app's own package can't be found.
			ApplicationInfo appi = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			uid = appi.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}

	/**
	 *改变文件权限
	 * 
	 * @param permission
	 * @param path
	 */
	public static void chmod(String permission, String path) {
		try {
			Runtime runtime = Runtime.getRuntime();
			// permission is passed straight to chmod as one argument, for example "777". waitFor
			// blocks the caller until the command exits, and the exit code is not checked.
			Process process = runtime.exec(new String[] { "chmod", String.valueOf(permission), String.valueOf(path) });
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 比较两个版本号，判断是否需要更新
	 * @param oldVersion 旧版本
	 * @param newVersion 新版本
	 * @return  是否需要更新
	 */
	public static boolean needUpdate(String oldVersion, String newVersion) {
		// oldVersion must be non-null because it is dereferenced here. A null or empty newVersion,
		// or a string identical to oldVersion, means no update.
		if (newVersion == null || newVersion.equals("") || oldVersion.equals(newVersion)) {
			return false;
		}
		boolean result = false;
		// Splits on literal dots; parts are compared as numbers, so "1.10" counts as newer than
		// "1.9".
		String[] curVersions = oldVersion.split("\\.");
		String[] newVersions = newVersion.split("\\.");
		int minsize = 0;
		if (curVersions.length < newVersions.length)
			minsize = curVersions.length;
		else
			minsize = newVersions.length;
		int i = 0;

		// Walks the shared prefix, and the first part that differs decides the result. For
		// example, "1.3.5" against "1.4" stops at index 1 with true, while "1.5" against "1.4"
		// breaks early with false, leaving i below minsize.
		for (i = 0; i < minsize; i++) {
			try {
				int compareVer = Integer.valueOf(curVersions[i]);
				int newVer = Integer.valueOf(newVersions[i]);
				if (newVer > compareVer) {
					result = true;
					break;
				} else if (newVer < compareVer)
					break;
			} catch (NumberFormatException e) {
				// A non-numeric part is logged and skipped, and the loop moves on to the next
				// part.
				e.printStackTrace();
			}
		}
		// When all compared parts are equal, a new version with more parts counts as newer, e.g.
		// "1.2" vs "1.2.1" gives true.
		if (!result && i == minsize && newVersions.length > curVersions.length) {
			return true;
		}
		return result;
	}

	/**
	 * 获取本地的软件版本
	 * @param context 上下文
	 * @return 版本名
	 */
	public static String getVerName(Context context) {
		// Stays null when the package lookup fails; SharedPreUtils then treats the null version as
		// having no saved launch time.
		String verName = null;
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			D.debug(e.getMessage());
		}
		return verName;
	}

	/**
	 * 获取渠道名称
	 * @param context 上下文
	 * @return 渠道名称
	 */
	public static String getChannelName(Context context) {
		// Any exception, a missing meta-data bundle or an absent key all end as "".
		Object channelNumber = "";
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channelNumber = appi.metaData.get("UMENG_CHANNEL");
		} catch (Exception e) {
		}
		return channelNumber != null ? channelNumber.toString() : "";
	}

	/**
	 * 根据包名获取软件的版本号
	 * @param context 上下文
	 * @param pkgName 应用包名
	 * @return 缓存使用
	 */
	public static String getVerNameByPackageName(Context context, String pkgName) {
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			String retultVer = packInfo.versionName;
			// Only versions with three or more parts are trimmed, keeping at most four characters
			// after the last dot. For example, "2.3.1.123456" becomes "2.3.1.1234", while "1.2" is
			// kept whole.
			if (retultVer.split("\\.").length > 2) {
				retultVer = retultVer.substring(0,
						retultVer.lastIndexOf(".") + 5 > retultVer.length() ? retultVer.length() : retultVer.lastIndexOf(".") + 5);
			}
			// The trailing "-" is added to every successful result, for example "1.2-"; failures
			// return "" without it.
			return retultVer + "-";
		} catch (PackageManager.NameNotFoundException e) {
			D.debug("msg" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将毫秒转化成 00:00:00格式
	 * @param data
	 * @return
	 */
	public static String getTimeShort(int data) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
		// format(Object) treats the Number as epoch milliseconds, so only its time of day in the
		// formatter's zone is printed; an int limits the input to about 24.8 days.
		return formatter.format(data);
	}

	/**
	 * 获取当前网络状态
	 * @param ctx
	 * @return true 当前为wifi网络
	 */
	public static boolean isWifiWorkMode(Context ctx) {
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Reads the state of the Wi-Fi network entry; only CONNECTED counts.
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return wifi == NetworkInfo.State.CONNECTED;
	}

	/**
	 * 获取当前网络状态
	 * @param context
	 * @return true 当前为移动网络
	 */
	public static boolean isMobileNetWork(Context context) {
		boolean state = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Each lookup step may yield null, and any null leaves the result false.
		if (conMan != null) {
			NetworkInfo netWorkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netWorkInfo != null) {
				NetworkInfo.State mobile = netWorkInfo.getState();
				if (mobile != null )
					state = mobile == NetworkInfo.State.CONNECTED;
			}
		}
		return state;
	}

	/**
	 * 获取版本号(内部识别号)
	 * @param context 上下文
	 * @return 版本号
	 */
	public static int getVersionCode(Context context) {

		int curVersionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			curVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return curVersionCode;
	}

	/**
	 * 获取本地库保存的版本号，并保存当前版本号
	 * @param context 上下文
	 * @return 之前保存的版本号
	 */
	public static int versionCodeInSharedPreferences(Context context) {
		// Reads the stored code before overwriting it with the current one. The first call after
		// an upgrade therefore returns the old code, later calls return the current code, and a
		// fresh install returns 0.
		int result = 0;
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		result = settings.getInt("VersionCode", 0);
		settings.edit().putInt("VersionCode", getVersionCode(context)).commit();
		return result;
	}

	/**
	 * 判断SD卡是否可用
	 * @return
	 */
	public static boolean IsCanUseSdCard() {
		// True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// 判断网络是否可用
	public static boolean isNetWorkAvailable() {
		boolean available = false;
		try {
			// Uses the application instance rather than a passed context, and any exception yields
			// false.
			ConnectivityManager manager = (ConnectivityManager) QZFApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null)
				return false;
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Requires an active network that is reported as connected and is also in the
			// CONNECTED state.
			if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
				available = true;
			}
		} catch (Exception e) {
		}
		return available;
	}
	/**
	 * 删除文件
	 * @param path 文件路径
	 */
	public static void deleteFile(String path) {
		// path goes to rm as a single argument, so no shell expands it; without -r, a directory is
		// not removed.
		try {
			// The command runs as a separate process, waited on and then released.
			Process process = Runtime.getRuntime().exec(new String[] { "rm", String.valueOf(path) });
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建桌面快捷方式
	 * @param act 上下文对象
	 * @param cls 桌面快捷方式启动的跳转类
	 */
	public static void createShortCut(Activity act, Class<?> cls) {
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(act.getApplicationContext(), R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		Intent intent = new Intent();
		intent.setClass(act.getApplicationContext(), cls);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 点击快捷图片，运行的程序主入口
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播
		act.sendBroadcast(shortcutintent);
		// The flag is saved right after the broadcast, whether or not the launcher acted on it;
		// isCreateShortCut reads it back.
		SaveCreateShortCuted(act);
	}

	/**
	 * 判断某个应用是否已经创建过桌面快捷方式
	 * @param context 上下文对象
	 * @return 是否已经创建
	 */
	public static Boolean isCreateShortCut(Context context) {
		// Reads the flag from the "cache" file; SaveCreateShortCuted sets it, and nothing in this
		// class clears it.
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return settings.getBoolean("createShortCut", false);
	}

	/**
	 * 保存已经创建
	 * @param context 上下文对象
	 */
	public static void SaveCreateShortCuted(Context context) {
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		settings.edit().putBoolean("createShortCut", true).commit();
	}

	/**
	 * 将String类型存入缓存文件中
	 * @param context 上下文对象
	 * @param key  键名
	 * @param value 值
	 */
	public static void cacheStrToSharedPreferences(Context context, String key, String value) {
		// Every cache and get FromSharedPreferences helper here uses the "cache" file, which is
		// separate from SharedPreUtils' store, so the same key can hold different values in the
		// two.
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	/**
	 * 获取缓存中字符串值
	 * @param context 上下文对象
	 * @param key 键名
	 * @return  获取当前的字符串值
	 */
	public static String getStrFromSharedPreferences(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// A missing key reads as ""; the int and long getters below default to 0.
		return settings.getString(key, "");
	}

	/**
	 * 将int类型存入缓存文件中
	 * @param context 上下文对象
	 * @param key  键名
	 * @param value 值
	 */
	public static void cacheIntToSharedPreferences(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}

	/**
	 * 获取缓存中的int值
	 * @param context 上下文对象
	 * @param key 键名
	 * @return  获取当前int值
	 */
	public static int getIntFromSharedPreferences(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	/**
	 * 将long类型存入缓存文件中
	 * @param context 上下文对象
	 * @param key  键名
	 * @param value 值
	 */
	public static void cacheLongToSharedPreferences(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		settings.edit().putLong(key, value).commit();
	}

	/**
	 * 获取缓存中的long值
	 * @param context 上下文对象
	 * @param key 键值
	 * @return  返回当前保存的long类型值
	 */
	public static long getLongFromSharedPreferences(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	/**
	 * 根据返回的下载次数获取字符串信息
	 * @param installNum 下载次数
	 * @return  返回格式化信息
	 */
	public static String getInstallNumStr(String installNum) {
		// installNum must parse as a float; otherwise Float.valueOf throws, and a null input
		// throws as well.
		float installnum = Float.valueOf(installNum);
		String installStr = "";
		// Below 10000, the count is printed as a whole number; for example, 9999.7 gives "9999".
		if (installnum < 10000) {
			installStr = String.valueOf((int) installnum);
		} else if (installnum < 100000000) {
			installnum = installnum / 10000;
			// A fractional part under 0.1 is dropped: 10500 gives 1.05 and prints "1万". Otherwise
			// one decimal is kept by truncation, not rounding: 12999 gives 1.2999 and prints
			// "1.2万".
			if (installnum - (int) installnum < 0.1) {
				installStr = String.format("%d", (int) installnum) + "万";
			} else {
				installnum = ((int) (installnum * 10)) / (float) 10;
				installStr = String.format("%.1f", installnum) + "万";
			}
		} else {
			// The same rule applies in units of 100000000; for example, 250000000 gives 2.5 and
			// prints "2.5亿".
			installnum = installnum / 100000000;
			if (installnum - (int) installnum < 0.1) {
				installStr = String.format("%d", (int) installnum) + "亿";
			} else {
				installnum = ((int) (installnum * 10)) / (float) 10;
				installStr = String.format("%.1f", installnum) + "亿";
			}
		}
		return installStr;
	}

	/**
	 * 获取当前meta－data里内容
	 * @param context 上下文对象
	 * @param key 键名
	 * @return  返回对应的meta-data值，没有则为空字符串
	 */
	public static String getMetaData(Context context, String key) {
		Object value = "";
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A non-string meta-data value, such as an integer, is returned through toString; an
			// absent key gives "".
			value = appi.metaData.get(key);
		} catch (Exception e) {
		}
		return value != null ? value.toString() : "";
	}

	/**
	 * 获取当前最新的新手指导的版本
	 * @param cxt 上下文对象
	 * @return 当前新手指导的版本号
	 */
	public static String getCurrentGuidePageVersion(Context cxt) {
		// The guide version comes from the manifest, so it changes only with a new build.
		return SystemInfo.getMetaData(cxt, GUIDE_PAGE_VERSION);

	}

	/**
	 * 获取新手指导已经显示过的版本
	 * @return  新手指导已经显示过的版本
	 */
	public static String getHasShowedGuidePageVersion() {
		return SharedPreUtils.getString(GUIDE_PAGE_VERSION);
	}

	/**
	 * 保存当前显示的新手指导的版本号
	 * @param cxt  上下文对象
	 */
	public static void saveShowedGuidePageVersion(Context cxt) {
		String curVersion = getCurrentGuidePageVersion(cxt);
		SharedPreUtils.putString(GUIDE_PAGE_VERSION, curVersion);
	}
	
	/**
	 * 是否需要显示新手指导
	 * @param cxt 上下文对象
	 * @return 是否需要显示新手指导
	 */
	public static boolean shouldShowGuidepage(Context cxt){
		String curVersion = getCurrentGuidePageVersion(cxt);
		String showedVersion = getHasShowedGuidePageVersion();
		boolean result = true;
		try{
			// Both versions must parse as integers. A failed parse, including the "" read when
			// nothing has been shown yet, keeps the result true. For example, current "3" with
			// shown "3" gives false, and current "4" with shown "3" gives true.
			if(Integer.parseInt(curVersion) <= Integer.parseInt(showedVersion)){
				result = false;
			}
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * 是否需要刷新通讯录联系人
	 * @param cxt
	 * @return
	 */
	public static boolean shouldRefreshContacts(Context cxt){
		// The stored token value itself becomes the key for the saved version, so each token has
		// its own record.
		String tokenString = SharedPreUtils.getString("token");
		boolean result = true;
		// When there is no token, the answer is always true.
		if(Utils.isNotBlank(tokenString)){
			// The manifest guide-page version doubles as the contacts version, and a missing saved
			// entry reads as "0".
			String curVersion = getCurrentGuidePageVersion(cxt);
			String savedVersion = SharedPreUtils.getString(tokenString, "0");
			try{
				if(Integer.parseInt(curVersion) <= Integer.parseInt(savedVersion)){
					result = false;
				}
			}catch(Exception e){
			}
		}
		return result;
	}
	
	public static void saveContactsVersion(Context cxt){
		String tokenString = SharedPreUtils.getString("token");
		String curVersion = getCurrentGuidePageVersion(cxt);
		// Keyed by the current token, which matches the lookup in shouldRefreshContacts.
		SharedPreUtils.putString(tokenString, curVersion);
	}
	
	/**
	 * 获取手机号
	 * @param act 上下文对象
	 * @return  手机号
	 */
	public static String getOwnNumber(Context act) {
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		String tel = "";
		if (tm != null) {
			if (tel != null) {
				// Returns "" when the manager or the line number is unavailable.
				tel = tm.getLine1Number() == null ? "" : tm.getLine1Number();
			}
		}
		return tel;
	}
}
