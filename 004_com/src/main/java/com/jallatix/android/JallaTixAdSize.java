/*
 * Maps ad size codes to pixel dimensions and chooses a banner or poster code for the current
 * screen density. Two static lists, filled once in the static block and ordered by ascending
 * width, each pair a width with its size code. getFixAdBanner and filterPosterSize scale a base
 * width by JallaTixDeviceInfo.density and look for an exact match, otherwise falling back to the
 * entry just before the first wider one. getSizeWidth and getSizeHeight turn a code back into
 * pixels, using the device screen for ad type 2.
 */
package com.jallatix.android;

import java.util.ArrayList;

public final class JallaTixAdSize {

	/**
	 * Pairs an ad width in pixels with the size code returned for it; heights are looked up
	 * separately by code.
	 */
	static final class SizeEntry {
		public int width;
		public int code;

		public SizeEntry(int width, int code) {
			this.width = width;
			this.code = code;
		}
	}

	private final static ArrayList<SizeEntry> fixBannerSizes = new ArrayList<SizeEntry>(
			4);
	private final static ArrayList<SizeEntry> posterSizes = new ArrayList<SizeEntry>(
			8);

	/**
	 * banner ad size,
	 * <br>
	 * w:320 h:50
	 */
	public final static int Size_320X50 = 38;

	/**
	 * banner ad size,
	 * <br>
	 * w:480 h:75
	 */
	public final static int Size_480X75 = 46;

	/**
	 * banner ad size,
	 * <br>
	 * w:640 h:100
	 */
	public final static int Size_640X100 = 48;

	/**
	 * text banner size, which has no fixed width or height
	 */
	public final static int Size_word_Banner = 26;

	/**
	 * w:300 h:250
	 */
	public final static int Size_300X250 = 40;

	/**
	 * w:728 h:90
	 */
	public final static int Size_728X90 = 42;

	/**
	 * w:468 h:60
	 */
	public final static int Size_468X60 = 41;

	/**
	 * poster size, w:300 h:250
	 */
	public final static int Poster_300X250 = 3;

	/**
	 * poster size, w:320 h:480
	 */
	public final static int Poster_320X480 = 5;

	/**
	 * poster size, w:600 h:500
	 */
	public final static int Poster_600X500 = 6;

	/**
	 * poster size, w:640 h:960
	 */
	public final static int Poster_640X960 = 10;

	/**
	 * size code which is not valid
	 */
	protected final static int Size_NA = -1;

	static {
		// Entries must stay in ascending width order, because the fallback searches take the entry
		// before the first wider one.
		fixBannerSizes.add(new SizeEntry(320, Size_320X50));
		fixBannerSizes.add(new SizeEntry(480, Size_480X75));
		fixBannerSizes.add(new SizeEntry(640, Size_640X100));

		posterSizes.add(new SizeEntry(300, Poster_300X250));
		posterSizes.add(new SizeEntry(320, Poster_320X480));
		posterSizes.add(new SizeEntry(600, Poster_600X500));
		posterSizes.add(new SizeEntry(640, Poster_640X960));
	}

	// picks the banner size whose width fits the screen density
	public static int getFixAdBanner() {
		float density = JallaTixDeviceInfo.density;
		if (density < 1)
			density = 1;
		else if (density > 2)
			density = 2;

		// Density is clamped to 1..2, so currentWidth lies between 320 and 640; densities 1, 1.5
		// and 2 hit the three banner widths exactly.
		int currentWidth = (int) (320 * density);

		int orientationCode = Size_NA;

		SizeEntry sizeEntry = null;

		for (SizeEntry entry : fixBannerSizes) {
			sizeEntry = entry;
			if (sizeEntry.width == currentWidth) {
				orientationCode = sizeEntry.code;
				break;
			}
		}

		// Without an exact match, e.g. density 1.3 gives 416: 320 is not wider but 480 is, so
		// index 1 steps back to index 0 and Size_320X50 is chosen.
		if (orientationCode == Size_NA) {

			int lastEnableIndex = 0;
			boolean isFind = false;

			for (int index = 0; index < posterSizes.size(); index++) {
				if (fixBannerSizes.get(index).width > currentWidth) {
					isFind = true;
					lastEnableIndex = index > 0 ? index - 1 : 0;
					orientationCode = fixBannerSizes.get(lastEnableIndex).code;
					break;
				}
			}

			if ((!isFind) && orientationCode == Size_NA) {
				orientationCode = fixBannerSizes
						.get(fixBannerSizes.size() - 1).code;
			}
		}
		return orientationCode;
	}

