package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 过亮 数据
 * 图标：空
 * 文字：亮度过高，请关闭补光
 * 语音：关灯识别
 *@get/set sound count
 */
public class HelpLightModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpLightModel() {
		// Shown up to 10 times, but the voice plays at most twice.
		maxCount = 10;
		helpTextId = 11;
		helpSoundId = R.raw.brighttip;
		//设定语音播放次数
		soundMaxCount = 2;
	}
}
