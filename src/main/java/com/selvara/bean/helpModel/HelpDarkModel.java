package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 过暗 数据
 * 图标：空
 * 文字：亮度不足，开启补光
 * 语音：开灯识别
 * @get/set sound count
 */
public class HelpDarkModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpDarkModel() {
		// Shown up to 10 times, but the voice plays at most twice.
		maxCount = 10;
		helpTextId = 10;
		helpSoundId = R.raw.dark_tip;
		
		//设定语音播放次数
		soundMaxCount = 2;
	}
}
