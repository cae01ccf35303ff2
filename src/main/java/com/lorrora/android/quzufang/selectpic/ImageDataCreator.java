/*
 * Parcelable creator for ImageData. It reads the two strings in the order they were written, so
 * changing the order on either side would swap path and title.
 */
package com.lorrora.android.quzufang.selectpic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 按 ImageData.writeToParcel 的顺序读回路径和标题
 */
public class ImageDataCreator implements Parcelable.Creator<ImageData> {

	@Override
	public ImageData createFromParcel(Parcel source) {
		String path = source.readString();
		String title = source.readString();
		return new ImageData(path, title);
	}

	@Override
	public ImageData[] newArray(int size) {
		return new ImageData[size];
	}
}
