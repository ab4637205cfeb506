/*
 * Caches in SQLite the drivers a user has selected, one row per driver holding its id, name, image
 * and userid. Writes fill ContentValues from DriverModel getters, then either insert one row or
 * wipe the table and replace it with a list, and afterwards report a rowid through
 * last_insert_rowid(). Reads filter on the userid column and map each row back into a DriverModel,
 * or return only the ids. Updates and deletes match rows on the id column. Each method takes its
 * database from the shared SQLHelper and checks isOpen before its main write or query.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

public class DriverSelfSelectDao implements DriverDao{

    /**
     * These names are also the ContentValues keys and the getColumnIndex arguments below, so they
     * must match the table's real columns.
     */
    public static final String TABLE_NAME = "tb_mydriverself_select";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_USERID= "userid";
    public static final String COLUMN_NAME_DRIVERNAME = "name";
    public static final String COLUMN_NAME_IMG= "img";


    private SQLHelper dbHelper;

    public DriverSelfSelectDao(Context context) {
        dbHelper = SQLHelper.getInstance(context);
    }

    /**
     * 保存选中的司机，返回最后插入的行号
     *
     * @param driverModel
     * @return
     */
    @Override
    public int saveDriverSelect(DriverModel driverModel) {
        // Stays -1 when the rowid query below yields no row.
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME_ID, driverModel.getId());
            cv.put(COLUMN_NAME_DRIVERNAME, driverModel.getName());
            cv.put(COLUMN_NAME_IMG, driverModel.getImg());
            cv.put(COLUMN_NAME_USERID, driverModel.getUserid());
            db.insert(TABLE_NAME, null, cv);
        }

        // last_insert_rowid() is the rowid of the most recent successful insert on this
        // connection. Selecting it FROM the table repeats that value once per stored row, so only
        // the first row is read, and an empty table gives no row at all.
        Cursor cursor = db
                .rawQuery("select last_insert_rowid() from "+TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            id =  cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 清空后保存司机列表
     *
     * @param driverList
     */
    @Override
    public int saveMyDriverList(List<DriverModel> driverList) {
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clears the whole table, for every user, so any driver not in driverList is gone
            // after this call.
            db.delete(TABLE_NAME, null, null);
            for (DriverModel driverModel : driverList) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAME_ID, driverModel.getId());
                cv.put(COLUMN_NAME_DRIVERNAME, driverModel.getName());
                cv.put(COLUMN_NAME_IMG, driverModel.getImg());
                cv.put(COLUMN_NAME_USERID, driverModel.getUserid());
                // replace is SQLite's INSERT OR REPLACE: a row that clashes with a stored one on a
                // unique or primary-key constraint replaces it instead of failing.
                db.replace(TABLE_NAME, null, cv);
            }
        }

        // With an empty driverList the table has just been emptied, so no row comes back and -1 is
        // returned; otherwise the result is the rowid of the last row replaced.
        Cursor cursor = db
                .rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 按id更新记录
     *
     * @param id
     * @param values
     */
    @Override
    public void updateMessage(int id, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Keys in values must be column names of this table; the int id is bound as its
            // decimal string, e.g. 42 becomes "42".
            db.update(TABLE_NAME, values, COLUMN_NAME_ID
                    + " = ?", new String[] { String.valueOf(id) });
        }
    }

    /**
     * 获取司机列表
     * @param userids
     * @return
     */
    public List<DriverModel> getMySelectDriverList(String userids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DriverModel> carList = new ArrayList<DriverModel>();
        if (db.isOpen()) {

            // String.valueOf turns a null userids into the text "null", so a null argument matches
            // only rows holding that literal string, never SQL NULL.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_NAME_USERID+" = ?",
                            new String[] { String.valueOf(userids) });

            // Each row becomes a new DriverModel, with columns read by name through getString, so
            // a SQL NULL comes back as Java null.
            while (cursor.moveToNext()) {
                DriverModel driverModel = new DriverModel();
                String  id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String  drivername = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DRIVERNAME));
                String  img = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMG));
                String  userid  = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
                driverModel.setId(id);
                driverModel.setName(drivername);
                driverModel.setImg(img);
                driverModel.setUserid(userid);
                carList.add(driverModel);
            }
            cursor.close();
        }
        return carList;
    }

    /**
     * 根据用户id获取司机列表
     * @param userids
     * @return
     */
    public List<DriverModel> getMySelectDriiverByOrganidList(String userids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DriverModel> carList = new ArrayList<DriverModel>();
        if (db.isOpen()) {

            // Same userid filter and row mapping as getMySelectDriverList, so both return the same
            // rows for the same argument.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_USERID + " = ?",
                            new String[] { String.valueOf(userids) });

            while (cursor.moveToNext()) {
                DriverModel driverModel = new DriverModel();
                String  id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String  drivername = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DRIVERNAME));
                String  img = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMG));
                String  userid  = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
                driverModel.setId(id);
                driverModel.setName(drivername);
                driverModel.setImg(img);
                driverModel.setUserid(userid);
                carList.add(driverModel);
            }
            cursor.close();
        }
        return carList;
    }

    /**
     * 司机id列表
     *
     * @return
     */
    public List<String> getDriveridList(String userids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> carList = new ArrayList<String>();
        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_NAME_USERID+" = ?",
                            new String[] { String.valueOf(userids) });
            while (cursor.moveToNext()) {
                // Reads only the id column. Rows come in whatever order SQLite yields, since there
                // is no ORDER BY.
                String carid = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_ID));
                carList.add(carid);
            }
            cursor.close();
        }
        return carList;
    }



    /**
     * 删除该司机
     *
     * @param driverid
     */
    @Override
    public void deleteDriver(String driverid) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes every row whose id equals driverid. The affected count is only printed, with
            // no newline, and is not returned.
            int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_ID
                    + " = ?", new String[] { driverid });
            System.out.print("affectRow"+affectRow);
        }
    }




}
