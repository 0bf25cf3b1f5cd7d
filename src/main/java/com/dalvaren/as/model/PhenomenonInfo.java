/*
 * Carries one phenomenon entry with two identifiers and a text, and makes it Parcelable.
 * writeToParcel writes the three strings in a fixed order and CREATOR reads them back in that same
 * order, so a new field must go into both at the same position.
 */
package com.dalvaren.as.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhenomenonInfo implements Parcelable {
	/**
	 * All three strings start as "", so the getters return non-null values unless a setter stores
	 * null.
	 */
	private String DocGuid = "";
	private String phenomenonGuid = "";
	private String phenomenon = "";

	public static final Creator<PhenomenonInfo> CREATOR = new Creator<PhenomenonInfo>() {
		public PhenomenonInfo[] newArray(int size) {
			return null;
		}

		public PhenomenonInfo createFromParcel(Parcel source) {
			PhenomenonInfo info = new PhenomenonInfo();
			info.setDocGuid(source.readString());
			info.setPhenomenonGuid(source.readString());
			info.setPhenomenon(source.readString());
			return info;
		}
	};

	public String getDocGuid() {
		return DocGuid;
	}

	public void setDocGuid(String docGuid) {
		DocGuid = docGuid;
	}

	public String getPhenomenonGuid() {
		return phenomenonGuid;
	}

	public void setPhenomenonGuid(String phenomenonGuid) {
		this.phenomenonGuid = phenomenonGuid;
	}

	public String getPhenomenon() {
		return phenomenon;
	}

	public void setPhenomenon(String phenomenon) {
		this.phenomenon = phenomenon;
	}

	/**
	 * Returns the phenomenon text, so anything that shows this object as text shows that value.
	 */
	public String toString() {
		return phenomenon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(DocGuid);
		dest.writeString(phenomenonGuid);
		dest.writeString(phenomenon);
	}
}
