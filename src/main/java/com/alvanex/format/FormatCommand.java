/*
 * Interface with no methods, shared by the format command classes as a common type.
 */
package com.alvanex.format;

public interface FormatCommand {
	/* Empty. */
}
