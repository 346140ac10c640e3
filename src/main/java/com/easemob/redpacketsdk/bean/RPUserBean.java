/*
 * A group member that can be passed between Android components as a Parcelable; writeToParcel and
 * CREATOR both delegate to ParcelFields, which moves the four public String fields.
 */
package com.easemob.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员；sortLetters 以 "$" 开头的是“任何人”一项
 */
public class RPUserBean implements Parcelable {
    public String userId;
    public String userNickname;
    public String userAvatar;
    public String sortLetters;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelFields.write(this, dest);
    }

    /**
     * Fills a fresh RPUserBean from the parcel; any field that was written as null stays null.
     */
    public static final Creator<RPUserBean> CREATOR = new Creator<RPUserBean>() {
        @Override
        public RPUserBean createFromParcel(Parcel source) {
            return ParcelFields.read(new RPUserBean(), source);
        }

        @Override
        public RPUserBean[] newArray(int size) {
            return new RPUserBean[size];
        }
    };
}
