package net.cyneza.ad.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.FormBucket;

import org.json.JSONObject;

/** Test setup for the net.cyneza tests: a fresh SDK per test, and forms put in as its form request does. */
public final class Cyneza {

	public static final String BASE = "http://www.cyneza.example/cyneza/";

	private Cyneza() {
	}

	/** Robolectric keeps static fields between tests: the SDK's singletons start again, then init. */
	public static Application init() throws Exception {
		String[][] singletons = { { "service.SdkConfig", "instance" }, { "form.FormBucket", "instance" },
				{ "form.ReportCollector", "instance" }, { "request.TaskQueue", "instance" },
				{ "store.AdStore", "instance" }, { "model.RecordManager", "instance" }, { "AdBannerManager", "initialized" } };
		for (String[] s : singletons) {
			Field f = Class.forName("net.cyneza.ad.banner." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? (Object) Boolean.FALSE : null);
		}
		Application app = RuntimeEnvironment.getApplication();
		AdBannerManager.init(app, "cz-app-1", "cz-secret-1", true);
		return app;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets SDK threads work while the main looper runs, its clock going along (layout passes need that). */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Each answer is parsed by its form type and its pictures cached, then the bucket takes them. */
	public static boolean putForms(String... answers) throws Exception {
		ArrayList<Form> forms = new ArrayList<Form>();
		for (String a : answers) {
			Form f = Form.create(new JSONObject(a).getInt("type"));
			f.parseJson(new JSONObject(a));
			f.cacheResources();
			forms.add(f);
		}
		return FormBucket.getInstance().putForms(forms);
	}
}
