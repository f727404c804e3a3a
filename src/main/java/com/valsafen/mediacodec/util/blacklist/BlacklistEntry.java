/*
 * One parsed blacklist rule: the device property to test, the regular expressions matched against
 * its value, and whether a match exempts the device instead of blocking it.
 */
package com.valsafen.mediacodec.util.blacklist;

class BlacklistEntry {
    public BlacklistEntry(BlacklistProperty key, String[] regexs, boolean whitelist) {
        this.property = key;
        this.patterns = regexs;
        this.whitelist = whitelist;
    }

    final BlacklistProperty property;
    final String[] patterns;
    final boolean whitelist;
}
