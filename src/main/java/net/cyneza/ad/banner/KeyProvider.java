/*
 * Lazily created single instance that hands out key strings for request signing. Each getKeyM
 * method reads one slot name from keyNames. When enabled is true, it looks that name up in both
 * maps and decodes the secondary value with a KeyDecoder built from the primary value. When
 * enabled is false, each method returns its own fixed literal. The two token getters always return
 * fixed literals. SignatureUtil uses all of these values as the first part of the string it
 * hashes.
 */
package net.cyneza.ad.banner;

import java.util.HashMap;

public class KeyProvider {
	/**
	 * Both maps are keyed by the names in keyNames and hold String values; a key is produced only
	 * when both maps have an entry for the same name.
	 */
	private HashMap primaryKeys = null;
	private HashMap secondaryKeys = null;
	/**
	 * Chooses the path in every getKeyM method: while false, none of them touches either map.
	 */
	private boolean enabled = false;
	/**
	 * Read by position: getKeyM2 uses index 1 ("m2"), getKeyM3 index 2, getKeyM4 index 3 and
	 * getKeyM7 index 6.
	 */
	private String[] keyNames = {
			"m1",
			"m2",
			"m3",
			"m4",
			"m5",
			"m6",
			"m7"
		};
	private static KeyProvider instance = null;
	
	public static KeyProvider getInstance(){
		if(null == instance){
			instance = new KeyProvider();
		}
		return instance;
	}
	
	private KeyProvider(){
	}
	
	public String getKeyM2(){
		if(enabled){
			String keyName = keyNames[1];
			String primaryKey = (String)primaryKeys.get(keyName);
			String secondaryKey = (String)secondaryKeys.get(keyName);
			String realKey = null;
			// A missing entry in either map makes the result null, which StringBuffer.append in
			// SignatureUtil turns into the text "null".
			if(primaryKey != null && secondaryKey != null){
				KeyDecoder enc = new KeyDecoder(primaryKey);
				realKey = enc.decode(secondaryKey);
			}
			else{
				realKey = null;
			}
			return realKey;
		}
		else{
			return "M2_KEY_PLACEHOLDER";
		}
	}
	
	public String getKeyM3(){
		if(enabled){
			String keyName = keyNames[2];
			String primaryKey = (String)primaryKeys.get(keyName);
			String secondaryKey = (String)secondaryKeys.get(keyName);
			String realKey = null;
			if(primaryKey != null && secondaryKey != null){
				KeyDecoder enc = new KeyDecoder(primaryKey);
				realKey = enc.decode(secondaryKey);
			}
			else{
				realKey = null;
			}
			return realKey;
		}
		else{
			return "M3_KEY_PLACEHOLDER";
		}
	}
	
	public String getKeyM4(){
		if(enabled){
			String keyName = keyNames[3];
			String primaryKey = (String)primaryKeys.get(keyName);
			String secondaryKey = (String)secondaryKeys.get(keyName);
			String realKey = null;
			if(primaryKey != null && secondaryKey != null){
				KeyDecoder enc = new KeyDecoder(primaryKey);
				realKey = enc.decode(secondaryKey);
			}
			else{
				realKey = null;
			}
			return realKey;
		}
		else{
			return "M4_KEY_PLACEHOLDER";
		}
	}
	
	public String getKeyM7(){
		if(enabled){
			String keyName = keyNames[6];
			String primaryKey = (String)primaryKeys.get(keyName);
			String secondaryKey = (String)secondaryKeys.get(keyName);
			String realKey = null;
			if(primaryKey != null && secondaryKey != null){
				KeyDecoder enc = new KeyDecoder(primaryKey);
				realKey = enc.decode(secondaryKey);
			}
			else{
				realKey = null;
			}
			return realKey;
		}
		else{
			return "M7_KEY_PLACEHOLDER";
		}

	}
	
	public String getShowBannerToken(){
		return "SHOW_BANNER_TOKEN_PLACEHOLDER";
	}
	
	public String getFindBannerToken(){
		return "FIND_BANNER_TOKEN_PLACEHOLDER";
	}
}
