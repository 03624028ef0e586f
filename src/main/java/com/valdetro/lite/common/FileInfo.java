package com.valdetro.lite.common;

import android.view.View;

import com.valdetro.lite.main.R;

/**
 * One row of the directory chooser: a file or directory with its size and modification time.
 */
public class FileInfo {
	private String name;
	private String path;
	private long size;
	private long lastModified;
	private boolean isDirectory;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public int getIconResourceId() {
		return isDirectory ? R.drawable.folder : R.drawable.file;
	}

	/**
	 * Visibility of the row's icon.
	 */
	public int getIsVisible() {
		return View.VISIBLE;
	}

	/**
	 * Visibility of the row's size.
	 */
	public int getUnVisible() {
		return View.VISIBLE;
	}
}
