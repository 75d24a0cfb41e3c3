// Stand-in for the maker's shared library (com.belvinia.common), which no registry serves.
package com.belvinia.common.monitor.file;

import java.util.Date;
import java.util.Timer;

/** Runs a FileTask from a given date every given number of seconds on a daemon timer. */
public class MonitorTimer {

	private Date date = new Date();
	private int second;

	public void setDate(Date date) {
		this.date = date;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public void start(FileTask task) {
		new Timer("File Monitor", true).schedule(task, date, second * 1000L);
	}
}
