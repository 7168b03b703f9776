/*
 * Picks a randomized wall-clock time for the next request.
 */
package com.iflytek.blc.push;

import java.util.Random;

/**
 * 生成下一次请求时间：从现在起随机的1到最大间隔分钟后，分散各客户端的请求。
 */
public class RequestTimeGenerator {

	private final Random random = new Random();

	/**
	 * @param maxIntervalMinutes
	 *            最大间隔(分钟)，不大于1时为1分钟
	 * @return 下一次请求的毫秒时间
	 */
	public long getNextRandom(int maxIntervalMinutes) {
		// nextInt(n) gives 0 to n-1, so a maximum of 30 yields 1 to 30 minutes.
		int minutes = maxIntervalMinutes > 1 ? 1 + random.nextInt(maxIntervalMinutes) : 1;
		return System.currentTimeMillis() + minutes * 60L * 1000L;
	}
}
