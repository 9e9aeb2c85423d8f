package com.fenlezo.hui800.utils;

public class StringUtil {
    public static String toHexString(byte ch) {
        String str = null;

        try {
            // The OR sign-extends to an int with the top 24 bits set, so toHexString always gives
            // 8 digits. substring(6) keeps the last two. Example: byte 0x0A gives "ffffff0a", then
            // "0a".
            str = Integer.toHexString(ch | 0xffffff00).substring(6);
        } catch (Exception ex) {
            str = null;
        }

        return str;
    }

    /**
     * Percent-encodes one UTF-16 char as 1 to 3 UTF-8 bytes in lowercase hex. Characters below
     * 0x80 are returned unescaped. Example: 0xE9 gives "%c3%a9". Each surrogate half is encoded on
     * its own.
     */
    public static String toUTF8(char ch) {
        StringBuffer sb = new StringBuffer();

        if (ch < 0x80) {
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
        if (sUrl == null) {

            return "";
        }

        StringBuffer StrUrl = new StringBuffer();
        char c;
        int i;

        for (i = 0; i < sUrl.length(); i++) {
            c = sUrl.charAt(i);

            switch (c) {
                case ' ':
                    StrUrl.append("%20");
                    break;

                case '%':
                    // '%' is escaped so that input which is already encoded gets encoded again
                    // rather than passed through.
                    StrUrl.append("%25");
                    break;

                case '<':
                    StrUrl.append("%3c");
                    break;

                case '>':
                    StrUrl.append("%3e");
                    break;

                case '#':
                    StrUrl.append("%23");
                    break;

                case '/':
                    StrUrl.append("%2F");
                    break;

                case '.':
                    StrUrl.append("%2E");
                    break;

                case '+':
                    StrUrl.append("%2b");
                    break;

                case '\\':
                    StrUrl.append("%5c");
                    break;

                case '[':
                    StrUrl.append("%5b");
                    break;

                case ']':
                    StrUrl.append("%5d");
                    break;

                case '^':
                    StrUrl.append("%5e");
                    break;

                case '{':
                    StrUrl.append("%7b");
                    break;

                case '}':
                    StrUrl.append("%7d");
                    break;

                case '&':
                    StrUrl.append("%26");
                    break;

                case '~':
                    StrUrl.append("%7e");
                    break;

                case '\'':
                    StrUrl.append("%27");
                    break;

                default:

                    if (c < 0x80) {
                        StrUrl.append(sUrl.charAt(i));
                    } else {
                        StrUrl.append(toUTF8(c));
                    }

                    break;
            }
        }

        return StrUrl.toString();
    }
}
