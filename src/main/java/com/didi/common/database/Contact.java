/*
 * Holds one phone contact with its invite state and, when a photo row id is set, loads that photo
 * on demand from the system contacts provider and rounds it. getPhoto keeps the decoded bitmap
 * behind a soft reference, so repeat calls reuse it until memory pressure clears it, and then it
 * queries again. Equality rests on the number and invite state only.
 */
package com.didi.common.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import com.didi.common.base.DidiApp;
import com.didi.common.config.Configuration;
import com.didi.common.util.ImageUtil;

import java.lang.ref.SoftReference;

public class Contact {

	public static final int INVITED = 1;

	private String contactName;

	private String contactNumber;

	/**
	 * Long.MAX_VALUE marks a contact with no photo row, and getPhoto returns null at once while
	 * the field keeps this value.
	 */
	private long photoId = Long.MAX_VALUE;

	private SoftReference<Bitmap> mPhotoRef;

	private int inviteState;

	@Override
	public boolean equals(Object o) {
		if (o instanceof Contact) {
			Contact c = (Contact) o;
			// Two contacts match when their numbers are equal and their invite states are equal;
			// name and photo are not compared.
			if (contactNumber.equals(c.getContactNumber())
					&& inviteState == c.getInvitedState()) {
				return true;
			} else {
				return false;
			}
		}
		// For any object that is not a Contact this falls back to reference equality, which cannot
		// match.
		return super.equals(o);
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public int getInvitedState() {
		return inviteState;
	}

	public Bitmap getPhoto() {
		if (photoId == Long.MAX_VALUE) {
			return null;
		}

		if (mPhotoRef != null) {
			Bitmap bitmap = mPhotoRef.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		String where = ContactsContract.Data._ID + " = " + photoId;
		ContentResolver resolver = DidiApp.getInstance().getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
				where, null, null);

		if (cursor == null) {
			return null;
		}
		// A fresh cursor sits before the first row, so isAfterLast is true here only when the
		// query found no row.
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		byte[] photoBytes = cursor.getBlob(0);
		cursor.close();
		if (photoBytes != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0,
					photoBytes.length);
			bitmap = ImageUtil.round(bitmap,
					Configuration.AVATAR_RADIUS, true);
			mPhotoRef = new SoftReference<Bitmap>(bitmap);
			return bitmap;
		}
		return null;
	}

	public long getPhotoId() {
		return photoId;
	}

	public boolean isInvited() {
		return inviteState == INVITED;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setInvited() {
		this.inviteState = INVITED;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public void setState(int state) {
		this.inviteState = state;
	}

	@Override
	public String toString() {
		return "ContactInfo [contactName=" + contactName + ", contactNumber="
				+ contactNumber + ", photoId=" + photoId + ", inviteState="
				+ inviteState + "]";
	}
}
