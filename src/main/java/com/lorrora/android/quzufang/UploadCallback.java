package com.lorrora.android.quzufang;

import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.entity.DataEntity;
import com.lorrora.android.quzufang.net.JsonUtils;

/**
 * 上传合同页：提交成功后在 WebViewAct 打开应答中的下一页（请求码 600），失败时提示
 */
public class UploadCallback extends RequestCallBack<String> {

    private final UploadContractAct activity;

    public UploadCallback(UploadContractAct activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        activity.closeLoading();
        DataEntity entity = (DataEntity) JsonUtils.parseMainBeanFromJson(responseInfo.result, DataEntity.class);
        if (entity != null && entity.isResultOk()) {
            Intent intent = new Intent(activity, WebViewAct.class);
            intent.putExtra("url", entity.getData());
            intent.putExtra("isUploadContract", true);
            activity.startActivityForResult(intent, 600);
        } else {
            activity.showToast(entity == null ? "上传失败！" : entity.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.closeLoading();
        activity.showToast("上传失败！");
    }
}
