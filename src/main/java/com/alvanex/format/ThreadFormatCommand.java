/*
 * Implements FormatCommand with no fields or methods of its own.
 */
package com.alvanex.format;

public class ThreadFormatCommand implements FormatCommand {
	/* Empty. */
}
