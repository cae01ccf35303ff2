/*
 * Shows a swipeable row of banner images in a ViewPager inflated from layout_banner. setData
 * copies the caller's list into the banners field and tells the adapter, which builds one
 * ImageView per entry on demand, loads its img_url through a BitmapUtils made on first use, and
 * opens its link_url on tap. The list and the lazily made BitmapUtils are shared by the outer view
 * and the inner adapter.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.entity.APPHomeEntity;
import com.lorrora.android.quzufang.net.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：显示每个 banner 的图片，点击打开其链接
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    /**
     * Owned by this view: setData replaces its contents and never keeps the caller's list.
     */
    private final List<APPHomeEntity.Banner> banners = new ArrayList<APPHomeEntity.Banner>();
    private BitmapUtils bitmapUtils;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_banner, this);
        pager = (ViewPager) findViewById(R.id.ad_pager);
        pager.setAdapter(new BannerAdapter());
    }

    /**
     * A null list clears the pager rather than failing.
     */
    public void setData(List<APPHomeEntity.Banner> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
        // ViewPager requires this after every change to the count, or it throws on its next layout
        // pass.
        pager.getAdapter().notifyDataSetChanged();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so replaced banners show instead of stale images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final APPHomeEntity.Banner banner = banners.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Created once, on the first page, and reused for later pages, with
            // default_desc_img_bg as its placeholder.
            if (bitmapUtils == null) {
                bitmapUtils = BitmapLoader.getBitmapUtils(getContext(), R.drawable.default_desc_img_bg);
            }
            bitmapUtils.display(image, banner.img_url);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuZuFangUrlJumpSchemer.jump(getContext(), banner.link_url);
                }
            });
            container.addView(image);
            // The ImageView is both the page and its key, which is why isViewFromObject compares
            // by identity.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
