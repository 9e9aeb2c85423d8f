/*
 * Keeps a local SQLite copy of the category tree and answers lookups against it. On first run,
 * init reads a bundled GB2312 JSON asset, hands it to ModelParser for its "categories" array, and
 * inserts the results in one transaction. It then stores a timestamp preference so later init
 * calls skip the import. Each lookup first captures the database handle from the inherited db
 * helper, runs a query, and converts the cursor through getCategoryList, which reads columns by
 * position.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryTable extends Bean {
	private static final String CONTENT_SIZE = "contentSize";
	private static final String CODE = "code";
	private static final String NAME = "name";
	private static final String PARENT_NODE_ID = "parentNodeId";
	/**
	 * Holds each category's own id; other rows point at it through parentNodeId.
	 */
	private static final String NOTEID = "noteId";
	private static final String TABLE_NAME = "category";
	
    /**
     * Singleton created on the first getInstance call, without any locking.
     */
    private static CategoryTable instance;
    /**
     * Raw handle taken from db.getDb() by initDatabase; every public method refreshes it only
     * while it is still null.
     */
    private SQLiteDatabase dataBase;
    
    public static CategoryTable getInstance() {
	if (instance == null) {
	    instance = new CategoryTable();
	}

	return instance;
    }
    
    public void createTable() {
	// getCategoryList reads columns by index 0 to 4, so this column order must stay as declared.
	String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
		    + " (" + NOTEID + " INTEGER, " + PARENT_NODE_ID + " INTEGER, " + CONTENT_SIZE + " INTEGER, " + CODE + " TEXT, " + NAME + " TEXT);";

	db.execSql(sql);
    }
    
    public void init(){
	initDatabase();
	String updateTime = Preferences.getInstance().get("update_category");
	// An empty stored value means no import has completed, so the asset is parsed and saved; any
	// non-empty timestamp skips the import.
	if(updateTime.length() == 0){
	    List<Category> list = parseCategoryList();
	    saveList(list);
	    // The timestamp is written only after saveList returns, so if saving throws, the
	    // preference stays empty and the next init retries.
	    Preferences.getInstance().save("update_category", ""+System.currentTimeMillis());
	}
    }
    
    private void initDatabase(){
	if(dataBase == null){
	    dataBase = this.db.getDb();
	}
    }
    
    private List<Category> parseCategoryList(){
	String content = null;
	InputStream in;
	int length;
	byte[] buffer;
	try {
	    in = Application.getInstance().getAssets()
		    .open("data/category.txt");
	    // The buffer is sized by available(), and a single read fills it before the bytes are
	    // decoded as GB2312.
	    length = in.available();
	    buffer = new byte[length];
	    in.read(buffer);
	    in.close();
	    content = new String(buffer,"GB2312");
	} catch (IOException e) {
	    LogUtil.d("access file txt get wrong");
	    e.printStackTrace();
	}
	
	// On an IOException, content stays null and is still passed to the parser, so the result then
	// depends on ModelParser.
	return ModelParser.parseAsJSONArray(content, ModelParser.PARSE_CATEGORYS, "categories");
    }
    
    public void saveList(List<Category> list){
	initDatabase();
	try{
	    // setTransactionSuccessful is reached only after every row is inserted; endTransaction in
	    // finally then commits, or rolls back all rows if an insert threw.
	    dataBase.beginTransaction();
	    String sql = "INSERT INTO " + TABLE_NAME + " ("
	    	+ NOTEID + ", "
		+ PARENT_NODE_ID + ", " 
	    	+ CONTENT_SIZE + ", "
		+ CODE + ", "
		+ NAME + ") values (?, ?, ?, ?, ?)";
	    // No delete or uniqueness check comes before the inserts, so saving the same list twice
	    // stores duplicate rows, and the single-row lookups then return the first match.
	    for(Category c : list){
		dataBase.execSQL(sql, new Object[]{c.nodeId, c.parentNodeId, c.contentSize, c.code, c.name});
	    }
	    dataBase.setTransactionSuccessful();
	   
	}finally{
	    dataBase.endTransaction();
	}
	
    }
    
    public Category getCategoryByCode(String code){
	initDatabase();
	if(dataBase != null){
	    // code + "" turns a null code into the string "null" instead of binding null.
	    Cursor cursor = dataBase.query(TABLE_NAME, null, CODE + " = ?", new String[]{code + ""}, null, null, null);
	    List<Category> list = getCategoryList(cursor);
	    // getCategoryList returns null when there are no rows, so both null and empty are checked;
	    // with several matches only the first row is returned.
	    if(list != null && list.size()>0)
		return list.get(0);
	}
	return null;    
    }
    
    
    public Category getParentCategoryBySubCode(String subCode){
   	initDatabase();
   	if(dataBase != null){
   	    
   	    // The inner query finds the parentNodeId of the row with this code, and the outer query
   	    // loads the row whose noteId equals it. For example, a code whose row has parentNodeId 5
   	    // yields the category with noteId 5. An unknown code, or a parent id with no row, gives
   	    // null.
   	    String sql = " SELECT * FROM " + TABLE_NAME + " WHERE "+NOTEID+" = (" 
   	    		+	"SELECT "+ PARENT_NODE_ID+" FROM "+TABLE_NAME+" WHERE "+CODE + " = ?" + ")";
   	    Cursor cursor = dataBase.rawQuery(sql,new String[]{subCode});
   	    List<Category> list = getCategoryList(cursor) ;
   	    if(list != null && list.size()>0){
   		return list.get(0);
   	    }   	    
   	}
   	return null;    
    }
    
    public Category getCategoryByName(String name){
	initDatabase();
	if(dataBase != null){
	    Cursor cursor = dataBase.query(TABLE_NAME, null, NAME + " = ?", new String[]{name + ""}, null, null, null);
	    List<Category> list = getCategoryList(cursor);
	    if(list != null && list.size()>0)
		return list.get(0);
	}
	return null;    
    }
    
    public Category getCategoryByNodeId(int nodeId){
   	initDatabase();
   	if(dataBase != null){
   	    Cursor cursor = dataBase.query(TABLE_NAME, null, NOTEID + " = ?", new String[]{nodeId + ""}, null, null, null);
   	    List<Category> list = getCategoryList(cursor);
   	    if(list != null && list.size()>0)
   		return list.get(0);
   	}
   	return null;    
    }
    
    public List<Category> getParentCategoryList(){
	initDatabase();
	// This immutable empty list is returned only when there is no handle; an empty query result
	// comes back as null from getCategoryList.
	List<Category> clist = Collections.emptyList();
	if(dataBase != null){
	    // Rows whose parentNodeId is -1 are the ones returned as parents.
	    Cursor cursor = dataBase.query(TABLE_NAME, null, PARENT_NODE_ID + " =?", new String[]{"-1"}, null, null, null);
	    clist = getCategoryList(cursor);
	}
	return clist;
    }
    
    public List<Category> getSubCategoryListByParentNoteId(int parentNodeId){
	initDatabase();
	List<Category> clist = Collections.emptyList();
	if(dataBase != null){
	    Cursor cursor = dataBase.query(TABLE_NAME, null, PARENT_NODE_ID + " = ?", new String[]{parentNodeId + ""}, null, null, null);
	    clist = getCategoryList(cursor);
	}
	return clist;
    }
    
    public List<Category> getAllCategory(){
	initDatabase();
	List<Category> clist = Collections.emptyList();
	if(dataBase != null){
	    Cursor cursor = dataBase.query(TABLE_NAME, null, null, null, null, null, null);
	    clist = getCategoryList(cursor);
	}
	return clist;
    }
    
    /**
     * Builds one Category per row by column position and always closes the cursor; returns null,
     * not an empty list, for a null or empty cursor.
     */
    private List<Category> getCategoryList(Cursor cursor){
	// moveToFirst both tests for at least one row and positions the cursor, so the do-while reads
	// the first row before advancing.
	if(cursor == null || !cursor.moveToFirst()){
	    if(cursor != null)
	    	cursor.close();
	    return null;
	}
	List<Category> categoryList = new ArrayList<Category>();
	try{
	    do{
	    	Category category = new Category();
		category.nodeId = cursor.getInt(0);
		category.parentNodeId = cursor.getInt(1);
		category.contentSize = cursor.getInt(2);
		category.code = cursor.getString(3);
		category.name = cursor.getString(4);
		categoryList.add(category);
	    }while(cursor.moveToNext());
	}finally{
	    if(cursor != null){
		cursor.close();
	    }
	}
		
	return categoryList;
    }
    
    private int getCount(){
    	initDatabase();
    	int count = 0;
    	if(dataBase != null){
    	    // count(1) always yields exactly one row, so moveToFirst succeeds and column 0 holds
    	    // the row count.
    	    String sql = "SELECT count(1) FROM " + TABLE_NAME;
    	    Cursor cursor = dataBase.rawQuery(sql, null);
    	    cursor.moveToFirst();
    	     count = cursor.getInt(0);
    	}
    	return count;
    }
}
