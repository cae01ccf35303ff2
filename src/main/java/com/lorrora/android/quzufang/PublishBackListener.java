package com.lorrora.android.quzufang;

import android.view.View;

/**
 * 选择页的返回：不选，关闭页面
 */
public class PublishBackListener implements View.OnClickListener {

    private PublishHomeSelectionAct activity;

    public PublishBackListener(PublishHomeSelectionAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
