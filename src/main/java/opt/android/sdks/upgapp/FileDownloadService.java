package opt.android.sdks.upgapp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.R;

import java.io.File;

/**
 * The service to download file and trigger a notification downloading the
 * file,when the file download complete,the service will send a broadcast with
 * filter named "opt.android.sdks.upgapp.FileDownloadService.ACTION_DOWNLOAD_COMPLETE"
 * ,you need to register for this notification to get the downloading file path.
 * 
 */
public class FileDownloadService extends IntentService {

	/**
	 * Only the worker thread name and the extras key depend on this value; it differs from the
	 * class's full name.
	 */
	private static final String SERVICE_NAME = "opt.android.sdks.upgappFile.DownloadService";

	private static final String KEY_CONFIG = SERVICE_NAME + ".config";

	private Notification notification;

	private NotificationManager notificationManager;

	// The remote views for notification
	private RemoteViews rViews;

	public static final String KEY_FILE_PATH = "FILE_PATH";

	// Fire this event when download file success,you can use the custom
	// broadcast
	// to set a new filter,when download complete,you can get the broadcast
	// notification with filter named "opt.android.sdks.upgapp.FileDownloadService.ACTION_DOWNLOAD_COMPLETE".
	// And the broadcast intent includes the downloaded file absolute path with
	// key "FILE_PATH"
	public static final String ACTION_DOWNLOAD_COMPLETE = "opt.android.sdks.upgapp.FileDownloadService.ACTION_DOWNLOAD_COMPLETE";

	public FileDownloadService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Read under the same key download() uses when it starts the service.
		final DownloadConfig downloadConfig = (DownloadConfig) bundle.getSerializable(KEY_CONFIG);
		// Repeats the checks in download(); any failure ends the call with no notification or
		// broadcast.
		if (downloadConfig != null && !TextUtils.isEmpty(downloadConfig.getDesDir()) && !TextUtils.isEmpty(downloadConfig.getSourceUrl())) {
			final String downloadUrl = downloadConfig.getSourceUrl();
			final String strDir = downloadConfig.getDesDir();
			File dir = new File(strDir);
			if (!dir.exists()) {
				// to create the non-exist directory
				dir.mkdirs();
			}
			// mkdirs() may fail, so the directory is checked again and the request is dropped if
			// it is still missing.
			if (dir.exists()) {
				// download the file
				String fileName = UpgUtils.getFileNameFromUrl(downloadUrl);
				// The name keeps its leading slash, e.g. "/a.apk", which File(dir, name) still
				// places inside dir.
				if (!TextUtils.isEmpty(fileName)) {
					// make an empty file
					final File file = new File(dir, fileName);

					notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
					// generate the notification
					notification = new Notification();
					notification.icon = downloadConfig.getNotificationSmallIconResId();
					notification.tickerText = downloadConfig.getNotificationTitle();
					notification.when = System.currentTimeMillis();
					// set notification view
					rViews = new RemoteViews(getPackageName(), R.layout.notification_download);
					// set default progress value
					rViews.setProgressBar(R.id.pb_downloading, 100, 0, false);
					rViews.setTextViewText(R.id.tvTitle, downloadConfig.getNotificationTitle());
					notification.contentView = rViews;

					// Id 0 is reused by every progress update and cancelled on success, so one
					// notification is replaced in place.
					notificationManager.notify(0, notification);

					HttpUtils http = new HttpUtils();
					// The request runs asynchronously, so onHandleIntent returns before any
					// callback fires. Resume is off, so each call downloads from the start.
					http.download(downloadUrl,/* targetUrl */
							file.getAbsolutePath(), /* filePath */
							false, /* isResume */
							false, /* autoResume */
							new RequestCallBack<File>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									// Multiplying by 1.0f makes the division floating point: 512
									// of 2048 bytes gives 25.
									int progress = (int) (100L * current * 1.0f / total);
									rViews.setProgressBar(R.id.pb_downloading, 100, progress, false);
									notification.contentView = rViews;

									notificationManager.notify(0, notification);

								}

								@Override
								public void onSuccess(ResponseInfo<File> arg0) {
									// The progress notification is removed before the completion
									// broadcast goes out.
									notificationManager.cancel(0);

									String broadcastAction = TextUtils.isEmpty(downloadConfig.getCustomBroadCast()) ? ACTION_DOWNLOAD_COMPLETE : downloadConfig.getCustomBroadCast();
									// Fire the download complete notification
									final Intent intent = new Intent(broadcastAction);
									// Limits delivery to receivers in this app's package.
									intent.setPackage(getPackageName());
									intent.putExtra(KEY_FILE_PATH, file.getAbsolutePath());
									sendBroadcast(intent);
									FileDownloadService.this.stopSelf();

								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									// On failure the progress notification stays and no broadcast
									// is sent.
									FileDownloadService.this.stopSelf();
								}
							});
				}
			}
		}

	}

	/**
	 * Download the apk file with specified configuration
	 * 
	 * @param context
	 *            the context
	 * @param downloadConfig
	 *            the configuration
	 */
	public static void download(Context context, DownloadConfig downloadConfig) {
		// An invalid config is dropped without starting the service.
		if (downloadConfig != null && !TextUtils.isEmpty(downloadConfig.getDesDir()) && !TextUtils.isEmpty(downloadConfig.getSourceUrl())) {
			Intent intent = new Intent(context, FileDownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_CONFIG, downloadConfig);
			intent.putExtras(bundle);
			context.startService(intent);
		}
	}

}
