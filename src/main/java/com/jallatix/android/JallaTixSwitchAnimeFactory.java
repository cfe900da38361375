package com.jallatix.android;

/**
 * 广告切换动画工厂：65 旋转，66 上到下，67 左到右，68 渐变；其他类型用渐变
 */
final class JallaTixSwitchAnimeFactory {

	private JallaTixSwitchAnimeFactory() {
	}

	static JallaTixSwitchAnime getSwitchAnimation(int animeType) {
		switch (animeType) {
		case 65:
			return new JallaTixRotationAnime();
		case 66:
			return new JallaTixTranslateT2BAnime();
		case 67:
			return new JallaTixTranslateL2RAnime();
		default:
			return new JallaTixFadeAnime();
		}
	}

	/**
	 * 随机选一种动画类型，65 到 68
	 */
	static int randomAnimeType() {
		return 65 + (int) (Math.random() * 4);
	}
}
