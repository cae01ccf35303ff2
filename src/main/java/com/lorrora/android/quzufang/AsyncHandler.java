package com.lorrora.android.quzufang;

import com.lorrora.android.quzufang.entity.BaseEntity;
import com.lorrora.android.quzufang.net.CallBack;

/**
 * 发布房源第一步的请求回调：成功或失败都交给 exec，由 AsyncHttpResult 说明结果
 */
public abstract class AsyncHandler extends CallBack<BaseEntity> {

    public AsyncHandler(Class<?> dataClass) {
        super(dataClass);
    }

    public abstract void exec(AsyncHttpResult result);

    @Override
    public void doSuccess(BaseEntity entity) {
        exec(new AsyncHttpResult(entity));
    }

    @Override
    public void doFailure(String msg) {
        exec(new AsyncHttpResult(new BaseEntity(-1, msg)));
    }

    /** 请求的结果：接口返回成功（code 0）时 getData 为解析出的实体 */
    public static class AsyncHttpResult {
        private final BaseEntity data;

        AsyncHttpResult(BaseEntity data) {
            this.data = data;
        }

        public boolean isSuccess() {
            return data != null && data.isResultOk();
        }

        public BaseEntity getData() {
            return data;
        }
    }
}
