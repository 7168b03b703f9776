/*
 * Supplies the speech recognizer's decode parameters by reading NewInput's fields at each call,
 * with nothing cached here. The values the recognizer sees are therefore whatever onCreate set
 * before calling Recognizer.getInstance.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.update.info.DeviceInfo;

final class DecodeConfigProvider implements AsrParams
{
	final NewInput inputActivity;

	DecodeConfigProvider(NewInput activity)
	{
		inputActivity = activity;
	}

	@Override
	public final int getPollInterval()
	{
		return inputActivity.sleepTime;
	}

	@Override
	public final int getFramesPerDelivery()
	{
		return inputActivity.recordCount;
	}

	@Override
	public final int getLanguage()
	{
		return inputActivity.languageIndex;
	}

	@Override
	public final DeviceInfo getDeviceInfo()
	{
		return inputActivity.decodeConfig;
	}
}
