/*
 * The server's update verdict: "1" maps to Recommend, "2" to Force, and anything else to NoNeed.
 */
package com.iflytek.update.info;

public enum UpdateType
{
    NoNeed, // 不需要更新
    Recommend, // 可更新
    Force; // 必须更新
}
