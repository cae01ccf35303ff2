package com.lorrora.android.quzufang;

import com.lorrora.android.quzufang.adapter.PublishHomeSelecitionAdapter;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.widgets.WinToast;

/**
 * 选择列表的数据：取到后留给之后打开的选择页使用，并显示当前的列表
 */
public class SelectionDataCallback extends CallBack<PublishSelectionEntity> {

    private PublishHomeSelectionAct activity;

    public SelectionDataCallback(PublishHomeSelectionAct activity, Class<?> dataClass) {
        super(dataClass, activity);
        this.activity = activity;
    }

    @Override
    public void doSuccess(PublishSelectionEntity entity) {
        if (entity.isResultOk() && entity.getData() != null) {
            entity.getData().dispatchAreaDistrictId();
            PublishHomeSelectionAct.selectionData = entity;
            activity.adapter = new PublishHomeSelecitionAdapter(activity, entity, activity.itemType, activity.textViewContent);
            activity.listView.setAdapter(activity.adapter);
        } else {
            doFailure(entity.getMessage());
        }
    }

    @Override
    public void doFailure(String msg) {
        WinToast.toast(activity, msg == null ? "加载失败" : msg);
    }
}
