/*
 * Decides whether a codec feature is blacklisted on this device, using a bundled JSON resource
 * whose top-level keys are CodecFeature names, each holding an array of rule objects. On the first
 * request for a feature, isBlacklisted reads and parses the resource and evaluates the rules
 * against Build properties. It caches one boolean per feature in a static map that is never
 * cleared. Beyond that, the codec name matters only in that names starting with OMX.google are
 * never blacklisted. Malformed rules are skipped, but a missing resource or feature array returns
 * true without caching, so the next call tries again.
 */
package com.valsafen.mediacodec.util.blacklist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistLoader {
    private static Map<CodecFeature, Boolean> blacklistCache;

    /**
     * Throws JSONException when property or regexs is missing, or when property is not a key that
     * BlacklistProperty.fromKey knows; whitelist defaults to false.
     */
    private static BlacklistEntry parseEntry(JSONObject object) throws JSONException {
        String property = object.getString(BlacklistJsonKey.property.name());
        JSONArray array = object.getJSONArray(BlacklistJsonKey.regexs.name());
        int length = array.length();
        String[] regexs = new String[length];
        for (int i = 0; i < length; ++i) {
            regexs[i] = array.getString(i);
        }
        boolean whitelist = object.optBoolean(BlacklistJsonKey.whitelist.name(), false);
        try {
            BlacklistProperty key = BlacklistProperty.fromKey(property);
            return new BlacklistEntry(key, regexs, whitelist);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Cannot parse BlacklistKey  [" + BlacklistJsonKey.property.name() + "]");
        }
    }

    /**
     * Joins lines with no separator, so line breaks disappear from the returned text.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * A malformed rule object is skipped, but an element that is not an object makes getJSONObject
     * throw, which fails the whole feature.
     */
    private static List<BlacklistEntry> parseEntries(JSONArray array) throws JSONException {
        List<BlacklistEntry> entries = new ArrayList<>();
        for (int index = 0; index < array.length(); ++index) {
            JSONObject object = array.getJSONObject(index);
            try {
                BlacklistEntry entry = parseEntry(object);
                entries.add(entry);
            } catch (JSONException jsonException) {
                //ignore this record and move on
            }
        }
        return entries;
    }


    public static boolean isBlacklisted(CodecFeature codecFeature, String codecName) {
        if (codecName.startsWith("OMX.google")) {
            return false;
        }
        if (blacklistCache == null) {
            blacklistCache = new HashMap<>();
        }

        // Loads a feature only while it has no cached value; evaluate never returns null, so after
        // one successful load the feature is not parsed again.
        if (blacklistCache.get(codecFeature) == null) {
            try {
                InputStream stream = BlacklistLoader.class.getClassLoader().getResourceAsStream("ValsaFen/mediacodec.blacklist.json");
                JSONObject root = new JSONObject(readText(stream));
                JSONArray array = root.getJSONArray(codecFeature.name());
                List<BlacklistEntry> entries = parseEntries(array);
                blacklistCache.put(codecFeature, evaluate(entries));
            } catch (Exception e) {
                // Any failure, such as a missing resource giving a null stream, bad JSON or an
                // absent feature key, counts as blacklisted and caches nothing.
                return true;
            }
        }
        Boolean result = blacklistCache.get(codecFeature);
        return result != null ? result : false;
    }

    /**
     * The first entry with a pattern that fully matches its property's value decides the result: a
     * blacklist entry gives true and a whitelist entry gives false. No match gives false. With a
     * whitelist entry on MODEL "Pixel.*" followed by a blacklist entry on DEVICE ".*", a Pixel
     * model gives false and any other model gives true.
     */
    private static boolean evaluate(List<BlacklistEntry> entries) {
        Boolean result = null;
        for (BlacklistEntry entry : entries) {
            if (result != null) break;
            for (String pattern : entry.patterns) {
                if (entry.property.getValue() != null && entry.property.getValue().matches(pattern)) {
                    result = !entry.whitelist;
                    break;
                }

            }
        }
        return result != null ? result : false;
    }

    private static String readText(InputStream stream) throws IOException {
        String text = readStream(stream);
        stream.close();
        return text;
    }
}
