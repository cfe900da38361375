/*
 * Holds the integer codes for banner, text and poster ad sizes and maps them to pixel dimensions.
 * normalizePosterSize keeps a valid poster code and turns any other code into 320x320.
 * getPixelWidth and getPixelHeight return 0 for the text banner and for unknown codes.
 * chooseBannerSize picks one of three banner sizes from the screen width in JallaTixDeviceInfo.
 * getSizeCode returns 1 for the text banner and 0x166 for every other code.
 */
package com.jallatix.android;

/**
 * {@link BaseAdView}广告尺寸常量类
 * 
 * 横幅广告提供如下的尺寸选择：
 * 
 * 38号320x50
 * 46号480x75
 * 48号640x100
 * 41号468x60
 * 42号728x90
 * 40号300x250
 * 
 * 文字广告：
 * 26号
 * 
 * 广告海报提供如下尺寸选择：
 * 
 * 3号300x250
 * 1号320x320
 * 6号600x500
 * 2号640x640
 * 5号320x480
 * 10号640x960
 * 
 * 
 * 本类的默认的无效值为Size_NA
 * 
 * 
 */
public final class JallaTixAdSize {
	public static final int Size_320X50 = 38;
	public static final int Size_480X75 = 46;
	public static final int Size_640X100 = 48;
	public static final int Size_468X60 = 41;
	public static final int Size_728X90 = 42;
	public static final int Size_300X250 = 40;
	public static final int Size_word_Banner = 26;
	protected static final int Size_NA = -1;

	/**
	 * 默认尺寸：320*320
	 */
	public static final int Poster_320X320 = 1;

	/**
	 * 300*250
	 */
	public static final int Poster_300X250 = 3;

	/**
	 * 320X480
	 */
	public static final int Poster_320X480 = 5;
	/**
	 * 640X640
	 */
	public static final int Poster_640X640 = 2;
	/**
	 * 600X500
	 */
	public static final int Poster_600X500 = 6;

	/**
	 * 640X960
	 */
	public static final int Poster_640X960 = 10;

	/**
	 * Banner codes are not treated as poster codes here, so Size_300X250 (40) normalizes to
	 * Poster_320X320 (1), not to Poster_300X250 (3).
	 */
	static final int normalizePosterSize(int adSize) {
		switch (adSize) {
		case Poster_320X480:
			return Poster_320X480;
		case Poster_320X320:
			return Poster_320X320;
		case Poster_640X640:
			return Poster_640X640;
		case Poster_300X250:
			return Poster_300X250;
		case Poster_600X500:
			return Poster_600X500;
		case Poster_640X960:
			return Poster_640X960;
		default:
			return Poster_320X320;
		}

	}

	/**
	 * Size_300X250 and Poster_300X250 are different codes with the same 300-pixel width. Size_NA
	 * and any other unknown code give 0.
	 */
	static final int getPixelWidth(int adSize) {
		switch (adSize) {
		case Poster_320X480:
			return 320;
		case Poster_320X320:
			return 320;
		case Poster_640X640:
			return 640;
		case Poster_300X250:
			return 300;
		case Poster_600X500:
			return 600;
		case Poster_640X960:
			return 640;
		case Size_word_Banner:
			return 0;
		case Size_480X75:
			return 480;
		case Size_640X100:
			return 640;
		case Size_468X60:
			return 468;
		case Size_728X90:
			return 728;
		case Size_320X50:
			return 320;
		case Size_300X250:
			return 300;
		default:
			return 0;
		}
	}

	static final int getPixelHeight(int adSize) {
		switch (adSize) {
		case Poster_320X480:
			return 480;
		case Poster_320X320:
			return 320;
		case Poster_640X640:
			return 640;
		case Poster_300X250:
			return 250;
		case Poster_600X500:
			return 500;
		case Poster_640X960:
			return 960;
		case Size_word_Banner:
			return 0;
		case Size_480X75:
			return 75;
		case Size_640X100:
			return 100;
		case Size_468X60:
			return 60;
		case Size_728X90:
			return 90;
		case Size_320X50:
			return 50;
		case Size_300X250:
			return 250;
		default:
			return 0;
		}
	}

	// 选择不超过屏幕宽度且最接近屏幕宽度的横幅尺寸
	static int chooseBannerSize() {
		// Starts from 320x50 even when the screen is narrower. A wider size replaces it only if it
		// fits, with a gap of 0 or more, and leaves a smaller gap. For a 720-pixel screen the gaps
		// are 400, 240 and 80, so 640x100 wins. For a 480-pixel screen they are 160, 0 and -160,
		// so 480x75 wins.
		int adSize = JallaTixAdSize.Size_320X50;
		int screeWidth = JallaTixDeviceInfo.screenWidth;
		int minus = screeWidth - getPixelWidth(JallaTixAdSize.Size_320X50);
		int minus2 = screeWidth
				- getPixelWidth(JallaTixAdSize.Size_480X75);
		if (minus2 >= 0 && minus > minus2) {
			minus = minus2;
			adSize = JallaTixAdSize.Size_480X75;
		}
		minus2 = screeWidth
				- getPixelWidth(JallaTixAdSize.Size_640X100);
		if (minus2 >= 0 && minus > minus2) {
			minus = minus2;
			adSize = JallaTixAdSize.Size_640X100;
		}
		return adSize;
	}

	static long getSizeCode(int size)
	{
		if(size==Size_word_Banner)
		{
			return 1;
		}
		else if(size == Poster_300X250 || size == Poster_320X480
				|| size == Poster_320X320)
		{
			return 0x166;
		}
		return 0x166;
	}
}
