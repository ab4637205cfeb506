/*
 * Reuses DiaoduCarCompleteAdapter's rows and actions for the dispatched-car list, passing the
 * role, organ and user ids up and keeping the whole-province dispatch flag in its own field.
 */
package com.obvoto.careasy.adapter.diaodu;

import android.content.Context;

import com.obvoto.careasy.adapter.DiaoduCarCompleteAdapter;
import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

/**
 * 已派车列表：行内容与修改派车、撤单同 DiaoduCarCompleteAdapter，另记下是否全省调度。
 */
public class TaskListAdapter2 extends DiaoduCarCompleteAdapter {

	private String isAllDiaodu;

	public TaskListAdapter2(Context context, List<TaskBean> mData, String role_type, String organid, String userid,
			String isAllDiaodu) {
		super(context, mData, role_type, organid, userid);
		this.isAllDiaodu = isAllDiaodu;
	}
}
