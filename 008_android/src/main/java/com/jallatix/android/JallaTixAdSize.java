package com.jallatix.android;

/**
 * Provide support AdView size.<br>
 */
public final class JallaTixAdSize {

	/**
	 * Support All Banner Sizes
	 */
	public enum Banner {
		/**
		 * 320x50
		 */
		Size_NA, Size_300X250, Size_320X50, Size_468X60, Size_480X75, Size_640X100, Size_728X90, Size_960X150, 
		/**
		 * Size_NA and Size_Word have no fixed size, so getWidth and getHeight return 0 for them.
		 */
		Size_Word
	}

	/**
	 * Support Poster Sizes
	 */
	public enum Poster {
		/**
		 * 300x250
		 */
		Size_300X250, Size_320X480
	}

	/**
	 * Support ProductPlacement Sizes
	 */
	public enum ProductPlacement {
		/**
		 * 300x250
		 */
		Size_300X250, Size_450X375, Size_600X500, Size_900X750
	}

	/**
	 * Get the base width of all kinds banner size
	 *
	 * @param adSize
	 * @return the width, or 0 for sizes without a fixed width
	 */
	static final int getWidth(Banner adSize) {
		// A switch on a null adSize throws a NullPointerException.
		int width = 0;
		switch (adSize) {
		case Size_NA:
			break;
		case Size_300X250:
			width = 300;
			break;
		case Size_320X50:
			width = 320;
			break;
		case Size_468X60:
			width = 468;
			break;
		case Size_480X75:
			width = 480;
			break;
		case Size_640X100:
			width = 640;
			break;
		case Size_728X90:
			width = 728;
			break;
		case Size_960X150:
			width = 960;
			break;
		default:
			break;
		}
		return width;
	}

	/**
	 * Get the base height of all kinds banner size
	 *
	 * @param adSize
	 * @return the height, or 0 for sizes without a fixed height
	 */
	static final int getHeight(Banner adSize) {
		int height = 0;
		switch (adSize) {
		case Size_NA:
			break;
		case Size_300X250:
			height = 250;
			break;
		case Size_320X50:
			height = 50;
			break;
		case Size_468X60:
			height = 60;
			break;
		case Size_480X75:
			height = 75;
			break;
		case Size_640X100:
			height = 100;
			break;
		case Size_728X90:
			height = 90;
			break;
		case Size_960X150:
			height = 150;
			break;
		default:
			break;
		}
		return height;
	}

}
