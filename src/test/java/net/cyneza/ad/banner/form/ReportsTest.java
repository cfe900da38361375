package net.cyneza.ad.banner.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.jallatix.example.SdkTestRunner;

import net.cyneza.ad.banner.AdsView;
import net.cyneza.ad.banner.Cyneza;
import net.cyneza.ad.banner.service.BannerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(SdkTestRunner.class)
public class ReportsTest {

	@Test
	public void showRecordsAreCollectedKeptAndLeftForTheNextCommit() throws Exception {
		Cyneza.init();
		Cyneza.putForms("{type:1,id:'txt1'}", "{type:1,id:'txt2'}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsView view = new AdsView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(view);
		activity.setContentView(layout);
		// each banner's record is closed when the next one shows
		for (int i = 0; i <= BannerConfig.logWindow; i++) {
			view.requestAd();
			Cyneza.run(100);
		}
		assertEquals(BannerConfig.logWindow, ReportCollector.getInstance().size());
		// the last record reached logWindow and started the commit; its address stays encoded, so the
		// records stay, in memory and in their file
		Cyneza.run(1000);
		ReportCollector.getInstance().load();
		assertEquals(BannerConfig.logWindow, ReportCollector.getInstance().size());
		FormRecord2 first = (FormRecord2) ReportCollector.getInstance().getReports().get(0);
		assertTrue(first.reportId.startsWith("txt"));
		assertTrue(!first.endTime.before(first.startTime));

		// a record without a form id is not taken
		ReportFacade.submitReport("", "banner", null, null);
		assertEquals(BannerConfig.logWindow, ReportCollector.getInstance().size());
		ReportCollector.getInstance().remove2(2);
		assertEquals(1, ReportCollector.getInstance().size());
	}

	@Test
	public void expiredFormsAreDroppedWhenAValidOneShows() throws Exception {
		Cyneza.init();
		Cyneza.putForms("{type:1,id:'long',expireTime:600}", "{type:1,id:'short',expireTime:1}");
		Thread.sleep(1100);
		final Form[] shown = new Form[1];
		ReportFacade.process(new FormObserver() {
			public void onFormFailed(int code, String reason) {
			}

			public void onFormLoaded(Form form) {
				shown[0] = form;
			}
		});
		assertEquals("long", shown[0].getFormId());
		assertEquals(1, FormBucket.getInstance().countValid());
		assertFalse(Cyneza.app().getFileStreamPath("form_short.dat").exists());
	}
}
