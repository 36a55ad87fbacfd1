/*
 * Runs a SimulateCPULoad built with 50 for about 300 ms between starting and stopping a
 * CPUUsageMonitor, and checks the times the monitor reports in nanoseconds.
 */
package com.mellano.uif.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CpuLoadTest
{
	@Test
	void monitorReportsTheCpuTimeOfASimulatedLoad() throws Exception
	{
		CPUUsageMonitor monitor = new CPUUsageMonitor();
		SimulateCPULoad load = new SimulateCPULoad(50);
		monitor.startMonitor();
		load.startSimulation();
		assertTrue(load.isRunning());
		Thread.sleep(300);
		load.stopSimulation();
		monitor.stopMonitor();
		assertFalse(load.isRunning());
		// The monitor spans the 300 ms sleep, so at least 300,000,000 ns must elapse; the failure
		// message shows the CPU time that was measured.
		assertTrue(monitor.getTotalSystemElapsedTime() >= 300000000L);
		assertTrue(monitor.getTotalProcessCpuTime() > 50000000L, "cpu " + monitor.getTotalProcessCpuTime());
	}
}
