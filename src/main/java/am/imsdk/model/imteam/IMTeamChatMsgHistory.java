/*
 * Places one team's chat message history in a per-user, per-team file: generateLocalFullPath
 * returns false while the UID or team ID is 0, and otherwise fills directory levels 1 and 2 and
 * the file names.
 */
package am.imsdk.model.imteam;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

public final class IMTeamChatMsgHistory extends IMTeamMsgHistory
{
/// 扩展函数
    @Override
	public final boolean generateLocalFullPath()
	{
		if (mUID == 0)
		{
			return false;
		}

		if (mTeamID == 0)
		{
			DTLog.e("mTeamID == 0");
			return false;
		}
		
		setDirectory(DTTool.getSecretString(mUID), 1);
		setDecryptedDirectory(mUID + "", 1);
		
		setDirectory(DTTool.getSecretString(mTeamID), 2);
		setDecryptedDirectory(mTeamID + "", 2);

		mLocalFileName = "ITCMH";
        mDecryptedLocalFileName = "IMTeamChatMsgHistory";

		return true;
	}
}
