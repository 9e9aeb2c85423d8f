/*
 * Runs once at process start. After the framework setup it publishes itself and its base context
 * through static fields, points StorageUtil at an external and an internal storage path, and fills
 * static lookup tables. Five insertion-ordered maps pair category names with keyword hints, and a
 * sixth turns a list position into a coupon type code. These maps and the instance fields stay
 * null until onCreate has run.
 */
package com.fenlezo.hui800;

import android.content.Context;
import android.os.Environment;

import com.fenlezo.android.framework.Application;
import com.fenlezo.hui800.utils.StorageUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Hui800Application extends Application {

	// 自己的位置定位
	public static String longitude = "", latitude = "", address = "";
	
    public static final String E_COUPONS_MODE = "show";
    public static final String PAPER_COUPONS_MODE = "print";
    public static final String All_COUPONS_MODE = "";
    public static final String NO_USETYPE = "nousetype";

    
    public static final int BOOLEAN_BLOBAL_FALSE = 0;
    public static final int BOOLEAN_BLOBAL_TRUE= 1;
    
    public static final int TYPE_PRINT = 0;
    public static final int TYPE_E_SHOW= 1;
    
    public static final int ISPARENT = -1;    
    public static HashMap<Integer, Integer> sPositionToTagId;
    
    public static final int TYPE_GROUP = 2;
    
    public static final int TYPE_CREDIT = 3;
    
    public static final int TYPE_ACTION = 1;

    public static final int TYPE_ALL = -1;

    /**
     * An alias with the value 0, the same as TYPE_PRINT, so a ticket and a print type cannot be
     * told apart by this code.
     */
    public static final int TYPE_TICKET = TYPE_PRINT;
    
    // business category hot search category map begin
    public static LinkedHashMap<String, String> sHotBJHashMap;
    public static LinkedHashMap<String, String> sHotSGSHashMap;
    public static LinkedHashMap<String, String> sBjMoreHashMap;
    public static LinkedHashMap<String, String> sSgsMoreHashMap;
    public static LinkedHashMap<String, String> sOtherHashMap;
    // business category hot search category map end
    
    public static Context globleContext = null;
    public static Hui800Application instance = null;


    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
        globleContext = getBaseContext();
        // The external path is built by concatenating onto the external storage root; this line
        // creates no directory.
        StorageUtil.EXTRA_PATH = Environment.getExternalStorageDirectory()
                + "/hui800";
        // Absolute path of the app's private files directory, which needs no storage permission.
        StorageUtil.LOCAL_PATH = getFilesDir().getAbsolutePath();
        // prepare the hot search keyword for bj
        sHotBJHashMap = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps insertion order, so the categories come back in the order put here;
        // putting an existing key again would replace only its hint and keep its place.
        sHotBJHashMap.put("美食餐饮", "自助餐、西餐、地方菜系...");
        sHotBJHashMap.put("快餐小吃", "和合谷、麦当劳、真功夫...");
        sHotBJHashMap.put("火锅烧烤", "小肥羊、海底捞、口福居...");
        sHotBJHashMap.put("商场", "逛街、超市、尽享优惠...");
        sHotBJHashMap.put("KTV", "麦霸、欢唱、聚会...");
        sHotBJHashMap.put("电影院", "1-5折、团购、通兑...");
        sHotBJHashMap.put("咖啡厅", "上岛、星巴克、雕刻时光...");
        sHotBJHashMap.put("美容/SPA", "美甲、护肤、美发...");
        sHotBJHashMap.put("生活服务", "摄影、写真、足疗...");
        sHotBJHashMap.put("旅游酒店", "酒店、度假村、农家院...");

        // prepare the hot search keyword for sgs
        sHotSGSHashMap = new LinkedHashMap<String, String>();
        // Same as the bj list minus the 商场 entry, nine entries instead of ten.
        sHotSGSHashMap.put("美食餐饮", "自助餐、西餐、地方菜系...");
        sHotSGSHashMap.put("快餐小吃", "和合谷、麦当劳、真功夫...");
        sHotSGSHashMap.put("火锅烧烤", "小肥羊、海底捞、口福居...");
        sHotSGSHashMap.put("KTV", "麦霸、欢唱、聚会...");
        sHotSGSHashMap.put("电影院", "1-5折、团购、通兑...");
        sHotSGSHashMap.put("咖啡厅", "上岛、星巴克、雕刻时光...");
        sHotSGSHashMap.put("美容/SPA", "美甲、护肤、美发...");
        sHotSGSHashMap.put("生活服务", "摄影、写真、足疗...");
        sHotSGSHashMap.put("旅游酒店", "酒店、度假村、农家院...");
        
        // prepare more for bj
        sBjMoreHashMap = new LinkedHashMap<String, String>();
        // Broader categories than the hot lists; the bj and sgs lists hold the same six entries.
        sBjMoreHashMap.put("美食餐饮", "自助餐、西餐、地方菜系...");
        sBjMoreHashMap.put("时尚购物", "商场、超市、尽享优惠...");
        sBjMoreHashMap.put("休闲娱乐", "电影院、KTV、咖啡厅...");
        // The doubled backslash in the Java literal yields one backslash character in the hint
        // text.
        sBjMoreHashMap.put("美容丽人", "美甲、护肤、美容\\SPA...");
        sBjMoreHashMap.put("生活服务", "摄影、写真、足疗...");
        sBjMoreHashMap.put("旅游酒店", "酒店、度假村、农家院...");
        
        // prepare more for sgs
        sSgsMoreHashMap = new LinkedHashMap<String, String>();
        sSgsMoreHashMap.put("美食餐饮", "自助餐、西餐、地方菜系...");
        sSgsMoreHashMap.put("时尚购物", "商场、超市、尽享优惠...");
        sSgsMoreHashMap.put("休闲娱乐", "电影院、KTV、咖啡厅...");
        sSgsMoreHashMap.put("美容丽人", "美甲、护肤、美容\\SPA...");
        sSgsMoreHashMap.put("生活服务", "摄影、写真、足疗...");
        sSgsMoreHashMap.put("旅游酒店", "酒店、度假村、农家院...");
        // prepare more for other cities
        sOtherHashMap = new LinkedHashMap<String, String>();
        // Five entries: the bj and sgs lists without 时尚购物.
        sOtherHashMap.put("美食餐饮", "自助餐、西餐、地方菜系...");
        sOtherHashMap.put("休闲娱乐", "电影院、KTV、咖啡厅...");
        sOtherHashMap.put("美容丽人", "美甲、护肤、美容\\SPA...");
        sOtherHashMap.put("生活服务", "摄影、写真、足疗...");
        sOtherHashMap.put("旅游酒店", "酒店、度假村、农家院...");
        
        
        // Position 0 maps to TYPE_E_SHOW (1), 1 to TYPE_GROUP (2), 2 to TYPE_CREDIT (3) and 3 to
        // TYPE_PRINT (0); any other position gets null from get.
        sPositionToTagId = new HashMap<Integer, Integer>(4);
        sPositionToTagId.put(0, TYPE_E_SHOW);
        sPositionToTagId.put(1,TYPE_GROUP);
        sPositionToTagId.put(2, TYPE_CREDIT);
        sPositionToTagId.put(3,TYPE_PRINT);
        
        

    }

    public static final String BJ = "bj";
    public static final String SGS = "sgs";

    
    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

}
