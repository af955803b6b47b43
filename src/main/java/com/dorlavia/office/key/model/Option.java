/*
 * List entry with the same fields and ordering as FileInfo minus the thumbnail: name, data, path
 * and folder and parent flags are fixed at construction, while checked, encrypted and
 * modified-time values can change.
 */
package com.dorlavia.office.key.model;

public class Option implements Comparable<Option> {
	private String name;
	private String data;
	private String path;

	/**
	 * Default to false when a constructor omits them; lastModifyTime is null unless passed or set.
	 */
	private boolean isChecked = false;
	private boolean isEncrypt = false;
	private boolean folder;
	private boolean parent;
	private String lastModifyTime;

	/**
	 * Shortest overload; the checked and encrypted flags keep their false defaults.
	 */
	public Option(String n, String d, String p, boolean folder, boolean parent) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
	}

	public Option(String n, String d, String p, boolean folder, boolean parent,
			boolean isChecked) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
	}

	public Option(String n, String d, String p, boolean folder, boolean parent,
			boolean isChecked, boolean isEncrypt) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
		this.isEncrypt = isEncrypt;
	}

	/**
	 * Only this overload fills lastModifyTime.
	 */
	public Option(String n, String d, String p, boolean folder, boolean parent,
			boolean isChecked, boolean isEncrypt, String lastModifyTime) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
		this.isEncrypt = isEncrypt;
		this.lastModifyTime = lastModifyTime;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setChecked(boolean ckecked) {
		isChecked = ckecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	/**
	 * Orders by lowercased name, e.g. "Zip" and "apple" compare as "zip" and "apple", so apple
	 * comes first; a null name on this entry throws IllegalArgumentException.
	 */
	public int compareTo(Option o) {
		if (this.name != null)
			return name.toLowerCase().compareTo(o.getName().toLowerCase());
		else
			throw new IllegalArgumentException();
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isParent() {
		return parent;
	}
}
