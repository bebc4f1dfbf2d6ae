package com.selvara.bean.helpModel;

/**
 * HelpModel
 */
public abstract class HelpModel {
	/** 图标ID */
	protected int helpImageId = 0;
	/** 语音播放累计次数 */
	protected int soundCount = 0;
	/** 语音播放最大次数 */
	protected int soundMaxCount = 0;
	
	/** 图标、文字、语音出现次数 */
	public int count = 0;
	/** 图标、文字、语音出现最大次数 */
	public int maxCount = 5;
	/** 语音ID */
	protected int helpSoundId = 0;
	/** 文字ID */
	protected int helpTextId = 0;
	
	/**
	 * 获取图标ID
	 * @return 图标ID
	 */
	public int getHelpImageId() {
		// Subclasses that set no icon leave this at 0.
		return helpImageId;
	}
	/**
	 * 获取文字ID
	 * @return 文字ID
	 */
	public int getHelpTextId() {
		return helpTextId;
	}	
	/**
	 * 设定图标ID
	 */
	public void setHelpImageId(int helpImageId) {
		this.helpImageId = helpImageId;
	}
	/**
	 * 获取语音ID
	 * @return 语音ID
	 */
	public int getHelpSoundId() {
		return helpSoundId;
	}
	/**
	 * 设定语音ID
	 * @param helpSoundId 语音ID
	 */
	public void setHelpSoundId(int helpSoundId) {
		this.helpSoundId = helpSoundId;
	}
	/**
	 * 获取语音播放累计次数
	 * @return
	 */
	public int getSoundCount() {
		return soundCount;
	}
	/**
	 * 设定语音播放累计次数
	 * @param soundCount
	 */
	public void setSoundCount(int soundCount) {
		// Not capped here; comparing against soundMaxCount is left to the caller.
		this.soundCount = soundCount;
	}
	/**
	 * 获取语音播放最大次数
	 * @return
	 */
	public int getSoundMaxCount() {
		// 0 unless a subclass constructor sets it, so a 0 limit would allow no plays if callers
		// compare count < max.
		return soundMaxCount;
	}
	/**
	 * 设定语音播放最大次数
	 * @param soundMaxCount
	 */
	public void setSoundMaxCount(int soundMaxCount) {
		this.soundMaxCount = soundMaxCount;
	}
}
