/*
 * Implements FormatCommand with an empty body, so it only supplies that type.
 */
package com.alvanex.format;

public class LevelFormatCommand implements FormatCommand {
	/* Empty. */
}
