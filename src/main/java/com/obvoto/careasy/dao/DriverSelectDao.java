/*
 * Implements DriverDao over the tb_mydriver_select table through the shared SQLHelper, storing
 * each selected driver's id, name, img, organid and userid. saveDriverSelect inserts one row, and
 * saveMyDriverList replaces the table's whole contents. Both return the connection's last inserted
 * row id, or -1 when the table ends up empty. Three reads filter by userid, or by organid and
 * userid together, and return full models or just ids. updateMessage and deleteDriver address rows
 * by the id column, and no method closes the database.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

public class DriverSelectDao implements DriverDao {

	public static final String TABLE_NAME = "tb_mydriver_select";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DRIVERNAME = "name";
	public static final String COLUMN_NAME_IMG = "img";
	public static final String COLUMN_NAME_ORGANID = "organid";
	public static final String COLUMN_NAME_USERID = "userid";

	private SQLHelper dbHelper;

	public DriverSelectDao(Context context) {
		dbHelper = SQLHelper.getInstance(context);
	}

	/**
	 * 保存
	 * 
	 * @param model
	 */
	@Override
	public int saveDriverSelect(DriverModel model) {
		// Stays -1 only when the row-id query below finds the table empty.
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ContentValues类似一个map
		if (db.isOpen()) {
			// 往ContentValues對象存放数据，键-值对模式
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_ID, model.getId());
			cv.put(COLUMN_NAME_DRIVERNAME, model.getName());
			cv.put(COLUMN_NAME_IMG, model.getImg());
			cv.put(COLUMN_NAME_ORGANID, model.getOrganid());
			cv.put(COLUMN_NAME_USERID, model.getUserid());

			// 调用insert方法，就可以将数据插入到数据库当中
			db.insert(TABLE_NAME, null, cv);
		}

		// last_insert_rowid() belongs to the connection, so it reflects the row just inserted if
		// that insert succeeded. Selecting it from the table gives one copy per row.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from "
				+ TABLE_NAME, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();

		return id;
	}

	/**
	 * 批量 添加数据
	 * 
	 * @param driverList
	 * @return
	 */
	@Override
	public int saveMyDriverList(List<DriverModel> driverList) {
		Log.e("gac","DriverSelectDao save method");
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ContentValues类似一个map
		if (db.isOpen()) {
			// Deletes the rows of every user before inserting, so saving one user's list also
			// drops any other user's selections.
			db.delete(TABLE_NAME, null, null);

			// A null driverList throws here, with the table already emptied.
			for (DriverModel model : driverList) {
				// 往ContentValues對象存放数据，键-值对模式
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_NAME_ID, model.getId());
				cv.put(COLUMN_NAME_DRIVERNAME, model.getName());
				cv.put(COLUMN_NAME_IMG, model.getImg());
				cv.put(COLUMN_NAME_ORGANID, model.getOrganid());
				cv.put(COLUMN_NAME_USERID, model.getUserid());

				// 调用replace方法，将数据插入或替换到数据库当中
				db.replace(TABLE_NAME, null, cv);
			}
		}

		Cursor cursor = db.rawQuery("select last_insert_rowid() from "
				+ TABLE_NAME, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		// Logs the id the method is about to return, which is -1 for an empty driverList.
		Log.e("gac", "id" + id);
		cursor.close();
		return id;
	}

	/**
	 * 根据ID更新数据
	 * 
	 */
	@Override
	public void updateMessage(int driverId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// values decides which columns change; driverId is bound as text against id.
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(driverId) });
		}
	}

	/**
	 * 获取我选择的司机列表
	 * 
	 * @param userids
	 * @return
	 */
	public List<DriverModel> getMySelectDriverList(String userids) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<DriverModel> carList = new ArrayList<DriverModel>();

		if (db.isOpen()) {
			// String.valueOf binds a null userids as the text "null", so it matches only that
			// literal value.
			Cursor cursor = db.rawQuery("select * from "
					+ TABLE_NAME + " where "
					+ COLUMN_NAME_USERID + " = ?",
					new String[] { String.valueOf(userids) });
			// Every matching row becomes a fresh model, and no match yields an empty list.
			while (cursor.moveToNext()) {
				DriverModel model = new DriverModel();
				// ['id','name','img','organid', 'userid']
				String id = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String drivername = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DRIVERNAME));
				String img = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_IMG));
				String organid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ORGANID));
				String userid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_USERID));

				model.setId(id);
				model.setName(drivername);
				model.setImg(img);
				model.setOrganid(organid);
				model.setUserid(userid);
				carList.add(model);
			}
			cursor.close();
		}

		return carList;
	}

	/**
	 * 按单位获取我选择的司机列表
	 * 
	 * @param organids
	 * @param userids
	 * @return
	 */
	public List<DriverModel> getMySelectDriiverByOrganidList(String organids,
			String userids) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<DriverModel> carList = new ArrayList<DriverModel>();

		if (db.isOpen()) {

			// Uses the same mapping as getMySelectDriverList, but a row must match both organid
			// and userid.
			Cursor cursor = db.rawQuery("select * from "
					+ TABLE_NAME + " where "
					+ COLUMN_NAME_ORGANID + " = ? and "
					+ COLUMN_NAME_USERID + " = ?",
					new String[] { String.valueOf(organids),
							String.valueOf(userids) });
			while (cursor.moveToNext()) {
				DriverModel model = new DriverModel();
				// ['id','name','img','organid', 'userid']
				String id = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String drivername = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DRIVERNAME));
				String img = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_IMG));
				String organid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ORGANID));
				String userid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_USERID));

				model.setId(id);
				model.setName(drivername);
				model.setImg(img);
				model.setOrganid(organid);
				model.setUserid(userid);
				carList.add(model);
			}
			cursor.close();
		}

		return carList;
	}
	
	/**
	 * 获取我选择的司机id列表
	 * 
	 * @param userids
	 * @return
	 */
	public List<String> getDriveridList(String userids) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> carList = new ArrayList<String>();

		if (db.isOpen()) {
			// Uses the same userid filter as getMySelectDriverList but keeps only the id column of
			// each row.
			Cursor cursor = db
					.rawQuery(
							"select * from " + TABLE_NAME + " where "
									+ COLUMN_NAME_USERID + " = ?",
							new String[] { String.valueOf(userids) });
			while (cursor.moveToNext()) {
				
				String carid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				carList.add(carid);
			}
			cursor.close();
		}

		return carList;
	}

	
	/**
	 * 根据ID删除数据
	 * 
	 * @param driverid
	 */
    @Override
    public void deleteDriver(String driverid){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// affectRow is how many rows had this id, 0 if none, and it is only printed.
			int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { driverid });
			System.out.print("affectRow" + affectRow);
		}
    }
	
	
}
