/*
 * Thin wrapper that creates a LeaCompanySelectDao from the context and forwards each call to it
 * unchanged.
 */
package com.obvoto.careasy.service;

import android.content.Context;

import com.obvoto.careasy.dao.LeaCompanySelectDao;
import com.obvoto.careasy.model.LeaCompanyModel;

import java.util.List;

/** 按城市选择的租赁公司：保存在 tb_leacompany_select 表中（与租赁公司选择同一张表）。 */
public class CompanyService {

	private LeaCompanySelectDao dao;

	public CompanyService(Context context) {
		dao = new LeaCompanySelectDao(context);
	}

	/** 该城市中机构和用户已选公司的名称 */
	public List<String> findCompanies(String cityName, String organId, String userId) {
		// All three arguments go straight to the dao query, and its list is returned as is.
		return dao.getLeaCompanynameBycityList(cityName, organId, userId);
	}

	public void saveCompanies(List<LeaCompanyModel> companies) {
		dao.saveLeaCompanyList(companies);
	}
}
