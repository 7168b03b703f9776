/*
 * Validates and decodes base-36 tokens written with the digits 0-9 and the letters a-z in either
 * case. isValidTokens checks a '|'-separated list, and the two parsers turn one token into an int
 * or a long.
 */
package com.iflytek.pcconnector.util;

public final class Base36Utils {
    public static boolean isValidTokens(String tokens) {
        boolean ret = true;

        if (tokens == null || tokens.length() == 0) {
            ret = false;
        } else {
            // Each piece is checked on its own, and empty pieces, such as the middle of "a||b",
            // contain no character and so pass.
            String[] arr = tokens.split("\\|");

            for (String sub : arr) {
                String token = sub.toLowerCase();
                int len = token.length();

                for (int i = 0; i < len; i++) {
                    char ch = token.charAt(i);

                    if (((ch < 'a') || (ch > 'z')) && ((ch < '0') || (ch > '9'))) {
                        ret = false;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public static int parseBase36(String digits) {
        int ret = 0;
        int len = digits.length();
        String lower = digits.toLowerCase();

        // Horner's method: "1z" gives 1*36+35 = 71. A character outside 0-9 and a-z still shifts
        // the value by 36 but adds 0, so "1-" gives 36. Any token of up to five digits fits, and
        // six or more can wrap past Integer.MAX_VALUE silently.
        for (int i = 0; i < len; i++) {
            ret *= 36;
            char ch = lower.charAt(i);

            if ((ch >= '0') && (ch <= '9')) {
                ret += ch - '0';
            } else if ((ch >= 'a') && (ch <= 'z')) {
                ret += ch - 'a' + 10;
            }
        }

        return ret;
    }

    /**
     * Uses the same digits as parseBase36 but long arithmetic, so any token of up to twelve digits
     * fits and longer ones can wrap.
     */
    public static long parseBase36Long(String digits) {
        long ret = 0L;
        int len = digits.length();
        String lower = digits.toLowerCase();

        for (int i = 0; i < len; i++) {
            ret *= 36L;
            char ch = lower.charAt(i);

            if ((ch >= '0') && (ch <= '9')) {
                ret += ch - '0';
            } else if ((ch >= 'a') && (ch <= 'z')) {
                ret += ch - 'a' + 10;
            }
        }

        return ret;
    }
}
