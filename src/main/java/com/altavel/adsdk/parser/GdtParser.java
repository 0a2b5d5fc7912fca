/*
 * Parses a JSON reply into a GdtEntity. Without a data object, clickid and dstlink stay null,
 * while ret is still set and becomes empty when absent.
 */
package com.altavel.adsdk.parser;

import com.altavel.adsdk.entity.GdtEntity;

import org.json.JSONObject;

public class GdtParser extends BaseParser {

    @Override
    public Object parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        GdtEntity entity = new GdtEntity();
        entity.setRet(json.optString("ret"));
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            entity.setClickid(data.optString("clickid"));
            entity.setDstlink(data.optString("dstlink"));
        }
        return entity;
    }
}
