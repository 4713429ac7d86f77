/*
 * Keeps Notice records in a FinalDb database: getMessageTextDb creates one shared instance on its
 * first call, addNotice saves a row, findNotice loads all rows ordered by the "_id" column, and
 * deleteNotice loads that list and deletes each row in turn.
 */
package com.lorretro.app.chatuidemo.db;

import android.content.Context;

import com.lorretro.app.bean.Notice;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageTextDb {
    public static MessageTextDb messageTextDb=null;
    private FinalDb db;
    private Context context;

    public MessageTextDb(Context context) {
        this.context = context;
        this.db = FinalDb.create(context);
    }
    
    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static MessageTextDb getMessageTextDb(Context context) {
    	if (messageTextDb == null) {
			messageTextDb = new MessageTextDb(context);
			return messageTextDb;
		}
    	return messageTextDb;
	}

    public void addNotice(Notice notice) {
        this.db.save(notice);
    }

    public List<Notice> findNotice() {
        return this.db.findAll(Notice.class, "_id");
    }

    public void deleteNotice() {
        List<Notice> notices = findNotice();
        for (Notice notice : notices) {
            this.db.delete(notice);
        }
    }
}
