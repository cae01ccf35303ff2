package com.lorrora.android.quzufang;

import android.content.Intent;

import com.lorrora.android.quzufang.entity.BaseDataEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.tools.Utils;

/**
 * 提交房源的回调：成功时清除两步的草稿，并在 WebViewAct 里打开服务器给的下一页（请求码 600）；
 * 失败时提示服务器的信息
 */
public class PostCallback extends CallBack<BaseDataEntity> {

    private UploadTwoHomeAct activity;

    public PostCallback(UploadTwoHomeAct activity) {
        super(BaseDataEntity.class);
        this.activity = activity;
    }

    @Override
    public void doSuccess(BaseDataEntity entity) {
        activity.closeLoading();
        if (entity.isResultOk() && Utils.isNotBlank(entity.getData())) {
            UploadOneHomeAct.clearCache();
            UploadTwoHomeAct.clearCache();
            Intent intent = new Intent(activity, WebViewAct.class);
            intent.putExtra("url", entity.getData());
            activity.startActivityForResult(intent, 600);
        } else {
            doFailure(entity.getMessage());
        }
    }

    @Override
    public void doFailure(String msg) {
        activity.closeLoading();
        activity.runOnUiThread(new ToastRunnable(activity, Utils.isBlank(msg) ? "上传失败！" : msg));
    }
}
