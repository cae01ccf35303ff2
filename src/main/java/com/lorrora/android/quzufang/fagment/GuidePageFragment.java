/*
 * Shows four guide images in a swipeable pager and reports the page to Umeng analytics while the
 * fragment is resumed. onCreateView builds the pager, its adapter and a page-change listener.
 * Inside that listener, onPageScrollStateChanged sets the dragging flag, and onPageScrolled reads
 * it together with lastValue and draggingTimes. setCurrentItem lets a caller jump to a page once
 * the view exists.
 */
package com.lorrora.android.quzufang.fagment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.adapter.GuidePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuidePageFragment extends Fragment {

    private ViewPager guidePager;
    private GuidePagerAdapter adapter;
    private boolean dragging = false;// 是否在拖动中
    /**
     * Offset in pixels from the previous onPageScrolled call. It starts at -1, which no real
     * offset can equal, so the first drag callback is never counted as unchanged.
     */
    private int lastValue = -1;// 拖动过程中的最后一个值
    private int draggingTimes = 0;// 拖动次数
    private static final int DRAGGINGTIMES_MAX = 3;// 结束拖动的阀值

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_page, null);
        guidePager = (ViewPager) view.findViewById(R.id.guidePager);
        // Keeps up to three pages on each side alive, so with four images every page stays
        // created.
        guidePager.setOffscreenPageLimit(3);
        List<Integer> guidePicResIds = new ArrayList<Integer>();
        guidePicResIds.add(R.drawable.guide0);
        guidePicResIds.add(R.drawable.guide1);
        guidePicResIds.add(R.drawable.guide2);
        guidePicResIds.add(R.drawable.guide3);
        adapter = new GuidePagerAdapter(guidePicResIds, getActivity());
        guidePager.setAdapter(adapter);
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (dragging) {
                    // Any change in the offset means the page is really sliding, so the run of
                    // unchanged callbacks starts again from zero.
                    if (lastValue > positionOffsetPixels) {
                        draggingTimes = 0;
                    } else if (lastValue < positionOffsetPixels) {
                        draggingTimes = 0;
                    } else if (lastValue == positionOffsetPixels) {
                        // An unchanged offset is counted only on the last page, where dragging
                        // further cannot scroll. With four images that is position 3.
                        if (position == guidePager.getAdapter().getCount() - 1) {
                            draggingTimes++;
                        } else {
                            draggingTimes = 0;
                        }
                    }
                } else {
                    draggingTimes = 0;
                }
                lastValue = positionOffsetPixels;// 为保存下次用
                // 如果大于结束拖动的阀值，关闭
                if (draggingTimes >= DRAGGINGTIMES_MAX) {
                    draggingTimes = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling and idle both clear the flag.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) { // viewPager在滚动
                    dragging = true;
                } else {
                    dragging = false;
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same label goes to onPageEnd in onPause, so the two calls pair up for one page
        // visit.
        MobclickAgent.onPageStart("引导页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("引导页");
    }

    public void setCurrentItem(int pos) {
        if (guidePager != null) {
            // Moves only to an index in [0, count). With four images, pos 4 or -1 is ignored.
            // Before onCreateView has run, guidePager is null and the call does nothing.
            if (pos >= 0 && guidePager.getAdapter().getCount() > 0 && pos < guidePager.getAdapter().getCount()) {
                guidePager.setCurrentItem(pos);
            }
        }

    }

}
