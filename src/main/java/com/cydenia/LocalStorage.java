package com.cydenia;

import android.content.Context;

import java.io.File;

/**
 * The folders where the pages keep what they store: init() the runtime's own under
 * AppPaths.filesDir, init(Context) the web views' database folder (see DraggableWebView).
 */
public final class LocalStorage
{
    private LocalStorage()
    {}

    public static void init()
    {
        if (AppPaths.filesDir != null)
        {
            new File(AppPaths.filesDir + "LocalStorage" + File.separator).mkdirs();
        }
    }

    public static void init(Context context)
    {
        context.getDir("database", Context.MODE_PRIVATE);
    }
}
