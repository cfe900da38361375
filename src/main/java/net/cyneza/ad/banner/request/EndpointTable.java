package net.cyneza.ad.banner.request;

/**
 * Helper class that holds encoded key/value pairs.
 * 
 * Each value is meant to be passed to
 * {@link net.cyneza.ad.banner.service.StringDecoder#decode(String) decode(String)}
 * of a decoder built with the matching key.
 */
public class EndpointTable {

	/**
	 * Each row is {key, encoded value}; the key builds the decoder for its own value. Rows are
	 * addressed by fixed index, so reordering or removing rows silently changes what every getter
	 * returns.
	 */
	private static final String[][] ENDPOINTS = new String[][] {

			{ "urldfjaldkfjao49823#dfad", "1sYnSaXTkr7A9ZxGx6WtlPDXMt6QS4UOUxlApEraVbUfJ*3kCbk4nW", },

			{ "act23ivedfaopfofoif$!fid", "3g*xRhB6UzKOy1cm36iY9B", },

			{ "dow23ndfuoieq833rjdkjfa", "1YynjhN58UOOZbQ6pcAyKj", },

			{ "instafs23lllogdkfj398j3fsaduf34", "zDGZmXgl1AOVch3285neHd9ohnAB5MS1", },

			{ "getdfaappconf320329reufq93923rdk", "GoNFJxRYhGfUUKnwBHhoX9sh-DkYKr2e", },

			{ "fdfs120938dfsla;@#34@fdfe99380223rdk", "3GWELmcUTSURaBLr6ybqQZ6uUXKe4hPv", },

			{ "dfadfadsfjoepenf320!@#43o9ldfmas", "Apf-rfCat7Pgx3pDEEJ8UEKlU5mvYu4E", },

			{ "faiejoiejfjoiawefaj02038ljf92", "eamg3B5OEEFJb60tINF4gN5LUSyV6jjO", },

			{ "fdfa20398r2kmosauqdfiaoiefqe", "Efh7eeWXPsjmonTjHKHNhNmc09-fz*v9hlfa0PuRuzp", },

			{ "addpointsadkfaf323adf#faf", "v5vdze-bjiNdP-Tswh7UYb5JsGv0Ms3o", },

			{ "getscoredfkajeifewfaf30598", "xGS1GmeY6o06Uil9VjVfjOdAsryYJ9A-", },

			{ "showlogdfjaldjfalsjdfae390", "dFydr950ZPJChFexwKrZgUGAXszVx2Eo", },

			{ "getformf3020w3r#$dafdfadaq", "L97D*hbF90kQq8kAp38eVXztt4Syd8QC", },

			{ "pathnamefafoief#3$adsfalsfad", "*jVaGf24b0i-a3z78BmmNDHc1DGs1zQz", },

			{ "fadfadlfj3203@#r3a;dfjoejfajdfa;d", "DjGqixg6B4eQeuWNGehkriZ9kJ0a8GMVlURqEiZABOe", }

	};

	/**
	 * Row 0 is the shared base that most UrlBuilder results are prefixed with.
	 */
	public static String getEntry0Key() {
		return ENDPOINTS[0][0];
	}

	public static String getEntry0Value() {
		return ENDPOINTS[0][1];
	}

	public static String getEntry1Key() {
		return ENDPOINTS[1][0];
	}

	public static String getEntry1Value() {
		return ENDPOINTS[1][1];
	}

	public static String getEntry2Key() {
		return ENDPOINTS[2][0];
	}

	public static String getEntry2Value() {
		return ENDPOINTS[2][1];
	}

	public static String getEntry3Key() {
		return ENDPOINTS[3][0];
	}

	public static String getEntry3Value() {
		return ENDPOINTS[3][1];
	}

	public static String getEntry4Key() {
		return ENDPOINTS[4][0];
	}

	public static String getEntry4Value() {
		return ENDPOINTS[4][1];
	}

	public static String getEntry5Key() {
		return ENDPOINTS[5][0];
	}

	public static String getEntry5Value() {
		return ENDPOINTS[5][1];
	}

	public static String getEntry6Key() {
		return ENDPOINTS[6][0];
	}

	public static String getEntry6Value() {
		return ENDPOINTS[6][1];
	}

	/**
	 * Rows 7 to 10 have no getters here; indices jump from 6 to 11.
	 */
	public static String getEntry11Key() {
		return ENDPOINTS[11][0];
	}

	public static String getEntry11Value() {
		return ENDPOINTS[11][1];
	}

	public static String getEntry12Key() {
		return ENDPOINTS[12][0];
	}

	public static String getEntry12Value() {
		return ENDPOINTS[12][1];
	}

	public static String getEntry13Key() {
		return ENDPOINTS[13][0];
	}

	public static String getEntry13Value() {
		return ENDPOINTS[13][1];
	}

	public static String getEntry14Key() {
		return ENDPOINTS[14][0];
	}

	public static String getEntry14Value() {
		return ENDPOINTS[14][1];
	}
}
