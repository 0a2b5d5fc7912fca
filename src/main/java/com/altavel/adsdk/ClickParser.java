package com.altavel.adsdk;

import com.altavel.adsdk.parser.BaseParser;

/**
 * For tracking replies, whose body nothing reads.
 */
public class ClickParser extends BaseParser {

    @Override
    public Object parse(String body) {
        return body;
    }
}
