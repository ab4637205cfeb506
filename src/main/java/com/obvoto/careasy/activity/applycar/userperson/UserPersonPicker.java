package com.obvoto.careasy.activity.applycar.userperson;

import com.obvoto.careasy.bean.UseCarPersonBean;

import java.util.List;

/** 选用车人：选好后把选中的人和用逗号连起来的姓名交给回调。 */
public class UserPersonPicker {

    /** 选用车人的结果。 */
    public interface UsePersonCallback {
        void onSelected(List<UseCarPersonBean> persons, String names);
    }
}
