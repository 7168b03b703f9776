/*
 * Wraps a GetConfigObserver as a NativeGetConfigObserver. On success, the native values arrive as
 * a JSON string and are converted with JsonUtil.getList4Json into a List before being forwarded.
 * Failures pass through unchanged, and a null observer makes both callbacks do nothing.
 */
package com.iflytek.blc.getconfig;

import com.iflytek.blc.util.JsonUtil;
import com.iflytek.blc.util.Logger;

import java.util.List;

final class GetConfigObserverAdapter implements NativeGetConfigObserver{
	
	/**
	 * 观察者。
	 */
	final GetConfigObserver observer;
	GetConfigObserverAdapter(GetConfigObserver observer) {
		super();
		this.observer = observer;
	}

	@Override
	public final void OnGetConfigUpdated(String aid, String downFrom, String values) {
		Logger.d("GetConfigProxy", "OnGetConfigUpdated | code = "
				+ aid + ", info = " + downFrom + ", values = " + values);
		
		if (this.observer != null) {
			List limits = JsonUtil.getList4Json(values);
			this.observer.OnGetConfigUpdated(aid, downFrom, limits);
		}
	}

	@Override
	public final void onGetConfigFailure(String aid, String downFrom) {
		if (this.observer != null) {
			this.observer.onGetConfigFailure(aid, downFrom);
		}
	}
}
