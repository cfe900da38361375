/*
 * Stand-in for the outside aggregator host (com.adsmogo): not the real SDK; only the members that
 * the JallaTix adapter calls. The ad type the host asks for: 2 banner, 128 full screen.
 */
package com.adsmogo.controller.adsmogoconfigsource;

public class AdsMogoConfigCenter {

	private final int adType;

	public AdsMogoConfigCenter(int adType) {
		this.adType = adType;
	}

	public int getAdType() {
		return adType;
	}
}
