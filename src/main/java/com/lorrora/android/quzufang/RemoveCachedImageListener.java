package com.lorrora.android.quzufang;

import android.app.Activity;
import android.widget.LinearLayout;

import com.lorrora.android.quzufang.widgets.UploadImage;

import java.util.List;

/**
 * 上传合同页：从草稿恢复的图片，删除方式同 RemoveImageListener
 */
public class RemoveCachedImageListener extends RemoveImageListener {

    public RemoveCachedImageListener(Activity activity, LinearLayout container, UploadImage image, List<String> images) {
        super(activity, container, image, images);
    }
}
