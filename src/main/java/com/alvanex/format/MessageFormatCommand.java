/*
 * Implements FormatCommand with no fields or methods of its own.
 */
package com.alvanex.format;

public class MessageFormatCommand implements FormatCommand {
	/* Empty. */
}
