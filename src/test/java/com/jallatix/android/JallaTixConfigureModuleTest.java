package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallatix.example.SdkTestRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The server domains from the config mirrors, then the settings from the config server they name. */
@RunWith(SdkTestRunner.class)
public class JallaTixConfigureModuleTest extends CoreTestBase {

	private static boolean cached(String text) {
		File[] files = new File(JallaTixAppInfo.packageDataDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String data = files[i].getName().endsWith(".dat") ? JallaTixFileUtility.readStringFromFile(files[i]) : null;
			if (data != null && data.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Domain list, then settings from the cfgsvr it gave; both answers cached on disk, later requests use them. */
	@Test
	public void fetchesDomainsAndSettingsAndUsesTheServersGiven() throws Exception {
		assertTrue(fetchDomains());
		assertTrue(await(() -> !server.hits("config.vendor-").isEmpty() && cached("svrcfginfo1")));
		assertEquals("http://trc.vendor-a.example/trc/sdk/x.gif?", JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));

		runConfigureTask("task");
		assertTrue(await(() -> !server.hits("cfg.vendor-a.example/cfg/cfg.js").isEmpty() && cached("enablelocation")));
		String body = new String(server.hits("cfg.vendor-a.example/cfg/cfg.js").get(0).body, "UTF-8");
		assertTrue(body, body.contains("\"c\":\"mobi\""));
		assertTrue(await(() -> Boolean.TRUE.equals(JallaTixConfigureModule.getInstance().getConfigureData("enablelocation"))));
	}

	/** A mirror that answers 500 is dropped and the next one asked. */
	@Test
	public void triesTheNextMirrorWhenOneFails() throws Exception {
		assertTrue(fetchDomains());
		quiet();
		server.fail("config.vendor-a.example");
		runConfigureTask("domainTask");

		assertTrue(await(() -> !server.hits("config.vendor-b.example/cfg/cfg.js").isEmpty()));
		assertFalse(server.hits("config.vendor-a.example/cfg/cfg.js").isEmpty());
		assertTrue(server.hits("config.vendor-c.example").isEmpty());
	}
}
