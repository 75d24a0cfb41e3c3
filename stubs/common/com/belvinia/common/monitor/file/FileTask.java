// Stand-in for the maker's shared library (com.belvinia.common), which no registry serves.
package com.belvinia.common.monitor.file;

import com.belvinia.api.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Notes the file's modification time when made, then calls every listener each time a run finds
 * the file changed since.
 */
public class FileTask extends TimerTask {

	private final String path;
	private final FileUtil fu = new FileUtil();
	private final List<FileListener> listeners = new ArrayList<FileListener>();

	public FileTask(String path) {
		this.path = path;
		check();
	}

	public void addlistener(FileListener listener) {
		listeners.add(listener);
	}

	private boolean check() {
		try {
			return fu.isChangeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void run() {
		if (check()) {
			for (FileListener l : listeners) {
				l.invoke();
			}
		}
	}
}
