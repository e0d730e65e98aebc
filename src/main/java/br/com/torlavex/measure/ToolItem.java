/*
 * Holds a display title and an integer resource id, set once by the constructor and only read back
 * through the two getters.
 */
package br.com.torlavex.measure;

/**
 * One entry of the drawing editor's shape and colour spinners: a title and an icon resource.
 */
public class ToolItem {

	private String title;
	private int icon;

	public ToolItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
