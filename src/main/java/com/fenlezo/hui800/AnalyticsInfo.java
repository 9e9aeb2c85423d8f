/*
 * Supplies app-specific values to the inherited analytics info: the phone's line number, the
 * current city from Settings, and empty strings for user id and request key. It also defines short
 * code constants naming tracked screens and actions.
 */
package com.fenlezo.hui800;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenlezo.android.framework.analytics.AbstractAnalyticsInfo;
import com.fenlezo.hui800.config.Settings;

public class AnalyticsInfo extends AbstractAnalyticsInfo{
	
    public static final String SEARCH = "se";

    public static final String MARKET_SALE = "ms";

    public static final String HOME_MOVIE = "mo";

    public static final String HOME_NEAR = "ne";

    public static final String HOME_CREDIT = "cc";

    public static final String HOME_GROUP = "tu";

    public static final String HOME_COUPON = "cs";

    public static final String HOME_BANNER = "ba";

    public static final String CATEGORY_BANNER = "cba";

    public static final String DEAL_SHARE = "ds";

    public static final String DEAL_SEE = "dse";

    public AnalyticsInfo(Context context) {
        super(context);
    }

    @Override
    public String getInfoData() {

        return super.getInfoData();
    }

    @Override
    public String getLogHeader() {
        return super.getLogHeader();
    }

    @Override
    protected String getPhoneNum() {
    	    // The context comes from the superclass; getLine1Number returns null when the number
    	    // is not available.
    	    TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);   
    	    return tm.getLine1Number(); 
    }

    @Override
    protected String getUserId() {
        return "";
    }

    @Override
    protected String getCityId() {
        // Read on each call rather than stored, so a later change to Settings.cityId shows up in
        // the next result.
        return String.valueOf(Settings.cityId);
    }

    @Override
    protected String getRequestKey() {
        return "";
    }
}
