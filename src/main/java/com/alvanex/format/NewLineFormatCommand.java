/*
 * Implements FormatCommand with an empty body and carries no state.
 */
package com.alvanex.format;

public class NewLineFormatCommand implements FormatCommand {
	/* Empty. */
}
