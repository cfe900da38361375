/*
 * Maps ad platform IDs to single-bit long masks and back, and picks a click style for each
 * platform ID. Each mask that has a matching ID constant equals 1 shifted left by that ID, so a
 * set of platforms fits in one long. networkTypeToMask and networkMaskToType are inverse lookups
 * over the same constant tables. Both return -1 for values they do not recognize, so callers must
 * test for -1 before using the result. networkTypeToClickAdType works on IDs alone, never fails,
 * and gives ClickAdTypeDownUp for unknown IDs.
 */
package com.jallatix.android.agg.utils;

public class AdSageAggADUtils {
	
	public static final int DEFAULT_TEST_MODE_NORMAL = 1;
	
	/**
	 * 广告平台可用时间的更新频率，单位为“秒”
	 */
	public static final int AD_PLATFORM_REFRESH_INTERVAL = 10 * 60;
	
	public static final String ADSAGE_LOCATION_XML_KEY = "adsage_location";
	
	public static final String ADSAGE_LOCATION_CN = "cn";

	public static final String ADSAGE_LOCATION_EN = "en";
	
	public static final String ADSAGE_KEY_ADSAGE_PREFERENCES = "ADSAGE_KEY_ADSAGE_PREFERENCES";
	
	public static final String ADSAGE_KEY_APP_LEVEL_PREFERENCES = "ADSAGE_KEY_APP_LEVEL_PREFERENCES";
	
	public static final String ADSAGE_KEY_APP_LEVEL_JSON = "AppGrade";
	
	
	
	//以下定义的常量是各广告平台的ID，可使用AdSageAggADUtils.networkTypeToMask()方法转换为long型的平台掩码
	public static final int NETWORK_TYPE_JALLATIX = 0;
	public static final int NETWORK_TYPE_ADMOB = 1;
	public static final int NETWORK_TYPE_DOMOB = 2;
	public static final int NETWORK_TYPE_ADWO = 3;
	public static final int NETWORK_TYPE_SMARTMAD = 4;
	public static final int NETWORK_TYPE_VPON = 5;
	public static final int NETWORK_TYPE_ADCHINA = 6;
	public static final int NETWORK_TYPE_INMOBI = 7;
	public static final int NETWORK_TYPE_MOBPLATE = 8;
	public static final int NETWORK_TYPE_MOBWIN = 9;
	public static final int NETWORK_TYPE_YOUMI = 10;
	public static final int NETWORK_TYPE_WIAD = 11;
	public static final int NETWORK_TYPE_BAIDU = 13;
	public static final int NETWORK_TYPE_CASEE = 14;
	public static final int NETWORK_TYPE_MILLENNIALMEDIA = 15;
	public static final int NETWORK_TYPE_ALLYES = 16;
	public static final int NETWORK_TYPE_WOOBOO = 18;
	public static final int NETWORK_TYPE_ADMARKET = 19;
	public static final int NETWORK_TYPE_LIMEI = 20;
	public static final int NETWORK_TYPE_CYNEZA = 25;
	public static final int NETWORK_TYPE_JUAD = 27;
	/**
	 * IDs are not contiguous: 12 is declared here out of order, and 17, 21 to 24, 26, 28 and 29
	 * have no ID constant.
	 */
	public static final int NETWORK_TYPE_ADER = 12;
	public static final int NETWORK_TYPE_ADUU = 30;
	public static final int NETWORK_TYPE_WQ = 31;
	public static final int NETWORK_TYPE_GUOMOB = 32;
	
	
	
