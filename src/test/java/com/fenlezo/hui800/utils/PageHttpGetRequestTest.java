/*
 * Robolectric tests of PageHttpGetRequest paging over the framework's "http.get" DataRequest, with
 * setUp starting StubServer before each test. One request, with page size 2 and a parseData that
 * keeps only shop ids, writes every callback into log as a short string. await idles the main
 * looper until enough page or error entries have arrived, and each test then compares the whole
 * log, so it checks both the order of the callbacks and those that never came. The last test uses
 * DataRequest directly to show how submit and renew treat the cached copy.
 */
package com.fenlezo.hui800.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICachedDataConsumer;
import com.fenlezo.android.framework.data.IConsumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The framework's "http.get" source, its cache and the paging built on it, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class PageHttpGetRequestTest {
    private static final String SHOPS = "http://api.shop-deals.example/v1/android/shops/search.json";

    /**
     * Callbacks in the order they arrive: "startN", "cache[…]", "pageN[…]" with "last" added on
     * the last page, and "errorCODE".
     */
    private final List<String> log = new ArrayList<String>();
    private final PageHttpGetRequest request = new PageHttpGetRequest() {
        @Override
        protected List parseData(String value) {
            List<String> ids = new ArrayList<String>();
            try {
                JSONArray shops = new JSONObject(value).optJSONArray("shops");
                for (int i = 0; shops != null && i < shops.length(); i++) {
                    ids.add(shops.getJSONObject(i).getString("id"));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            return ids;
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        // Two rows per page, so two pages give four ids.
        request.setPageSize(2);
        request.setPageResponseListener(new PageHttpGetRequest.IPageResponse() {
            // Logs the page about to load and returns true each time.
            public boolean onStartRequest(int page) {
                log.add("start" + page);
                return true;
            }

            public void onPageCacheResponse(List pageData) {
                log.add("cache" + pageData);
            }

            public void onPageResponse(List pageData, List currentData, int page, boolean isLastPage) {
                log.add("page" + page + pageData + (isLastPage ? "last" : ""));
            }

            public void onError(String statusCode, Throwable exception, int page) {
                log.add("error" + statusCode);
            }
        });
    }

    /** Idles the UI thread until `count` answers (page, error) have arrived. */
    private void await(int count) throws InterruptedException {
        // A 10 s deadline with 5 ms sleeps. The assertion message is the log, so a timeout shows
        // what did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (answers() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(log.toString(), count, answers());
    }

    /**
     * Counts only page and error entries; start and cache entries are not answers.
     */
    private int answers() {
        int n = 0;
        for (String s : log) {
            n += s.startsWith("page") || s.startsWith("error") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void page1ReplacesPage2AppendsCachedCopyComesFirstAndRenewSkipsIt() throws Exception {
        request.setBaseUrl(SHOPS);
        request.reload();
        await(1);
        // Copied before the next page loads, to compare with the later results.
        List<?> page1 = new ArrayList<Object>(request.getAllPageData());
        request.nextPage();
        // Ignored while page 2 is in flight: the expected log has one start2, and await(2) gets
        // only one more answer.
        request.nextPage(); // dropped: page 2 is still loading
        await(2);
        List<?> all = request.getAllPageData();
        assertEquals(4, all.size());
        // Page 2 is appended after page 1, which stays at the front.
        assertEquals(page1, all.subList(0, 2));
        // A reload with the default setting logs the cached page 1 before the fresh one.
        request.reload();
        await(3);
        // With immediate load set, the next reload logs only start1 and page1, with no cache
        // entry.
        request.setImmediateLoad(true);
        request.reload();
        await(4);
        // The expected log. The page-2 entry carries all four ids, and only the third load logs a
        // cache entry before its page.
        assertEquals("[start1, page1" + page1 + ", start2, page2" + all + ", start1, cache" + page1 + ", page1" + page1
                + ", start1, page1" + page1 + "]", log.toString());
    }

    @Test
    public void aReloadWhileTheNextPageLoadsDropsThatPageAndLoadsPage1Again() throws Exception {
        request.setBaseUrl(SHOPS);
        request.setImmediateLoad(true);
        request.reload();
        await(1);
        List<?> page1 = new ArrayList<Object>(request.getAllPageData());
        request.nextPage();
        // A reload right after nextPage: start2 is logged but its answer never arrives, and the
        // data goes back to page 1 alone.
        request.reload();
        await(2);
        assertEquals(page1, request.getAllPageData());
        assertEquals("[start1, page1" + page1 + ", start2, start1, page1" + page1 + "]", log.toString());
    }

    @Test
    public void missingHasNextPageEndsPagingAndAnHttpErrorReachesOnError() throws Exception {
        // The answer from this URL has no hasNextPage and no shops array, so page 1 is empty and
        // marked last.
        request.setBaseUrl("http://m.api.deals.example/api/checkconfig");
        request.reload();
        await(1);
        // nextPage uses the new base URL. That path gives a 404, so page 2 ends in onError instead
        // of a page entry.
        request.setBaseUrl("http://api.shop-deals.example/v1/android/no/such.json");
        request.nextPage();
        await(2);
        assertEquals("[start1, page1[]last, start2, error404]", log.toString());
    }

    @Test
    public void renewSkipsTheCachedCopyEvenWithTheDefaultDecision() throws Exception {
        // Three rounds on one URL. The first submit has no cached copy yet. The second round
        // renews, which logs no cache entry even though a copy exists. The third submit gets the
        // cached copy before its page.
        for (int i = 0; i < 3; i++) {
            DataRequest r = DataRequest.create("http.get").setParams(SHOPS + "?perpage=1")
                    .setCachedDataConsumer(new ICachedDataConsumer<String>() {
                        public void onCachedDataLoaded(String data) {
                            log.add("cache");
                        }
                    }).setConsumer(new IConsumer<String>() {
                        public void onDataResponse(String data) {
                            log.add("page");
                        }

                        public void onDataError(String message, Throwable error) {
                            log.add("error");
                        }
                    });
            if (i == 1) {
                r.renew();
            } else {
                r.submit();
            }
            // await counts answers across all rounds, so round i waits for a total of i+1.
            await(i + 1);
        }
        assertEquals("[page, page, cache, page]", log.toString());
    }
}
