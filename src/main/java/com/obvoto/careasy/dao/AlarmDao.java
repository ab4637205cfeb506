/*
 * Stores alarm tasks in one SQLite table and reads them back; each task is a delay, a date string
 * and a millisecond string. Each method opens a database from the per-instance helper and closes
 * it before returning, so no connection is held between calls. updateTask, isHaveTask and
 * queryTaskByDate match rows by the datetime text, and deleteTaskById matches by the _id key.
 * addTask never checks for an existing date, so isHaveTask is how a caller can tell whether
 * updateTask would touch a row.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvoto.careasy.bean.AlarmTaskBean;
import com.obvoto.careasy.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao
{
    /**
     * Description: 表名
     */
    public static String TABLE_NAME = "alrmtable";
    /**
     * Description: delay ,datetime mills 三个字段
     */
    public static String DELAY = "delay", DATETIME = "datetime", MILLS = "mills";
    /**
     * Built with new SQLHelper(context) each time an AlarmDao is constructed, not through the
     * shared getInstance that the other DAOs use.
     */
    private SQLHelper helper = null;

    public AlarmDao(Context context)
    {
        helper = new SQLHelper(context);
    }

    /**
     * Description: 更新Delay
     *
     * @param date
     * @param mills
     * @param delay
     */
    public void updateTask(String date,String mills, int delay)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DATETIME, date);
        values.put(MILLS, mills);
        values.put(DELAY, delay);
        // Rewrites every row whose datetime equals date and sets datetime to that same value. When
        // no row matches, nothing changes and no row is inserted.
        db.update(TABLE_NAME, values, DATETIME + "=?", new String[]{date});
        db.close();
    }

    /**
     * Description: 某个日期是否存在任务
     *
     * @param date
     * @return
     */
    public boolean isHaveTask(String date)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + DATETIME + "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        // The first row is enough, since any match returns true. The cursor and the database are
        // closed on both branches.
        if (cursor != null && cursor.moveToNext())
        {
            cursor.close();
            db.close();
            return true;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
            return false;
        }
    }

    /**
     * Description: 加入一条任务
     *
     * @param delay
     *            延迟
     * @param date
     *            日期
     */
    public void addTask(int delay, String date,String mills)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DELAY, delay);
        values.put(DATETIME, date);
        values.put(MILLS, mills);
        // insert returns the new row id, or -1 if the row could not be written; the result is only
        // logged.
        long res = db.insert(TABLE_NAME, null, values);
        Log.e("gac", "addTask res:" + res);
        db.close();
    }



    /**
     * Description: 查询所有
     *
     * @return beanList
     */
    public List<AlarmTaskBean> queryAllTask()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        // Stays null only if rawQuery hands back no cursor; an empty table gives an empty list.
        List<AlarmTaskBean> beanList = null;
        if (cursor != null)
        {
            beanList = new ArrayList<>();
            while (cursor.moveToNext())
            {
                AlarmTaskBean bean = new AlarmTaskBean();
                bean.date = cursor.getString(cursor.getColumnIndex(DATETIME));
                bean.delay = cursor.getInt(cursor.getColumnIndex(DELAY));
                bean.mills = cursor.getString(cursor.getColumnIndex(MILLS));
                bean.id = cursor.getInt(cursor.getColumnIndex("_id"));
                beanList.add(bean);
            }
            cursor.close();
        }
        db.close();
        return beanList;
    }


    /**
     * Description: 查询数据
     * @param date
     * @return
     */
    public AlarmTaskBean queryTaskByDate(String date){
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where datetime = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{date});
        AlarmTaskBean bean = null;
        if(cursor != null){
            // The bean is made before the loop. With no matching date, a bean with default fields
            // comes back instead of null, and with several matches the last row's values win.
            bean = new AlarmTaskBean();
            while (cursor.moveToNext())
            {
                bean.date = cursor.getString(cursor.getColumnIndex(DATETIME));
                bean.delay = cursor.getInt(cursor.getColumnIndex(DELAY));
                bean.mills = cursor.getString(cursor.getColumnIndex(MILLS));
                bean.id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        db.close();
        return bean;
    }

    /**
     * Description: 删除
     * @param id
     */
    public void deleteTaskById(int id){
        SQLiteDatabase db = helper.getReadableDatabase();
        // The int id is passed as a string argument. res counts deleted rows and is 0 when no _id
        // matches.
        int res = db.delete(TABLE_NAME, "_id = ?", new String[]{id + ""});
        Log.e("gac","deleteTaskById res:" + res);
        db.close();
    }
}
