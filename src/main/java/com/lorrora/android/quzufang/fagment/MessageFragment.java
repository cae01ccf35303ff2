/*
 * Shows the message list by placing a QCListFragment, as a child fragment, into this fragment's
 * container under the action bar.
 */
package com.lorrora.android.quzufang.fagment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.widgets.ActionBar;

/**
 * 消息
 *
 */
public class MessageFragment extends BaseFragment {
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    private QCListFragment fragment;
    @ViewInject(R.id.container)
    private FrameLayout layout;
    private FragmentManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment and the child FragmentManager are created once per onCreate and used
        // by initView.
        fragment = new QCListFragment();
        manager = getChildFragmentManager();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {
        super.initView();
        // replace keeps a single list in the container even if initView runs more than once.
        manager.beginTransaction().replace(R.id.container, fragment).commit();
    }
}
