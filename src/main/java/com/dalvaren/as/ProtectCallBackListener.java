/*
 * Listener told when the protect state switches on or off.
 */
package com.dalvaren.as;

public interface ProtectCallBackListener {

	public abstract void onProtectChanged(boolean isProtect);
}
