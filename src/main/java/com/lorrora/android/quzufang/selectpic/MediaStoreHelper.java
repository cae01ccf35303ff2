/*
 * Queries the external images table with the same three columns, read by index: 0 bucket id, 1
 * bucket name, 2 file path. Rows come newest-modified first. getBuckets walks every image and
 * keeps the first row per bucket, while getImages filters the rows to one bucket id.
 */
package com.lorrora.android.quzufang.selectpic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 MediaStore 读设备上的图片：相册列表与某个相册里的图片，新图在前
 */
public class MediaStoreHelper {

	private static final String[] COLUMNS = { MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };

	private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

	/**
	 * 每个相册一项，封面是其中最新的一张
	 */
	public static List<ImageBucket> getBuckets(Context context) {
		// LinkedHashMap keeps buckets in first-seen order, so albums come out sorted by their
		// newest image.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				COLUMNS, null, null, ORDER);
		// query may return null, for example when the provider is unavailable; the result is then
		// an empty list.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					// Rows without a bucket id are skipped. Because rows arrive newest first, the
					// first row kept for each id supplies the cover.
					if (id != null && !buckets.containsKey(id)) {
						buckets.put(id, new ImageBucket(id, cursor.getString(1), cursor.getString(2)));
					}
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * 相册里的图片，标题为相册名
	 */
	public static List<ImageData> getImages(Context context, String bucketId) {
		List<ImageData> images = new ArrayList<ImageData>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				COLUMNS, MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { bucketId }, ORDER);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// The path comes first and the bucket name is the title, matching ImageData's
					// constructor order.
					images.add(new ImageData(cursor.getString(2), cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
		}
		return images;
	}
}
