package com.dorlavia.office.key.model;

//文件类型
public enum FileType {

	OFFICE, // Microsoft Office文档类型 
	PDF, // Adobe PDF文档类型 
	IMAGE,// 图片类型 
	DWG, // CAD文档类型
	/**
	 * ordinal() follows declaration order, so reordering changes any stored or compared ordinal
	 * values.
	 */
	IVP, 
	IVA, 
	TIF, 
	OTHER// 其他类型
}
