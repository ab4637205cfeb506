/*
 * Keeps a local copy of scheduled buses, one row per bus holding organisation name, bus name,
 * plate number, work and home times, start-work and go-off-work locations, and result and message
 * fields. Saving maps ScheduledBusModel getters onto columns. It either inserts one bus or clears
 * the table and writes a full list, then reports a rowid through last_insert_rowid(). Reads return
 * every row, either as models or as plate numbers only. Updates and deletes match on the busno
 * column rather than a numeric id.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvoto.careasy.bean.ScheduledBusModel;
import com.obvoto.careasy.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的定制班车dao层
 */
public class MyScheduledBusDao {

    /**
     * Column names double as ContentValues keys and getColumnIndex arguments, so they must match
     * the table as created.
     */
    public static final String TABLE_NAME = "tb_my_scheduled_bus";
    public static final String COLUMN_NAME_BUS_NAME = "busname";
    public static final String COLUMN_NAME_BUS_COMPANY = "company";
    public static final String COLUMN_NAME_BUS_NO= "busno";
    public static final String COLUMN_NAME_START_TIME = "starttime";
    public static final String COLUMN_NAME_END_TIME= "endtime";
    public static final String COLUMN_NAME_START_WORK_START_LOCATION = "startwork_startlocation";
    public static final String COLUMN_NAME_START_WORK_END_LOCATION= "startwork_endlocation";
    public static final String COLUMN_NAME_GOOFF_WORK_START_LOCATION= "gooffwork_startlocation";
    public static final String COLUMN_NAME_GOOFF_WORK_END_LOCATION= "gooffwork_endlocation";
    public static final String COLUMN_NAME_RESULT = "result";
    public static final String COLUMN_NAME_MESSAGE = "message";


    private SQLHelper dbHelper;

    public MyScheduledBusDao(Context context) {
        dbHelper = SQLHelper.getInstance(context);
    }

    /**
     * 保存定制班车
     *
     * @param bus
     */
    public int saveMyScheduledBus(ScheduledBusModel bus) {
        // Left at -1 when the rowid query returns no row.
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues cv = new ContentValues();
            // Only the start-work locations are written here. The two go-off-work columns are not
            // put into cv, so the new row gets whatever the table supplies for them.
            cv.put(COLUMN_NAME_BUS_COMPANY, bus.getOrganname());
            cv.put(COLUMN_NAME_BUS_NAME, bus.getBusname());
            cv.put(COLUMN_NAME_BUS_NO, bus.getCarno());
            cv.put(COLUMN_NAME_START_TIME, bus.getWorktime());
            cv.put(COLUMN_NAME_END_TIME, bus.getHometime());
            cv.put(COLUMN_NAME_START_WORK_START_LOCATION, bus.getStartwork_startlocation());
            cv.put(COLUMN_NAME_START_WORK_END_LOCATION, bus.getStartwork_endlocation());
            cv.put(COLUMN_NAME_RESULT, bus.getResult());
            cv.put(COLUMN_NAME_MESSAGE, bus.getMessage());
            db.insert(TABLE_NAME, null, cv);
        }
        // last_insert_rowid() is per connection and is repeated once per table row; the first
        // value is taken.
        Cursor cursor = db
                .rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            id =  cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 清空后保存定制班车列表
     *
     * @param busList
     */
    public int saveMyScheduledBusList(List<ScheduledBusModel> busList) {
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Every stored bus is removed first, so afterwards the table holds only rows written
            // from busList.
            db.delete(TABLE_NAME, null, null);
            for (ScheduledBusModel bus : busList) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAME_BUS_COMPANY, bus.getOrganname());
                cv.put(COLUMN_NAME_BUS_NAME, bus.getBusname());
                cv.put(COLUMN_NAME_BUS_NO, bus.getCarno());
                cv.put(COLUMN_NAME_START_TIME, bus.getWorktime());
                cv.put(COLUMN_NAME_END_TIME, bus.getHometime());
                cv.put(COLUMN_NAME_START_WORK_START_LOCATION, bus.getStartwork_startlocation());
                cv.put(COLUMN_NAME_START_WORK_END_LOCATION, bus.getStartwork_endlocation());
                cv.put(COLUMN_NAME_GOOFF_WORK_START_LOCATION, bus.getGooffwork_startlocation());
                cv.put(COLUMN_NAME_GOOFF_WORK_END_LOCATION, bus.getGooffwork_endlocation());
                cv.put(COLUMN_NAME_RESULT, bus.getResult());
                cv.put(COLUMN_NAME_MESSAGE, bus.getMessage());
                // INSERT OR REPLACE: if two buses in busList clash on a unique constraint, only
                // the later one is kept.
                db.replace(TABLE_NAME, null, cv);
            }
        }
        // An empty busList leaves the table empty, so no row comes back and -1 is returned.
        Cursor cursor = db
                .rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 按车牌号更新记录
     *
     * @param busNo
     * @param values
     */
    public void updateMessage(int busNo, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The int busNo is bound as its decimal string, e.g. 1024 becomes "1024", and compared
            // with busno. Keys in values must be column names.
            db.update(TABLE_NAME, values, COLUMN_NAME_BUS_NO
                    + " = ?", new String[] { String.valueOf(busNo) });
        }
    }

    /**
     * 获取定制班车信息
     *
     * @return
     */
    public List<ScheduledBusModel> getBusList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ScheduledBusModel> busList = new ArrayList<ScheduledBusModel>();
        if (db.isOpen()) {
            // There is no WHERE clause, so every stored bus is returned.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " desc", null);
            while (cursor.moveToNext()) {
                ScheduledBusModel bus=new ScheduledBusModel();
                String company = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BUS_COMPANY));
                String busName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BUS_NAME));
                String busNo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BUS_NO));
                String startTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
                String endTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_END_TIME));
                String startWorkStartLocation=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START_WORK_START_LOCATION));
                String startWorkEndLocation=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START_WORK_END_LOCATION));
                String gooffWorkStartLocation=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOFF_WORK_START_LOCATION));
                String gooffWorkEndLocation=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GOOFF_WORK_END_LOCATION));
                // Both save methods store result and message, but they are not read back here, so
                // those model fields are not set.
                bus.setOrganname(company);
                bus.setBusname(busName);
                bus.setCarno(busNo);
                bus.setWorktime(startTime);
                bus.setHometime(endTime);
                bus.setStartwork_startlocation(startWorkStartLocation);
                bus.setStartwork_endlocation(startWorkEndLocation);
                bus.setGooffwork_startlocation(gooffWorkStartLocation);
                bus.setGooffwork_endlocation(gooffWorkEndLocation);
                busList.add(bus);
            }
            cursor.close();
        }
        return busList;
    }

    /**
     * 定制班车车牌号信息
     *
     * @return
     */
    public List<String> getBusCarNoList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> busList = new ArrayList<String>();
        if (db.isOpen()) {
            // Collects only the busno column of every row, in the order SQLite returns them.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " desc", null);
            while (cursor.moveToNext()) {
                String busNo = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_BUS_NO));
                busList.add(busNo);
            }
            cursor.close();
        }
        return busList;
    }

    /**
     * 删除该辆定制班车
     *
     * @param carNo
     */
    public void deleteBus(String carNo) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes every bus whose busno equals carNo; the count goes only to standard output.
            int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_BUS_NO
                    + " = ?", new String[] { carNo });
            System.out.print("affectRow"+affectRow);
        }
    }

}
