/*
 * Holds two int fields, which default to 0, and two string fields, which default to null.
 */
package com.obvoto.careasy.bean;

/**
 *代办流程实体类
 */
public class AlarmTaskBean {

   public int id;
   public int delay;
   public String date;
   public String mills;


}
