/*
 * Carries one topic row between screens as a Parcelable: writeToParcel writes the eight fields and
 * CREATOR reads them back. A parcel holds no field names, so both lists must keep the same order
 * and types. A new field has to be added at the same place in both. Counts such as replies and
 * views stay strings, as received.
 */
package com.sellelia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum topic in a board's list ("subejct" as the server spells it).
 */
public class Invitation implements Parcelable {

	/**
	 * Android looks for a public static field named CREATOR, so its name and modifiers must stay
	 * as they are.
	 */
	public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {

		@Override
		public Invitation createFromParcel(Parcel source) {
			Invitation invitation = new Invitation();
			invitation.tid = source.readString();
			invitation.author = source.readString();
			invitation.subejct = source.readString();
			invitation.dateline = source.readString();
			invitation.replies = source.readString();
			invitation.views = source.readString();
			// The two ints come after the six strings, as in writeToParcel; reading them any
			// earlier would shift every value.
			invitation.digest = source.readInt();
			invitation.attachment = source.readInt();
			return invitation;
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};

	private String tid;

	private String author;

	private String subejct;

	private String dateline;

	private String replies;

	private String views;

	private int digest;

	private int attachment;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubejct() {
		return subejct;
	}

	public void setSubejct(String subejct) {
		this.subejct = subejct;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public int getDigest() {
		return digest;
	}

	public void setDigest(int digest) {
		this.digest = digest;
	}

	public void setAttachment(int attachment) {
		this.attachment = attachment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tid);
		dest.writeString(author);
		dest.writeString(subejct);
		dest.writeString(dateline);
		dest.writeString(replies);
		dest.writeString(views);
		dest.writeInt(digest);
		dest.writeInt(attachment);
	}
}
