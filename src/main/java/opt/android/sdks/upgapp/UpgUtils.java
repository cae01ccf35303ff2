package opt.android.sdks.upgapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import opt.android.utils.LocalStorage;

/**
 * The utility class
 * 
 * 
 */
public class UpgUtils {

	private static final String KEY_LAST_IGNORED_VERSION = "key_last_ignored_version";
	private static final String KEY_LAST_IGNORED_TIME = "key_last_ignored_time";
    /**
     * 72 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int, so the int arithmetic does not
     * overflow.
     */
    public static final long NON_FORCE_UPDATE_TIME_INTERVAL = 72 * 60 * 60 * 1000; //the time interval of new version published.though default is 3 days
	/**
	 * Get the version code from the version name
	 * @param versionName the version name
	 * @return the version code object
	 */
	public static AppVersion getVersionCode(String versionName) {
		// An empty name defaults to 1.0.0; otherwise parts that are not integers are dropped, as
		// in AppVersion(String).
		AppVersion appVersion = null;
		if(TextUtils.isEmpty(versionName)) {
			appVersion = new AppVersion("1.0.0");
		} else {
			String[] strs = versionName.split("\\.");
			List<Integer> array = new ArrayList<Integer>();
			if (strs != null && strs.length > 0) {
				 for (String str : strs) {
				 try {
				 array.add(Integer.parseInt(str));
				 } catch (Exception e) {
				 // XXX: ignore the wrong param
				 }
				 }
			}
			appVersion = new AppVersion(array);
		}
		return appVersion;
	}
	
	
	
	/**
	 * Should update the application to the new version
	 * 
	 * @param newVersion The new version from current app version
	 * @param forceUpdate Force to update the application, skipping the ignored version check.
	 * @return whether should update the application
	 */
	public static boolean shouldUpdate(Activity startContext,String newVersion,boolean forceUpdate){
		String currVersionName = getVersionName(startContext);
		AppVersion currVersion = getVersionCode(currVersionName);
		AppVersion newAppVersion = getVersionCode(newVersion);
		//if new version is equal or less than current version,then not update
		int comapreResult = compare(currVersion,newAppVersion);
		boolean flag = false;
		// A remote version equal to or older than the installed one never triggers an update, even
		// when forced.
		if(comapreResult >= 0 ){
			flag = false;
		} else {
			if(forceUpdate){
				flag = true;
			} else {
				//if current time span is greater than 3 days relative to the last ignored update time
				long lastIgnoredTime = 0;
				try{
					// A missing stored time leaves 0, and the time since 0 always exceeds the
					// interval.
					lastIgnoredTime = Long.parseLong(LocalStorage.getIntance(startContext.getApplicationContext())
							.getItem(KEY_LAST_IGNORED_TIME));
				}catch(Exception ex){
					
				}
				
				if(System.currentTimeMillis() - lastIgnoredTime > NON_FORCE_UPDATE_TIME_INTERVAL){
					// Overwrites the stored ignored version with the installed version name.
					saveIgnoredVersion(startContext,currVersionName);
				}
				String lastVersionName = getIgnoredVersion(startContext);
				AppVersion lastVersion = getVersionCode(lastVersionName);
				// Updates only when the new version is newer than the stored one: stored 1.2.0 and
				// new 1.3 gives true.
				flag = compare(lastVersion, newAppVersion) < 0;
			}
		}
		return flag;
	}
	
	public static void saveIgnoredVersion(Context context,String version){
		LocalStorage.getIntance(context.getApplicationContext()).setItem(KEY_LAST_IGNORED_VERSION, version);
		LocalStorage.getIntance(context.getApplicationContext()).setItem(KEY_LAST_IGNORED_TIME, String.valueOf(System.currentTimeMillis()));
	}
	
	public static String getIgnoredVersion(Context context){
		return LocalStorage.getIntance(context.getApplicationContext()).getItem(KEY_LAST_IGNORED_VERSION);
	}
	

	
	/**
	 * Compare the app version 
	 * 
	 * @param leftVersion the left version 
	 * @param rightVersion the right version
	 * @return if left == right , return 0; if left < right, return -1;if left > right,return 1.
	 * Example: 
	 * 1. if left is 0.0.1 , right is 0.0.2 , then this will return -1
	 * 2. if left is 1.0.1 , right is 0.0.2 , then this will return 1
	 */
	public static int compare(AppVersion leftVersion,AppVersion rightVersion){
		// Null ranks lowest; when both are null the result is -1, not 0.
		if(leftVersion == null){
			return -1;
		}
		if(rightVersion == null){
			return 1;
		} 
		// Compares up to the longer length; missing parts read as 0, so 1.2 equals 1.2.0 and 1.2
		// is less than 1.2.1.
		int len = 0;
		
		if(leftVersion.getVersionParts() > rightVersion.getVersionParts()){
			len = leftVersion.getVersionParts();
		} else {
			len = rightVersion.getVersionParts();
		}
		for(int i = 0; i < len; i++){
			if(leftVersion.getVersionPart(i) > rightVersion.getVersionPart(i)){
				return 1;
			}else if(leftVersion.getVersionPart(i) < rightVersion.getVersionPart(i)){
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Get the version name of current application
	 * @param startContext the activity start context
	 * @return version name of the application(from the Manifest xml)
	 */
	public static String getVersionName(Activity startContext) {
		// Returned if the package lookup throws. A null versionName from the package info is
		// mapped to 1.0.0 by getVersionCode.
		String versionName = "1.0.0";
		try {
			PackageManager packageManager = startContext.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(startContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	/**
	 * Gets the file name from the url string.
	 *
	 * @param strUrl the string url
	 * @return the file name from url
	 */
	public static String getFileNameFromUrl(String strUrl) {
        String fileName = strUrl;
        if (!TextUtils.isEmpty(strUrl)) {
            if (strUrl.contains("/")) {
                fileName = strUrl.substring(strUrl.lastIndexOf("/"), strUrl.length());
            }
        }

        return fileName;
    }
}
