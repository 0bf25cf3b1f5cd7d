package com.dalvaren.as;

public interface MaterialsChangedListener {

	/**
	 * Notified with the current material count each time materials change.
	 */
	public abstract void onMaterialsChanged(int materialCount);
}
