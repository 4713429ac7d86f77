/*
 * A photo-wall photo that can travel both as a Parcelable between components and as a
 * Serializable.
 */
package com.lorretro.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 照片墙的一张照片。upid 为 0 的是"添加"格子。
 */
public class UserPhotoInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 2112458512307473851L;

	/**
	 * 0 marks the "add" cell and not a real photo.
	 */
	private long upid;

	private String url;

	public UserPhotoInfo() {
	}

	public long getUpid() {
		return upid;
	}

	public void setUpid(long upid) {
		this.upid = upid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is a long and then a string, and createFromParcel must read in exactly
		// that order.
		dest.writeLong(upid);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<UserPhotoInfo> CREATOR = new Parcelable.Creator<UserPhotoInfo>() {

		@Override
		public UserPhotoInfo createFromParcel(Parcel source) {
			UserPhotoInfo info = new UserPhotoInfo();
			// Fields are set directly rather than through setters. The reads mirror writeToParcel.
			info.upid = source.readLong();
			info.url = source.readString();
			return info;
		}

		@Override
		public UserPhotoInfo[] newArray(int size) {
			return new UserPhotoInfo[size];
		}
	};
}
