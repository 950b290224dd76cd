/** Stand-in for the Jump platform core plug-in. */
package com.bralatro.jumpdesktop.platform.core;
