package net.cyneza.ad.banner.res;

/**
 * The images that adview.FrameView draws. Placeholders: a plain blue bar for the logo and a plain
 * red bar for the close button (solid-colour PNGs).
 */
public final class ImageResources {

	private static final byte[] LOGO = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
		0, 0, 0, 32, 0, 0, 0, 12, 8, 2, 0, 0, 0, -116, 118, 40,
		-18, 0, 0, 0, 26, 73, 68, 65, 84, 120, -38, 99, 80, -52, -69, 65,
		83, -60, 48, 106, -63, -88, 5, -93, 22, -116, 90, 64, 24, 1, 0, 120,
		-75, 26, -97, -100, -15, -47, -29, 0, 0, 0, 0, 73, 69, 78, 68, -82,
		66, 96, -126,	};

	private static final byte[] CLOSE_BUTTON = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
		0, 0, 0, 22, 0, 0, 0, 5, 8, 2, 0, 0, 0, -50, -108, -117,
		89, 0, 0, 0, 18, 73, 68, 65, 84, 120, -38, 99, -72, -95, -88, 72,
		33, 98, 24, 53, 2, -114, 0, -100, -36, 121, 45, 19, 80, -11, 61, 0,
		0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,	};

	public static byte[] logoImage() {
		return LOGO;
	}

	public static byte[] closeButtonImage() {
		return CLOSE_BUTTON;
	}
}
