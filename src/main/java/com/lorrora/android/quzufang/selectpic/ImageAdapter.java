/*
 * Grid adapter that shows each ImageData thumbnail from its file path and marks the selected ones.
 * Selection storage and the selected-item list come from MultiSelcAdapter. Each cell's
 * ItemViewHolder keeps the item it is bound to, so the click listener attached to its image
 * reaches the current data even after the cell is recycled. setListner reports the current
 * selection once, as soon as a listener is registered.
 */
package com.lorrora.android.quzufang.selectpic;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.net.BitmapLoader;

import java.io.File;
import java.util.List;

public class ImageAdapter extends MultiSelcAdapter {

	private Context mContext;
	
	private BitmapUtils mBitmapUtils;
	
	SelectListener mListner;

	public ImageAdapter(Context context, List<ImageData> data) {
		super(data);
		mContext = context;
		mBitmapUtils = BitmapLoader.getBitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder = null;
		// Inflate and build a holder only when no recycled view is offered; otherwise reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_image, null);

			viewHolder = new ItemViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		ImageData data = (ImageData) getItem(position);
		viewHolder.bind(data);
		return convertView;
	}

	public class ItemViewHolder {
		public ImageView imageView;
		public View selectView;

		public ImageData item;

		public ItemViewHolder(View view) {
			selectView = view.findViewById(R.id.vPicSelected);
			imageView = (ImageView) view.findViewById(R.id.imgView);
			imageView.setOnClickListener(new SelectClickListener(this, ImageAdapter.this));
		}

		public void bind(ImageData data) {
			this.item = data;
			selectView.setSelected(data.isSelected());
			ImageDisplayConfig.init(mContext);
			mBitmapUtils.display(imageView, Uri.fromFile(new File(data.getPath())).toString());
		}

	}
	
	public interface SelectListener {
		void onSelectionChanged(List<ISelectItem> selectedItems);
	}
	
	public void setListner(SelectListener listner) {
		mListner = listner;
		if (listner != null) {
			listner.onSelectionChanged(getSelectedItemList());
		}
	}
	
}
