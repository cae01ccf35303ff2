package opt.android.sdks.upgapp;

import java.io.Serializable;

/**
 * The download configuration,use this config class with the
 * {@link FileDownloadService}
 * 
 */
public class DownloadConfig implements Serializable {

	/**
	 * The config travels serialized inside the service intent's extras, so this id is kept fixed.
	 */
	private static final long serialVersionUID = 4676505126439655032L;

	// the destination file dir
	private String desDir;

	// the resource url to download
	private String sourceUrl;
	
	// the notification title
	private String notificationTitle = "";
	
	// the notification text
	private String notificationText = "";
	
	// the small icon's res id of the notification
	private int notificationSmallIconResId = -1;
	
	// the large icon's res id of the notification
	private int notificationLargeIconResId = -1;
	
	/**
	 * Left empty, the service broadcasts ACTION_DOWNLOAD_COMPLETE instead of this action.
	 */
	private String mCustomBroadCast = "";

	/**
	 * desFilePath is a directory; the file name comes from the end of sourceUrl. Both must be
	 * non-empty, or download() does nothing.
	 */
	public DownloadConfig(String desFilePath, String sourceUrl) {
		this.desDir = desFilePath;
		this.sourceUrl = sourceUrl;
	}

	public String getDesDir() {
		return desDir;
	}

	public void setDesDir(String desDir) {
		this.desDir = desDir;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public int getNotificationSmallIconResId() {
		return notificationSmallIconResId;
	}

	public void setNotificationSmallIconResId(int notificationSmallIconResId) {
		this.notificationSmallIconResId = notificationSmallIconResId;
	}

	public int getNotificationLargeIconResId() {
		return notificationLargeIconResId;
	}

	public void setNotificationLargeIconResId(int notificationLargeIconResId) {
		this.notificationLargeIconResId = notificationLargeIconResId;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public void setNotificationText(String notificationText) {
		this.notificationText = notificationText;
	}

	public String getCustomBroadCast() {
		return mCustomBroadCast;
	}

	public void setCustomBroadCast(String mCustomBroadCast) {
		this.mCustomBroadCast = mCustomBroadCast;
	}

}
