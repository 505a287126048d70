package org.velnetro.event.pojo;

/**
 * A home menu row that opens the activity clazz.
 */
public class HomeMenuItem extends MenuItem {

	private Class<?> clazz;

	public HomeMenuItem(String text, int icon, Class<?> clazz) {
		super(text, icon);
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}
}
