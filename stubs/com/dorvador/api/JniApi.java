package com.dorvador.api;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: hands out
 * API contexts for JniInvoice.
 */
public class JniApi {
	private static final AtomicLong contexts = new AtomicLong();

	public long CreateApiContext() {
		return contexts.incrementAndGet();
	}
}
