/*
 * Reads every phone number in the device contacts through the contacts content provider and
 * returns one ContactInfo per number, so a contact with two numbers gives two entries.
 */
package com.lorretro.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorretro.app.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class ContactService {

	private Context context;

	public ContactService(Context context) {
		this.context = context;
	}

	/**
	 * 每个电话号码一条: 联系人id、姓名、号码(去掉空格和 "-")、号码类型; 不读邮箱。
	 * 没有读通讯录的权限时返回空表。
	 */
	public List<ContactInfo> getContactInfos() {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] {
					Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// Column indexes follow the projection: 0 is the id, 1 the name, 2 the number, 3
				// the type.
				String number = cursor.getString(2);
				if (number != null) {
					// Rows without a number are skipped; spaces and dashes are removed, so "12
					// 34-56" becomes "123456".
					list.add(new ContactInfo(cursor.getInt(0), cursor.getString(1),
							number.replace(" ", "").replace("-", ""), cursor.getInt(3), null, 0));
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including when the query throws
			// SecurityException.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
