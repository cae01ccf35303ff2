package com.lorrora.android.quzufang;

import android.view.View;

/**
 * 上传合同页标题栏返回：与返回键一样先存草稿再关闭
 */
public class BackClickListener implements View.OnClickListener {

    private final UploadContractAct activity;

    public BackClickListener(UploadContractAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveCache();
        activity.finish();
    }
}
