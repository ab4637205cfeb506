/*
 * Caches selected vehicle types in tb_mycartype_select through the shared SQLHelper; each row
 * carries a count, the jglb text stored under cartypejson, organid and userid. saveCarSelect
 * writes one row, while saveMyCarTypeList wipes the table before refilling it; both report the
 * last inserted row id. getMySelectCarList reads back the rows matching both organid and userid.
 * updateMessage and deleteBus select rows by the id column, and the database is left open after
 * each call.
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

public class CarTypeSelectDao {

	public static final String TABLE_NAME = "tb_mycartype_select";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_TYPENAME = "typename";
	public static final String COLUMN_NAME_IMG = "img";
	public static final String COLUMN_NAME_SELECTED = "selected";
	public static final String COLUMN_NAME_SELECTCOUNT = "count";
	public static final String COLUMN_NAME_TYPE_CARTYPELLIST = "cartypejson";
	public static final String COLUMN_NAME_ORGANID = "organid";
	public static final String COLUMN_NAME_USERID = "userid";
	
	private SQLHelper dbHelper;

	public CarTypeSelectDao(Context context) {
		dbHelper = SQLHelper.getInstance(context);
	}

	/**
	 * 保存
	 * @param model
	 */
	public int saveCarSelect(CarTypeModel model) {
		// Returned unchanged when the row-id query finds no row, that is, when the table is empty.
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ContentValues类似一个map
		if (db.isOpen()) {
			// 往ContentValues對象存放数据，键-值对模式
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_ID, model.getId());
			cv.put(COLUMN_NAME_TYPENAME, model.getTypename());
			cv.put(COLUMN_NAME_IMG, model.getImg());
			// Unlike CarSelectDao, the count column here is filled from getCount, not
			// getSelectedCount.
			cv.put(COLUMN_NAME_SELECTCOUNT, model.getCount());
			cv.put(COLUMN_NAME_SELECTED, model.isSelected());
			cv.put(COLUMN_NAME_TYPE_CARTYPELLIST, model.getJglb());
			cv.put(COLUMN_NAME_ORGANID, model.getOrganid());
			cv.put(COLUMN_NAME_USERID, model.getUserid());

			// 调用insert方法，就可以将数据插入到数据库当中
			db.insert(TABLE_NAME, null, cv);
		}

		// Gives this connection's last_insert_rowid() once per table row, and only the first copy
		// is read.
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
	public int saveMyCarTypeList(List<CarTypeModel> carList) {
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// ContentValues类似一个map
		if (db.isOpen()) {
			// Every row is removed regardless of organid or userid, so only the models in carList
			// remain after the loop.
			db.delete(TABLE_NAME, null, null);

			// A null carList throws after the table has been cleared. An empty one leaves the
			// table empty, and the method then returns -1.
			for (CarTypeModel model : carList) {
				// 往ContentValues對象存放数据，键-值对模式
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_NAME_ID, model.getId());
				cv.put(COLUMN_NAME_TYPENAME, model.getTypename());
				cv.put(COLUMN_NAME_IMG, model.getImg());
				cv.put(COLUMN_NAME_SELECTCOUNT, model.getCount());
				cv.put(COLUMN_NAME_SELECTED, model.isSelected());
				cv.put(COLUMN_NAME_TYPE_CARTYPELLIST, model.getJglb());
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
			// Only the columns in values change; carId is matched as text against id.
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(carId) });
		}
	}

	/**
	 * 获取我的应急车库列表
	 * @param organids
	 * @param userids
	 * @return
	 */
	public List<CarTypeModel> getMySelectCarList(String organids,String userids) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		List<CarTypeModel> carList = new ArrayList<CarTypeModel>();

		if (db.isOpen()) {

			// Both conditions must hold. A null argument becomes the text "null" through
			// String.valueOf, so it matches only that literal.
			Cursor cursor = db
					.rawQuery(
							"select * from " + TABLE_NAME + " where "
									+ COLUMN_NAME_ORGANID + " = ? and "
									+ COLUMN_NAME_USERID + " = ?",
							new String[] { String.valueOf(organids),
									String.valueOf(userids) });
			while (cursor.moveToNext()) {
				CarTypeModel model = new CarTypeModel();
				String id = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String typename = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_TYPENAME));
				String img = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_IMG));
				int selectedCount = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_SELECTCOUNT));
				String isSelected = cursor
						.getString(cursor
								.getColumnIndex(COLUMN_NAME_SELECTED));
				String cartypejson = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_TYPE_CARTYPELLIST));
				String organid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ORGANID));
				String userid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_USERID));

				model.setId(id);
				model.setTypename(typename);
				model.setImg(img);
				// The count column is read back through setCount, mirroring how both save methods
				// wrote it with getCount.
				model.setCount(selectedCount);
				model.setIsSelected(Boolean.valueOf(isSelected));
				model.setJglb(cartypejson);
				model.setOrganid(organid);
				model.setUserid(userid);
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

			// Returns the id of every row, across all organid and userid values.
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
			// affectRow is the count of deleted rows and is printed without a newline.
			int affectRow = db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { carid });
			System.out.print("affectRow" + affectRow);
		}
    	
    	
    }
	
	
}
