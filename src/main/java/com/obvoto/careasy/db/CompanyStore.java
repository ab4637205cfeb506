/*
 * Wraps LeaCompanySelectDao to read and save selected lease companies, and deletes rows itself
 * through the SQLHelper database. The read methods query by organ and user, optionally narrowed by
 * city; deleteByNames removes rows one name at a time, and saveCompanies hands the whole list to
 * the DAO.
 */
package com.obvoto.careasy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvoto.careasy.dao.LeaCompanySelectDao;
import com.obvoto.careasy.model.LeaCompanyModel;

import java.util.List;

/** 选中的服务中心（租赁公司），按机构、用户和城市保存在 tb_leacompany_select 表中。 */
public class CompanyStore {

	private LeaCompanySelectDao dao;
	private SQLHelper dbHelper;

	public CompanyStore(Context context) {
		dao = new LeaCompanySelectDao(context);
		dbHelper = SQLHelper.getInstance(context);
	}

	/** 机构和用户保存的全部公司 */
	public List<LeaCompanyModel> getCompanies(String organId, String userId) {
		return dao.getMySelectLeaCompanyList(organId, userId);
	}

	/** 某城市中已选公司的名称（列表中预先勾选） */
	public List<String> getSelectedNames(String city, String organId, String userId) {
		return dao.getLeaCompanynameBycityList(city, organId, userId);
	}

	/** 某城市中已保存公司的名称（提交时先删去） */
	public List<String> getSavedNames(String city, String organId, String userId) {
		// Runs the same DAO query as getSelectedNames; only the caller's use of the result
		// differs.
		return dao.getLeaCompanynameBycityList(city, organId, userId);
	}

	/** 删去某城市中机构和用户已保存的这些公司 */
	public void deleteByNames(String city, String organId, String userId, List<String> names) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Each name issues its own delete, which must match name, city, organ and user together;
		// an empty list deletes nothing.
		for (String name : names) {
			db.delete(LeaCompanySelectDao.TABLE_NAME, LeaCompanySelectDao.COLUMN_NAME_LEACOMPANY_NAME + " = ? and "
					+ LeaCompanySelectDao.COLUMN_NAME_CITY + " = ? and " + LeaCompanySelectDao.COLUMN_NAME_ORGANID + " = ? and "
					+ LeaCompanySelectDao.COLUMN_NAME_USERID + " = ?", new String[] { name, city, organId, userId });
		}
	}

	public void saveCompanies(List<LeaCompanyModel> companies) {
		dao.saveLeaCompanyList(companies);
	}
}
