/*
 * Declares the write operations of a store of selected drivers: single save, bulk save, update and
 * delete by id.
 */
package com.obvoto.careasy.dao;

import android.content.ContentValues;

import com.obvoto.careasy.model.DriverModel;

import java.util.List;

public interface DriverDao {
	public int saveDriverSelect(DriverModel model) ;

	public int saveMyDriverList(List<DriverModel> driverList) ;

	public void updateMessage(int driverId, ContentValues values) ;

	public void deleteDriver(String driverid) ;
	
}
