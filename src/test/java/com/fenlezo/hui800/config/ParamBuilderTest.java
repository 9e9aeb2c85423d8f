/*
 * Plain JUnit checks of how ParamBuilder collects name/value pairs and how parseGetUrl turns them
 * into a GET URL.
 */
package com.fenlezo.hui800.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParamBuilderTest {

    @Test
    public void buildsQueryInAppendOrderEncodingOnlyValues() {
        ParamBuilder pb = new ParamBuilder();
        // With no pairs, the URL comes back unchanged, with no trailing "?".
        assertEquals(ParamBuilder.SHOPLIST_URL, ParamBuilder.parseGetUrl(ParamBuilder.SHOPLIST_URL, pb.getParamList()));

        pb.append(ParamBuilder.KEYWORDS, "咖啡 店");
        pb.append(ParamBuilder.PAGE_INDEX, 1);
        pb.append("a b", "x&y");
        // Pairs come out in append order, joined by &. Only values are encoded, as UTF-8 in
        // lowercase hex with a space as %20 and & as %26. The name "a b" and the int 1 pass
        // through as they are.
        assertEquals(ParamBuilder.SHOPLIST_URL + "?keywords=%e5%92%96%e5%95%a1%20%e5%ba%97&page=1&a b=x%26y",
                ParamBuilder.parseGetUrl(ParamBuilder.SHOPLIST_URL, pb.getParamList()));
    }

    @Test
    public void removeDropsEveryPairOfThatName() {
        ParamBuilder pb = new ParamBuilder();
        pb.append(ParamBuilder.PAGE_INDEX, 1);
        pb.append(ParamBuilder.PAGE_SIZE, 10);
        pb.append(ParamBuilder.PAGE_INDEX, 2);
        // Both page pairs are removed, and perpage=10 stays.
        pb.remove(ParamBuilder.PAGE_INDEX);
        assertEquals("/s?perpage=10", ParamBuilder.parseGetUrl("/s", pb.getParamList()));
    }
}
