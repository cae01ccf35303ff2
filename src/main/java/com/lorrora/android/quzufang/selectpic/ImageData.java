/*
 * A selectable image, described by file path and title, that can be parcelled so
 * ImageBucketActivity can return it. Only path and title are written to the parcel; the selection
 * flags are kept in memory only.
 */
package com.lorrora.android.quzufang.selectpic;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable, ISelectItem {
	private String path; // 图片的路径	
	private String title;
	private boolean selected = false;
	private boolean selectable = true;

	public ImageData(String path, String title) {
		this.path = path;
		this.title = title;
	}

	@Override
	public void setSelected(boolean isSelected) {
		selected = isSelected;

	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public String getPath() {
		return path;
	}

	@Override
	public void setSelectable(boolean b) {
		selectable = b;
		// Making an item unselectable also clears its selection; passing true leaves selected
		// unchanged.
		if (!b) {
			selected = false;
		}
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<ImageData> CREATOR = new ImageDataCreator();
}
