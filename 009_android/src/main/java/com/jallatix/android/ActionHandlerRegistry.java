/*
 * Builds the one dispatcher that owns four action processors, each given the shared handler and
 * stored in slotMap under its own actionType code (1005, 1013, 1006, 1014).
 */
package com.jallatix.android;

final class ActionHandlerRegistry extends JallaTixDispatcher {

	/**
	 * Created when the class loads, so all four processors exist before any caller reaches
	 * getInstance.
	 */
	private static final ActionHandlerRegistry instance = new ActionHandlerRegistry();

	public static ActionHandlerRegistry getInstance() {
		return instance;
	}

	private ActionHandlerRegistry() {
		super();
		ActionProcessor p = new TemplateHandler(this.handler);
		this.slotMap.put(p.actionType, p);

		p = new ResourceLoadHandler(this.handler);
		this.slotMap.put(p.actionType, p);
		
		p = new ResourceCacheHandler(this.handler);
		this.slotMap.put(p.actionType, p);
		
		p = new RemoteResourceHandler(this.handler);
		this.slotMap.put(p.actionType, p);
	
	}
}
