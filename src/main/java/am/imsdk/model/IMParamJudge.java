/*
 * Validates string and numeric parameters before SDK calls use them, with each static check
 * returning a boolean and, on failure, usually leaving a readable reason in one shared static
 * field. Callers run a check and, when it returns false, read that reason through getLastError;
 * setLastError lets other code put its own message in the same slot. Checks run in a fixed order
 * and stop at the first failure, so the order decides which message is reported.
 */
package am.imsdk.model;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

public final class IMParamJudge
{
	/**
	 * Shared by every check and never cleared on success, so a message stays until the next
	 * failure or setLastError call; it is a plain static, so concurrent callers overwrite each
	 * other's messages.
	 */
	private static String sLastError;

	public static String getLastError()
	{
		return sLastError;
	}

	/**
	 * Accepts only strings of exactly 24 ASCII letters or digits; for example, 23 characters fails
	 * the length test, and 24 characters containing "-" fails the pattern test, both with the same
	 * message.
	 */
	public static boolean isAppKeyLegal( String appKey )
	{
		if ( appKey == null )
		{
			sLastError = "appKey不能为null";
			return false;
		}

		if ( !(appKey instanceof String) )
		{
			sLastError = "appKey不是String类型";
			return false;
		}

		if ( appKey.length() == 0 )
		{
			sLastError = "appKey不能为空字符串";
			return false;
		}

		if ( appKey.length() != 24 )
		{
			sLastError = "非法appKey";
			return false;
		}

		if ( !appKey.matches("^[a-zA-Z0-9]+$") )
		{
			sLastError = "非法appKey";
			return false;
		}

		return true;
	}

	/**
	 * The space test runs before the pattern, so "a b" reports the space message rather than the
	 * character-set one.
	 */
	public static boolean isCustomUserIDLegal( String customUserID )
	{
		if ( customUserID == null )
		{
			sLastError = "customUserID不能为null";
			return false;
		}

		if ( !(customUserID instanceof String) )
		{
			sLastError = "customUserID不是String类型";
			return false;
		}

		if ( customUserID.length() == 0 )
		{
			sLastError = "customUserID不能为空字符串";
			return false;
		}

		if ( customUserID.contains(" ") )
		{
			sLastError = "customUserID不得包含空格";
			return false;
		}

		// This exact value returns early and so skips both the character pattern, which would
		// reject '#', and the 32-character limit.
		if ( customUserID.equals("#CustomerService") )
		{
			return true;
		}

		// Allowed characters are ASCII letters, digits, '_', '@' and '.'.
		if ( !customUserID.matches("^[a-zA-Z0-9_@.]+$") )
		{
			sLastError = "customUserID只能由字母、数字、下划线或@符组成";
			return false;
		}

		if ( customUserID.length() > 32 )
		{
			sLastError = "customUserID长度不得超过32";
			return false;
		}

		return true;
	}

	public static boolean isCustomUserInfoLegal( String customUserInfo )
	{
		// There is no separate null test: a null fails instanceof and gets the type message, while
		// an empty string passes, so valid lengths are 0 to 40.
		if ( !(customUserInfo instanceof String) )
		{
			sLastError = "customUserInfo不是String类型";
			return false;
		}

		if ( customUserInfo.length() > 40 )
		{
			sLastError = "customUserInfo长度不得超过40";
			return false;
		}

		return true;
	}

	public static boolean isCustomerServiceIDLegal( String customerServiceID )
	{
		if ( customerServiceID == null )
		{
			sLastError = "customerServiceID不能为null";
			return false;
		}

		if ( !(customerServiceID instanceof String) )
		{
			sLastError = "customerServiceID不是String类型";
			return false;
		}

		if ( customerServiceID.length() == 0 )
		{
			sLastError = "customerServiceID不能为空字符串";
			return false;
		}

		if ( customerServiceID.contains(" ") )
		{
			sLastError = "customerServiceID不得包含空格";
			return false;
		}

		if ( !customerServiceID.matches("^[a-zA-Z0-9_@.]+$") )
		{
			sLastError = "customerServiceID只能由字母、数字、下划线或@符组成";
			return false;
		}

		if ( customerServiceID.length() > 32 )
		{
			sLastError = "customerServiceID长度不得超过32";
			return false;
		}

		return true;
	}

