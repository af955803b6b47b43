package com.dorvador.api;

import java.io.Serializable;

/**
 * Static front end to the invoice-to-xlsx export. Call invoice2xlsxInit, then invoice2xlsxAddData
 * for each record, then invoice2xlsxDone with the same handle.
 */
public class ExportInvoice implements Serializable {
	private static long apiCtx;
	private static JniApi jniApi;
	
	/**
	 * 数据导出初始化:，
	 * @param templateFilepath 样式文件
	 * @param outputxlsxFilepath 输出的文件
	 * @return invoice2xlsx数据句柄
	 */
	public static long invoice2xlsxInit(String templateFilepath, String outputxlsxFilepath) {
		// A zero context means the API has not been created yet, so it is built lazily on first
		// use.
		if (apiCtx == 0) {
			initApi();
		}
		
		return JniInvoice.Invoice2xlsxInit(apiCtx, templateFilepath, outputxlsxFilepath);
	}
	
	/**
	 * invoice2xlsx添加数据
	 * @param invoice2xlsxHandle invoice2xlsx数据句柄
	 * @param invoiceJSONData 要导出的数据(json格式)
	 * @return 执行结果
	 */
	public static Result invoice2xlsxAddData(long invoice2xlsxHandle, String invoiceJSONData) {
		if (apiCtx == 0) {
			initApi();
		}
		return JniInvoice.Invoice2xlsxAddData(apiCtx, invoice2xlsxHandle, invoiceJSONData);			
	}
	
	/**
	 * 结束invoice2xlsx操作并导出数据
	 * @param invoice2xlsxHandle invoice2xlsx数据句柄
	 * @return 执行结果
	 */
	public static Result invoice2xlsxDone(long invoice2xlsxHandle) {
		if (apiCtx == 0) {
			initApi();
		}
		return JniInvoice.Invoice2xlsxDone(apiCtx, invoice2xlsxHandle);		
	}
	
	public static void initApi() {
		jniApi = new JniApi();
		apiCtx = jniApi.CreateApiContext();
	}
	
}
