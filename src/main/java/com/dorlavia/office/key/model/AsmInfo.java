/*
 * Serializable holder of four public, unvalidated string fields, all null until assigned.
 */
package com.dorlavia.office.key.model;

import java.io.Serializable;

public class AsmInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String RelPath;
	public String type;
	public String displayName;
	public String fullFileName;
}
