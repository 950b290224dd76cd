/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core): progress monitor
 * type that the other stand-ins take, independent of Eclipse. */
package com.bralatro.jump.common.core;

public interface IJumpCommonCoreProgressMonitor {
	void beginTask(String name, int totalWork);
	void worked(int work);
	void subTask(String name);
	void setTaskName(String name);
	void done();
	boolean isCanceled();
	void setCanceled(boolean canceled);
}
