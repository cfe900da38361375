/*
 * Posted on AdSchedule's handler. Each run marks the schedule as waiting for an answer (phase 2)
 * and sends one request, whose outcome goes to the schedule's ScheduleListener.
 */
package net.cyneza.ad.banner.adview;

import net.cyneza.ad.banner.form.ReportFacade;
import net.cyneza.ad.banner.service.BannerLog;

class ScheduleRunnable implements Runnable {
    @Override
    public void run() {
        BannerLog.logError(AdSchedule.TAG, "[MyAdViewSchedule] myWorkRunnable()");
        this.schedule.phraseSchedule = 2;
        ReportFacade.process(this.schedule.requestListener);
    }

    ScheduleRunnable(AdSchedule schedule) {
        this.schedule = schedule;
    }

    final AdSchedule schedule;
}
