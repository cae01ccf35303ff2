package com.lorrora.android.quzufang;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrora.android.quzufang.entity.BaseEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SystemInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QZFApp extends Application {

    private static QZFApp instance;

    public static QZFApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 连接融云，成功后监听消息和连接状态
     */
    public void connectIM(String token) {
        connectIM(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                initRongIMListener();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                D.debug("connectIM onError" + errorCode.getMessage());
            }
        });
    }

    public void connectIM(String token, RongIMClient.ConnectCallback callback) {
        RongIM.connect(token, callback);
    }

    public void disConnectIM() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(false);
        }
    }

    /**
     * 未读消息数和被踢下线通过广播 send_unread_message 通知界面，被踢下线时 rongCloud 为 -100
     */
    public void initRongIMListener() {
        RongIM rongIM = RongIM.getInstance();
        if (rongIM == null) {
            return;
        }
        rongIM.setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                sendUnreadMessage(count);
            }
        });
        rongIM.setConnectionStatusListener(new RongIM.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    sendUnreadMessage(-100);
                }
            }
        });
    }

    private void sendUnreadMessage(int rongCloud) {
        Intent intent = new Intent("send_unread_message");
        intent.putExtra("rongCloud", rongCloud);
        sendBroadcast(intent);
    }

    /**
     * 刷新云通讯的用户信息（头像、昵称）
     */
    public void refreshUserInfos() {
        Network.getRequest(Network.IM_USER_INFO, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONArray array = new JSONObject(responseInfo.result).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject user = array.getJSONObject(i);
                        saveOrUpdateIMUserInfo(user.optString("user_id"), user.optString("name"), user.optString("portrait"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                D.debug("refreshUserInfos onFailure" + msg);
            }
        });
    }

    public static void saveOrUpdateIMUserInfo(String userId, String name, String portrait) {
        RongIM.refreshUserInfoCache(userId, name, portrait);
    }

    /**
     * 与指定用户私聊
     */
    public static void startConversation(Context context, String userId, String name, String portrait) {
        saveOrUpdateIMUserInfo(userId, name, portrait);
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(context, userId, name);
        }
    }

    /**
     * 上传通讯录联系人，每个指导页版本每个用户只上传一次
     */
    public void saveContacts() {
        if (!SystemInfo.shouldRefreshContacts(this)) {
            return;
        }
        JSONArray contacts = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("mobile", cursor.getString(1));
                contacts.put(contact);
            }
        } catch (SecurityException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("contacts", contacts.toString());
        Network.postRequest(Network.SAVE_CONTACTS, params, new CallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                if (entity.isResultOk()) {
                    SystemInfo.saveContactsVersion(QZFApp.this);
                }
            }

            @Override
            public void doFailure(String msg) {
            }
        });
    }
}
