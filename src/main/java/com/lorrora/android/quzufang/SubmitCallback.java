package com.lorrora.android.quzufang;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.entity.BaseEntity;
import com.lorrora.android.quzufang.net.JsonUtils;

/**
 * 确认租约页：提交结果。提示服务器的消息，成功时清除草稿
 */
public class SubmitCallback extends RequestCallBack<String> {

	private final ConfrimTenementAct activity;

	public SubmitCallback(ConfrimTenementAct activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.closeLoading();
		BaseEntity entity = JsonUtils.parseMainBeanFromJson(responseInfo.result, BaseEntity.class);
		if (entity == null) {
			activity.showMessage("提交失败！");
			return;
		}
		if (entity.isResultOk()) {
			activity.clearCache();
		}
		activity.showMessage(entity.getMessage());
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.closeLoading();
		activity.showMessage("提交失败！");
	}
}
