package com.jallatix.android;

public final class JallaTixAdSize {
	/**
	 * Banner size, this is provided JallaTixAdView API, it helps developers easily set the size dimensions
	 *<br>1. Predefined size Size_300X250: iPhone webBanner large 300x250
	 *<br>2. Predefined size Size_320X50 iPhone webBanner 320x50 
	 *<br>3. Predefined size Size_468X60 iPad webBanner 468x60
	 *<br>4. Predefined size Size_480X75 iPhone huge banner 480x75
	 *<br>5. Predefined size Size_640X100 iPad huge tablet banner 640x100
	 *<br>6. Predefined size Size_728X90  iPhone tablet banner 728x90
	 *<br>7. Predefined size Size_960X150 iPad desktop banner 960x150
	 *<br>8. Predefined size Size_Word    Text Link PIP Size_320X50 
	 */
	public enum Banner {
		Size_NA,
		/** 
		 *  Banner size for large webBanner 300x250
		 */
		Size_300X250,
	    /**  
	     * Banner size for iPhone webBanner 320x50 
	     */
	    Size_320X50, 	    
	    /**  
	     * Banner size for iPad webBanner 468x60 
	     */
	    Size_468X60, 
	    /**
	     * Banner size for iPhone huge banner 480X75
	     */
	    Size_480X75, 
	    /**
	     * Banner size for  iPad tablet banner 640X100
	     */
	    Size_640X100, 
	    /**
	     * Banner size for iPad tablet banner 728X90
	     */
	    Size_728X90, 
	    /**
	     * Banner size for lPad desktop banner 960X150
	     */ 
	    Size_960X150,
	    /**
	     * Banner size for Text Link and PIP size 320X50
	     */
	    Size_Word, 
	}
	
	 /**
     * Poster type
     *<br>1. Predefined size Size_300X250: large size for iPhone poster 300x250
     *<br>2. Predefined size Size_320X480 large size for iPhone poster 320x480 
     */
    public enum Poster {
    	/**  
	     * Poster size for large size iPhone poster 300x250 
	     */
    	Size_300X250,     	
        /**  
         * Poster size for large size iPhone poster 320x480 
         */
        Size_320X480,    
    }

    /**
     * 歌词图标
     */
    public enum ProductPlacement {
        /** 
         * 歌词图标小尺寸大小为300*250
         */
        Size_300X250, 
        /** 
         * 歌词图标中尺寸大小为450*375
         */
        Size_450X375,
        /**
         * 歌词图标大尺寸大小为600*500
         */
        Size_600X500,
        /**
         * 歌词图标尺寸大小为900*750
         */
        Size_900X750,
       
    }
    
	/**
	 * Picks the smallest size at least as wide as the screen, capped at 900; e.g. width 480 gives
	 * Size_600X500, width 1080 gives Size_900X750. Reads JallaTixDeviceInfo.screenWidth, so that
	 * must be set first.
	 */
	static final ProductPlacement getProductPlacementSize(){
        ProductPlacement adSize = ProductPlacement.Size_300X250;
        if(JallaTixDeviceInfo.screenWidth<=300){
        	adSize = ProductPlacement.Size_300X250;
        }else if(300<JallaTixDeviceInfo.screenWidth&&JallaTixDeviceInfo.screenWidth<=450){
        	adSize = ProductPlacement.Size_450X375;
        }else if(450<JallaTixDeviceInfo.screenWidth&&JallaTixDeviceInfo.screenWidth<=600){
        	adSize = ProductPlacement.Size_600X500;
        }else {
        	adSize = ProductPlacement.Size_900X750;
        }
        return adSize;
    }
	    
    /**
     * Every constant has a case, so 0 is never returned; a null argument throws
     * NullPointerException at the switch.
     */
    static final int getProductPlacementWidth(ProductPlacement adSize){
    	int adWidth = 0;
    	switch(adSize){
    	case Size_300X250:
    		adWidth = 300;
    		break;
    	case Size_450X375:
    		adWidth = 450;
    		break;
    	case Size_600X500:
    		adWidth = 600;
    		break;
    	case Size_900X750:
    		adWidth = 900;
    		break;
    	}
    	return adWidth;
    }
    
    static final int getProductPlacementHeight(ProductPlacement adSize){
    	int adHeight = 0;
    	switch(adSize){
    	case Size_300X250:
    		adHeight = 250;
    		break;
    	case Size_450X375:
    		adHeight = 375;
    		break;
    	case Size_600X500:
    		adHeight = 500;
    		break;
    	case Size_900X750:
    		adHeight = 750;
    		break;
    	}
    	
    	return adHeight;
    }
    
    /**
     * Size_NA and Size_Word have no case here, so both return 0; so does getBannerHeight.
     */
    static final int getBannerWidth(Banner adSize) {
        int adWidth = 0;
        switch (adSize) {
        case Size_300X250:
            adWidth = 300;
            break;
        case Size_320X50:
            adWidth = 320;
            break;                
        case Size_468X60:
            adWidth = 468;
            break;
        case Size_480X75:
            adWidth = 480;
            break;
        case Size_640X100:
            adWidth = 640;
            break;         
        case Size_728X90:
            adWidth = 728;
            break;
        case Size_960X150:
            adWidth = 960;
            break;                
        }

        return adWidth;
    }

    static final int getBannerHeight(Banner adSize) {
        int adHeight = 0;
        switch (adSize) {
        case Size_300X250:
            adHeight = 250;
            break;
        case Size_320X50:
            adHeight = 50;
            break;                
        case Size_468X60:
            adHeight = 60;
            break;
        case Size_480X75:
            adHeight = 75;
            break;
        case Size_640X100:
            adHeight = 100;
            break;         
        case Size_728X90:
            adHeight = 90;
            break;
        case Size_960X150:
            adHeight = 150;
            break;            
        }

        return adHeight;

    }

	/**
	 * Bit flags meant to be OR-ed together; All is 0, no bit set. E.g. TextPic|ImageGif = 2+4 = 6;
	 * the splash uses 358.
	 */
	static class JallaTixAdViewContentType {
		public static final long JallaTixAdViewContentAll = 0;
		public static final long JallaTixAdViewContentTextLink = 1;
		public static final long JallaTixAdViewContentTextPic = 1<<1;
		public static final long JallaTixAdViewContentImageGif = 1<<2;
		public static final long JallaTixAdViewContentFlash = 1<<3;
		public static final long JallaTixAdViewContentOther = 1<<4;
		public static final long JallaTixAdViewContentVedio = 1<<5;
		public static final long JallaTixAdViewContentImageJpeg = 1<<6;
		public static final long JallaTixAdViewContentJian = 1<<7;
		public static final long JallaTixAdViewContentRichMedia = 1<<8;
	}
}
