/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): a jumplet argument as jumplet code gets it. */
package com.bralatro.jumpdesktop.platform.sdk.jumplets;

public interface IJumpletArgs {
	String getValue();
}
