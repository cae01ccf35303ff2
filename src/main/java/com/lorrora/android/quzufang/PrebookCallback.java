package com.lorrora.android.quzufang;

import com.lorrora.android.quzufang.entity.BaseEntity;
import com.lorrora.android.quzufang.net.CallBack;

/**
 * 看房预约的回调：成功时提示服务器的信息，失败时提示“预约失败!”
 */
public class PrebookCallback extends CallBack<BaseEntity> {

    private HomeDetailAct activity;

    public PrebookCallback(HomeDetailAct activity) {
        super(BaseEntity.class, activity);
        this.activity = activity;
    }

    @Override
    public void doSuccess(BaseEntity entity) {
        if (entity.isResultOk()) {
            activity.showToast(entity.getMessage());
        } else {
            doFailure(entity.getMessage());
        }
    }

    @Override
    public void doFailure(String msg) {
        activity.showToast("预约失败!");
    }
}
