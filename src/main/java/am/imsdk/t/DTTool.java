/*
 * Static helpers for the SDK: creating directories, Base64 with UTF-8 text, MD5 hex digests, JSON
 * parsing, and conversion between numeric IDs and lowercase hex strings. The Base64 and MD5
 * helpers log bad input through DTLog.e and return an empty string rather than throwing, while
 * getJsonObject returns null and the hex parsers let NumberFormatException from Long.parseLong
 * through. getGroupIDFromTeamID and getTeamIDFromGroupID form a hex round trip: one formats a
 * long, the other parses it back.
 */
package am.imsdk.t;

import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DTTool {

	public synchronized static void checkCreateDirectory(String fullPath) {
		// check filepath is can't create ?
		File file = new File(fullPath);
		// Returns quietly when the directory exists or mkdirs creates it along with any missing
		// parents; if a plain file already sits at the path, mkdirs fails and the error is only
		// logged.
		if (file.exists() && file.isDirectory()) {
			return;
		} else if (file.mkdirs()){
			return;
		}
		DTLog.e("filepath is can't create ! fullPath=" + fullPath);
	}

    public static String getBase64DecodedString(String string) {
        if (string == null) {
        	DTLog.e("string == null");
            return "";
        }
        
        byte[] bytes;
        try {
            // Text that isn't valid Base64 makes android.util.Base64 throw
            // IllegalArgumentException, mapped here to an empty string, so "" comes back both for
            // bad input and for input that decodes to nothing.
            bytes = Base64.decode(string, Base64.NO_WRAP);
        } catch(IllegalArgumentException e) {
        	DTLog.e("IllegalArgumentException error! string=" + string);
            return "";
        }

        String result;
        try {
            // Byte sequences that aren't valid UTF-8 become replacement characters rather than an
            // error.
            result = new String(bytes,"UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
            DTLog.e("UnsupportedEncodingException error!");
        }
        return result;
    }
    
    public static String getBase64EncodedString(String string) {
        if (string == null) {
        	DTLog.e("string == null");
            return "";
        }
        
        byte[] bytes;
        try {
            bytes = string.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DTLog.e("UnsupportedEncodingException error! string=" + string);
            return "";
        }

        String result;
        // NO_WRAP keeps the output on one line with no trailing newline, e.g. "hi" encodes to
        // "aGk=".
        result = Base64.encodeToString(bytes, Base64.NO_WRAP);

        return result;
    }
    
    public static String getGroupIDFromTeamID(long teamID) {
    	// Lowercase hex without leading zeros, e.g. teamID 255 gives "ff".
    	return getSecretString(teamID);
    }
    
    public static JSONObject getJsonObject(String jsonString) {
    	JSONObject jsonObj;
		try {
			// Malformed JSON is printed and returned as null, so callers must check the result.
			jsonObj = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
    	return jsonObj;
    }
    

	public static String getMD5String(String string) {
	    if (string == null) {
	    	DTLog.e("string == null");
	        return "";
	    }
        if (!(string instanceof String)) {
        	DTLog.e("!(string instanceof String)");
        	return "";
        }
        // Empty input is refused rather than hashed.
        if (string.length() == 0) {
        	DTLog.e("string.length() == 0");            
        	return "";
        }

	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        DTLog.e("NoSuchAlgorithmException error!");
	        return "";
	    }
	    byte[] bytes;
	    try {
	        bytes = digest.digest(string.getBytes("UTF-8"));
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	        DTLog.e("UnsupportedEncodingException error! string=" + string);
	        return "";
	    }
	    final int len = bytes.length;
	    // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters, the capacity
	    // reserved here.
	    final StringBuilder result = new StringBuilder(len << 1);
	    for (int i = 0; i < len; i++) {
	        // & 0xFF turns the signed byte into 0..255, e.g. (byte)0xF3 is -13 and becomes 243,
	        // printing "f3"; values below 0x10 get a leading zero because toHexString prints 0x0A
	        // as just "a".
	        if ((bytes[i] & 0xFF) < 0x10) {
	            result.append("0");
	        }
	        result.append(java.lang.Integer.toHexString(bytes[i] & 0xFF));
	    }
	    return result.toString();
	}
	

	public static String getMD5String(byte[] buffer) {
	    if (buffer == null) {
	    	DTLog.e("buffer == null");
	        return "";
	    }
        if (!(buffer instanceof byte[])) {
        	DTLog.e("!(buffer instanceof byte[])");
        	return "";
        }
        if (buffer.length == 0) {
        	DTLog.e("buffer.length == 0");            
        	return "";
        }

	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        DTLog.e("NoSuchAlgorithmException error!");
	        return "";
	    }
	    byte[] bytes;
	    // Hashes the bytes as given, with no charset step, so for text it matches the String
	    // overload only when the bytes are UTF-8.
	    bytes = digest.digest(buffer);
	    final int len = bytes.length;
	    final StringBuilder result = new StringBuilder(len << 1);
	    for (int i = 0; i < len; i++) {
	        if ((bytes[i] & 0xFF) < 0x10) {
	            result.append("0");
	        }
	        result.append(java.lang.Integer.toHexString(bytes[i] & 0xFF));
	    }
	    return result.toString();
	}
    
    public static String getSecretString(int value) {
        // Negative ints print as their 8-digit two's-complement form, e.g. -1 gives "ffffffff".
        return Integer.toHexString(value);
    }
	
	public static String getSecretString(long value) {
		// Negative longs print as 16 hex digits, e.g. -1 gives sixteen "f" characters.
		return Long.toHexString(value);
	}


	public static long getTeamIDFromGroupID(String groupID) {
		return getUnsecretLongValue(groupID);
	}
    
	public static Long getUnsecretIntValue(String string) {
		// Parses into a Long, so "ffffffff" from getSecretString(-1) comes back as 4294967295, not
		// -1; the check below then uses the long overload and passes.
		Long result = Long.parseLong(string, 16);
		// The round-trip check only logs: input that isn't the plain lowercase form, such as "FF"
		// or "0ff", still returns 255.
		if (!getSecretString(result).equals(string)) {
			DTLog.e("!getSecretString(result).equals(string) , result=" + result + " string=" + string);
		}
		return result;
	}
	
	public static long getUnsecretLongValue(String string) {
		// Long.parseLong throws NumberFormatException for non-hex text and for values above
		// Long.MAX_VALUE, which includes the 16-digit form getSecretString gives for a negative
		// long.
		long result = Long.parseLong(string, 16);
		if (!getSecretString(result).equals(string)) {
			DTLog.e("!getSecretString(result).equals(string) , string=" + string + " result=" + result);
		}
		return result;
	}
}
