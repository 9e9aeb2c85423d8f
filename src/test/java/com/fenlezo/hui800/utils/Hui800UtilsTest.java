/*
 * Plain JUnit checks of the three forms a feedback contact may take. An email needs an @ followed
 * by a dotted domain. A QQ number must not start with 0, and 12 digits are too many. A phone
 * number is 11 digits, or an area code, a hyphen and a number, so 10 digits or a trailing letter
 * fail.
 */
package com.fenlezo.hui800.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Hui800UtilsTest {

    @Test
    public void feedbackContactMustBeEmailQqOrPhone() {
        assertTrue(Hui800Utils.isEmail("a.b-c@mail.example.com"));
        assertFalse(Hui800Utils.isEmail("a@b"));
        assertFalse(Hui800Utils.isEmail("ab.example.com"));
        assertTrue(Hui800Utils.isQQ("12345"));
        assertFalse(Hui800Utils.isQQ("01234"));
        assertFalse(Hui800Utils.isQQ("123456789012"));
        assertTrue(Hui800Utils.isTel("13800138000"));
        assertTrue(Hui800Utils.isTel("010-12345678"));
        assertFalse(Hui800Utils.isTel("1380013800"));
        assertFalse(Hui800Utils.isTel("2380013800a"));
    }
}
