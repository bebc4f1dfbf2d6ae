package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 倾角 数据
 * 图标：空
 * 文字：控制手机水平
 * 语音：手机放水平
 * @get/set sound count
 */
public class HelpLevelModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpLevelModel() {
		//设定最大显示次数为5次
		maxCount = 5;
		//设定文字信息
		helpTextId = 9;
		//设定语音
		helpSoundId = R.raw.leveltip;
		//设定语音播放次数
		soundMaxCount = 3;
	}
}
