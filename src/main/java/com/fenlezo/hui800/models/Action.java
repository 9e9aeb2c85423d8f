/*
 * Plain holder of five public fields; nothing here fills or reads them.
 */
package com.fenlezo.hui800.models;

public class Action {

    public String id;
    public int disable;
    public int usable;
    public String content;
    public String endTime;
}
