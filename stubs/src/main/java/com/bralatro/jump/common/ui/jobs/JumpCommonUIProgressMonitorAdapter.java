/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.jobs): passes the common core
 * monitor calls on to an Eclipse progress monitor. */
package com.bralatro.jump.common.ui.jobs;

import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class JumpCommonUIProgressMonitorAdapter implements IJumpCommonCoreProgressMonitor {
	private final IProgressMonitor _monitor;

	public JumpCommonUIProgressMonitorAdapter(IProgressMonitor monitor) {
		_monitor = monitor;
	}

	public void beginTask(String name, int totalWork) {
		_monitor.beginTask(name, totalWork);
	}

	public void worked(int work) {
		_monitor.worked(work);
	}

	public void subTask(String name) {
		_monitor.subTask(name);
	}

	public void setTaskName(String name) {
		_monitor.setTaskName(name);
	}

	public void done() {
		_monitor.done();
	}

	public boolean isCanceled() {
		return _monitor.isCanceled();
	}

	public void setCanceled(boolean canceled) {
		_monitor.setCanceled(canceled);
	}
}
