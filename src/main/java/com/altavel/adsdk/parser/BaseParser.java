package com.altavel.adsdk.parser;

/**
 * Turns the body of a reply into the object that TaskEntity.outObject carries.
 */
public abstract class BaseParser {

    public abstract Object parse(String body) throws Exception;
}