	//以下定义的long型变量都是各广告平台的掩码，具体含义说明可参照上面平台ID的定义
	public static final long NETWORK_MASK_JALLATIX = 0x1;
	/**
	 * These shifts are computed in int and then widened to long. That is exact for shifts up to
	 * 30, where the int result is still positive; for example 0x01 << 30 is 1073741824.
	 */
	public static final long NETWORK_MASK_ADMOB = 0x01 << 1;
	public static final long NETWORK_MASK_DOMOB = 0x01 << 2;
	public static final long NETWORK_MASK_ADWO = 0x01 << 3;
	public static final long NETWORK_MASK_SMARTMAD = 0x01 << 4;
	public static final long NETWORK_MASK_VPON = 0x01 << 5;
	public static final long NETWORK_MASK_ADCHINA = 0x01 << 6;
	public static final long NETWORK_MASK_INMOBI = 0x01 << 7;
	public static final long NETWORK_MASK_MOBPLATE = 0x01 << 8;
	public static final long NETWORK_MASK_MOBWIN = 0x01 << 9;
	public static final long NETWORK_MASK_YOUMI = 0x01 << 10;
	public static final long NETWORK_MASK_WIAD = 0x01 << 11;
	public static final long NETWORK_MASK_BAIDU = 0x01 << 13;
	public static final long NETWORK_MASK_CASEE = 0x01 << 14;
	public static final long NETWORK_MASK_MILLENNIALMEDIA = 0x01 << 15;
	public static final int NETWORK_MASK_ALLYES = 0x01 << 16;
	/**
	 * Bits 17 and 21 have masks but no matching ID constant, so networkTypeToMask never produces
	 * them and networkMaskToType returns -1 for them.
	 */
	public static final long NETWORK_MASK_LMMOB = 0x01 << 17;
	public static final long NETWORK_MASK_WOOBOO = 0x01 << 18;
	public static final long NETWORK_MASK_ADMARKET = 0x01 << 19;
	public static final long NETWORK_MASK_LIMEI = 0x01 << 20;
	public static final long NETWORK_MASK_SMAATO = 0x01 << 21;
	public static final long NETWORK_MASK_CYNEZA = 0x01 << 25;
	public static final long NETWORK_MASK_JUAD = 0x01 << 27;
	public static final long NETWORK_MASK_ADER = 0x01 << 12;
	public static final long NETWORK_MASK_ADUU = 0x01 << 30;
	/**
	 * The L suffix makes these shifts 64-bit. As int, 1 << 31 would be negative, and 1 << 32 would
	 * wrap to 1, colliding with NETWORK_MASK_JALLATIX. Here they give 2147483648 and 4294967296.
	 */
	public static final long NETWORK_MASK_WQ = 0x01L << 31;
	public static final long NETWORK_MASK_GUOMOB = 0x01L << 32;

	
	/**
	 * Result type of networkTypeToClickAdType, which picks ClickAdTypeDown for three platform IDs
	 * and ClickAdTypeDownUp for every other int.
	 */
	public enum ClickAdType {
		ClickAdTypeDownUp,
		ClickAdTypeDown,
	}

	

	
	/**
	 * 将广告平台ID转换为平台掩码，未知的ID返回-1。
	 */
	public static long networkTypeToMask(int networkType) {
		// -1L is kept for any ID without a case, such as 17 or a negative number. -1L has all 64
		// bits set, so using it as a mask would match every platform; check for it first.
		long PlatformMaskValue = -1L;
		switch(networkType) {
			case NETWORK_TYPE_JALLATIX:
				PlatformMaskValue = NETWORK_MASK_JALLATIX;
				break;
			case NETWORK_TYPE_ADMOB:
				PlatformMaskValue = NETWORK_MASK_ADMOB;
				break;
			case NETWORK_TYPE_DOMOB:
				PlatformMaskValue = NETWORK_MASK_DOMOB;
				break;
			case NETWORK_TYPE_ADWO:
				PlatformMaskValue = NETWORK_MASK_ADWO;
				break;
			case NETWORK_TYPE_SMARTMAD:
				PlatformMaskValue = NETWORK_MASK_SMARTMAD;
				break;
			case NETWORK_TYPE_VPON:
				PlatformMaskValue = NETWORK_MASK_VPON;
				break;
			case NETWORK_TYPE_ADCHINA:
				PlatformMaskValue = NETWORK_MASK_ADCHINA;
				break;
			case NETWORK_TYPE_INMOBI:
				PlatformMaskValue = NETWORK_MASK_INMOBI;
				break;
			case NETWORK_TYPE_MOBPLATE:
				PlatformMaskValue = NETWORK_MASK_MOBPLATE;
				break;
			case NETWORK_TYPE_MOBWIN:
				PlatformMaskValue = NETWORK_MASK_MOBWIN;
				break;
			case NETWORK_TYPE_YOUMI:
				PlatformMaskValue = NETWORK_MASK_YOUMI;
				break;
			case NETWORK_TYPE_WIAD:
				PlatformMaskValue = NETWORK_MASK_WIAD;
				break;
			case NETWORK_TYPE_ADER:
				PlatformMaskValue = NETWORK_MASK_ADER;
				break;
			// Example: ID 13 reaches this case and yields 1 << 13 = 8192.
			case NETWORK_TYPE_BAIDU:
				PlatformMaskValue = NETWORK_MASK_BAIDU;
				break;
			case NETWORK_TYPE_CASEE:
				PlatformMaskValue = NETWORK_MASK_CASEE;
				break;
			case NETWORK_TYPE_MILLENNIALMEDIA:
				PlatformMaskValue = NETWORK_MASK_MILLENNIALMEDIA;
				break;
			case NETWORK_TYPE_ALLYES:
				PlatformMaskValue = NETWORK_MASK_ALLYES;
				break;
			case NETWORK_TYPE_WOOBOO:
				PlatformMaskValue = NETWORK_MASK_WOOBOO;
				break;
			case NETWORK_TYPE_ADMARKET:
				PlatformMaskValue = NETWORK_MASK_ADMARKET;
				break;
			case NETWORK_TYPE_CYNEZA:
				PlatformMaskValue = NETWORK_MASK_CYNEZA;
				break;
			case NETWORK_TYPE_JUAD:
				PlatformMaskValue = NETWORK_MASK_JUAD;
				break;
			case NETWORK_TYPE_ADUU:
				PlatformMaskValue = NETWORK_MASK_ADUU;
				break;
			case NETWORK_TYPE_WQ:
				PlatformMaskValue = NETWORK_MASK_WQ;
				break;
			case NETWORK_TYPE_GUOMOB:
				PlatformMaskValue = NETWORK_MASK_GUOMOB;
				break;
			default:
				break;
		}
		return PlatformMaskValue;
	}

	
	/**
	 * Works by exact equality, so the argument must be exactly one known bit. 8192 returns 13,
	 * while 0, -1 or a combined mask such as 3 (bits 0 and 1) matches no branch and returns -1.
	 */
	public static int networkMaskToType(long platformMask) {
		int adPlatformID = -1;
		
		if (platformMask == NETWORK_MASK_JALLATIX) {
			adPlatformID = NETWORK_TYPE_JALLATIX;
		} else if (platformMask == NETWORK_MASK_ADMOB) {
			adPlatformID = NETWORK_TYPE_ADMOB;
		} else if (platformMask == NETWORK_MASK_DOMOB) {
			adPlatformID = NETWORK_TYPE_DOMOB;
		} else if (platformMask == NETWORK_MASK_ADWO) {
			adPlatformID = NETWORK_TYPE_ADWO;
		} else if (platformMask == NETWORK_MASK_SMARTMAD) {
			adPlatformID = NETWORK_TYPE_SMARTMAD;
		} else if (platformMask == NETWORK_MASK_VPON) {
			adPlatformID = NETWORK_TYPE_VPON;
		} else if (platformMask == NETWORK_MASK_ADCHINA) {
			adPlatformID = NETWORK_TYPE_ADCHINA;
		} else if (platformMask == NETWORK_MASK_INMOBI) {
			adPlatformID = NETWORK_TYPE_INMOBI;
		} else if (platformMask == NETWORK_MASK_MOBPLATE) {
			adPlatformID = NETWORK_TYPE_MOBPLATE;
		} else if (platformMask == NETWORK_MASK_MOBWIN) {
			adPlatformID = NETWORK_TYPE_MOBWIN;
		} else if (platformMask == NETWORK_MASK_YOUMI) {
			adPlatformID = NETWORK_TYPE_YOUMI;
		} else if (platformMask == NETWORK_MASK_WIAD) {
			adPlatformID = NETWORK_TYPE_WIAD;
		} else if (platformMask == NETWORK_MASK_BAIDU) {
			adPlatformID = NETWORK_TYPE_BAIDU;
		} else if (platformMask == NETWORK_MASK_CASEE) {
			adPlatformID = NETWORK_TYPE_CASEE;
		} else if (platformMask == NETWORK_MASK_MILLENNIALMEDIA) {
			adPlatformID = NETWORK_TYPE_MILLENNIALMEDIA;
		} else if (platformMask == NETWORK_MASK_WOOBOO) {
			adPlatformID = NETWORK_TYPE_WOOBOO;
		} else if (platformMask == NETWORK_MASK_ADMARKET) {
			adPlatformID = NETWORK_TYPE_ADMARKET;
		} else if (platformMask == NETWORK_MASK_CYNEZA) {
			adPlatformID = NETWORK_TYPE_CYNEZA;
		} else if (platformMask == NETWORK_MASK_JUAD) {
			adPlatformID = NETWORK_TYPE_JUAD;
		}  else if (platformMask == NETWORK_MASK_ALLYES) {
			adPlatformID = NETWORK_TYPE_ALLYES;
		}else if (platformMask == NETWORK_MASK_ADUU) {
			adPlatformID = NETWORK_TYPE_ADUU;
		}else if (platformMask == NETWORK_MASK_ADER) {
			adPlatformID = NETWORK_TYPE_ADER;
		}else if (platformMask == NETWORK_MASK_WQ) {
			adPlatformID = NETWORK_TYPE_WQ;
		}else if (platformMask == NETWORK_MASK_GUOMOB) {
			adPlatformID = NETWORK_TYPE_GUOMOB;
		}
		return adPlatformID;
	}

