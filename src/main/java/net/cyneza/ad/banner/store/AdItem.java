package net.cyneza.ad.banner.store;

import net.cyneza.ad.banner.model.AdData;

/**
 * An offered app in AdStore's list; mark 1 asks the list to refresh the item.
 */
public class AdItem extends AdData {

	public int mark;

	public AdItem(int mark) {
		this.mark = mark;
	}
}
