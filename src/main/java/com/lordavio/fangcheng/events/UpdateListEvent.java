/*
 * Carries one int, updataType, whose default of 0 is always overwritten by the constructor
 * argument.
 */
package com.lordavio.fangcheng.events;

public class UpdateListEvent {
	private int updataType = 0;
	public UpdateListEvent(int updataType) {
		this.setUpdataType(updataType);
	}
	public int getUpdataType() {
		return updataType;
	}
	public void setUpdataType(int updataType) {
		this.updataType = updataType;
	}
}
