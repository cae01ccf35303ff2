/*
 * List adapter for image buckets, one row per bucket showing its name and cover image. getView
 * reuses a recycled row's BucketViewHolder from the view tag. bind then loads the cover from its
 * file path through the BitmapUtils obtained from BitmapLoader.
 */
package com.lorrora.android.quzufang.selectpic;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.net.BitmapLoader;

import java.io.File;
import java.util.List;

public class PhotoesAdapter extends BaseAdapter {

	List<ImageBucket> imageList;

	private BitmapUtils mBitmapUtils;

	private Context mContext;

	public PhotoesAdapter(Context context, List<ImageBucket> imageList) {
		mContext = context;

		this.imageList = imageList;
		mBitmapUtils = BitmapLoader.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null bucket list is treated as empty, so the list view shows no rows.
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public ImageBucket getItem(int position) {
		return imageList == null ? null : imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions; ImageBucketListActivity reads the bucket id from getItem
		// instead.
		return position;
	}

	public class BucketViewHolder {
		public ImageView imageView;
		public TextView title;

		public BucketViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			imageView = (ImageView) view.findViewById(R.id.imgView);
		}

		public void bind(ImageBucket data) {
			title.setText(data.getName());
			ImageDisplayConfig.init(mContext);
			mBitmapUtils.display(imageView, Uri.fromFile(new File(data.getCoverPath())).toString());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketViewHolder holder = null;
		// A holder is made only for freshly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photoes, null);
			holder = new BucketViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BucketViewHolder) convertView.getTag();
		}

		ImageBucket data = getItem(position);
		holder.bind(data);
		return convertView;
	}
}
