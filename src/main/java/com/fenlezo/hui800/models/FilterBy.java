/*
 * Holds an id, a name and a content count, all set by its only constructor.
 */
package com.fenlezo.hui800.models;

public class FilterBy {
    public String id;
    public String name;
    public int contentSize;
    public FilterBy(String id,String name,int contentSize){
        this.id=id;
        this.name=name;
        this.contentSize=contentSize;
    }
}
