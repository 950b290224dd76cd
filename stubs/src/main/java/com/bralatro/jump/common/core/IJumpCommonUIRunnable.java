/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core): one step of the
 * desktop's initialization sequence. */
package com.bralatro.jump.common.core;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

public interface IJumpCommonUIRunnable {
	String getFriendlyName();

	void execute() throws JumpBaseException;
}
