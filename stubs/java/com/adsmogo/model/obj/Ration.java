/*
 * Stand-in for the outside aggregator host (com.adsmogo): not the real SDK; only the members that
 * the JallaTix adapter calls. One network's entry in the host's configuration.
 */
package com.adsmogo.model.obj;

public class Ration {
	/** The network's key: for JallaTix, the publisher id. */
	public String key;
	public String name;
}
