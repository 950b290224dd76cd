/* Stand-in for the maker's verification service (com.bralatro.avs): the service interface; ServicePreferencePlugin.getServiceProxy finds AvsServiceImpl for it. */
package com.bralatro.avs.service;

import com.bralatro.avs.types.DeviceData;
import com.bralatro.avs.types.VerificationResults;

import java.util.List;

public interface AvsService {

	/** The devices builds can be verified for. */
	List<DeviceData> getDevices() throws Exception;

	/**
	 * Verifies a build (JAD and JAR) for each device. The JAD name, the address to mail the report
	 * to, the time limit in milliseconds (0: none) and the comment are optional.
	 */
	VerificationResults verify(byte[] jad, byte[] jar, String jadName, List<DeviceData> devices, String mailTo,
			long timeout, String comment) throws Exception;
}
