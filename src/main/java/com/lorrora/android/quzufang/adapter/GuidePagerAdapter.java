/*
 * Shows a series of full-screen guide pages, one drawable resource per page, inside a ViewPager.
 * instantiateItem inflates a page, sets its background, adds it to the container and tags it with
 * its position. destroyItem later uses that tag to find and remove the page. The enter button is
 * visible only on the last page and calls StartUpAct.nextStep when the pager lives in that
 * activity. isViewFromObject uses identity because each page view is itself the key returned from
 * instantiateItem.
 */
package com.lorrora.android.quzufang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.StartUpAct;

import java.util.List;

/**
 * 导航页
 * 
 * 
 */
public class GuidePagerAdapter extends PagerAdapter {
	/**
	 * Background drawable ids in page order. It may be null, in which case getCount is 0.
	 */
	private List<Integer> guidePicResId;

	private LayoutInflater inflater;

	public GuidePagerAdapter(List<Integer> guidePicResId, Context context) {
		this.guidePicResId = guidePicResId;
		// Without a context the inflater stays null, and instantiateItem needs it.
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	/**
	 * 获取pager的个数
	 */
	@Override
	public int getCount() {
		return guidePicResId == null ? 0 : guidePicResId.size();
	}

	public Integer getItem(int position) {
		return guidePicResId == null ? null : guidePicResId.get(position);
	}

	/**
	 * 创建索引position对应的组件并添加到ViewPager中
	 */
	@SuppressLint("InflateParams")
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View v = inflater.inflate(R.layout.guide_pager_item_layout, null);
		// When the list is empty, the view is inflated but never added to the container.
		if (this.guidePicResId.size() != 0) {
			int resId = getItem(position);
			// Ids of 0 or less are skipped, so the page keeps its layout's own background.
			if (resId > 0) {
				v.setBackgroundResource(resId);
			}

			View enter = v.findViewById(R.id.btnEnter);
			enter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					// Does nothing unless the page sits in a StartUpAct.
					if (context != null && context instanceof StartUpAct) {
						((StartUpAct) context).nextStep();
					}
				}
			});
			// 如果是最后一张图片，就显示进入按钮
			if (position == getCount() - 1) {
				enter.setVisibility(View.VISIBLE);
			} else {
				enter.setVisibility(View.GONE);
			}

			container.addView(v);
			// destroyItem matches this tag to find the page to remove.
			v.setTag(Integer.valueOf(position));
		}
		return v;
	}

	/**
	 * 从ViewPager中删除集合中对应索引的position的组件
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Scans the container for children tagged with this position. For example, destroying page
		// 2 removes the child tagged 2 and clears its bitmap first if it is an ImageView.
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = container.getChildAt(i);
			if (v != null) {
				if (v.getTag() != null && v.getTag() instanceof Integer) {
					if (((Integer) v.getTag()).intValue() == position) {
						if (v instanceof ImageView) {
							((ImageView) v).setImageBitmap(null);
						}
						container.removeView(v);
					}
				}
			}
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// The older View-based overload only clears the bitmap and removes nothing.
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(null);
		}
	}

	/**
	 * 判断View和object对象是否需要建立关系
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
