/*
 * Holds the single, eagerly created logic module and fills its slotMap with four slots. Each slot
 * is keyed by the messageCode its constructor sets, and all of them share the module's handler,
 * which is where they post codes such as 1006 and 1014.
 */
package com.jallatix.android;

final class SlotModule extends JallaTixLogicModule
{
    private static final SlotModule instance = new SlotModule();

	public static SlotModule getInstance()
	{
		return instance;
	}

    private SlotModule()
    {
        super();
        
        final AdTemplateSlot adTemplateSlot = new AdTemplateSlot(this.handler);
        this.slotMap.put(adTemplateSlot.messageCode, adTemplateSlot);
        
        final ResourceSlot cacheLayoutSlot = new ResourceSlot(this.handler);
        this.slotMap.put(cacheLayoutSlot.messageCode, cacheLayoutSlot);
        
        final LocalCacheSlot cacheResourceSlot = new LocalCacheSlot(this.handler);
        this.slotMap.put(cacheResourceSlot.messageCode, cacheResourceSlot);
        
        final ResourceDownloadSlot cacheHtmlSlot = new ResourceDownloadSlot(this.handler);
        this.slotMap.put(cacheHtmlSlot.messageCode, cacheHtmlSlot);
    }

}
