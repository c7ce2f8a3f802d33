/*
 * Holds an integer precision, 1 by default, which setPrecision parses from a specifier string;
 * input that cannot be parsed is logged as an error and leaves the previous value.
 */
package com.alvanex.format;

import android.util.Log;

public class PrecisionFormatCommand implements FormatCommand{
	private int precision = 1;
	public void setPrecision(String precisionSpecifier) {		
		try {
			precision = Integer.parseInt(precisionSpecifier);
			System.out.println("Precision specifier for %c is " +precision);
		} catch (NumberFormatException e) {
			Log.e("Microlog.CategoryFormatCommand", "Failed to parse the specifier for the %c pattern "+e);
		}		
	}
}
