package com.jallatix.android;

public final class JallaTixAdSize {
    protected static final int Size_NA          	= -1;
	public static final int Size_320X50         	= 38;
	public static final int Size_300X250        	= 40;
	public static final int Size_word_Banner		= 26;
    
    public static final int Poster_480X800		= 20;
    public static final int Poster_480X480		= 21;
    public static final int Poster_320X320		= 22;
	
	public static final int Size_468X60			= 41;
	public static final int Size_728X90			= 42;
	public static final int Size_480X75			= 46;
	public static final int Size_540X84			= 47;
    
	static final int normalizePosterSize(int size) {
		switch (size) {
		case Poster_480X800:
			return Poster_480X800;
		case Poster_480X480:
			return Poster_480X480;
		case Poster_320X320:
			return Poster_320X320;
		default:
			return Poster_320X320;
		}
	}

	static final int getAdWidth(int size) {
		switch(size) {
		case Size_320X50:
			return 320;
		case Size_word_Banner:
			return 0;
		case Size_300X250:
			return 300;
		case Size_468X60:
			return 468;
		case Size_728X90:
			return 728;
		case Size_480X75:
			return 480;
		case Size_540X84:
			return 540;
			
		case Poster_480X800:
			return 480;
		case Poster_480X480:
			return 480;
		case Poster_320X320:
			return 320;
		default:
			return 0;
		}
	}
	
	static final int getAdHeight(int size) {
		switch(size) {
		case Size_320X50:
			return 50;
		case Size_word_Banner:
			return 0;
		case Size_300X250:
			return 250;
		case Size_468X60:
			return 60;
		case Size_728X90:
			return 90;
		case Size_480X75:
			return 75;
		case Size_540X84:
			return 84;	
			
		case Poster_480X800:
			return 800;
		case Poster_480X480:
			return 480;
		case Poster_320X320:
			return 320;
			
		default:
			return 0;
		}
	}
	
	static int getBestBannerSize() {
		int widthPixels = JallaTixDeviceInfo.screenWidth;
		int returnVal = Size_320X50;
		int margin = widthPixels - 320;
		int deltaMargin = widthPixels - 468;
		
		if(deltaMargin >= 0 && margin > deltaMargin) {
			margin = deltaMargin;
			returnVal = Size_468X60;
		}
		
		deltaMargin = widthPixels  - 480;
		if (deltaMargin >= 0 && margin > deltaMargin){
			margin = deltaMargin;
			returnVal = Size_480X75;			
		}
		
		deltaMargin = widthPixels  - 540;
		if (deltaMargin >= 0 && margin > deltaMargin){
			margin = deltaMargin;
			returnVal = Size_540X84;			
		}
		
		deltaMargin = widthPixels  - 728;
		if (deltaMargin >= 0 && margin > deltaMargin){
			margin = deltaMargin;
			returnVal = Size_728X90;
		}
		
		return returnVal;
	}
	
	static long getAdTypeId(int adSize) {
		long adTypeId = 0;
		
		switch(adSize) {
		case Size_word_Banner:
			adTypeId = 0x0000000000000001;
			break;
			
		case Poster_480X800:
		case Poster_480X480:
		case Poster_320X320:
			adTypeId = 0x0000000000000166;
			break;
			
		default:
			adTypeId = 0x0000000000000166;
		}
		
		return adTypeId;
	}
}
