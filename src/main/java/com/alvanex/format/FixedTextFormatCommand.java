/*
 * A FormatCommand holding one text string, empty until setText replaces it.
 */
package com.alvanex.format;

public class FixedTextFormatCommand implements FormatCommand {
	private String text = "";

	public void setText(String text) {
		this.text = text;
	}
}
