package com.lorrora.android.quzufang;

import android.app.Activity;
import android.view.View;

/**
 * 房源详情的返回：关闭页面
 */
public class HomeDetailBackListener implements View.OnClickListener {

    private Activity activity;

    public HomeDetailBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
