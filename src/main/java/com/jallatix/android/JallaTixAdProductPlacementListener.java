/*
 * Callbacks that a JallaTixAdProductPlacement sends for its ad events, each passing the placement
 * that raised it.
 */
package com.jallatix.android;

public interface JallaTixAdProductPlacementListener {

	/**
	 * Sent from the placement's onShow after its front web view has been asked to run
	 * showAdView().
	 */
	public void onJallaTixProductPlacementShow(
			JallaTixAdProductPlacement theAdProductPlacement);
	public void onJallaTixProductPlacementError(
			JallaTixAdProductPlacement theAdProductPlacement);
	public void onJallaTixProductPlacementClick(
			JallaTixAdProductPlacement theAdProductPlacement);
	public void onJallaTixProductPlacementClose(
			JallaTixAdProductPlacement theAdProductPlacement);
	public void onJallaTixProductPlacementHide(
			JallaTixAdProductPlacement theAdProductPlacement);
	public void onJallaTixProductPlacementPopupWindow(
			JallaTixAdProductPlacement theAdProductPlacement);
	public void onJallaTixProductPlacementHideWindow(
			JallaTixAdProductPlacement theAdProductPlacement);
}
