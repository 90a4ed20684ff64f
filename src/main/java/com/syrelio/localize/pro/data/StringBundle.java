/*
 * Plain holder of three strings; only text has a getter, so label and detail can be set but not
 * read back.
 */
package com.syrelio.localize.pro.data;

public class StringBundle {

	private String text;
	private String label;
	private String detail;
	
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
}
