package com.jallatix.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallatix.example.SdkTestRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Cache files older than 7 days and track files older than 3 days go; younger ones stay. */
@RunWith(SdkTestRunner.class)
public class JallaTixCleanCacheTaskTest extends CoreTestBase {

	private static File file(String dir, String name, long ageDays) {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		JallaTixFileUtility.writeStringToFile(file, "x");
		file.setLastModified(System.currentTimeMillis() - ageDays * 24 * 3600 * 1000L);
		return file;
	}

	@Test
	public void removesFilesPastTheirAge() throws Exception {
		String cache = JallaTixAppInfo.packageCacheDir + "/Cache";
		String track = JallaTixAppInfo.packageDataDir + "/Track";
		File oldCache = file(cache, "old.png", 8);
		File newCache = file(cache, "new.png", 6);
		File oldTrack = file(track, "old.dat", 4);
		File newTrack = file(track, "new.dat", 2);

		// the task the manager registers at init
		new JallaTixCleanCacheTask().run();

		assertFalse(oldCache.exists());
		assertTrue(newCache.exists());
		assertFalse(oldTrack.exists());
		assertTrue(newTrack.exists());
		newTrack.delete();
		newCache.delete();
	}
}
