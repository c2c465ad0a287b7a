/*
 * Places one team's custom-message history in a per-user, per-team file, using the same directory
 * layout as the chat history but its own file names.
 */
package am.imsdk.model.imteam;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

public final class IMTeamCustomMsgHistory extends IMTeamMsgHistory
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

		mLocalFileName = "ITCUMH";
		mDecryptedLocalFileName = "IMTeamCustomMsgHistory";

		return true;
	}
}
