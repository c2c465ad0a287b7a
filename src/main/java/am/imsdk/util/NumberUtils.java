/*
 * Checks whether a string holds only ASCII digits.
 */
package am.imsdk.util;

public final class NumberUtils {
    
    private static boolean isNumeric(String number) {
    	int len;
    	
	    // Scans backward. An empty string skips the loop and counts as numeric.
	    for (len = number.length(); --len >= 0; ) {
	        char c = number.charAt(len);
	        
            if (c < '0' || c > '9')
                return false;
                
	    }
	    return true;
	}
}
