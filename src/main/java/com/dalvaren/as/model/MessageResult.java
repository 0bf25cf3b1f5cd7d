/*
 * Carries a message string and a success flag; ProductMessageResult extends it to add a product
 * payload.
 */
package com.dalvaren.as.model;

public class MessageResult {
	private String Message;
	private boolean Sucess;
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public boolean isSucess() {
		return Sucess;
	}
	public void setSucess(boolean sucess) {
		Sucess = sucess;
	}
}
