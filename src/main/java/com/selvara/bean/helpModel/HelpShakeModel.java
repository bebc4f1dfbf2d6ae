package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 抖动 数据
 * 图标：空
 * 文字：请握稳手机
 * 语音：防抖动
 * @get/set sound count
 */
public class HelpShakeModel extends HelpModel {
	/**
	 * 收集过程中判断是否抖动
	 */
	public HelpShakeModel() {
		//设定最大判断次数为300
		maxCount = 300;
		//设定文字信息
		helpTextId = 8;
		
		//设定语音
		helpSoundId = R.raw.shake;
		//设定语音播放次数
		soundMaxCount = 3;
	}
}
