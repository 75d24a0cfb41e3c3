// Stand-in for the maker's shared library (com.belvinia.common), which no registry serves.
package com.belvinia.common.config;

import com.belvinia.api.util.FileUtil;
import com.belvinia.common.monitor.file.FileListener;
import com.belvinia.common.monitor.file.FileTask;
import com.belvinia.common.monitor.file.MonitorTimer;

import java.util.Date;

/**
 * Base of the settings parsers. The path is resolved under the classpath root by FileUtil; with
 * auto-reload on, the file is watched and parsed again each time it changes.
 */
public abstract class AbstractConfiguration implements FileListener {

	public static final String DEFAULT_FILE_PATH = "conf/belvinia.xml";

	protected FileUtil fu = new FileUtil();

	private String filePath;

	public abstract void parserConfiguration() throws ConfigurationException;

	public String getFilePath() {
		return filePath == null ? DEFAULT_FILE_PATH : filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setAutoReload(boolean isAutoReload) {
		if (isAutoReload) {
			FileTask ft = new FileTask(getFilePath());
			ft.addlistener(this);
			MonitorTimer mt = new MonitorTimer();
			mt.setDate(new Date());
			mt.setSecond(2);
			mt.start(ft);
		}
	}

	public void invoke() {
		try {
			parserConfiguration();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
}
