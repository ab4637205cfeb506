/*
 * Stores the leasing companies a user has selected, each row holding company id, name, city,
 * phone, userid and organid. Saving writes one model or a list through ContentValues and then
 * reports a rowid through last_insert_rowid(). Unlike the driver and bus list saves, the list save
 * here does not clear the table first, so it adds to or overwrites existing rows. Queries narrow
 * rows by organid and userid, and sometimes also by city, then return full LeaCompanyModel objects
 * or just the name or id column. Deletes and updates match on the id column.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

public class LeaCompanySelectDao {

    public static final String TABLE_NAME = "tb_leacompany_select";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_USERID= "userid";
    public static final String COLUMN_NAME_ORGANID= "organid";
    public static final String COLUMN_NAME_LEACOMPANY_NAME = "company_name";
    public static final String COLUMN_NAME_CITY = "city";
    public static final String COLUMN_NAME_PHONE= "phone";

    private SQLHelper dbHelper;

    public LeaCompanySelectDao(Context context) {
        dbHelper = SQLHelper.getInstance(context);
    }

    /**
     * 保存租赁公司
     *
     * @param leaCompanyModel
     * @return
     */
    public int saveLeaCompanySelect(LeaCompanyModel leaCompanyModel) {
        // Returned as is when the rowid query finds no row.
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME_ID, leaCompanyModel.getId());
            cv.put(COLUMN_NAME_LEACOMPANY_NAME, leaCompanyModel.getCompanyname());
            cv.put(COLUMN_NAME_CITY, leaCompanyModel.getCity());
            cv.put(COLUMN_NAME_USERID, leaCompanyModel.getUserid());
            cv.put(COLUMN_NAME_ORGANID, leaCompanyModel.getOrganid());
            cv.put(COLUMN_NAME_PHONE, leaCompanyModel.getPhone());
            db.insert(TABLE_NAME, null, cv);
        }

        // last_insert_rowid() is repeated once per table row and the first value is taken; an
        // empty table leaves id at -1.
        Cursor cursor = db
                .rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            id =  cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 保存租赁公司列表
     *
     * @param leaCompanyList
     */
    public int saveLeaCompanyList(List<LeaCompanyModel> leaCompanyList) {
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
         // No delete comes before this loop, so companies already stored but absent from
         // leaCompanyList stay in the table.
         if (db.isOpen()) {
             for (LeaCompanyModel leaCompanyModel : leaCompanyList) {
                 ContentValues cv = new ContentValues();
                 cv.put(COLUMN_NAME_ID, leaCompanyModel.getId());
                 cv.put(COLUMN_NAME_LEACOMPANY_NAME, leaCompanyModel.getCompanyname());
                 cv.put(COLUMN_NAME_CITY, leaCompanyModel.getCity());
                 cv.put(COLUMN_NAME_USERID, leaCompanyModel.getUserid());
                 cv.put(COLUMN_NAME_ORGANID, leaCompanyModel.getOrganid());
                 cv.put(COLUMN_NAME_PHONE, leaCompanyModel.getPhone());
                 // INSERT OR REPLACE: a row that conflicts with a stored one on a unique or
                 // primary-key constraint replaces it rather than failing.
                 db.replace(TABLE_NAME, null, cv);
             }
        }
        // This gives the rowid of the last replaced row. If leaCompanyList is empty but the table
        // has rows, the value comes from whatever insert this connection made earlier. If the
        // table is empty, it is -1.
        Cursor cursor = db
                .rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 按id删除多条记录
     *
     * @param organid
     */
    public void deleteOrgans(List<String> organid) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Runs one delete per entry, each matching the id column against that entry, e.g.
            // ["3","7"] runs two deletes; an empty list deletes nothing.
            for (int i=0;i<organid.size();i++){
                int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_ID
                        + " = ?", new String[] { organid.get(i) });
                // Counts are printed with no separator, so several deletes run together, e.g.
                // "affectRow1affectRow0".
                System.out.print("affectRow"+affectRow);
            }
        }
    }



    /**
     * 按id更新记录
     *
     * @param id
     * @param values
     */
    public void updateMessage(int id, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Keys in values must be column names; the int id is bound as its decimal string.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID
                    + " = ?", new String[] { String.valueOf(id) });
        }
    }

    /**
     * 获取租赁公司列表
     *
     * @return
     */
    public List<LeaCompanyModel> getMySelectLeaCompanyList(String organids, String userids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<LeaCompanyModel> leacompanyList = new ArrayList<LeaCompanyModel>();
        if (db.isOpen()) {

            // Both conditions must hold. String.valueOf turns a null argument into the text "null"
            // rather than SQL NULL.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_NAME_ORGANID+" = ?"+" and "+COLUMN_NAME_USERID+" = ?",
                            new String[] { String.valueOf(organids), String.valueOf(userids) });

            // Each row is mapped field by field into a new LeaCompanyModel, with columns read by
            // name.
            while (cursor.moveToNext()) {
                LeaCompanyModel leaCompanyModel = new LeaCompanyModel();
                String  id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String  companyname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LEACOMPANY_NAME));
                String  city = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITY));
                String  userid  = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
                String  organid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGANID));
                String  phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE));
                leaCompanyModel.setId(id);
                leaCompanyModel.setCompanyname(companyname);
                leaCompanyModel.setCity(city);
                leaCompanyModel.setUserid(userid);
                leaCompanyModel.setOrganid(organid);
                leaCompanyModel.setPhone(phone);
                leacompanyList.add(leaCompanyModel);
            }
            cursor.close();
        }
        return leacompanyList;
    }

    /**
     * 租赁公司名称列表
     *
     * @return
     */
    public List<String> getLeaCompanynameList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> leacompanyList = new ArrayList<String>();
        if (db.isOpen()) {
            // There is no filter on user, organid or city, so this returns the name of every
            // stored company.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " desc", null);
            while (cursor.moveToNext()) {
                String companyname = cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME_LEACOMPANY_NAME));
                leacompanyList.add(companyname);
            }
            cursor.close();
        }
        return leacompanyList;
    }

    /**
     * 获取租赁公司名称列表 根据城市、机构和用户
     * @param city
     * @return
     */
    public List<String> getLeaCompanynameBycityList(String city, String organids, String userids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> leacompanyList = new ArrayList<String>();
        if (db.isOpen()) {

            // Filters on city, organid and userid together and keeps only the name column of
            // matching rows.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_NAME_CITY+" = ? and "+COLUMN_NAME_ORGANID+"=?"+" and "+COLUMN_NAME_USERID+" = ?",
                            new String[] { String.valueOf(city), String.valueOf(organids), String.valueOf(userids) });

            while (cursor.moveToNext()) {
                String  companyname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LEACOMPANY_NAME));
                leacompanyList.add(companyname);
            }
            cursor.close();
        }
        return leacompanyList;
    }

    /**
     * 获取租赁公司id 列表 根据城市、机构和用户
     * @param city
     * @return
     */
    public List<String> getLeaCompanyIdBycityList(String city, String organids, String userids) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> leacompanyList = new ArrayList<String>();
        if (db.isOpen()) {

            // Uses the same three-way filter as getLeaCompanynameBycityList but collects the id
            // column instead of the name.
            Cursor cursor = db
                    .rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_NAME_CITY+" = ? and "+COLUMN_NAME_ORGANID+"=?"
                    +" and "+COLUMN_NAME_USERID+" = ?",
                            new String[] { String.valueOf(city), String.valueOf(organids), String.valueOf(userids) });

            while (cursor.moveToNext()) {
                String  companyid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                leacompanyList.add(companyid);
            }
            cursor.close();
        }
        return leacompanyList;
    }

    /**
     * 删除该租赁公司
     *
     * @param companyid
     */
    public void deleteLeaCompany(String companyid) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Deletes rows whose id equals companyid; the affected count is only printed.
            int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_ID
                    + " = ?", new String[] { companyid });
            System.out.print("affectRow"+affectRow);
        }
    }

}
