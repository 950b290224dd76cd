/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the workspace folder that holds Jump projects. */
package com.bralatro.jumpdesktop.platform.internal.base;

public interface IJumpWorkspace {
}
