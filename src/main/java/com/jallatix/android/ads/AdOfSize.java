/*
 * A fixed set of built-in ad sizes. The constructor is private, so only the five constants below
 * can exist, and each one carries a byte code.
 */
package com.jallatix.android.ads;

/**
 * 内置广告尺寸
 * 
 * 
 */
public class AdOfSize
{

    private AdOfSize(byte value) {

        this.value = value;
    }

    public static final AdOfSize Size_NA = new AdOfSize((byte) 0);
    public static final AdOfSize Size_480X40 = new AdOfSize((byte) 1);
    public static final AdOfSize Size_320X270 = new AdOfSize((byte) 2);
    public static final AdOfSize Size_320X48 = new AdOfSize((byte) 3);

    /**
     * Code 7 follows code 3; codes 4 through 6 are not assigned to any size here.
     */
    public static final AdOfSize Size_480X64 = new AdOfSize((byte) 7);

    private final byte value;

    /**
     * 获得尺寸的值
     * 
     */
    public byte  getValue() {

        return this.value;
    }

}
