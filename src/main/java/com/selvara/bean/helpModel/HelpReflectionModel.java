package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 反光 数据
 * 图标：特写框附近
 * 文字：光线太暗，请关闭补光灯
 * 语音：反光提醒
 * @get/set sound count
 */
public class HelpReflectionModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpReflectionModel() {
		//设定最大显示次数为2次
		maxCount = 2;
		//设定文字信息
		helpTextId = 6;
		//设定图标
		helpImageId = R.drawable.img_tip_reflective;
		//设定语音
		helpSoundId = R.raw.reflectiontip;
		//设定语音播放次数
		soundMaxCount = 2;
	}
}
