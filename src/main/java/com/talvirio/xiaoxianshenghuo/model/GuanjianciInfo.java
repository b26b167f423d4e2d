/*
 * Mutable holder of a single text value with a getter and setter.
 */
package com.talvirio.xiaoxianshenghuo.model;

public class GuanjianciInfo {
	String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
