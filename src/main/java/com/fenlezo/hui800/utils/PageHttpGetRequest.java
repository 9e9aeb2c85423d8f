/*
 * Loads a paged list over HTTP GET one page at a time and keeps every loaded page in one growing
 * list. loadPage builds the URL from baseUrl plus page and perpage, asks the listener through
 * onStartRequest, and hands a DataRequest to the framework with this object as both cache and
 * network consumer. onCachedDataLoaded shows cached page-1 data early; onDataResponse clears or
 * extends the list, requests the following page with no consumer attached, decides whether this is
 * the last page and reports to the listener. The loading and reloading flags keep at most one
 * request in flight and let a reload win over a late answer.
 */
package com.fenlezo.hui800.utils;

import android.text.TextUtils;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICacheDecision;
import com.fenlezo.android.framework.data.ICachedDataConsumer;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.config.ParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageHttpGetRequest implements IConsumer<String>,ICachedDataConsumer<String> {
    private IPageResponse pageResponseListener;
    private int pageSize = ParamBuilder.DEFAULT_PAGE_SIZE;
    private String baseUrl = "";
    private boolean immediateLoad;
    private ICacheDecision cacheDecision;
    private boolean isClearCacheDecision;
    /**
     * All items loaded so far, page 1 first; null until the first answer or cached page 1 arrives,
     * and again right after reload.
     */
    private List pageData;
    /**
     * Last page whose network answer arrived; nextPage and onError use it, not currentLoadingPage.
     */
    private int currentPage = 1; //当前页,
    private int currentLoadingPage = 1; //当前正在加载第几页，默认1
    private boolean loading;
    private boolean isLastPage;
    private boolean reloading; //重新加载时仍有一页在加载

    public int getCurrentPage(){
        return currentPage;
    }
    public int getPageSize(){
        return pageSize;
    }
    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }
    public void setImmediateLoad(boolean immediateLoad){
        this.immediateLoad = immediateLoad;
    }

    public ICacheDecision getCacheDecision(){
        return cacheDecision;
    }
    public void setCacheDecision(ICacheDecision cacheDecision){
        this.cacheDecision = cacheDecision;
    }
    public boolean isClearCacheDecision(){
        return isClearCacheDecision;
    }
    public void setClearCacheDecision(boolean isClearCacheDecision){
        this.isClearCacheDecision = isClearCacheDecision;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public IPageResponse getPageResponseListener() {
        return pageResponseListener;
    }

    public void setPageResponseListener(IPageResponse pageResponseListener) {
        this.pageResponseListener = pageResponseListener;
    }


    public List getAllPageData(){
        return pageData;
    }

    /**
     * Position counts across the combined list of all pages; an index past the end throws from
     * List.get.
     */
    public Object getData(int position){
        if(pageData != null){
            return pageData.get(position);
        }else{
            return null;
        }
    }

    public int getDataSize(){
        if(pageData == null){
            return 0;
        }else{
            return pageData.size();
        }
    }

    /**
     * Example: after pages 1 and 2 have arrived, currentPage is 2 and this asks for page 3; while
     * a request runs, the call is dropped by loadPage.
     */
    public void nextPage(){
        loadPage(currentPage + 1);
    }

    /**
     * pageData is dropped first so the cache callback and onDataResponse start from an empty list.
     * When a page is still loading, its answer is dropped on arrival and page 1 is requested then.
     */
    public void reload(){
        //先重置
        pageData = null;
        reloading = loading;
        loadPage(1);
    }

    /**
     * After a reload made while a page was loading, that page's answer (or error) is dropped and
     * page 1 is asked for instead.
     */
    private boolean reloadInstead() {
        if (!reloading) return false;
        reloading = false;
        loadPage(1);
        return true;
    }

    public void loadPage(int page){
        // Only one request may run at a time. Calls made while loading are dropped, not queued (a
        // reload is made when the answer arrives).
        // loading is cleared by onDataResponse, onDataError, or below when onStartRequest refuses.
        if(loading) return; //请求过程中
        if(TextUtils.isEmpty(baseUrl)){
            throw new IllegalArgumentException("PageHttpGetRequest need a base url argument.");
        }
        if(page < 1){
            throw new IllegalArgumentException("PageHttpGetRequest: page cannot less than 1.");
        }
        // Set before onStartRequest, so a loadPage call made from inside the listener is dropped.
        loading = true;

        currentLoadingPage = page;
        if(pageResponseListener != null && pageResponseListener.onStartRequest(page)){
            DataRequest dataRequet = DataRequest.create("http.get")
                                                .setParams(getUrl(page))
                                                .setCachedDataConsumer(this)
                                                .setConsumer(this);

            if(!immediateLoad && ( isClearCacheDecision || cacheDecision != null)){
                //如果设置了即时缓存，那么就不需要读取缓存，直接发起网络请求。
                dataRequet.setCacheDecision(cacheDecision );
            }
            if(immediateLoad){
                dataRequet.setCacheDecision(null).renew();
            }else{
                dataRequet.submit();
            }
        }else{
            // No listener, or the listener refused: nothing is sent, so the flag is released here
            // or every later call would be dropped.
            loading = false;
        }
    }

    private String getUrl(int page){
        String paging  = "page=" + page + "&perpage=" + pageSize;
        String pageurl = "";
        if(baseUrl.indexOf("?") < 0){
            pageurl =  baseUrl + "?" + paging;
        }else{
            pageurl =  baseUrl + "&" + paging;
        }
        LogUtil.d("pageurl ------------ " + pageurl);
        return pageurl;

    }
    @Override
    public void onCachedDataLoaded(String result) {
        // Cached data is used only for page 1; for later pages it is ignored so cached items are
        // not mixed into the appended list.
        if (currentLoadingPage == 1) {
            pageData = parseData(result);
            if(pageResponseListener != null){
                pageResponseListener.onPageCacheResponse(pageData);
            }
        }
    }

    @Override
    public void onDataResponse(String data) {
        loading = false;
        if (reloadInstead()) return;
        // Only now does the loaded page become current, so a failed request leaves currentPage as
        // it was.
        currentPage = currentLoadingPage;
        if(pageData == null){
            pageData = new ArrayList();
        }else if(currentLoadingPage == 1 ){
            pageData.clear();
        }
        List curPageData = parseData(data);
        if(curPageData != null){
            pageData.addAll(curPageData);
        }
        if(pageResponseListener != null){
            // The following page is requested with no consumer, so its answer never reaches this
            // object; immediate loads skip this.
            if(!immediateLoad) {
                //当非即时缓存,预读取下一页
                DataRequest dataRequet = DataRequest.create("http.get")
                        .setParams(getUrl(currentPage + 1));

                if(isClearCacheDecision || cacheDecision != null){
                    dataRequet.setCacheDecision(cacheDecision);
                }
                dataRequet.submit();
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing has_next_page reads as false, so such a response counts as the last
                // page; unparsable JSON does too.
                isLastPage = !jsonObject.optBoolean("has_next_page");
            } catch (JSONException e) {
                isLastPage = true;
                LogUtil.e(e);
            }
            // A null parse result or reaching ParamBuilder.MAX_PAGE also ends paging, even if the
            // server reports more pages.
            if (curPageData == null || isLastPage || currentPage >= ParamBuilder.MAX_PAGE) {
                isLastPage = true;
            }
            pageResponseListener.onPageResponse(pageData, curPageData, currentPage, isLastPage);
        }
    }

    @Override
    public void onDataError(String statusCode, Throwable exception) {
        loading = false;
        if (reloadInstead()) return;
        if(pageResponseListener != null){
            // Reports currentPage, the last page that loaded, not the one that failed: if page 3
            // fails after page 2, the listener gets 2.
            pageResponseListener.onError(statusCode, exception, currentPage);
        }
    }




    /**
     * 从服务器获取的数据列表里解析出数据对象列表
     */
    protected  abstract List parseData(String value);

    /**
     * onStartRequest gates each load; the pageData handed to the other callbacks is the same list
     * object this class keeps filling and clearing, not a copy.
     */
    public static interface IPageResponse{
        /**
         * 分页请求开始时回调
         * @param page
         * @return 返回false,不在执行分页请求.可以用来请求用户是否为最后一页.
         */
        public boolean onStartRequest(int page);
        //使用本地缓存数据
        public void onPageCacheResponse(List pageData);
        public void onPageResponse(List pageData,List currentData ,int page,boolean isLastPage);
        public void onError(String statusCode, Throwable exception, int page);
    }
}
