/*
 * Carries three strings, carno, chejiano and terminalno, each with a plain getter and setter;
 * values are stored exactly as given, with no checks or trimming.
 */
package com.obvoto.careasy.bean;

public class BindCarBean {
    private String carno;
    private String chejiano; //车架号
    private String terminalno; //终端号

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getChejiano() {
        return chejiano;
    }

    public void setChejiano(String chejiano) {
        this.chejiano = chejiano;
    }

    public String getTerminalno() {
        return terminalno;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }
}
