package com.cydenia.util;

import java.io.Closeable;
import java.util.Collection;
import java.util.Map;

/**
 * Null-safe clearing of collections and quiet closing of streams and cursors.
 */
public final class CollectionUtil
{
    private CollectionUtil()
    {}

    public static void clear(Collection<?> collection)
    {
        if (collection != null)
        {
            collection.clear();
        }
    }

    public static void clear(Map<?, ?> map)
    {
        if (map != null)
        {
            map.clear();
        }
    }

    /**
     * Closes a stream or cursor, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {}
        }
    }
}
