/*
 * Caches the user's selected vehicles in tb_mycar_select through the shared SQLHelper instance.
 * saveCarSelect adds one row, while saveMyScheduledBusList empties the whole table and refills it
 * from a list; both return the connection's last inserted row id. Reads filter by userid, and
 * updateMessage and deleteBus match the id column rather than SQLite's row id. No method here
 * closes the database, unlike AlarmDao.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

public class CarSelectDao {

	public static final String TABLE_NAME = "tb_mycar_select";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_TYPENAME = "typename";
	public static final String COLUMN_NAME_CARNO = "carno";
	public static final String COLUMN_NAME_IMG = "img";
	public static final String COLUMN_NAME_ISZHUANCHE = "iszhuanche";
	public static final String COLUMN_NAME_LAW = "law";
	public static final String COLUMN_NAME_SELECTED = "selected";
	public static final String COLUMN_NAME_SELECTCOUNT = "count";
	public static final String COLUMN_NAME_USERID = "userid";
	
	private SQLHelper dbHelper;

	public CarSelectDao(Context context) {
		dbHelper = SQLHelper.getInstance(context);
	}

	/**
	 * 保存
	 * @param model
	 */
	public int saveCarSelect(CarTypeModel model) {
		// Stays -1 when the row-id query below yields no row, which happens when the table is
		// empty.
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ContentValues类似一个map
		if (db.isOpen()) {
			// 往ContentValues對象存放数据，键-值对模式
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_ID, model.getId());
			cv.put(COLUMN_NAME_TYPENAME, model.getTypename());
			cv.put(COLUMN_NAME_CARNO, model.getCarno());
			cv.put(COLUMN_NAME_IMG, model.getImg());
			cv.put(COLUMN_NAME_LAW, model.getLaw());
			cv.put(COLUMN_NAME_SELECTCOUNT, model.getSelectedCount());
			cv.put(COLUMN_NAME_SELECTED, model.isSelected());
			cv.put(COLUMN_NAME_USERID, model.getUserid());
			cv.put(COLUMN_NAME_ISZHUANCHE, model.getIszhuanche());

			// 调用insert方法，就可以将数据插入到数据库当中
			db.insert(TABLE_NAME, null, cv);
		}
		// last_insert_rowid() reports the most recent insert on this connection. Selecting it from
		// the table repeats that value once per row, so moveToFirst reads it whenever at least one
		// row exists.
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
	 * @param carList
	 * @return
	 */
	public int saveMyScheduledBusList(List<CarTypeModel> carList) {
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ContentValues类似一个map
		if (db.isOpen()) {
			// Clears the rows of every userid, not just the one being saved, so after the loop the
			// table holds only rows built from carList.
			db.delete(TABLE_NAME, null, null);

			// A null carList throws here, after the delete has already emptied the table.
			for (CarTypeModel model : carList) {
				// 往ContentValues對象存放数据，键-值对模式
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_NAME_ID, model.getId());
				cv.put(COLUMN_NAME_TYPENAME, model.getTypename());
				cv.put(COLUMN_NAME_CARNO, model.getCarno());
				cv.put(COLUMN_NAME_IMG, model.getImg());
				cv.put(COLUMN_NAME_LAW, model.getLaw());
				cv.put(COLUMN_NAME_SELECTCOUNT, model.getSelectedCount());
				cv.put(COLUMN_NAME_SELECTED, model.isSelected());
				cv.put(COLUMN_NAME_USERID, model.getUserid());
				cv.put(COLUMN_NAME_ISZHUANCHE, model.getIszhuanche());

				// 调用replace方法，将数据插入或替换到数据库当中
				db.replace(TABLE_NAME, null, cv);
			}
		}
		
		// For an empty carList the table is empty at this point, so the query returns no row and
		// the method returns -1.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from "
				+ TABLE_NAME, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 根据ID更新数据
	 * 
	 */
	public void updateMessage(int carId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// carId is compared as text against the id column; only the columns present in values
			// are changed.
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(carId) });
		}
	}

	/**
	 * 获取我的应急车库列表
	 * @param userids
	 * @return
	 */
	public List<CarTypeModel> getMySelectCarList(String userids) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<CarTypeModel> carList = new ArrayList<CarTypeModel>();

		if (db.isOpen()) {
			// String.valueOf turns a null userids into the text "null", so a null argument matches
			// only rows whose userid is literally that text.
			Cursor cursor = db
					.rawQuery(
							"select * from " + TABLE_NAME + " where "
									+ COLUMN_NAME_USERID + " = ?",
							new String[] { String.valueOf(userids) });
			// Each row becomes a new model. No match or a closed database gives an empty list,
			// never null.
			while (cursor.moveToNext()) {
				CarTypeModel model = new CarTypeModel();
				String id = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String typename = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_TYPENAME));
				String carno = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_CARNO));
				String img = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_IMG));
				int law = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_LAW));
				int selectedCount = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_SELECTCOUNT));
				String isSelected = cursor
						.getString(cursor
								.getColumnIndex(COLUMN_NAME_SELECTED));
				String userid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_USERID));
				String iszhuanche = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ISZHUANCHE));

				model.setId(id);
				model.setTypename(typename);
				model.setCarno(carno);
				model.setImg(img);
				model.setLaw(law);
				model.setSelectedCount(selectedCount);
				model.setIsSelected(Boolean.valueOf(isSelected));
				model.setUserid(userid);
				model.setIszhuanche(iszhuanche);
				carList.add(model);
			}
			cursor.close();
		}

		return carList;
	}
	
	
	
	/**
	 * 获取全部carid
	 * 
	 * @return
	 */
	public List<String> getCaridList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<String> carList = new ArrayList<String>();

		if (db.isOpen()) {

			// There is no userid filter, so the ids of every row in the table are returned.
			Cursor cursor = db.rawQuery("select * from "
					+ TABLE_NAME + " desc", null);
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
	 * @param carid
	 */
    public void deleteBus(String carid){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// affectRow is the number of deleted rows, 0 when no id matches, and it is only
			// printed.
			int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { carid });
			System.out.print("affectRow" + affectRow);
		}
    	
    	
    }
	
	
}
