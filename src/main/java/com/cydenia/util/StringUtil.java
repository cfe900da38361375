package com.cydenia.util;

import org.json.JSONObject;

public final class StringUtil
{
    private StringUtil()
    {}

    /**
     * Quotes a string as a JavaScript string literal, escaping quotes, backslashes and control
     * characters; null gives "".
     */
    public static String quote(String s)
    {
        return JSONObject.quote(s);
    }
}
