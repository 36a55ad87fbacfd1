package com.mellano.uif.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulate target CPU load by creating busy threads, one per processor, each working in cycles of about 100 ms. If target is 70%, then threads run for 70 ms, then sleep for 30 ms.
 * 
 */
public class SimulateCPULoad {

	/* Number of processors in current system */
	private int availableProcessors = Runtime.getRuntime().availableProcessors();

	/* Target CPU percentage simulation */
	private int targetCPUUsageInPercent = 70;

	/* Running */
	private volatile boolean running = false;

	/* Threads managed for the simulation */
	private List<Thread> threadList = new ArrayList<Thread>();

	public SimulateCPULoad() {
	}

	public SimulateCPULoad(int targetCPUUsageInPercent) {
		this.targetCPUUsageInPercent = targetCPUUsageInPercent;
	}

	public void setTargetCPUUsageInPercent(int targetCPUUsageInPercent) {
		if (targetCPUUsageInPercent > 0 && targetCPUUsageInPercent < 100)
			this.targetCPUUsageInPercent = targetCPUUsageInPercent;
	}

	private void loadCPU() {

		StopWatch watch = new StopWatch();
		watch.start();
		while (running) {
			if (watch.getElapsedTime() > targetCPUUsageInPercent) {
				try {
					Thread.sleep(100 - targetCPUUsageInPercent);
				} catch (Exception ex) {
				}
				watch.restart();
			}
		}
		watch.stop();
	}

	/**
	 * Start simulation
	 */
	public void startSimulation() {
		running = true;
		for (int cpu = 0; cpu < availableProcessors; cpu++) {
			Thread t = new Thread() {
				@Override
				public void run() {
					loadCPU();
				}
			};
			threadList.add(t);
			t.start();
		}
	}

	/**
	 * Stop simulation
	 */
	public void stopSimulation() {
		running = false;
		try {
			Thread.sleep(100);
		} catch (Exception ex) {
		}
		threadList.clear();
	}

	/**
	 * Is simulation running ?
	 * 
	 * @return true while the simulation is running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Simple StopWatch implementation for handling of Threads times
	 * 
	 */
	private static class StopWatch {

		private double startTime = 0;
		private double stopTime = 0;
		private boolean running = false;

		public void start() {
			startTime = System.nanoTime();
			running = true;
		}

		public void stop() {
			stopTime = System.nanoTime();
			running = false;
		}

		public void restart() {
			stop();
			start();
		}

		/**
		 * Elapsed time for StopWatch in milliseconds.
		 * 
		 * @return elapsed time in milliseconds.
		 */
		public long getElapsedTime() {
			double elapsed;
			if (running)
				elapsed = (System.nanoTime() - startTime);
			else
				elapsed = (stopTime - startTime);
			return (long) (elapsed / 1000000);
		}
	}

}
