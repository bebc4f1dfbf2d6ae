package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 大尺寸 数据
 * 图标：移动手机离屏幕近一些
 * 文字：对焦失败，距离太近
 * 语音：调近些
 * @get/set sound count
 */
public class HelpSmallSizeModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpSmallSizeModel() {
		// Shown once, while the voice may play up to 5 times.
		maxCount = 1;
		helpTextId = 2;
		helpImageId = R.drawable.img_tip_near;
		//设定语音信息
		helpSoundId = R.raw.neartip;
		//设定语音播放次数
		soundMaxCount = 5;
	}
}
