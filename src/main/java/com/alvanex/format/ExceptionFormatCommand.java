/*
 * Implements FormatCommand with an empty body, adding no state or behaviour.
 */
package com.alvanex.format;

public class ExceptionFormatCommand implements FormatCommand{

	
}
