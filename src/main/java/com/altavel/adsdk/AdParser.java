/*
 * Turns an ad reply into an AdEntity by reflection over its public fields, so a new public field
 * is read from the JSON key of the same name with no change here. int and String fields are read
 * directly, words becomes WordsEntity objects, pt becomes a map from second to urls, and every
 * other field is read as a list of strings.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.parser.BaseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Makes an AdEntity of the ad server's JSON: each field takes the value of the same name.
 */
public class AdParser extends BaseParser {

    @Override
    public Object parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        AdEntity ad = new AdEntity();
        // Keys that are absent or JSON null are skipped, so the field keeps its default from
        // AdEntity.
        for (Field field : AdEntity.class.getFields()) {
            String name = field.getName();
            if (!json.has(name) || json.isNull(name)) {
                continue;
            }
            if (field.getType() == int.class) {
                // optInt coerces: "5" becomes 5, and a value that is not a number becomes 0.
                field.setInt(ad, json.optInt(name));
            } else if (field.getType() == String.class) {
                field.set(ad, json.optString(name));
            } else if (name.equals(ParserTags.words)) {
                JSONArray words = json.getJSONArray(name);
                for (int i = 0; i < words.length(); i++) {
                    JSONObject w = words.getJSONObject(i);
                    ad.words.add(new WordsEntity(w.optString("w"), w.optString("c")));
                }
            } else if (name.equals("pt")) {
                JSONObject pt = json.getJSONObject(name);
                for (Iterator<String> it = pt.keys(); it.hasNext(); ) {
                    String second = it.next();
                    // Keys are seconds written as text, so {"3":["u"]} maps 3 to ["u"]; a key that
                    // is not a number throws NumberFormatException and the whole parse fails.
                    ad.pt.put(Integer.valueOf(second), strings(pt.getJSONArray(second)));
                }
            } else {
                // A value that is not an array throws JSONException here, which fails the whole
                // parse.
                field.set(ad, strings(json.getJSONArray(name)));
            }
        }
        return ad;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
