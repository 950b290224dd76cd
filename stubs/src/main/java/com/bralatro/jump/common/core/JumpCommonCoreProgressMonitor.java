/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core): a monitor that
 * reports nowhere and only keeps the cancel flag. */
package com.bralatro.jump.common.core;

public class JumpCommonCoreProgressMonitor implements IJumpCommonCoreProgressMonitor {
	private volatile boolean _canceled;

	public void beginTask(String name, int totalWork) {
	}

	public void worked(int work) {
	}

	public void subTask(String name) {
	}

	public void setTaskName(String name) {
	}

	public void done() {
	}

	public boolean isCanceled() {
		return _canceled;
	}

	public void setCanceled(boolean canceled) {
		_canceled = canceled;
	}
}
