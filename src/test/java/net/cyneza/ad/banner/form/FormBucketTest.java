package net.cyneza.ad.banner.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import net.cyneza.ad.banner.Cyneza;
import net.cyneza.ad.banner.request.FormRequestTask;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SdkTestRunner.class)
public class FormBucketTest {

	@Test
	public void formsAreWrittenAndReadBackWithTheirState() throws Exception {
		Cyneza.init();
		StubServer server = StubServer.start();
		try {
			// the picture that is not on the server leaves its form unready: the bucket skips it
			Cyneza.putForms("{type:0,id:'img1',name:'Image',bannerPicUrl:'" + Cyneza.BASE + "banner.png'}",
					"{type:2,id:'web1',name:'Web',webviewUrl:'" + Cyneza.BASE + "page.html'}",
					"{type:0,id:'img2',bannerPicUrl:'" + Cyneza.BASE + "missing.png'}");
		} finally {
			server.stop();
		}
		Form shown = FormBucket.getInstance().pickBest();
		shown.markShown();
		shown.saveToFile();
		Field instance = FormBucket.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FormBucket bucket = FormBucket.getInstance();
		assertEquals(2, bucket.countValid());
		// the shown one ranks after the other, and keeps its picture and show count
		Form web = bucket.pickBest();
		assertEquals("Web", web.title);
		web.markShown();
		ImageForm image = (ImageForm) bucket.pickBest();
		assertEquals(Cyneza.BASE + "banner.png", image.imageUrl);
		assertEquals(1, image.showCount);
	}

	@Test
	public void anExpiredFormGivesWayToAValidOne() throws Exception {
		Cyneza.init();
		Cyneza.putForms("{type:1,id:'txt1',name:'Old'}", "{type:1,id:'txt2',name:'New'}");
		// each form shown once, the old one first: it ranks first again
		Form old = FormBucket.getInstance().pickBest();
		old.markShown();
		FormBucket.getInstance().pickBest().markShown();
		assertEquals("Old", FormBucket.getInstance().pickBest().title);
		old.expireAt = new Date(System.currentTimeMillis() - 1000);
		assertEquals("New", FormBucket.getInstance().pickBest().title);
	}

	@Test
	public void aFailedRequestLeavesTheBucketAsItWas() throws Exception {
		Cyneza.init();
		Cyneza.putForms("{type:1,id:'txt1'}", "{type:1,id:'txt2'}");
		final ArrayList<String> heard = new ArrayList<String>();
		ArrayList<FormObserver> observers = new ArrayList<FormObserver>();
		observers.add(new FormObserver() {
			public void onFormFailed(int code, String reason) {
				heard.add("failed " + code);
			}

			public void onFormLoaded(Form form) {
				heard.add("loaded");
			}
		});
		Bundle args = new Bundle();
		args.putInt("amount", 3);
		args.putSerializable("observer", observers);
		assertFalse(new FormRequestTask(Cyneza.app(), args).execute(true));
		assertEquals("[failed -1]", heard.toString());
		assertEquals(2, FormBucket.getInstance().countValid());
	}
}
