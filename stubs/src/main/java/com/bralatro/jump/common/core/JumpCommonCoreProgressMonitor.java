/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core): a monitor that
 * reports nowhere. */
package com.bralatro.jump.common.core;

public class JumpCommonCoreProgressMonitor implements IJumpCommonCoreProgressMonitor {
}
