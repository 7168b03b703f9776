/*
 * Holds the notice type codes to allow and to forbid, plus extra request parameters, exactly as
 * passed to the constructor. The lists are raw-typed, so their element type is not checked.
 */
package com.iflytek.blc.push.entity;

import java.util.List;
import java.util.Map;

/**
 * 推送请求参数：预订的通知类型码、排除的通知类型码及附加请求参数。
 */
public class BlcPushParam {

	private List<String> allowIds;
	private List<String> forbidIds;
	private Map extraInfo;

	public BlcPushParam(List allowIds, List forbidIds, Map extraInfo) {
		this.allowIds = allowIds;
		this.forbidIds = forbidIds;
		this.extraInfo = extraInfo;
	}

	public List<String> getAllowIds() {
		return allowIds;
	}

	public List<String> getForbidIds() {
		return forbidIds;
	}

	public Map getExtraInfo() {
		return extraInfo;
	}
}
