/* Stand-in for the Jump platform core (com.bralatro.jumpdesktop.platform.core): the folder holding Jump
 * projects; the stand-in finds projects through the Eclipse workspace and keeps no folder of its own. */
package com.bralatro.jumpdesktop.platform.core;

import com.bralatro.jumpdesktop.platform.internal.base.IJumpWorkspace;

class JumpWorkspace implements IJumpWorkspace {
}
