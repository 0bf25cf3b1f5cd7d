/*
 * Callback that reports a confirmed string value or a cancellation.
 */
package com.dalvaren.as;

public interface ISearchResult {

	public abstract void onOK(String value);
	public abstract void onCancel();
}
