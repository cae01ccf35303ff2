/*
 * Selection state for items that must also travel between screens as Parcelables.
 */
package com.lorrora.android.quzufang.selectpic;

import android.os.Parcelable;

public interface ISelectItem extends Parcelable {
	public void setSelected(boolean b);

	public boolean isSelected();

	public void setSelectable(boolean b);
}
