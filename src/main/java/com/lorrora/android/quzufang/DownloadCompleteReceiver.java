package com.lorrora.android.quzufang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrora.android.quzufang.tools.SystemInfo;

import opt.android.sdks.upgapp.FileDownloadService;

/**
 * 新版本下载完成（QuZhuFang 更新对话框给 FileDownloadService 的广播）后打开安装界面
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SystemInfo.installApk(context, intent.getStringExtra(FileDownloadService.KEY_FILE_PATH));
	}
}
