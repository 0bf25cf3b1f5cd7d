package com.dalvaren.as;

public interface MaterialsChangedListener {

	/**
	 * Notified with an int state each time materials change.
	 */
	public abstract void onMaterialsChanged(int state);
}
