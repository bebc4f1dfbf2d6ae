package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 模糊 数据
 * 图标：空
 * 语音：调整焦距
 * @get/set sound count
 */
public class HelpBlurModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpBlurModel() {
		//设定最大显示次数为1次
		maxCount = 1;
		//设定文字信息
		helpTextId = 5;
		//设定语音
		helpSoundId = R.raw.blur_tip;
		//设定语音播放次数
		soundMaxCount = 4;
	}
}
