/*
 * Holds one shared network timeout of 8000 ms (eight seconds) as a mutable static.
 */
package net.cyneza.ad.banner;

public class NetConfig {
    public static int timeoutMillis = 8000;
}
