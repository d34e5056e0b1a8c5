/*
 * Immutable row data for the navigation drawer: an icon resource, a title, and an optional counter
 * text that shows only when counterVisible is set.
 */
package com.ixridex.freevideodownloader.data.model;

/**
 * One row of the navigation drawer.
 */
public class DrawerItem {

	private final int iconResource;

	private final String title;

	private final boolean counterVisible;

	/**
	 * Held as text rather than a number; BaseActivity passes the recorded download count as a
	 * string, and null for rows without a counter.
	 */
	private final String count;

	public DrawerItem(int iconResource, String title, boolean counterVisible, String count) {
		this.iconResource = iconResource;
		this.title = title;
		this.counterVisible = counterVisible;
		this.count = count;
	}

	public int getIconResource() {
		return iconResource;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCounterVisible() {
		return counterVisible;
	}

	public String getCount() {
		return count;
	}
}
