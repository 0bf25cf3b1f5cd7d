/*
 * Tracks one photo to upload: a real path, a temporary path, a dirty flag, an ImageTypeEnum and an
 * upload title, and makes it Parcelable. Fields are written and read in the same order, with the
 * flag and the enum turned into ints on the way out and back.
 */
package com.dalvaren.as.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvaren.as.enumerate.ImageTypeEnum;

public class PhotoUploadInfo implements Parcelable {
	private String realPath = "";
	private boolean dirty = false;
	private String tempPath = "";
	/**
	 * New instances default to ImageTypeEnum.Far and empty strings, so no field is null unless a
	 * setter stores null.
	 */
	private ImageTypeEnum imageType = ImageTypeEnum.Far;
	private String uploadTitle = "";

	public ImageTypeEnum getImageType() {
		return imageType;
	}

	public void setImageType(ImageTypeEnum imageType) {
		this.imageType = imageType;
	}

	public String getUploadTitle() {
		return uploadTitle;
	}

	public void setUploadTitle(String uploadTitle) {
		this.uploadTitle = uploadTitle;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(realPath);
		// The flag is written as 1 or 0; on reading, 0 gives false and any other value gives true.
		dest.writeInt(dirty ? 1 : 0);
		dest.writeString(tempPath);
		// The enum travels as its getValue int and is rebuilt with ImageTypeEnum.valueOf(int), so
		// those two must map the same values.
		dest.writeInt(imageType.getValue());
		dest.writeString(uploadTitle);
	}

	public static final Creator<PhotoUploadInfo> CREATOR = new Creator<PhotoUploadInfo>() {
		public PhotoUploadInfo[] newArray(int size) {
			return null;
		}

		public PhotoUploadInfo createFromParcel(Parcel source) {
			PhotoUploadInfo info = new PhotoUploadInfo();
			info.setRealPath(source.readString());
			info.setDirty(source.readInt() == 0 ? false : true);
			info.setTempPath(source.readString());
			info.setImageType(ImageTypeEnum.valueOf(source.readInt()));
			info.setUploadTitle(source.readString());
			return info;
		}
	};
}
