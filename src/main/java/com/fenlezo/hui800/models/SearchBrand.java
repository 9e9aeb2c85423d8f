/*
 * Plain record of a brand's id, name and pinyin, used for search.
 */
package com.fenlezo.hui800.models;

/**
 * 搜索用的品牌
 */
public class SearchBrand {

	public String id;
	public String name;
	public String pinyin;
}
