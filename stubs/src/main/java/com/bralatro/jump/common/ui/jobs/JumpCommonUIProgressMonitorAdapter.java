/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.jobs): the common core
 * monitor for an Eclipse progress monitor; the stand-ins report no progress to it. */
package com.bralatro.jump.common.ui.jobs;

import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class JumpCommonUIProgressMonitorAdapter implements IJumpCommonCoreProgressMonitor {

	public JumpCommonUIProgressMonitorAdapter(IProgressMonitor monitor) {
	}
}
