/*
 * Plain mutable holder for a start and end time as longs; both stay 0 until set, and their order
 * is not checked.
 */
package com.zenlerel.core.data;

public class TimeInfo {
	private long startTime;
	private long endTime;
	
	public TimeInfo() {
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
