/* Stand-in for the maker's verification service types (com.bralatro.avs): the outcome of a verification, per device and as an HTML report. */
package com.bralatro.avs.types;

import java.io.Serializable;
import java.util.List;

public class VerificationResults implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<DeviceData> deviceResults;
	private final String htmlResults;

	public VerificationResults(List<DeviceData> deviceResults, String htmlResults) {
		this.deviceResults = deviceResults;
		this.htmlResults = htmlResults;
	}

	public List<DeviceData> getDeviceResults() { return deviceResults; }
	public String getHtmlResults() { return htmlResults; }
}
