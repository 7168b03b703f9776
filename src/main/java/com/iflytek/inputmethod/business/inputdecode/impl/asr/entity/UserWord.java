/*
 * Holds a string and a list of strings as a Parcelable. writeToParcel writes the string and then
 * the list, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserWord implements Parcelable {

	private String word = null;
	private List words = new ArrayList();

	public UserWord(Parcel source) {
		this.word = source.readString();
		
		this.words = new ArrayList();
		source.readList(this.words, String.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.word);
		dest.writeList(this.words);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Creator for restoring UserWord from a Parcel
	 */
	public static final Parcelable.Creator CREATOR = new UserWordCreator();
}
