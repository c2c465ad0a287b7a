/*
 * Stores the message history between the current user and a customer-service account. The path
 * rules are the same as for user-to-user chat and only the file names differ. As a result, both
 * kinds of history for the same peer ID sit side by side in one directory.
 */
package am.imsdk.model.im;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * User到CustomService聊天的历史消息
 */
public final class IMUserCustomMsgHistory extends IMUserMsgHistory {
    @Override
    public final boolean generateLocalFullPath() {
        boolean bIsGenerated = false;

        do
        {
            if (mUID == 0)
                break;

            if (mOppositeCustomUserID.length() == 0) {
                DTLog.e("mOppositeCustomUserID.length() == 0");
                break;
            }

            // 设置加密路径
            setDirectory(DTTool.getSecretString(mUID), 1);
            setDecryptedDirectory(mUID + "", 1);
            setDirectory(DTTool.getMD5String(mOppositeCustomUserID), 2);
            setDecryptedDirectory(mOppositeCustomUserID, 2);

            mLocalFileName = "IUCUMH";
            mDecryptedLocalFileName = "IMUserCustomMsgHistory";

            bIsGenerated = true;
        }while (false);

        return bIsGenerated;
    }
}
