/*
 * Bound to one ImageAdapter item holder; it reads holder.item when clicked, so a recycled holder
 * acts on the item it currently shows.
 */
package com.lorrora.android.quzufang.selectpic;

import android.view.View;
import android.widget.Toast;

/**
 * 点击图片切换选中状态，最多选 ImageBucketActivity.MAX_SELECT 张，并把当前选中的图片告诉监听者
 */
public class SelectClickListener implements View.OnClickListener {

	private ImageAdapter.ItemViewHolder holder;
	private ImageAdapter adapter;

	public SelectClickListener(ImageAdapter.ItemViewHolder holder, ImageAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ImageData item = holder.item;
		// A holder not yet bound to an item ignores the click.
		if (item == null) {
			return;
		}
		// The limit only blocks new selections; deselecting is always allowed, even at the
		// maximum.
		if (!item.isSelected() && adapter.getSelectedItemList().size() >= ImageBucketActivity.MAX_SELECT) {
			Toast.makeText(v.getContext(), "最多选择" + ImageBucketActivity.MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The adapter toggles the state first, so the listener receives the list after the change.
		adapter.onSelectStatusChanged(item);
		if (adapter.mListner != null) {
			adapter.mListner.onSelectionChanged(adapter.getSelectedItemList());
		}
	}
}
