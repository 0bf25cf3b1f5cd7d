/*
 * Dictionary item holding one name, parcelled as a single string.
 */
package com.dalvaren.as.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字典项。Parcelable so that lists of items travel in Bundles.
 */
public class DicItemInfo implements Parcelable {
	private String ItemName;

	public String getItemName() {
		return ItemName;
	}

	/**
	 * createFromParcel must read exactly what writeToParcel writes, in the same order, so adding a
	 * field means updating both.
	 */
	public static final Creator<DicItemInfo> CREATOR = new Creator<DicItemInfo>() {
		public DicItemInfo[] newArray(int size) {
			return new DicItemInfo[size];
		}

		public DicItemInfo createFromParcel(Parcel source) {
			DicItemInfo info = new DicItemInfo();
			info.ItemName = source.readString();
			return info;
		}
	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ItemName);
	}
}
