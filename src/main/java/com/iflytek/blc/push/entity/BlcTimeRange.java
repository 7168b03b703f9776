/*
 * Pairs a start point and an end point without checking their order or rejecting null. Equality
 * and hashing both go through the points' HH:mm text, so two ranges are equal exactly when they
 * print the same.
 */
package com.iflytek.blc.push.entity;

/**
 * 一天中的时间段。
 */
public class BlcTimeRange {

	private final BlcTimePoint startPoint;
	private final BlcTimePoint endPoint;

	public BlcTimeRange(BlcTimePoint startPoint, BlcTimePoint endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	public BlcTimePoint getStartPoint() {
		return startPoint;
	}

	public BlcTimePoint getEndPoint() {
		return endPoint;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BlcTimeRange)) {
			return false;
		}
		BlcTimeRange other = (BlcTimeRange) o;
		// String.valueOf makes two null points compare equal as the text "null", which matches
		// hashCode hashing the same text through toString.
		return String.valueOf(startPoint).equals(String.valueOf(other.startPoint))
				&& String.valueOf(endPoint).equals(String.valueOf(other.endPoint));
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "BlcTimeRange [" + startPoint + " - " + endPoint + "]";
	}
}
