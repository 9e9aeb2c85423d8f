/*
 * Plain record for a city: id, name, pinyin and two int flags that stay 0 unless set.
 */
package com.fenlezo.hui800.models;

/**
 * 城市
 */
public class City {

	public String id;
	public String name;
	public String pinyin;
	/** 1 表示北京 */
	public int isBJ;
	/** 1 表示上海、广州、深圳 */
	public int isSGS;

	public City() {
	}

	public City(String id, String name, String pinyin) {
		this.id = id;
		this.name = name;
		this.pinyin = pinyin;
	}
}
