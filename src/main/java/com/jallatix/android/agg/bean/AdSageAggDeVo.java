/*
 * Mutable holder for SDK initialization values: a token, a network mask and a protocol version,
 * each behind a plain getter and setter with no checks. Fields start at Java defaults: a null
 * token and zero for the mask and version.
 */
package com.jallatix.android.agg.bean;

/**
 * 用于存储初始化SDK时所需的一些信息
 * 可支持的网络类型,用于判断广告是否适合该软件投放
 */
public class AdSageAggDeVo {

	private String token; 	//初始化Token key
	private long networkMask;	//可支持的网络类型,用于判断广告是否适合该软件投放
	private byte protocolVersion;

	public byte getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(byte protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public long getNetworkMask() {
		return networkMask;
	}

	public void setNetworkMask(long networkMask) {
		this.networkMask = networkMask;
	}

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
