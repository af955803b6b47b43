package com.dorvador.api;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: its
 * invoice-to-xlsx export. Only the vendor's engine writes those workbooks, so no export starts
 * (a 0 handle) and each step answers an error.
 */
public class JniInvoice {
	private static final String NO_EXPORT = "Invoice export needs the vendor's OFD engine, which this stand-in does not have";

	public static long Invoice2xlsxInit(long apiCtx, String templateFilepath, String outputxlsxFilepath) {
		return 0;
	}

	public static Result Invoice2xlsxAddData(long apiCtx, long invoice2xlsxHandle, String invoiceJSONData) {
		return Results.error(NO_EXPORT);
	}

	public static Result Invoice2xlsxDone(long apiCtx, long invoice2xlsxHandle) {
		return Results.error(NO_EXPORT);
	}
}
