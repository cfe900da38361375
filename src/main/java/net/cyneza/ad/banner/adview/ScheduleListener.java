/*
 * Receives the outcome of each ad request for one AdSchedule and keeps the request loop going. A
 * loaded form is reported, stored and handed to the AdsView. A failure is passed to the view's
 * listener. In both cases the next request is posted, unless the schedule is in phase 3 (STOP), in
 * which case the result is dropped.
 */
package net.cyneza.ad.banner.adview;

import net.cyneza.ad.banner.NetConfig;
import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.FormObserver;

class ScheduleListener implements FormObserver {
    @Override
    public void onFormLoaded(Form form) {
        if (this.schedule.phraseSchedule == 3) {
            return;
        }
        // This must run before ad is replaced, so the record for the previous ad is closed and
        // submitted; createAdRequest below then opens one for the new ad.
        this.schedule.reportRequest();
        this.schedule.ad = form;

        if (this.schedule.phraseSchedule != 3) {
            this.schedule.createAdRequest();
            this.schedule.adsView.notifyAdReached(this.schedule.ad);
            if (8000 == NetConfig.timeoutMillis) {
                this.schedule.requestDelayed();
            }
        }
    }

    @Override
    public void onFormFailed(int errorCode, String errorMessage) {
        if (this.schedule.phraseSchedule == 3) {
            return;
        }
        // Exceptions from the callback are swallowed so the rescheduling below still happens.
        try {
            if (this.schedule.adsView.getAdViewListener() != null) {
                this.schedule.adsView.getAdViewListener().onFailedAdCb(
                        errorMessage);
            }
        } catch (Exception ignored) {
        }
        if (8000 == NetConfig.timeoutMillis) {
            this.schedule.requestDelayed();
        }
    }

    ScheduleListener(AdSchedule schedule) {
        this.schedule = schedule;
    }

    final AdSchedule schedule;
}
