/*
 * Describes one photo with an ID, photo string, document path, title and creation time, and makes
 * it Parcelable. writeToParcel writes ID, Photo, DocPath, Title and then CreatedOn as text, and
 * createFromParcel reads them back in exactly that order.
 */
package com.dalvaren.as.model;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

public class PhotoInfo implements Parcelable {
	private String DocPath;
	private String Title;
	private DateTime CreatedOn;
	private String Photo;
	private int ID;

	public DateTime getCreatedOn() {
		return CreatedOn;
	}

	public void setCreatedOn(DateTime createdOn) {
		CreatedOn = createdOn;
	}

	public String getDocPath() {
		return DocPath;
	}

	public void setDocPath(String docPath) {
		DocPath = docPath;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
		public PhotoInfo[] newArray(int size) {
			return null;
		}

		public PhotoInfo createFromParcel(Parcel source) {
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setID(source.readInt());
			photoInfo.setPhoto(source.readString());
			photoInfo.setDocPath(source.readString());
			photoInfo.setTitle(source.readString());

			// The time is rebuilt from the string that writeToParcel wrote, so it round-trips
			// through DateTime.toString and the DateTime string constructor.
			photoInfo.setCreatedOn(new DateTime(source.readString()));
			return photoInfo;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getID());
		dest.writeString(this.getPhoto());
		dest.writeString(this.getDocPath());
		dest.writeString(this.getTitle());
		// CreatedOn must be set before parceling, because a null value makes this toString call
		// throw NullPointerException.
		dest.writeString(this.getCreatedOn().toString());
	}
}
