/*
 * Percent-encodes strings by hand: urlEncode escapes a fixed set of ASCII characters, leaves other
 * ASCII as is, and turns each char at or above 0x80 into its UTF-8 bytes through toUTF8, which
 * writes each byte as % plus two hex digits from toHexString.
 */
package com.fenlezo.hui800.utils;

public class StringUtil {
    public static String toHexString(byte ch) {
        String hex = null;

        try {
            // The byte widens to int with its sign, the OR sets the top 24 bits, so toHexString
            // always gives eight digits and substring(6) keeps the last two, lower case. Example:
            // 0x0A gives ffffff0a, then 0a; (byte)0xC3 gives c3.
            hex = Integer.toHexString(ch | 0xffffff00).substring(6);
        } catch (Exception ex) {
            hex = null;
        }

        return hex;
    }

    /**
     * Works on one UTF-16 char, so only the one-, two- and three-byte UTF-8 forms occur. Example:
     * U+00E9 gives %c3%a9, U+4E2D gives %e4%b8%ad.
     */
    public static String toUTF8(char ch) {
        StringBuffer sb = new StringBuffer();

        if (ch < 0x80) {
            // ASCII is returned raw, not escaped.
            sb.append(ch);
        } else if (ch < 0x800) {
            sb.append("%" + toHexString((byte) (0xC0 | (ch >> 6))));
            sb.append("%" + toHexString((byte) (0x80 | (ch & 0x3F))));
        } else {
            sb.append("%" + toHexString((byte) (0xE0 | (ch >> 12))));
            sb.append("%" + toHexString((byte) (0x80 | ((ch >> 6) & 0x3F))));
            sb.append("%" + toHexString((byte) (0x80 | (ch & 0x3F))));
        }

        return sb.toString();
    }

    /**
     * urlEncoder
     *
     * @param sUrl
     * @return
     */
    public static String urlEncode(String sUrl) {
        // null yields an empty string, not an exception.
        if (sUrl == null) {

            return "";
        }

        StringBuffer encoded = new StringBuffer();
        char c;
        int i;

        for (i = 0; i < sUrl.length(); i++) {
            c = sUrl.charAt(i);

            // Escapes are fixed literals, so hex case varies: %2F and %2E are upper case but %3c
            // is lower case.
            switch (c) {
                case ' ':
                    encoded.append("%20");
                    break;

                case '%':
                    encoded.append("%25");
                    break;

                case '<':
                    encoded.append("%3c");
                    break;

                case '>':
                    encoded.append("%3e");
                    break;

                case '#':
                    encoded.append("%23");
                    break;

                case '/':
                    encoded.append("%2F");
                    break;

                case '.':
                    encoded.append("%2E");
                    break;

                case '+':
                    encoded.append("%2b");
                    break;

                case '\\':
                    encoded.append("%5c");
                    break;

                case '[':
                    encoded.append("%5b");
                    break;

                case ']':
                    encoded.append("%5d");
                    break;

                case '^':
                    encoded.append("%5e");
                    break;

                case '{':
                    encoded.append("%7b");
                    break;

                case '}':
                    encoded.append("%7d");
                    break;

                case '&':
                    encoded.append("%26");
                    break;

                case '~':
                    encoded.append("%7e");
                    break;

                case '\'':
                    encoded.append("%27");
                    break;

                default:

                    // Any other ASCII, including letters, digits, = and ?, is copied unchanged.
                    if (c < 0x80) {
                        encoded.append(sUrl.charAt(i));
                    } else {
                        encoded.append(toUTF8(c));
                    }

                    break;
            }
        }

        return encoded.toString();
    }
}
