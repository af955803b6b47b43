/*
 * Holds one static string, shared by the whole process and replaced by setImgUrl.
 */
package com.dorlavia.watermark;

/**
 * 水印图片地址: the watermark image the server names, or "" when there is none.
 */
public class Options {

	private static String imgUrl = "";

	public static void setImgUrl(String url) {
		imgUrl = url;
	}
}
