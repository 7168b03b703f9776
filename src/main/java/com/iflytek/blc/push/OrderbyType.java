/*
 * Six sort choices: receive, start or end time, each ascending or descending.
 */
package com.iflytek.blc.push;

/**
 * 通知的排序规则。
 */
public enum OrderbyType {
	ReceiveTimeASC, ReceiveTimeDESC, StartTimeASC, StartTimeDESC, EndTimeASC, EndTimeDESC
}
