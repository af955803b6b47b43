/*
 * Wraps a native call's outcome and splits its packed code into a 16-bit error code (low half) and
 * a 16-bit plugin ID (high half). Codes 0 and 1 count as success, with 1 meaning success with
 * warnings.
 */
package com.dorvador.api;

import java.util.List;

public class Result {
	private final int errorcode;
	private final int pluginID;
	private final String jsonMessage;
	private final List<String> warningMessages;
	private final Object result;

	/**
	 * Example: 0x00030001 gives errorcode 1 and pluginID 3, so isSuccess and hasWarning are true.
	 * Because of the masks, -1 gives 65535 for both.
	 */
	Result(int errorcode, String jsonMessage, List<String> warningMessages, Object result) {
		this.errorcode = errorcode & 0x0000FFFF;
		this.pluginID = (errorcode >> 16) & 0x0000FFFF;
		this.jsonMessage = jsonMessage;
		this.warningMessages = warningMessages;
		this.result = result;
	}

	public boolean isSuccess() {

		// After masking, errorcode is never negative, so only the upper bound decides the result.
		return 0 <= errorcode && errorcode <= 1;
	}

	public boolean isSuccessWithoutWarning() {

		return errorcode == 0;
	}

	public boolean hasWarning() {

		return errorcode == 1;
	}

	public Integer getErrorcode() {

		return errorcode;
	}

	public Integer getPluginID() {

		return pluginID;
	}

	public String getMessage() {

		return jsonMessage;
	}

	public List<String> getWarningMessages() {

		return warningMessages;
	}

	public Object getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "Result [errorcode=" + this.errorcode + ", jsonMessage=" + this.jsonMessage + ", warningMessages="
				+ this.warningMessages + ", isSuccess()=" + this.isSuccess() + "]";
	}

}
