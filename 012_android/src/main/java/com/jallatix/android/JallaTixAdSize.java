/*
 * Maps ad size codes to pixel width and height, and picks the code to request for banners and
 * full-screen posters from the device density in JallaTixDeviceInfo. Two static lists, filled once
 * in ascending width order, drive the choice. The choice takes an exact width match first,
 * otherwise the entry before the first wider one, otherwise the widest entry.
 */
package com.jallatix.android;

import java.util.ArrayList;

/**
 * This class contains the codes of supported ad size.
 *
 */
public final class JallaTixAdSize {
	/**
	 * 内嵌广告条反馈尺寸
	 */
	public static final int Size_320X50 = 38;
	public static final int Size_300X250 = 40;
	public static final int Size_728X90 = 42;
	public static final int Size_468X60 = 41;
	public static final int Size_480X75 = 46;
	public static final int Size_640X100 = 48;
	
	// 文字条幅
	public static final int Size_word_Banner = 26;
	
	/**
	 * 全屏广告反馈尺寸
	 */
	public static final int Poster_300X250 = 3;
	public static final int Poster_320X480 = 5;
	public static final int Poster_600X500 = 6;
	public static final int Poster_640X960 = 10;
	
	/**
	 * Sentinel code; both dimension lookups give 0 for it.
	 */
	protected static final int Size_NA = -1;
	
	/**
	 * 广告尺寸对应的标识位：文字条幅返回1，其它尺寸返回0x166
	 */
	static long getSizeFlag(int sizeCode) {
		if(sizeCode == Size_word_Banner) {
			// 0x00L << 31 is 0, so the OR leaves 1 here and 0x166 for every other code.
			return 0x00L << 31 | 1;
		} else {
			return 0x00L << 31 | 0x166L;
		}
	}
	
	/**
	 * @hide
	 */
	final static class SizeEntry {
		public int pixelWidth;
		public int sizeCode;
		public SizeEntry(int width, int code) {
			pixelWidth = width;
			sizeCode = code;
		}
	};
	/**
	 * Both lists must stay sorted by ascending width, because the fallback picks the entry just
	 * before the first wider one.
	 */
	private static final ArrayList<SizeEntry> posterSizes = new ArrayList<SizeEntry>(8);
	private static final ArrayList<SizeEntry> bannerSizes = new ArrayList<SizeEntry>(4);
	
	static {
		bannerSizes.add(new SizeEntry(320,Size_320X50));
		bannerSizes.add(new SizeEntry(480,Size_480X75));
		bannerSizes.add(new SizeEntry(640,Size_640X100));
		posterSizes.add(new SizeEntry(300,Poster_300X250));
		posterSizes.add(new SizeEntry(320,Poster_320X480));
		posterSizes.add(new SizeEntry(600,Poster_600X500));
		posterSizes.add(new SizeEntry(640,Poster_640X960));
	}
	
	/**
	 * 根据当前设备密度得到访问服务器时可以申请的横幅尺寸参数，密度限制在1－2之间
	 * 供于内嵌广告服务
	 * @return int 广告尺寸
	 * @hide
	 */
	public static int getFixAdBanner() {
		// Density is clamped to 1 to 2 and the target width is 320 times it. For example, 1.5
		// gives 480, which is Size_480X75, and 0.75 is clamped to 1, giving 320 and Size_320X50. A
		// density of 1.3 gives 416; there is no exact match, and 480 at index 1 is the first wider
		// width, so Size_320X50 is chosen.
		int startSize = -1;
		float density = JallaTixDeviceInfo.density;
		if(density < 1.0f) {
			density = 1.0f;
		} else if(density > 2.0f) {
			density = 2.0f;
		}
		int sizeRate = (int)(320 * density);
		for(SizeEntry innerEntry : bannerSizes) {
			if(innerEntry.pixelWidth == sizeRate) {
				startSize = innerEntry.sizeCode;
				break;
			}
		}
		if(startSize == -1) {
			for(int i=0; i<posterSizes.size(); i++) {
				if(bannerSizes.get(i).pixelWidth > sizeRate) {
					startSize = bannerSizes.get(i>0?i-1:0).sizeCode;
					break;
				}
			}
			if(startSize == -1) {
				startSize = bannerSizes.get(bannerSizes.size()-1).sizeCode;
			}
		}
		return startSize;
	}
	
	/**
	 * 当前设备持有的广告获得能力，根据不同设备反馈对应的广告
	 * 供于全屏广告服务
	 * @return int 广告类型
	 * @hide
	 */
	public static int filterPosterSize() {
		// Density has only a lower bound of 1 here, and the target width is 300 times it. For
		// example, 2.0 gives 600, which is Poster_600X500. A density of 1.5 gives 450, where 600
		// is the first wider width, so Poster_320X480 is chosen. A density of 3.0 gives 900, where
		// nothing is wider, so the last entry, Poster_640X960, is used.
		int startSize = -1;
		float density = JallaTixDeviceInfo.density;
		if(density < 1.0f) {
			density = 1.0f;
		}
		int sizeRate = (int)(300 * density);
		for(SizeEntry innerEntry : posterSizes) {
			if(innerEntry.pixelWidth == sizeRate) {
				startSize = innerEntry.sizeCode;
				break;
			}
		}
		if(startSize == -1) {
			for(int i=0; i<posterSizes.size(); i++) {
				if(posterSizes.get(i).pixelWidth > sizeRate) {
					startSize = posterSizes.get(i>0?i-1:0).sizeCode;
					break;
				}
			}
			if(startSize == -1) {
				startSize = posterSizes.get(posterSizes.size()-1).sizeCode;
			}
		}
		return startSize;
	}
	
	/**
	 * 需要返回广告代码所对应的宽
	 * @param code 广告尺寸代码
	 * @return int
	 * @hide
	 */
	static final int getPixelWidth(int code) {
		// The word banner, Size_NA and any unlisted code give 0. The 468 and 728 codes have widths
		// here although neither selection list contains them.
		switch(code) {
			case Size_320X50:
				return 320;
			case Size_300X250:
				return 300;
			case Size_468X60:
				return 468;
			case Size_728X90:
				return 728;
			case Size_480X75:
				return 480;
			case Size_640X100:
				return 640;
			case Size_word_Banner:
				return 0;
			case Poster_300X250:
				return 300;
			case Poster_320X480:
				return 320;
			case Poster_600X500:
				return 600;
			case Poster_640X960:
				return 640;
			case Size_NA:
			default:
				return 0;
		}
	}
	
	/**
	 * 需要返回广告代码所对应的高
	 * @param code 广告尺寸代码
	 * @return int
	 * @hide
	 */
	static final int getPixelHeight(int code) {
		// Covers the same codes as getPixelWidth, with 0 for the word banner and for unknown
		// codes.
		switch(code) {
			case Size_320X50:
				return 50;
			case Size_300X250:
				return 250;
			case Size_468X60:
				return 60;
			case Size_728X90:
				return 90;
			case Size_480X75:
				return 75;
			case Size_640X100:
				return 100;
			case Size_word_Banner:
				return 0;
			case Poster_300X250:
				return 250;
			case Poster_320X480:
				return 480;
			case Poster_600X500:
				return 500;
			case Poster_640X960:
				return 960;
			case Size_NA:
			default:
				return 0;
		}
	}
	
}
