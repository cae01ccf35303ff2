/*
 * Value built by MediaStoreHelper.getBuckets from one image row: the bucket's id and display name,
 * plus that image's file path used as the cover.
 */
package com.lorrora.android.quzufang.selectpic;

/**
 * 设备上的一个相册：id、名称和封面图的路径
 */
public class ImageBucket {
	private String id;
	private String name;
	private String coverPath;

	public ImageBucket(String id, String name, String coverPath) {
		this.id = id;
		this.name = name;
		this.coverPath = coverPath;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCoverPath() {
		return coverPath;
	}
}
