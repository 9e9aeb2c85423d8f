/*
 * Holds data paths and keyword file names, checks external storage, and keeps search keyword
 * history on disk. saveKeyWordList writes a LinkedHashSet with Java object serialization into a
 * file under LOCAL_PATH, and loadKeyWordList reads it back by the same name, so both must be given
 * the same KEYWORD_FILE or BRAND_KEYWORD_FILE value.
 */
package com.fenlezo.hui800.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashSet;

public class StorageUtil {

    public static final String KEYWORD_FILE = "keyword";


    public static final String BRAND_KEYWORD_FILE = "brand_keyword";
    /**
     * 文件地址
     */


    public static String LOCAL_PATH = null;
    public static String EXTRA_PATH = null;

    public static final String CITY_PATH = "data/cities.txt";

    public static final String AREAS_PATH = "data/area.txt";

    public static final String SEARCH_BRAND_PATH = "data/searchBrand.txt";

    public static final String CATEGORY_PATH = "data/category.txt";

    public static final String BANKS_PATH = "data/banks.txt";

    /**
     * 获取存储卡的状态
     * @return boolean
     */
    public static boolean hasSDCard() {

        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * 判断SDCard是否已满
     */
    public static boolean isSDCardFull() {
        // Free space is available blocks times block size, both held as long so the product cannot
        // overflow int; the card counts as full only at exactly 0 bytes. Example: 1000 free blocks
        // of 4096 bytes give 4,096,000, not full.
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long bytes = availableBlocks * blockSize;
        return bytes == 0;
    }


    /**
     * 保存搜索关键字
     *
     */
    public static void saveKeyWordList( String savePath,LinkedHashSet<String> linkedHashSet) {

        // While LOCAL_PATH is null, new File(null, savePath) uses savePath alone as a relative
        // path.
        File dataFile = new File(LOCAL_PATH, savePath);

        // The old file is removed before writing, so if the write then fails no history file is
        // left and loadKeyWordList returns null.
        if (dataFile.exists()) {
            dataFile.delete();
        }

        // Drops only the last entry, the oldest keyword (callers put the newest first), and
        // changes the caller's set. Example: 13 entries are saved as 12.
        if (linkedHashSet.size() > 11) {
            linkedHashSet.remove(linkedHashSet.toArray()[linkedHashSet.size() - 1]);
        }
        try (FileOutputStream fos = new FileOutputStream(dataFile);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {

            oos.writeObject(linkedHashSet);
            oos.flush();

        } catch (IOException e) {
            // Write errors are logged and swallowed; the caller is not told.
            com.fenlezo.android.framework.util.LogUtil.e(e);
        }
    }

    /**
     * 加载关键字
     *
     */
    @SuppressWarnings("unchecked")
    public static  LinkedHashSet<String> loadKeyWordList(String keywordPath) {

        // Returns null when the file does not exist or cannot be read, so callers must handle null
        // rather than an empty set.
        LinkedHashSet<String> linkedHashSet = null;

        File dataFile = new File(LOCAL_PATH, keywordPath);

        if (dataFile.exists()) {
            try (FileInputStream fis = new FileInputStream(dataFile);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                // The cast is unchecked: a file holding another object type throws
                // ClassCastException here, which neither catch handles.
                linkedHashSet = (LinkedHashSet<String>)ois.readObject();
            } catch (IOException e) {
                com.fenlezo.android.framework.util.LogUtil.e(e);
            } catch (ClassNotFoundException e) {
                com.fenlezo.android.framework.util.LogUtil.e(e);
            }
        }
        return linkedHashSet;

    }



}
