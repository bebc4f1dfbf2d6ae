package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 小尺寸 数据
 * 图标：移动手机离屏幕远一些
 * 文字：距离太远
 * 语音：调远些
 * @get/set sound count
 */
public class HelpLargeSizeModel extends HelpModel {
	/**
	 * 初始化	
	 */
	public HelpLargeSizeModel() {
		// Shown once, while the voice may play up to 5 times.
		maxCount = 1;
		helpTextId = 1;
		helpImageId = R.drawable.img_tip_far;
		helpSoundId = R.raw.fartip;
		
		//设定语音播放次数
		soundMaxCount = 5;
	}
}