	// picks the poster size whose width fits the screen density
	public static int filterPosterSize() {
		float density = JallaTixDeviceInfo.density;
		if (density < 1)
			density = 1;

		// Only the lower bound is clamped here; density 1 gives 300 and density 2 gives 600, each
		// an exact poster width.
		int currentWidth = (int) (300 * density);

		int orientationCode = Size_NA;

		SizeEntry sizeEntry = null;

		for (SizeEntry entry : posterSizes) {
			sizeEntry = entry;
			if (sizeEntry.width == currentWidth) {
				orientationCode = sizeEntry.code;
				break;
			}
		}

		// Without a match the smaller neighbour is used, e.g. density 1.5 gives 450, the first
		// wider width is 600 at index 2, so Poster_320X480 at index 1 is returned.
		if (orientationCode == Size_NA) {

			int lastEnableIndex = 0;
			boolean isFind = false;

			for (int index = 0; index < posterSizes.size(); index++) {
				if (posterSizes.get(index).width > currentWidth) {
					isFind = true;
					lastEnableIndex = index > 0 ? index - 1 : 0;
					orientationCode = posterSizes.get(lastEnableIndex).code;
					break;
				}
			}

			// Reached when every poster width is narrower than currentWidth, e.g. density 3 gives
			// 900, so the widest poster, Poster_640X960, is returned.
			if ((!isFind) && orientationCode == Size_NA) {
				orientationCode = posterSizes.get(posterSizes.size() - 1).code;
			}
		}
		return orientationCode;
	}

	/**
	 * Ad type 2 takes the full screen width; otherwise the size code is looked up, and
	 * Size_word_Banner or any unlisted code yields 0.
	 */
	static final int getSizeWidth(int adType, int size) {
		switch (adType) {
		case 2:
			return JallaTixDeviceInfo.screenWidth;
		default:
			int width = 0;
			switch (size) {
			case Size_320X50:
				width = 320;
				break;
			case Size_480X75:
				width = 480;
				break;
			case Size_640X100:
				width = 640;
				break;
			case Size_word_Banner:
				width = 0;
				break;
			case Poster_300X250:
				width = 300;
				break;
			case Size_300X250:
				width = 300;
				break;
			case Size_728X90:
				width = 728;
				break;
			case Size_468X60:
				width = 468;
				break;
			case Poster_320X480:
				width = 320;
				break;
			case Poster_600X500:
				width = 600;
				break;
			case Poster_640X960:
				width = 640;
				break;
			}
			return width;
		}
	}

	/**
	 * Mirrors getSizeWidth: ad type 2 uses the screen height, and the text banner or an unlisted
	 * code gives 0.
	 */
	static final int getSizeHeight(int adType, int size) {
		switch (adType) {
		case 2:
			return JallaTixDeviceInfo.screenHeight;
		default:
			int height = 0;
			switch (size) {
			case Size_320X50:
				height = 50;
				break;
			case Size_480X75:
				height = 75;
				break;
			case Size_640X100:
				height = 100;
				break;
			case Size_word_Banner:
				height = 0;
				break;
			case Poster_300X250:
				height = 250;
				break;
			case Size_300X250:
				height = 250;
				break;
			case Size_728X90:
				height = 90;
				break;
			case Size_468X60:
				height = 60;
				break;
			case Poster_320X480:
				height = 480;
				break;
			case Poster_600X500:
				height = 500;
				break;
			case Poster_640X960:
				height = 960;
				break;
			}
			return height;
		}
	}

}
