/*
 * Adapts DriverSelectDao's saved-driver records to the driverId and driverName fields. Reading
 * copies id and name into those fields, and saving copies them back before handing the list to the
 * DAO.
 */
package com.obvoto.careasy.provider;

import android.content.Context;

import com.obvoto.careasy.dao.DriverSelectDao;
import com.obvoto.careasy.model.DriverModel;

import java.util.List;

/**
 * 转入本机构的驾驶员：按机构和用户保存在本地（与租赁单位选司机同一张表 tb_mydriver_select，
 * 驾驶员 id、姓名存在表的 id、name 列）。
 */
public class CompanyDriverRepository {

	private DriverSelectDao dao;

	public CompanyDriverRepository(Context context) {
		dao = new DriverSelectDao(context);
	}

	/** 某机构下该用户保存的驾驶员 */
	public List<DriverModel> getDrivers(String organId, String userId) {
		List<DriverModel> drivers = dao.getMySelectDriiverByOrganidList(organId, userId);
		for (DriverModel model : drivers) {
			// Copies in place, so the returned objects carry both pairs of fields.
			model.setDriverId(model.getId());
			model.setDriverName(model.getName());
		}
		return drivers;
	}

	/** 已选中的驾驶员（选择页打开时显示数量） */
	public List<DriverModel> loadSelected(String organId, String userId) {
		return getDrivers(organId, userId);
	}

	/** 保存选中的驾驶员，替换原先保存的 */
	public void save(List<DriverModel> drivers) {
		for (DriverModel model : drivers) {
			// Changes the caller's models. A null driverId becomes a null id.
			model.setId(model.getDriverId());
			model.setName(model.getDriverName());
		}
		dao.saveMyDriverList(drivers);
	}
}
