/*
 * Holds one chat participant's name, phone and role as strings; the class has getters only, with
 * no setter or constructor that fills them.
 */
package com.obvoto.careasy.bean;

/**
 * 聊天成员: 姓名、电话、身份(用车人/司机/调度员)
 */
public class ChatMemberBean {

    private String realname;
    private String phone;
    private String role;

    public String getRealname() {
        return realname;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole() {
        return role;
    }
}
