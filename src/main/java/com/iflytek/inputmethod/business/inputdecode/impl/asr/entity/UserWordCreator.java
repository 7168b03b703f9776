/*
 * Rebuilds a UserWord from a Parcel and allocates typed UserWord arrays, for use as
 * UserWord.CREATOR.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is a Creator of UserWord
 */
final class UserWordCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new UserWord(source);
	}
	@Override
	public final Object[] newArray(int size) {
		return new UserWord[size];
	}

}
