/*
 * Carries a user profile shown with an activity and passes it between Android components as a
 * Parcelable. writeToParcel flattens the fields and CREATOR rebuilds them, so both must keep the
 * same field order and types.
 */
package com.bradavo.news.db.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityUser implements Parcelable {

	private static final long serialVersionUID = 1L;
	public String UserName = "";
	public String UserAddress = "";
	public String Presentation = "";
	public int UserIntegral = 0;
	public String UserGradePhoto = "";
	public String UserGrade = "";
	public int AttentionCount = 0;
	public int FansCount = 0;
	public int LogCount = 0;
	public String UserPhoto1 = "";
	public String UserPhoto2 = "";
	public String UserPhoto3 = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// This order is the parcel layout: CREATOR reads strings and ints in exactly this
		// sequence, so adding or moving a field means changing both places.
		dest.writeString(UserName);
		dest.writeString(UserAddress);
		dest.writeString(Presentation);
		dest.writeInt(UserIntegral);
		dest.writeString(UserGradePhoto);
		dest.writeString(UserGrade);
		dest.writeInt(AttentionCount);
		dest.writeInt(FansCount);
		dest.writeInt(LogCount);
		dest.writeString(UserPhoto1);
		dest.writeString(UserPhoto2);
		dest.writeString(UserPhoto3);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {
		public ActivityUser createFromParcel(Parcel source) {
			// Each read consumes the next value in the parcel, so any mismatch with writeToParcel
			// shifts every later field.
			ActivityUser mode = new ActivityUser();
			mode.UserName = (source.readString());
			mode.UserAddress = (source.readString());
			mode.Presentation = (source.readString());
			mode.UserIntegral = (source.readInt());
			mode.UserGradePhoto = (source.readString());
			mode.UserGrade = (source.readString());
			mode.AttentionCount = (source.readInt());
			mode.FansCount = (source.readInt());
			mode.LogCount = (source.readInt());
			mode.UserPhoto1 = (source.readString());
			mode.UserPhoto2 = (source.readString());
			mode.UserPhoto3 = (source.readString());

			return mode;
		}

		public ActivityUser[] newArray(int size) {
			return new ActivityUser[size];
		}
	};

}
