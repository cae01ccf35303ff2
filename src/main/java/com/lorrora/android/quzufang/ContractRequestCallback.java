package com.lorrora.android.quzufang;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 确认租约页：订单合同的应答交给 onContractLoaded
 */
public class ContractRequestCallback extends RequestCallBack<String> {

	private final ConfrimTenementAct activity;

	public ContractRequestCallback(ConfrimTenementAct activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.onContractLoaded(responseInfo.result);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.showMessage("获取合同信息失败");
	}
}
