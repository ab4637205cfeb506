/*
 * Reads chat contacts and robot accounts from the local chat_users table into maps keyed by
 * username. Both public methods go through query, which creates the table when it is absent and
 * then selects the rows whose robot column equals the given flag. A fresh database therefore gives
 * empty maps rather than an error.
 */
package com.obvoto.careasy.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvoto.careasy.bean.chatbean.EaseUser;
import com.obvoto.careasy.bean.chatbean.RobotUser;
import com.obvoto.careasy.db.SQLHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天联系人(本地表 chat_users: username, avatar, robot 0/1)
 */
public class ChatUserProvider {

    private final SQLHelper dbHelper;

    public ChatUserProvider(Context context) {
        dbHelper = SQLHelper.getInstance(context);
    }

    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
        // Flag "0" selects ordinary contacts. Column 0 is username and column 1 is avatar, fixed
        // by the column order of the SELECT in query. A repeated username would keep the last row,
        // but the primary key prevents that.
        Cursor cursor = query("0");
        while (cursor.moveToNext()) {
            EaseUser user = new EaseUser(cursor.getString(0));
            user.setAvatar(cursor.getString(1));
            users.put(user.getUsername(), user);
        }
        cursor.close();
        return users;
    }

    public Map<String, RobotUser> getRobotList() {
        Map<String, RobotUser> robots = new HashMap<String, RobotUser>();
        Cursor cursor = query("1");
        while (cursor.moveToNext()) {
            RobotUser robot = new RobotUser(cursor.getString(0));
            robot.setAvatar(cursor.getString(1));
            robots.put(robot.getUsername(), robot);
        }
        cursor.close();
        return robots;
    }

    private Cursor query(String robot) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Runs on every query so a missing table never makes rawQuery fail. The robot flag is
        // stored as TEXT, which is why the callers pass the strings "0" and "1".
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_users (username TEXT PRIMARY KEY, avatar TEXT, robot TEXT)");
        return db.rawQuery("SELECT username, avatar FROM chat_users WHERE robot = ?", new String[]{robot});
    }
}
