/*
 * Entry holding a name, data string, path and folder and parent flags fixed at construction, plus
 * settable checked, encrypted, modified-time and thumbnail values. Entries sort by name ignoring
 * case, so Collections.sort gives an alphabetical listing.
 */
package com.dorlavia.office.key.model;

public class FileInfo implements Comparable<FileInfo> {
	private String name;
	private String data;
	private String path;

	/**
	 * Both flags default to false for constructors that omit them; lastModifyTime and ThumbnailUrl
	 * stay null unless passed or set.
	 */
	private boolean isChecked = false;
	private boolean isEncrypt = false;
	private boolean folder;
	private boolean parent;
	private String lastModifyTime;

	private String ThumbnailUrl;

	/**
	 * Each constructor sets the same five core fields; the overloads differ only in which optional
	 * fields they also fill.
	 */
	public FileInfo(String n, String d, String p, boolean folder,
			boolean parent) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
	}

	public FileInfo(String n, String d, String p, boolean folder,
			boolean parent, String ThumbnailUrl) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.ThumbnailUrl = ThumbnailUrl;
	}

	public FileInfo(String n, String d, String p, boolean folder,
			boolean parent, boolean isChecked) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
	}

	public FileInfo(String n, String d, String p, boolean folder,
			boolean parent, boolean isChecked, boolean isEncrypt) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
		this.isEncrypt = isEncrypt;
	}

	public FileInfo(String n, String d, String p, boolean folder,
			boolean parent, boolean isChecked, boolean isEncrypt,
			String lastModifyTime, String ThumbnailUrl) {
		name = n;
		data = d;
		path = p;
		this.folder = folder;
		this.parent = parent;
		this.isChecked = isChecked;
		this.isEncrypt = isEncrypt;
		this.lastModifyTime = lastModifyTime;
		this.ThumbnailUrl = ThumbnailUrl;
	}

	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	/**
	 * No setters exist for name, data, path, folder or parent, so those stay as constructed.
	 */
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
	 * Compares lowercased names, so "A.doc" versus "b.pdf" compares "a.doc" with "b.pdf" and A.doc
	 * sorts first; the folder and parent flags play no part. A null name on this entry throws
	 * IllegalArgumentException.
	 */
	public int compareTo(FileInfo o) {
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
