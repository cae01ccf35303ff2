package com.lorrora.android.quzufang;

import android.view.View;

/**
 * 发布房源第二步的返回：和返回键一样先存草稿，再关闭页面
 */
public class UploadTwoHomeBackListener implements View.OnClickListener {

    private UploadTwoHomeAct activity;

    public UploadTwoHomeBackListener(UploadTwoHomeAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveCache();
        activity.finish();
    }
}
