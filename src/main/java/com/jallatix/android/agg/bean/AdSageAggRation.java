/*
 * Describes one ad platform entry: its ids, keys, weight, priority, test flag and click mode.
 * injectTo copies every field into another instance, and compareTo orders entries by ascending
 * priority.
 */
package com.jallatix.android.agg.bean;

import com.jallatix.android.agg.utils.AdSageAggADUtils;

public class AdSageAggRation implements Comparable<AdSageAggRation> {
	
	// 广告平台Id
	public String nid="";
	// 广告平台enumv
	public int type = 0;
	// 广告平台name
	public String name="";
	// 广告平台weight
	public double weight = 0.0d;
	// 广告平台key
	public String key="";
	// 广告平台key2
	public String key2="";
	// 广告平台优先级，下面要比较的字段
	public int priority = 0;
	// 是否是测试广告
	public int testMode = 1;
	// 广告平台Click Ad 模式
	public AdSageAggADUtils.ClickAdType clickAdType = AdSageAggADUtils.ClickAdType.ClickAdTypeDownUp;

	// 把自己的所有内容注入进目标
	public void injectTo(AdSageAggRation dst)
	{
		// Strings are copied with new String, so a null source field throws NullPointerException;
		// the click-type enum is shared.
		dst.nid       = new String(this.nid);
		dst.type      = this.type;
		dst.name      = new String(this.name);
		dst.weight    = this.weight;
		dst.key       = new String(this.key);
		dst.key2      = new String(this.key2);
		dst.priority  = this.priority;
		dst.testMode  = this.testMode;
		dst.clickAdType = this.clickAdType;
	}

	// 按优先级比较，可以把若干广告平台扔进Collections里，排个序
	@Override
	public int compareTo(AdSageAggRation another) {
		int another_note = another.priority;
		
		// Example: priorities 3 and 5 give -1, so 3 sorts first. Equal priorities return 0 and
		// keep their order under Collections.sort.
		if (this.priority < another_note)
			return -1;
		else if (this.priority > another_note)
			return 1;
		else
			return 0;
	}
}
