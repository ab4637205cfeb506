// Stand-in for the Cheshouye violation look-up SDK: one violation record, under the short name
// (com.cheshouye.api.client.d.h) and short members the app calls. The SDK can't be had here.
package com.cheshouye.api.client.d;

public class h {
    private String date;
    private String area;
    private String info;
    private int points;
    private int money;

    public h() {
    }

    public h(String date, String area, String info, int points, int money) {
        this.date = date;
        this.area = area;
        this.info = info;
        this.points = points;
        this.money = money;
    }

    /** time of the violation */
    public String a() {
        return date;
    }

    /** place of the violation */
    public String b() {
        return area;
    }

    /** what was done wrong */
    public String c() {
        return info;
    }

    /** points deducted */
    public int d() {
        return points;
    }

    /** fine in yuan */
    public int e() {
        return money;
    }

    public void b(String date) {
        this.date = date;
    }

    public void c(String area) {
        this.area = area;
    }

    public void d(String info) {
        this.info = info;
    }

    public void d(int money) {
        this.money = money;
    }

    public void f(int points) {
        this.points = points;
    }
}
