/*
 * Queries the contacts provider's phone rows, sorted by display name, and copies each row's name
 * and number into a new UserInfo.
 */
package com.nortedor.npca.utilities;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.nortedor.npca.models.UserInfo;

import java.util.ArrayList;

/**
 * Loads the phone's contacts that have a number.
 */
public class UserInfoLoader {
    public ArrayList<UserInfo> load(Context context) {
        ArrayList<UserInfo> contacts = new ArrayList<>();
        // The projection order fixes the column indexes 0 and 1 read below. Each row is one phone
        // number, so a contact with two numbers appears twice.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        // The resolver can return null here; the caller then gets an empty list.
        if (cursor == null) return contacts;
        try {
            while (cursor.moveToNext()) {
                UserInfo contact = new UserInfo();
                contact.setName(cursor.getString(0));
                contact.setMobileNumber(cursor.getString(1));
                contacts.add(contact);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return contacts;
    }
}
