package com.lorrora.android.quzufang;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.tools.D;

/**
 * 房东信息的回调：应答交给 HomeDetailAct 解析，头像、昵称和电话由 DetailHandler 填入界面
 */
public class LandlordCallback extends RequestCallBack<String> {

    private HomeDetailAct activity;

    public LandlordCallback(HomeDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        activity.parseLandlord(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        D.debug("getlanlord onFailure" + msg);
    }
}
