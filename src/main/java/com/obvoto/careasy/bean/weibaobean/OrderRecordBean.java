/*
 * Stores one flat record of thirteen String values, each with a getter that returns the field and
 * a setter that replaces it, and no other behaviour. Fields start as null under the implicit
 * no-argument constructor, and nothing validates, trims or converts what is set, so timestamps and
 * status codes are kept as raw text. Unlike the other beans here, every field, sign_status
 * included, is a String, so values read from it can be assigned to a String without a cast.
 */
package com.obvoto.careasy.bean.weibaobean;

public class OrderRecordBean {

    private String apply_log_id;
    private String add_user_id;
    /**
     * Same name and String type as apply_id in the other beans, so the value can be copied across
     * with plain assignment; nothing here checks that the two records match.
     */
    private String apply_id;
    private String check_status;
    private String content;
    private String date_created;
    private String last_updated;
    private String plat_type;
    private String sign_status;
    private String status;
    private String add_username;
    private String add_realname;
    private String note;

    public String getApply_log_id() {
        return apply_log_id;
    }

    public void setApply_log_id(String apply_log_id) {
        this.apply_log_id = apply_log_id;
    }

    public String getAdd_user_id() {
        return add_user_id;
    }

    public void setAdd_user_id(String add_user_id) {
        this.add_user_id = add_user_id;
    }

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public String getCheck_status() {
        return check_status;
    }

    public void setCheck_status(String check_status) {
        this.check_status = check_status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    public String getPlat_type() {
        return plat_type;
    }

    public void setPlat_type(String plat_type) {
        this.plat_type = plat_type;
    }

    public String getSign_status() {
        return sign_status;
    }

    public void setSign_status(String sign_status) {
        this.sign_status = sign_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The space before the parenthesis is only whitespace; this is an ordinary getter named
     * getAdd_username.
     */
    public String getAdd_username () {
        return add_username;
    }

    public void setAdd_username (String add_username) {
        this.add_username = add_username;
    }

    public String getAdd_realname () {
        return add_realname;
    }

    public void setAdd_realname (String add_realname) {
        this.add_realname = add_realname;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
