package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * 扫码清晰度不足 数据
 * 图标：空
 * 文字：扫码被保护，截图扫码不可进行
 * 语音：扫码保护
 * @get/set sound count
 */
public class HelpSharpModel extends HelpModel {
	/**
	 * 初始化
	 */
	public HelpSharpModel() {
		//设定最大显示次数为3次
		maxCount = 3;
		//设定文字信息
		helpTextId = 13;
		//设定语音
		helpSoundId = R.raw.scan_code_tip;
		//设定语音播放次数
		soundMaxCount = 4;
	}
}
