package com.lorrora.android.quzufang;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.lorrora.android.quzufang.widgets.CustomProgressDialog;

public class BaseActivity extends FragmentActivity {

    /** 上传流程中返回该结果时，逐级关闭页面 */
    public static final int RESULT_CLOSE = 200;

    private Dialog mLoading;

    public void showLoading(String msg) {
        if (mLoading == null) {
            mLoading = CustomProgressDialog.createDialog(this);
        }
        ((CustomProgressDialog) mLoading).setMessage(msg);
        if (!isFinishing()) {
            mLoading.show();
        }
    }

    public void closeLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    public void closeActivity() {
        setResult(RESULT_CLOSE);
        finish();
    }
}
