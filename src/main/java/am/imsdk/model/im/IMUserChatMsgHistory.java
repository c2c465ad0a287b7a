/*
 * Stores the message history between the current user and another ordinary user, and adds a
 * two-level file path plus removal of a still-unsent message. The path is built only when both
 * sides are known: the first level comes from the own UID and the second from the peer's custom
 * user ID.
 */
package am.imsdk.model.im;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * User到User聊天的历史消息
 */
public final class IMUserChatMsgHistory extends IMUserMsgHistory 
{
	// 生成本地文件路径，返回是否成功
	@Override
    public final boolean generateLocalFullPath() {
        // The do/while(false) lets each failed check break out to a single return of false.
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
            // The peer ID is hashed for the encrypted tree but used as-is for the decrypted one.
            setDirectory(DTTool.getMD5String(mOppositeCustomUserID), 2);
            setDecryptedDirectory(mOppositeCustomUserID, 2);

            mLocalFileName = "IUCMH";
            mDecryptedLocalFileName = "IMUserChatMsgHistory";

            bIsGenerated = true;
        }while (false);

        return bIsGenerated;
    }

    /**
     * 清除之前插入的未发送消息
     * @param clientSendTime 消息的clientSendTime，本地用于和消息绑定的关键字
     */
    public final void removeUnsentUserMsgWithClientSendTime(long clientSendTime){

        do{
            if (clientSendTime == 0) {
                DTLog.e("clientSendTime == 0");
                break;
            }

            // Walks from the end and skips "R_" and "S_" keys, so only bare clientSendTime keys
            // can match. For 1700, key "1700" is removed but "S_1700" is kept. Only the first
            // match found from the end is removed.
            for (int i = mAryUserMsgKeys.size() - 1; i >= 0; i --){
                Object object = mAryUserMsgKeys.get(i);
                if(object instanceof String){
                    String string = (String)object;
                    if (string.startsWith("R_")){
                        continue;
                    }

                    if (string.startsWith("S_")){
                        continue;
                    }

                    if (string.equals(String.valueOf(clientSendTime))){
                        mAryUserMsgKeys.remove(i);
                        break;
                    }
                }else{
                    // A non-string key ends the whole search, so entries nearer the front are not
                    // checked.
                    DTLog.e("!(string instanceof String)");
                    break;
                }
            }
        }while(false);

    }
}
