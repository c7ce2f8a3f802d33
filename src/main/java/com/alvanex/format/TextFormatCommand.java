/*
 * Implements FormatCommand with an empty body, adding no behaviour.
 */
package com.alvanex.format;

public class TextFormatCommand implements FormatCommand {
	/* Empty. */
}
