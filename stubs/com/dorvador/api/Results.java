package com.dorvador.api;

import org.json.JSONObject;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: builds the
 * Result objects the engine answers with (Result's constructor is package-private).
 */
public final class Results {
	/** Any code whose low 16 bits are above 1 is a failure. */
	public static final int ERROR = 2;

	private Results() {
	}

	public static Result ok(Object result) {
		return new Result(0, null, null, result);
	}

	public static Result error(String message) {
		return new Result(ERROR, "{\"Message\":" + JSONObject.quote(message) + "}", null, null);
	}
}
