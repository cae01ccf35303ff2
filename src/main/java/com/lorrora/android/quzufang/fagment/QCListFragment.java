/*
 * Lists RongIM conversations as display strings in a plain ArrayAdapter that is kept index-aligned
 * with the conversations list. Because of that alignment, a tapped position maps directly to its
 * conversation. Both lists are rebuilt on every resume and after every tap, so unread counts are
 * reread each time.
 */
package com.lorrora.android.quzufang.fagment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.R;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：融云保存的私聊会话，点击进入该会话
 */
public class QCListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Parallel to the adapter rows: row i shows conversations[i]. refresh clears and refills both
     * together so the indexes never drift apart.
     */
    private final List<RongIM.Conversation> conversations = new ArrayList<RongIM.Conversation>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        conversations.clear();
        adapter.clear();
        // getInstance can return null, for example before RongIM is set up; the list then stays
        // empty.
        if (RongIM.getInstance() != null) {
            conversations.addAll(RongIM.getInstance().getConversationList());
        }
        for (RongIM.Conversation conversation : conversations) {
            // The unread count is shown only when positive, for example "title (3)"; otherwise the
            // row is the bare title.
            adapter.add(conversation.unreadCount > 0 ? conversation.title + " (" + conversation.unreadCount + ")" : conversation.title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RongIM.Conversation conversation = conversations.get(position);
        QZFApp.startConversation(activity, conversation.targetId, conversation.title, conversation.portrait);
        // The rows are rebuilt right after the conversation is started, and onResume rebuilds them
        // again when the user comes back.
        refresh();
    }
}
