/*
 * Device properties a blacklist rule can test, each returning its current Build value as a string
 * for regex matching.
 */
package com.valsafen.mediacodec.util.blacklist;

import android.os.Build;

enum BlacklistProperty {

    VERSION_SDK_INT {
        @Override
        String getValue() {
            // The SDK level as decimal text, so API 23 becomes "23" and patterns must match
            // digits.
            return "" + Build.VERSION.SDK_INT;
        }
    },
    DEVICE {
        @Override
        String getValue() {
            return Build.DEVICE;
        }
    },
    HARDWARE {
        @Override
        String getValue() {
            return Build.HARDWARE;
        }
    },
    MODEL {
        @Override
        String getValue() {
            return Build.MODEL;
        }
    };

    abstract String getValue();

    /**
     * Maps the JSON property strings to constants; any other string, including one with different
     * case, throws IllegalArgumentException, and parseEntry turns that into a skipped rule.
     */
    public static BlacklistProperty fromKey(String key) {
        switch (key) {
            case "Build.HARDWARE":
                return HARDWARE;
            case "Build.DEVICE":
                return DEVICE;
            case "Build.VERSION.SDK_INT":
                return VERSION_SDK_INT;
            case "Build.MODEL":
                return MODEL;
            default:
                throw new IllegalArgumentException(key + " not recognized as blacklist property");
        }
    }
}
