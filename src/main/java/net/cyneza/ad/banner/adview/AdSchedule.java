/*
 * Drives repeated ad requests for one AdsView through a phase held in phraseSchedule: 0 before
 * anything runs, 1 while a ScheduleRunnable is posted on the handler, 2 while a request is out
 * through ReportFacade.process, 3 after pause2. ScheduleRunnable moves the phase to 2 and sends a
 * request. ScheduleListener takes the answer, reports the timing record of the previous ad, opens
 * one for the new ad and posts the next run, so loading repeats until paused. resume2, pause2 and
 * the listener's rescheduling act only while NetConfig.timeoutMillis equals 8000.
 */
package net.cyneza.ad.banner.adview;

import android.os.Handler;

import java.util.Date;

import net.cyneza.ad.banner.AdsView;
import net.cyneza.ad.banner.NetConfig;
import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.FormObserver;
import net.cyneza.ad.banner.form.FormRecord2;
import net.cyneza.ad.banner.form.ReportConfig;
import net.cyneza.ad.banner.form.ReportFacade;
import net.cyneza.ad.banner.service.BannerLog;

public class AdSchedule {

    /**
     * A string literal is never null, so TAG is always "----->".
     */
    static final String TAG = "----->" == null ? "MyAdViewSchedule" : "----->";

    final static int HAVE_CONNECTION_PROCESSING = 1;
    final static int NEED_CONNECTION_PROCESSING = 2;
    final static int STOP = 3;


    AdsView adsView;
    Form ad;
    int phraseSchedule;
    private Handler handler;
    private Runnable myWorkRunnable;
    FormObserver requestListener;
    private FormRecord2 adRequest;

    public AdSchedule(AdsView adsView) {
        this.phraseSchedule = 0;
        // new Handler() binds to the looper of the thread that builds this object. That thread
        // must have a looper, and the posted runnable runs on it.
        this.handler = new Handler();
        this.myWorkRunnable = new ScheduleRunnable(this);
        this.requestListener = new ScheduleListener(this);

        this.adsView = adsView;
    }

    /**
     * Sends a request at once instead of posting to the handler. Phase 2 tells resume2 that no run
     * is waiting; pause2 will then only set STOP, so the listener drops the answer.
     */
    public void requestAd2() {
        BannerLog.logError(TAG, "[MyAdViewSchedule] requestAd()");
        this.phraseSchedule = NEED_CONNECTION_PROCESSING;
        ReportFacade.process(requestListener);
    }

    public void resume2() {
        if (8000 == NetConfig.timeoutMillis) {
            BannerLog.logError(TAG, "[MyAdViewSchedule] resume()"
                    + ",phraseSchedule = " + this.phraseSchedule);
            // A run is already posted, and posting another would queue a second request.
            if (this.phraseSchedule == HAVE_CONNECTION_PROCESSING) {
                return;
            }
            // With no ad yet, request immediately. Otherwise wait the normal interval before
            // replacing the current ad.
            if (this.ad == null) {
                requestNow();
            } else {
                requestDelayed();
            }
        }
    }

    public void pause2() {
        if (8000 == NetConfig.timeoutMillis) {
            try {
                // Only phase 1 has a runnable waiting on the handler. In phase 2 the request is
                // already out and is not withdrawn here; setting STOP makes ScheduleListener
                // ignore its answer.
                if (this.phraseSchedule == HAVE_CONNECTION_PROCESSING) {
                    this.handler.removeCallbacks(this.myWorkRunnable);
                }
                this.phraseSchedule = STOP;
                BannerLog.logError(TAG, "[MyAdViewSchedule] pause()"
                        + ",phraseSchedule = " + this.phraseSchedule);
            } catch (Exception e) {
                e.printStackTrace();
                BannerLog.logDebug(TAG, "[MyAdViewSchedule] pause() error:" + e);
            }
        }
    }

    /**
     * Opens a timing record for the ad just stored, replacing any earlier record; reportRequest
     * later closes and submits it. Does nothing until an ad has arrived.
     */
    final void createAdRequest() {
        if (this.ad != null) {
            this.adRequest = null;
            this.adRequest = new FormRecord2(this.ad.formId);
            this.adRequest.setStartTime((Date) null);
        }
    }

    /**
     * Closes and submits the record opened for the previous ad. The listener calls this before
     * storing the new ad; it is skipped while no record exists yet.
     */
    final void reportRequest() {
        if (this.adRequest != null) {
            this.adRequest.setEndTime((Date) null);
            ReportFacade
                    .submitReport(this.adRequest.reportId,
                            "banner", this.adRequest.startTime,
                            this.adRequest.endTime);
        }
    }

    /**
     * The delay is ReportConfig.getClampedCount() in seconds, converted to milliseconds: a count
     * of 30 posts the run 30000 ms later.
     */
    final void requestDelayed() {
        BannerLog.logError(TAG, "[MyAdViewSchedule] requestDelayTrigger()"
                + ",phraseSchedule = " + this.phraseSchedule
                + " formInterval:" + ReportConfig.getClampedCount());
        this.phraseSchedule = HAVE_CONNECTION_PROCESSING;
        this.handler.postDelayed(this.myWorkRunnable,
                ReportConfig.getClampedCount() * 1000);
    }

    private void requestNow() {
        BannerLog.logError(TAG, "[MyAdViewSchedule] requestNowTrigger()"
                + ",phraseSchedule = " + this.phraseSchedule);
        this.phraseSchedule = HAVE_CONNECTION_PROCESSING;
        this.handler.post(this.myWorkRunnable);
    }

}
