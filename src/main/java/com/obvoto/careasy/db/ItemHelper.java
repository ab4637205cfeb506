/*
 * Keeps the app's shared SQLHelper, taken from the context when constructed.
 */
package com.obvoto.careasy.db;

import android.content.Context;

/** 列表条目的本地数据库助手（使用应用的 SQLHelper）。 */
public class ItemHelper {

	private SQLHelper dbHelper;

	public ItemHelper(Context context) {
		dbHelper = SQLHelper.getInstance(context);
	}
}
