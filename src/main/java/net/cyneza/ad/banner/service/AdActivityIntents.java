/*
 * Builds the intent that opens AdBannerActivity, and reads back the trigger-type extra that such
 * intents carry.
 */
package net.cyneza.ad.banner.service;

import android.content.Context;
import android.content.Intent;

import net.cyneza.ad.banner.AdBannerActivity;

public final class AdActivityIntents {
	
	/**
	 * Returns 1 for a null intent, a missing extra or any value outside 1 to 3. For example, an
	 * extra of 5 yields 1.
	 */
	public static int getTriggerType(Intent intent){
		if(null == intent) 
            return  1;
        
        int triggerType = intent.getIntExtra("activity_triggertype", 1);
        if(triggerType<1 || triggerType > 3 ){
            triggerType = 1;
        }
        
        return triggerType;
	}

	public static Intent createLaunchIntent(Context context){
        Intent intent = new Intent(context, AdBannerActivity.class);
        intent.putExtra("activity_triggertype", 1);
        // NEW_TASK lets the activity be started from a context that is not an activity, such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
