/*
 * Stand-in for the RongIM cloud (io.rong.imkit), a chat service that can't be had: connects with
 * a token (a blank one is TOKEN_INCORRECT; the user id is the token's part before the first '.'),
 * keeps the connection status, the user infos, each user's private conversations and their unread
 * messages (kept across connections, as the cloud keeps them), and tells the listeners. getInstance() is null while no connection stands. No chat UI
 * is rebuilt: opening a chat only registers the conversation and reads it.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;

public class RongIM {

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /** A private conversation: the other user, as the user infos name them, and its unread count. */
    public static class Conversation {
        public final String targetId;
        public String title;
        public String portrait;
        public int unreadCount;

        Conversation(String targetId) {
            this.targetId = targetId;
        }
    }

    private static RongIM instance;
    private static final Map<String, String[]> USER_INFOS = new HashMap<String, String[]>();
    /** user id → that user's conversations */
    private static final Map<String, Map<String, Conversation>> CONVERSATIONS = new HashMap<String, Map<String, Conversation>>();

    private final String userId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
    private final Map<String, Conversation> conversations;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;

    private RongIM(String userId) {
        this.userId = userId;
        conversations = CONVERSATIONS.computeIfAbsent(userId, id -> new LinkedHashMap<String, Conversation>());
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(token.trim())) {
                callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
                return;
            }
            int dot = token.indexOf('.');
            instance = new RongIM(dot > 0 ? token.substring(0, dot) : token);
            callback.onSuccess(instance.userId);
        });
    }

    public static void refreshUserInfoCache(String userId, String name, String portrait) {
        USER_INFOS.put(userId, new String[] { name, portrait });
        if (instance != null && instance.conversations.containsKey(userId)) {
            instance.name(instance.conversations.get(userId));
        }
    }

    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener) {
        unreadCountListener = listener;
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            count += conversation.unreadCount;
        }
        return count;
    }

    public List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(conversations.values());
    }

    /** Opens the private chat with a user: the conversation is registered and its messages read. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Conversation conversation = conversation(targetUserId);
        if (!TextUtils.isEmpty(title)) {
            conversation.title = title;
        }
        conversation.unreadCount = 0;
        unreadChanged();
    }

    /** The cloud delivers a message from another user. */
    public void receiveMessage(String fromUserId) {
        conversation(fromUserId).unreadCount++;
        unreadChanged();
    }

    /** The cloud ends this connection because the account signed in on another device. */
    public void kickOffline() {
        status = ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    /**
     * receivePush is ignored in this stub, where RongIM keeps push notifications coming after
     * disconnect(true).
     */
    public void disconnect(boolean receivePush) {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        if (instance == this) {
            instance = null;
        }
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    private Conversation conversation(String targetId) {
        Conversation conversation = conversations.get(targetId);
        if (conversation == null) {
            conversation = new Conversation(targetId);
            name(conversation);
            conversations.put(targetId, conversation);
        }
        return conversation;
    }

    private void name(Conversation conversation) {
        String[] info = USER_INFOS.get(conversation.targetId);
        if (info != null) {
            conversation.title = info[0];
            conversation.portrait = info[1];
        } else if (conversation.title == null) {
            conversation.title = conversation.targetId;
        }
    }

    private void unreadChanged() {
        if (unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(getTotalUnreadCount());
        }
    }
}
