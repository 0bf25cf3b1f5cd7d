/*
 * Describes one cause by an ID, a name and a type, all starting as empty strings, and can travel
 * between Android components as a Parcelable. writeToParcel writes DocGuid, CauseName and
 * CauseType in that order and CREATOR reads them back in the same order, so the two must change
 * together. toString returns only the name, which is what an adapter that calls toString displays.
 */
package com.dalvaren.as.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConkOutCauseInfo implements Parcelable {
    private String DocGuid = "";
    private String CauseName = "";
    private String CauseType = "";

    public String getDocGuid() {
        return DocGuid;
    }

    public void setDocGuid(String docGuid) {
        DocGuid = docGuid;
    }

    public String getCauseName() {
        return CauseName;
    }

    public void setCauseName(String causeName) {
        CauseName = causeName;
    }

    public String getCauseType() {
        return CauseType;
    }

    public void setCauseType(String causeType) {
        CauseType = causeType;
    }

    @Override
    public String toString() {
        return CauseName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DocGuid);
        dest.writeString(CauseName);
        dest.writeString(CauseType);
    }

    public static final Creator<ConkOutCauseInfo> CREATOR = new Creator<ConkOutCauseInfo>() {

        @Override
        public ConkOutCauseInfo createFromParcel(Parcel source) {
            ConkOutCauseInfo item = new ConkOutCauseInfo();
            item.setDocGuid(source.readString());
            item.setCauseName(source.readString());
            item.setCauseType(source.readString());
            return item;
        }

        @Override
        public ConkOutCauseInfo[] newArray(int size) {
            return null;
        }
    };
}
