/*
 * Measures process CPU time and wall-clock time between startMonitor and a later stopMonitor, in
 * nanoseconds; startMonitor zeroes both totals, which stay zero until stopMonitor.
 */
package com.mellano.uif.common.util;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

public final class CPUUsageMonitor {

	private long startCpuTime = -1;
	private long endCpuTime = -1;
	private long totalProcessCpuTime = 0;
	private long startSystemTime = -1;
	private long endSystemTime = -1;
	private volatile long totalSystemElapsedTime = 0;
	/**
	 * The cast exposes getProcessCpuTime, which the java.lang.management interface lacks.
	 */
	private OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

	/* Getters of total times in nanos */
	public long getTotalProcessCpuTime() {
		return totalProcessCpuTime;
	}
	public long getTotalSystemElapsedTime() {
		return totalSystemElapsedTime;
	}

	public void startMonitor(){
		startSystemTime = System.nanoTime();
		endSystemTime = startSystemTime;
		startCpuTime = osBean.getProcessCpuTime();
		endCpuTime = startCpuTime;
		totalProcessCpuTime = 0;
		totalSystemElapsedTime = 0;
	}

	public void stopMonitor() {
		endCpuTime = osBean.getProcessCpuTime();
		endSystemTime = System.nanoTime();
		// Sums CPU time over all threads, so two busy cores for one second give about twice the
		// elapsed total.
		totalProcessCpuTime = endCpuTime - startCpuTime;
		totalSystemElapsedTime = endSystemTime - startSystemTime;
	}
}
