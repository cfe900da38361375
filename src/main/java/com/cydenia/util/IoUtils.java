package com.cydenia.util;

import java.io.Closeable;

public final class IoUtils
{
    private IoUtils()
    {}

    /**
     * Closes quietly, as CollectionUtil.closeQuietly does.
     */
    public static void close(Closeable closeable)
    {
        CollectionUtil.closeQuietly(closeable);
    }
}