	/**
	 * Only IDs 6, 10 and 15 give ClickAdTypeDown. Every other int, known or unknown, reaches the
	 * shared default branch.
	 */
	public static ClickAdType networkTypeToClickAdType(int networkType) {
		ClickAdType clickType;
		switch(networkType) {
			case NETWORK_TYPE_ADCHINA:
			case NETWORK_TYPE_YOUMI:
			case NETWORK_TYPE_MILLENNIALMEDIA:
				clickType = ClickAdType.ClickAdTypeDown;
				break;
			// These cases fall into the same branch as default, so listing an ID here changes
			// nothing. To switch a platform to ClickAdTypeDown, its case must move up beside IDs
			// 6, 10 and 15.
			case NETWORK_TYPE_JALLATIX:
			case NETWORK_TYPE_ADMOB:
			case NETWORK_TYPE_DOMOB:
			case NETWORK_TYPE_ADWO:
			case NETWORK_TYPE_SMARTMAD:
			case NETWORK_TYPE_VPON:
			case NETWORK_TYPE_INMOBI:
			case NETWORK_TYPE_MOBPLATE:
			case NETWORK_TYPE_MOBWIN:
			case NETWORK_TYPE_WIAD:
			default:
				clickType = ClickAdType.ClickAdTypeDownUp;
		}
		return clickType;
	}

}
