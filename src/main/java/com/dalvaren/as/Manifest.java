/*
 * Holds the JPush message permission name as a string constant.
 */
package com.dalvaren.as;

public final class Manifest {

	public final static class permission {

		public final static String JPUSH_MESSAGE = "com.dalvaren.as.permission.JPUSH_MESSAGE";

	}
}