	public static boolean isFileIDLegal( String fileID )
	{
		if ( fileID == null )
		{
			sLastError = "fileID不能为null";
			return false;
		}

		if ( !(fileID instanceof String) )
		{
			sLastError = "fileID不是String类型";
			return false;
		}

		// The upper bound is tested before emptiness, so valid lengths are 1 to 60.
		if ( fileID.length() > 60 )
		{
			sLastError = "fileID长度不得超过60";
			return false;
		}

		if ( fileID.length() == 0 )
		{
			sLastError = "fileID不能为空字符串";
			return false;
		}

		return true;
	}

	public static boolean isFriendRequestTextLegal( String text )
	{
		if ( text == null )
		{
			sLastError = "text不能为null";
			return false;
		}

		if ( !(text instanceof String) )
		{
			sLastError = "text不是String类型";
			return false;
		}

		// Empty text passes; only null and more than 32 characters fail.
		if ( text.length() > 32 )
		{
			sLastError = "text内容长度不能超过32";
			return false;
		}

		return true;
	}

	public static boolean isGroupIDLegal( String groupID )
	{
		if ( groupID == null )
		{
			sLastError = "groupID不能为null";
			return false;
		}

		if ( !(groupID instanceof String) )
		{
			sLastError = "groupID不是String类型";
			return false;
		}

		if ( groupID.length() == 0 )
		{
			sLastError = "groupID不能为空字符串";
			return false;
		}

		if ( groupID.length() > 64 )
		{
			sLastError = "非法groupID";
			return false;
		}

		// Together with the test above, only IDs of 1 to 12 characters reach the numeric
		// conversion.
		if ( groupID.length() > 12 )
		{
			sLastError = "非法groupID";
			return false;
		}

		// The ID must convert to a positive long; a result of zero or below is treated as invalid,
		// and so is text that is not hex at all (the parse throws).
		long longValue;
		try {
			longValue = DTTool.getUnsecretLongValue(groupID);
		} catch ( NumberFormatException e ) {
			longValue = 0;
		}
		if ( longValue <= 0 )
		{
			sLastError = "非法groupID";
			return false;
		}

		return true;
	}

	public static boolean isGroupNameLegal( String groupName )
	{
		if ( groupName == null )
		{
			sLastError = "groupName不能为null";
			return false;
		}

		if ( !(groupName instanceof String) )
		{
			sLastError = "groupName不是String类型";
			return false;
		}

		if ( groupName.length() == 0 )
		{
			sLastError = "groupName不能为空字符串";
			return false;
		}

		if ( groupName.length() > 32 )
		{
			sLastError = "groupName长度不能超过32";
			return false;
		}

		return true;
	}

	public static boolean isIMTextLegal( String text )
	{
		if ( text == null )
		{
			sLastError = "text不能为null";
			return false;
		}

		if ( !(text instanceof String) )
		{
			sLastError = "text不是String类型";
			return false;
		}

		if ( text.length() == 0 )
		{
			sLastError = "text不能为空字符串";
			return false;
		}

		// length counts UTF-16 chars, so a character outside the Basic Multilingual Plane uses two
		// of the 50000.
		if ( text.length() > 50000 )
		{
			sLastError = "text内容太长";
			return false;
		}

		return true;
	}

	public static boolean isPasswordLegal( String password )
	{
		if ( password == null )
		{
			sLastError = "password不能为null";
			return false;
		}

		if ( !(password instanceof String) )
		{
			sLastError = "password不是String类型";
			return false;
		}

		if ( password.length() > 32 )
		{
			sLastError = "password长度不得超过32";
			return false;
		}

		if ( password.length() == 0 )
		{
			sLastError = "password不能为空字符串";
			return false;
		}

		return true;
	}

	public static boolean isRejectReasonLegal( String reason )
	{
		// Unlike the other checks, a null reason is only logged through DTLog, and sLastError
		// keeps whatever message it held before.
		if ( reason == null )
		{
			DTLog.e("reason == null");
			return false;
		}

		if ( !(reason instanceof String) )
		{
			sLastError = "reason不是String类型";
			return false;
		}

		if ( reason.length() > 32 )
		{
			sLastError = "reason内容长度不能超过32";
			return false;
		}

		return true;
	}

	/**
	 * Only zero is rejected; negative IDs return true.
	 */
	public static boolean isTeamIDLegal( long teamID )
	{
		if ( teamID == 0 )
		{
			sLastError = "teamID不能为零";
			return false;
		}

		return true;
	}

	public static void setLastError( String lastError )
	{
		sLastError = lastError;
	}
}
