package com.lorrora.android.quzufang;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.entity.UploadHouseContractEntity;
import com.lorrora.android.quzufang.net.JsonUtils;

import org.json.JSONException;

/**
 * 上传合同页：房源已上传的合同（UploadHouseContractEntity），其图片填入一至四组
 */
public class HouseInfoCallback extends RequestCallBack<String> {

    private final UploadContractAct activity;

    /**
     * @param resultType 应答的类型
     */
    public HouseInfoCallback(UploadContractAct activity, Class<String> resultType) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        UploadHouseContractEntity entity = (UploadHouseContractEntity) JsonUtils.parseMainBeanFromJson(
                responseInfo.result, UploadHouseContractEntity.class);
        if (entity == null) {
            activity.showToast("获取合同信息失败");
        } else if (!entity.isResultOk()) {
            activity.showToast(entity.getMessage());
        } else {
            try {
                activity.fillImages(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.showToast("获取合同信息失败");
    }
}
