/*
 * Stand-in server answers for the legacy ads SDK (014, com.jallatix.android.ads): the binary ad
 * request, the banner and logo images, the APK an ad offers, the confirmation and the tracking
 * calls. Part of the stand-in server (see StubServer); not the real ad server.
 */
package com.jallatix.stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class AdsRoutes {

	static final String AD_HOST = "mobi.adservice.example";

	/** The ads served in turn: {click action, click target}. Action 1 opens, 2 downloads, 3 calls. */
	static final String[][] ADS = {
		{ "1", "http://" + AD_HOST + "/ads/landing.html" },
		{ "2", "http://" + AD_HOST + "/ads/game.apk" },
		{ "3", "tel://10086" },
	};

	private AdsRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> {
			if (AD_HOST.equals(hit.host) && hit.path.equals("/webproxy/default.aspx")) {
				return StubServer.Answer.ok("application/octet-stream", answerAdRequest(hit.body));
			}
			if (AD_HOST.equals(hit.host) && hit.path.equals("/ads/banner.png")) {
				return StubServer.Answer.ok("image/png", png(480, 40, Color.BLUE));
			}
			if (AD_HOST.equals(hit.host) && hit.path.equals("/ads/logo.png")) {
				return StubServer.Answer.ok("image/png", png(20, 20, Color.ORANGE));
			}
			if (AD_HOST.equals(hit.host) && hit.path.equals("/ads/game.apk")) {
				byte[] apk = new byte[64 * 1024];
				apk[0] = 'P';
				apk[1] = 'K';
				return StubServer.Answer.ok("application/vnd.android.package-archive", apk);
			}
			if (hit.host != null && (hit.host.equals("trc.adservice.example") || hit.host.equals("trc.tracker.example")
					|| hit.host.equals("mobi.tracker.example"))) {
				return StubServer.Answer.text("");
			}
			return null;
		});
	}

	/**
	 * Reads the request as RequestAdMsg writes it (little-endian ints, length-prefixed ASCII
	 * strings) and answers as ResponseAdMsg reads it: the ad after the one the client last showed,
	 * or status 0 (no ad) for a request without a publisher id.
	 */
	static byte[] answerAdRequest(byte[] request) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		in.readByte(); // protocol version
		int lastAdId = readInt(in);
		in.readByte(); // ad size
		readString(in); // model
		readString(in); // system version
		in.readByte(); // network
		String publisherId = readString(in);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // protocol version
		if (publisherId.isEmpty()) {
			out.write(0); // status: no ad
			return out.toByteArray();
		}
		int adId = lastAdId % ADS.length + 1;
		String[] ad = ADS[adId - 1];
		out.write(1); // status: a new ad
		writeInt(out, adId);
		out.write(1); // ad type
		writeString(out, "http://" + AD_HOST + "/ads/banner.png");
		out.write(Integer.parseInt(ad[0])); // click action
		writeString(out, ad[1]);
		writeString(out, "chk" + adId);
		writeInt(out, 480); // landing width
		writeInt(out, 800); // landing height
		writeInt(out, 15); // interval
		writeString(out, "");
		writeInt(out, 0); // track type
		writeInt(out, 1); // track time type
		writeInt(out, 20); // logo width
		writeInt(out, 20); // logo height
		writeString(out, "http://" + AD_HOST + "/ads/logo.png");
		return out.toByteArray();
	}

	private static int readInt(DataInputStream in) throws IOException {
		int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), b2 = in.readUnsignedByte(), b3 = in.readUnsignedByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[readInt(in)];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >>> 8);
		out.write(v >>> 16);
		out.write(v >>> 24);
	}

	private static void writeString(ByteArrayOutputStream out, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	/** A plain placeholder image: one solid rectangle. */
	static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
