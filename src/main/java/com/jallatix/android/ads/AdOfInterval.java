/*
 * Four fixed ad rotation intervals as int constants, from 15000 to 60000 in steps of 15000.
 */
package com.jallatix.android.ads;

/**
 * 广告轮播间隔
 * <T15000,T30000,T45000,T60000>
 * 
 */
public class AdOfInterval
{
    public static final int Interval_15 = 15000;
    public static final int Interval_30 = 30000;
    public static final int Interval_45 = 45000;
    public static final int Interval_60 = 60000;
}
