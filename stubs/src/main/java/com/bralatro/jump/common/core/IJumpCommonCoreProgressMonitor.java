/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core): progress monitor
 * type that the other stand-ins take, independent of Eclipse; they report no progress to it. */
package com.bralatro.jump.common.core;

public interface IJumpCommonCoreProgressMonitor {
}
