package com.lorrora.android.quzufang;

import android.app.Activity;
import android.view.View;

/**
 * 租期选择页标题栏返回：不带结果关闭
 */
public class RentTimeBackListener implements View.OnClickListener {

    private final Activity activity;

    public RentTimeBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
