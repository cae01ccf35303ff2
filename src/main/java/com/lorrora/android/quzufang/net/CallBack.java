/*
 * Base callback for xUtils string requests that turns the response body into a BaseEntity subclass
 * and hands it to doSuccess or doFailure. onStart shows an optional progress dialog, and every
 * exit path dismisses it. onSuccess first copies Set-Cookie headers into the WebView
 * CookieManager, then parses the body with the class given to the constructor. When a cache key is
 * set, the last good body is kept in SharedPreUtils under that key and is replayed through doCache
 * as soon as the key is set, so cached data can arrive before the network answers.
 */
package com.lorrora.android.quzufang.net;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.control.CookieUtils;
import com.lorrora.android.quzufang.entity.BaseEntity;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.CustomProgressDialog;
import com.lorrora.android.quzufang.widgets.WinToast;

import org.apache.http.Header;

/**
 * 回调
 * @param <T>
 */
public abstract class CallBack<T extends BaseEntity> extends RequestCallBack<String> {

    /**
     * Created only by the Context constructor; with the other constructors no dialog is ever
     * shown.
     */
    private Dialog mDialog;

    /**
     * Class the body is parsed into; if its instances aren't a T, the cast in onSuccess fails and
     * the call ends in doFailure.
     */
    private Class<?> dataClass;
    /**
     * Raw JSON body: after getCache it holds the cached string, and onSuccess replaces it with the
     * server body.
     */
    private String object;

    /**
     * 是否显示等待框
     */
    private boolean mIsShow = true;
    /**
     * 是否缓存
     */
    private boolean saveCache = false;
    /**
     * SharedPreUtils key for this request's cached body; nothing is cached while it is blank.
     */
    private String cacheKey;


    public CallBack(Class<?> dataClass) {
        this.dataClass = dataClass;
    }

    public CallBack(Class<?> dataClass, Context context) {
        this.dataClass = dataClass;
        if (context != null) {
            mDialog = CustomProgressDialog.createDialog(context);
        }
    }

    /**
     * Setting the key here loads the cache at once, so doCache runs during construction, before an
     * anonymous subclass's own fields are initialized.
     */
    public CallBack(Class<?> dataClass, String key) {
        this.dataClass = dataClass;
        setCacheKey(key);
    }

    public void setObject(String object) {
        this.object = object;
    }

    /**
     * Arms caching for the next successful response and immediately replays any stored body
     * through doCache.
     */
    public void setCacheKey(String key) {
        cacheKey = key;
        saveCache = true;
        getCache();
    }

    /**
     * Arms caching only; nothing is written unless setCacheKey has also supplied a key.
     */
    public void saveCache() {
        saveCache = true;
    }

    public BaseEntity getEntity() {
        return object != null ? JsonUtils.parseMainBeanFromJson(object, BaseEntity.class) : new BaseEntity();
    }

    /**
     * Unlike getEntity(Class), whatever the parser returns is passed through, with no parse-error
     * entity substituted.
     */
    public static BaseEntity getEntity(String object, Class<?> c) {
        return object != null ? JsonUtils.parseMainBeanFromJson(object, c) : new BaseEntity();
    }

    /**
     * Never returns null: a missing body gives a default BaseEntity, and a body the parser rejects
     * gives BaseEntity(-1, "parse error"), whose message can then reach doFailure.
     */
    public BaseEntity getEntity(Class<?> c) {
        BaseEntity entity;
        if (object != null) {
            entity = JsonUtils.parseMainBeanFromJson(object, c);
            if (entity == null) {
                entity = new BaseEntity(-1, "parse error");
            }
        } else {
            entity = new BaseEntity();
        }
        return entity;
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        dismissProgress();
        object = responseInfo.result;
        D.debug("onSuccess:" + object);

        // Cookies are stored before doSuccess runs, so a request sent from doSuccess already
        // carries them through NetworkTools.getCookieOfUrl.
        Header[] headers = responseInfo.getHeaders("Set-Cookie");
        String url = getRequestUrl();

        if (null != headers && headers.length > 0 && !TextUtils.isEmpty(url)) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < headers.length; i++) {
                String strCookie = headers[i].getValue();
                String domain = CookieUtils.getDomainOfCookie(url, strCookie);

                if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(strCookie)) {
                    cookieManager.setCookie(domain, strCookie);
                }
            }
        }
        BaseEntity entity = getEntity(dataClass);
        try {
            // T is erased, so the real cast happens on entry to the subclass's doSuccess; a
            // parse-error BaseEntity given to a callback typed for a subclass throws
            // ClassCastException there, and "parse error" goes to doFailure.
            doSuccess((T) entity);
            // The cache is written only after doSuccess returns normally, and saveCache is then
            // cleared, so one arming stores one response.
            if (saveCache && !Utils.isBlank(cacheKey)) {
                D.debug("do Cache");
                SharedPreUtils.putString(cacheKey, object);
                saveCache = false;
            }
        } catch (ClassCastException e) {
            doFailure(entity.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {

        if (null != error) {
            D.debug("onFailure:" + error.getExceptionCode() + error.getMessage() + msg);
            // An exception code of 0 gets the timeout toast in addition to doFailure.
            if(error.getExceptionCode() == 0){
                WinToast.toast(QZFApp.getInstance(), R.string.net_timeout_btn);
            }
        } else {
            D.debug("onFailure:" + msg);
        }

        dismissProgress();
        doFailure(msg);
    }

    /**
     * Called by Network when there is no connection; only the dialog is dismissed, and doFailure
     * is not called.
     */
    public void onNetError() {
        D.debug("onNetError");
        dismissProgress();
    }

    private void showProgress() {
        if (mDialog != null && mIsShow) {
            mDialog.show();
        }
    }

    /**
     * Only sets the flag; the dialog appears at the next onStart, and only if a Context was given.
     */
    public void showProgress(boolean mIsShow) {
        this.mIsShow = mIsShow;
    }

    private void dismissProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the flag means a reused instance shows no dialog on later requests unless
            // showProgress(true) is called again.
            mIsShow = false;
        }
    }

    public abstract void doSuccess(T entity);

    /**
     * Empty by default; override to receive the entity parsed from the cached body.
     */
    public void doCache(T result) {

    }

    public abstract void doFailure(String msg);

    @SuppressWarnings("unchecked")
    private void getCache() {
        if (!Utils.isBlank(cacheKey)) {
            object = SharedPreUtils.getString(cacheKey);
            if (!Utils.isBlank(object)) {
                D.debug("Cache:" + object);
                T entity = (T) getEntity(dataClass);
                if (null != entity) {
                    doCache(entity);
                }
            }
        }
    }
}
