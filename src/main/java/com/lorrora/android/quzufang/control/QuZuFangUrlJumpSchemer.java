package com.lorrora.android.quzufang.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.QuZhuFang;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.SubPageAct;
import com.lorrora.android.quzufang.UploadAvatar;
import com.lorrora.android.quzufang.entity.DataEntity;
import com.lorrora.android.quzufang.fagment.HomePageFragment;
import com.lorrora.android.quzufang.fagment.MonthPayFragment;
import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.CustomProgressDialog;
import com.lorrora.android.quzufang.widgets.WinToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QuZuFangUrlJumpSchemer {

    /**
     * Only urls that start with this prefix get a non-empty label; any other url yields an empty
     * label and is treated by jump as an ordinary web page.
     */
    public final static String QUZUFANG_URL_PRIX = "quzufang://";
    public final static String QUZUFANG_URL_LOGIN = "login";
    public final static String QUZUFANG_URL_LOGINOUT = "logout";
    public final static String QUZUFANG_URL_REGISTER = "register";
    public final static String QUZUFANG_URL_FINDPASS = "findpass";
    public final static String QUZUFANG_URL_HOME = "home";
    public final static String PULL_TO_REFRESH = "refresh=1";

    public static final String GO_ROOT = "go_root=1";
    /*url 格式为：quzufang://label?params=value&params1=value1*/
    public static final String LABEL_LOGIN_SUC = "login_suc";
    public static final String LABEL_LOGIN_OUT = "loginout";
    public static final String LABEL_HOMEPAGE = "homePage";
    public static final String LABEL_MONTH_PAY = "month_pay";
    public static final String LABEL_USERCENTER = "userCenter";
    public static final String LABEL_UPLOAD_PORTRAIT = "upload_portrait";
    public static final String LABEL_CHAT = "chat";

    private String mUrl;
    private String label;
    /**
     * Starts as an empty map and is only replaced by getUrlParams, which never returns null, so
     * callers need no null check.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Static, so it is shared by every connectIM chain: doLoginSuc resets it to 3 for each login,
     * and every TOKEN_INCORRECT error that leads to a token refetch takes one off.
     */
    private static int retry = 3;

    public QuZuFangUrlJumpSchemer(String url) {
        mUrl = url;
        if (TextUtils.isEmpty(mUrl)) {
            label = "";
        } else if (mUrl.startsWith(QUZUFANG_URL_PRIX)) {
            int length = QUZUFANG_URL_PRIX.length();
            int labelStartIndex = mUrl.indexOf(QUZUFANG_URL_PRIX) + length;
            label = mUrl.substring(labelStartIndex, mUrl.indexOf("?") == -1 ? mUrl.length() : mUrl.indexOf("?"));
            params = getUrlParams(mUrl);
        } else {
            label = "";
        }
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getUrlParams() {
        return params;
    }

    /**
     * 根据 url 的 label 和参数分发跳转，返回是否已处理该 url
     */
    public static boolean jump(Context context, String url) {
        // isQuZuFangUrl rejects only null, so every other url enters here; jump then returns true
        // and consumes the url, unless one of the early returns below hands it back to the WebView
        // with false.
        if (isQuZuFangUrl(url)) {
            // The number passed on is everything after the first four characters, so tel:12345
            // becomes 12345; outside an Activity such urls fall through to the checks below.
            if (url.startsWith("tel") && (context instanceof Activity)) {
                Activity activity = (Activity) context;
                Utils.alertCallDialog(activity, url.substring(4));
                return true;
            }
            if (url.endsWith(QUZUFANG_URL_LOGIN)) {
                if (context instanceof Activity) {
                    SubPageAct.launchFLogin((Activity) context);
                    return true;
                }
            } else if (url.endsWith(QUZUFANG_URL_LOGINOUT) && URLUtil.isHttpUrl(url)) {
                D.debug("QUZUFANG_URL_LOGINOUT");
                SharedPreUtils.putString("token", "");
                QZFApp.getInstance().disConnectIM();
                HomePageFragment.needRefresh = true;
                return false;
            } else if (url.endsWith(QUZUFANG_URL_HOME)) {
                return false;
            }
            QuZuFangUrlJumpSchemer schemer = new QuZuFangUrlJumpSchemer(url);
            String label = schemer.getLabel();
            if (!Utils.isNotBlank(label)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity instanceof QuZhuFang) {
                        // Set before the register check below, so the flag is raised even for urls
                        // left to the WebView.
                        HomePageFragment.needRefresh = true;
                    }
                    if (url.endsWith(QUZUFANG_URL_REGISTER) || url.endsWith(QUZUFANG_URL_FINDPASS)) {
                        return false;
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("className", WebFragment.class.getName());
                        bundle.putString("arg0", url);
                        // 如果url 中包含 refresh=1 ,则进入该界面的时候自动刷新
                        if (url.contains(PULL_TO_REFRESH)) {
                            bundle.putBoolean("arg1", true);
                        }
                        SubPageAct.launchF(activity, bundle);
                        return true;
                    }
                }
            } else {
                Map<String, String> params = schemer.getUrlParams();
                // An unrecognised label matches none of these branches and is still consumed by
                // the final return true, so the WebView never loads it.
                if (LABEL_LOGIN_SUC.equals(label)) {
                    doLoginSuc(context, params);
                    HomePageFragment.needRefresh = true;
                } else if (LABEL_LOGIN_OUT.equals(label)) {
                    D.debug("QUZUFANG_URL_LOGINOUT");
                    SharedPreUtils.putString("token", "");
                    QZFApp.getInstance().disConnectIM();
                    HomePageFragment.needRefresh = true;
                    // The main QuZhuFang activity stays open; any other Activity reports RESULT_OK
                    // to its caller and closes.
                    if (context instanceof Activity && !(context instanceof QuZhuFang)) {
                        ((Activity) context).setResult(Activity.RESULT_OK);
                        ((Activity) context).finish();
                    }
                } else if (LABEL_HOMEPAGE.equals(label)) {
                    QuZhuFang.startHomePageFragment(context);
                } else if (LABEL_USERCENTER.equals(label)) {
                    QuZhuFang.startMineFragment(context);
                } else if (LABEL_UPLOAD_PORTRAIT.equals(label)) {
                    if (context instanceof Activity) {
                        Intent intent = new Intent(context, UploadAvatar.class);
                        // Only the name parameter is forwarded, and the result returns to the
                        // launching Activity under REQUEST_CODE_NEED_REFRESH; without an Activity
                        // context nothing is started.
                        for (String key : params.keySet()) {
                            if ("name".equals(key)) {
                                intent.putExtra("name", params.get(key));
                            }
                        }
                        ((Activity) context).startActivityForResult(intent, SubPageAct.REQUEST_CODE_NEED_REFRESH);
                    }
                } else if (LABEL_CHAT.equals(label)) {
                    String user_id = null;
                    String name = null;
                    String portrait = null;
                    for (String key : params.keySet()) {
                        if ("user_id".equals(key)) {
                            user_id = params.get(key);
                        } else if ("name".equals(key)) {
                            name = params.get(key);
                        } else if ("portrait".equals(key)) {
                            portrait = params.get(key);
                        }
                    }
                    // The chat opens only when user_id, name and portrait are all non-blank;
                    // otherwise the url is consumed with no visible effect.
                    if (Utils.isNotBlank(user_id) && Utils.isNotBlank(name) && Utils.isNotBlank(portrait)) {
                        QZFApp.startConversation(context, user_id, name, portrait);
                    }
                } else if (LABEL_MONTH_PAY.equals(label)) {
                    HomePageFragment.needRefresh = true;
                    // When offline, a toast is shown and the url is consumed without navigating;
                    // the refresh flag set just before stays raised.
                    if (!Network.isNetConnected(QZFApp.getInstance())) {
                        WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
                        return true;
                    }
                    goToMonthPay(context, params);
                    // When the caller is itself a SubPageAct, it is finished after the payment
                    // page starts.
                    if (context instanceof SubPageAct) {
                        ((SubPageAct) context).finish();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * saveContacts runs first even when there is no token parameter; only a token key triggers the
     * rest.
     */
    private static void doLoginSuc(Context context, Map<String, String> params) {
        QZFApp.getInstance().saveContacts();
        for (String key : params.keySet()) {
            if ("token".equals(key)) {
                String token = "";
                try {
                    // The value is URL-decoded as UTF-8, so token=ab%3D becomes ab=, and a literal
                    // + turns into a space.
                    token = URLDecoder.decode(params.get(key), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPreUtils.putString("token", token);
                    if (context instanceof Activity && !(context instanceof QuZhuFang)) {
                        ((Activity) context).setResult(Activity.RESULT_OK);
                        ((Activity) context).finish();
                    }
                }
                D.debug(token);
                SharedPreUtils.putString("token", token);
                // Any current IM connection is dropped and retry is reset to 3 before connecting
                // with the new token, so each login gets a full set of retries.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().disconnect(false);
                }
                retry = 3;
                connectIM(token, context);
            }
        }
    }

    /**
     * Every url parameter is copied into the bundle as a string; className is written afterwards,
     * so a parameter of that name cannot replace MonthPayFragment.
     */
    private static void goToMonthPay(Context context, Map<String, String> params) {
        String classNameString = MonthPayFragment.class.getName();
        Bundle bundle = new Bundle();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
        }
        bundle.putString("className", classNameString);
        if (context instanceof Activity) {
            SubPageAct.launch((Activity) context, bundle);
        } else {
            Intent intent = new Intent(context, SubPageAct.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    /**
     * 连接 IM 服务器；token 无效时重新获取 token 并重试，最多 retry 次。
     *
     * @param token   用户身份令牌（Token）。
     * @param context 发起连接的界面。
     */
    private static void connectIM(String token, final Context context) {
        // Each call, including every retry, creates and shows its own dialog, which its callback
        // then dismisses.
        final Dialog mDialog = CustomProgressDialog.createDialog(context);
        mDialog.show();
        QZFApp.getInstance().connectIM(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String s) {
                QZFApp.getInstance().initRongIMListener();

                // 云通讯的接口保存好用户的资料
                QZFApp.saveOrUpdateIMUserInfo(s, "", "");
                // 刷新云通讯的用户信息
                QZFApp.getInstance().refreshUserInfos();

                if (context instanceof Activity) {
                    // 回调点击登录完成的结果
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
                mDialog.dismiss();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mDialog.dismiss();
                // Only TOKEN_INCORRECT with retries left leads to a refetch: starting from 3, the
                // count goes 3, 2, 1, 0 across refetches, so the fourth token error takes the else
                // branch. Any other error finishes the calling Activity with RESULT_OK, as success
                // does.
                if (errorCode == ErrorCode.TOKEN_INCORRECT && retry > 0) {
                    retry--;
                    // A fresh token is requested from push/gettoken; if the response is ok and its
                    // data non-blank, the token is URL-decoded and passed back into connectIM,
                    // while an empty response or a failed request only shows a toast and leaves
                    // the Activity open.
                    Network.getRequest("push/gettoken", null, new CallBack<DataEntity>(DataEntity.class) {
                        @Override
                        public void doSuccess(DataEntity obj) {
                            if (obj.isResultOk() && Utils.isNotBlank(obj.getData())) {
                                try {
                                    String token = URLDecoder.decode(obj.getData(), "UTF-8");
                                    connectIM(token, context);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                WinToast.toast(context, "null");
                            }
                        }

                        @Override
                        public void doFailure(String error_msg) {
                            WinToast.toast(context, error_msg);
                        }
                    });
                } else {
                    if (context instanceof Activity) {
                        // 回调点击登录完成的结果
                        ((Activity) context).setResult(Activity.RESULT_OK);
                        ((Activity) context).finish();
                    }
                    mDialog.dismiss();
                }
            }
        });
    }

    public static boolean isQuZuFangUrl(String url) {
        return url != null;
    }

    public static String UrlPage(String strURL) {
        String strPage = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 0) {
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }
        return strPage;
    }

    // 去掉url中的路径，留下请求参数部分
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 解析出url参数中的键值对
     */
    public static Map<String, String> getUrlParams(String URL) {
        // Pairs are split on '&' and then on every '=', and values are not URL-decoded here. For
        // a?user_id=7&flag&&k=&name=a&name=b the result is {user_id=7, flag=, k=, name=b}: a key
        // without a value maps to the empty string, empty segments are skipped and a later
        // duplicate replaces an earlier one. In k=b=c only b is kept.
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit;
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }

        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual;
            arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    //只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }
}
