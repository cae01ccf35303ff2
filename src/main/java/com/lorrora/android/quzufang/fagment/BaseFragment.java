/*
 * Base for fragments: a subclass supplies its layout id, and onCreateView inflates it, injects
 * annotated views with xUtils ViewUtils, then calls initView and initData in that order. The host
 * activity is kept from onAttach; the title setters use it and act only when it is a SubPageAct,
 * doing nothing otherwise.
 */
package com.lorrora.android.quzufang.fagment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lorrora.android.quzufang.SubPageAct;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected LayoutInflater mInflater;

    protected abstract int setLayout();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(setLayout(), container, false);
        // Injection must come before initView, since subclasses use their @ViewInject fields
        // there.
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setTitleText(int resId) {
        if (activity instanceof SubPageAct) {
            ((SubPageAct) activity).setTitleTextStr(resId);
        }
    }

    protected void setTitleText(String title) {
        if (activity instanceof SubPageAct) {
            ((SubPageAct) activity).setTitleTextStr(title);
        }
    }
}
