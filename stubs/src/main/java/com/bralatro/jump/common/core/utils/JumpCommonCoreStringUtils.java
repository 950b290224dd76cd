/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.utils): string helpers. */
package com.bralatro.jump.common.core.utils;

import java.util.UUID;

public class JumpCommonCoreStringUtils {
	/** A new random GUID, e.g. "3f2b9c1e-...". */
	public static String generateNewGUID() {
		return UUID.randomUUID().toString();
	}
}
