/*
 * Defines the size enums for banners, posters and product placements and maps banner and product
 * placement sizes to widths and heights. The product placement size is chosen from the screen
 * width.
 */
package com.jallatix.android;

final public class JallaTixAdSize {
	
	/**
	 * 普通Banner尺寸
	 */
	public static enum Banner {
		Size_NA,
		Size_300X250,
		Size_320X50,
		Size_468X60,
		Size_480X75,
		Size_640X100,
		Size_728X90,
		Size_960X150,
		Size_Word
	}
	/**
	 * 插屏尺寸
	 */
	public static enum Poster {
		Size_300X250,
		Size_320X480
	}
	/**
	 * 产品植入尺寸
	 */
	public static enum ProductPlacement {
		Size_300X250,
		Size_450X375,
		Size_600X500,
		Size_900X750
	}

	/**
	 * Each threshold is inclusive at its top. For example, width 450 gives Size_450X375 and 451
	 * gives Size_600X500; anything above 600 gets Size_900X750.
	 */
	static final ProductPlacement selectProductPlacement()
	{
		if(JallaTixDeviceInfo.screenWidth <= 300)
			return ProductPlacement.Size_300X250;
		else if(300 < JallaTixDeviceInfo.screenWidth && JallaTixDeviceInfo.screenWidth <= 450)
			return ProductPlacement.Size_450X375;
		else if(450 < JallaTixDeviceInfo.screenWidth && JallaTixDeviceInfo.screenWidth <= 600)
			return ProductPlacement.Size_600X500;
		else
			return ProductPlacement.Size_900X750;
	}
	
	/**
	 * Each constant maps to the first number in its name, and getProductPlacementHeight maps it to
	 * the second.
	 */
	final static int getProductPlacementWidth(ProductPlacement aSize)
	{
		int width = 0;
		switch (aSize) {
		case Size_300X250:
			width = 300;
			break;
		case Size_450X375:
			width = 450;
			break;
		case Size_600X500:
			width = 600;
			break;
		case Size_900X750:
			width = 900;
			break;
		}
		return width;
	}
	
	final static int getProductPlacementHeight(ProductPlacement aSize)
	{
		int height = 0;
		switch (aSize) {
		case Size_300X250:
			height = 250;
			break;
		case Size_450X375:
			height = 375;
			break;
		case Size_600X500:
			height = 500;
			break;
		case Size_900X750:
			height = 750;
			break;
		}
		return height;
	}
	
	/**
	 * Size_NA and Size_Word have no case here or in getBannerHeight, so they give 0.
	 * JallaTixAdBanner skips this call for Size_NA and uses 320 by 50 scaled by density instead.
	 */
	final static int getBannerWidth(Banner aSize)
	{
		int width = 0;
		switch (aSize) {
		case Size_300X250:
			width = 300;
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
		case Size_320X50:
			width = 320;
			break;
		}
		return width;
	}
	
	final static int getBannerHeight(Banner aSize)
	{
		int height = 0;
		switch (aSize) {
		case Size_300X250:
			height = 250;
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
		case Size_320X50:
			height = 50;
			break;
		}
		return height;
	}
}
