/*
 * Keys of one rule object in the blacklist JSON; name() supplies the literal key strings.
 */
package com.valsafen.mediacodec.util.blacklist;

public enum BlacklistJsonKey {
    property,
    regexs,
    whitelist
}
