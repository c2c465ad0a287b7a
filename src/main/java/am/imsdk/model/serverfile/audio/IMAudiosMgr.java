/*
 * Caches IMAudio objects in memory by file ID in a singleton and loads from local storage on a
 * miss. Recorded audio gets a temporary numeric file ID, chosen by probing for one that is unused
 * both on disk and in memory. replaceClientFileID later moves that audio under a new ID. The map
 * is not synchronized.
 */
package am.imsdk.model.serverfile.audio;

import am.imsdk.t.DTLog;

import java.util.HashMap;

/** @note 音频管理器
 *  @details IM音频及相关数据管理器
 */
public final class IMAudiosMgr {
    
    // 单例
    private static volatile IMAudiosMgr sSingleton = null;
    
    
    
    /**
     * Maps file ID strings to IMAudio, and a key can map to null after replaceClientFileID.
     */
    private HashMap mMapAudios;
    
    // 构造函数
    private IMAudiosMgr() {
        mMapAudios = new HashMap();
    }
    
    // 获取单例
    public static IMAudiosMgr getInstance() {
        if (sSingleton == null) {
            synchronized (IMAudiosMgr.class) {
                if (sSingleton == null) {
                    sSingleton = new IMAudiosMgr();
                }
            }
        }
        
        return sSingleton;
    }
    

    // 根据fileID获取音频，内存中没有则从本地文件读取
    public final IMAudio getAudio(String fileID) {
        IMAudio audio = null;
        
        // A miss always caches a new IMAudio, even when readFromFile finds no file, so the
        // returned audio can have a null mBuffer.
        audio = (IMAudio)mMapAudios.get(fileID);
        if (audio != null) {
            if (!(audio instanceof IMAudio)) {
                DTLog.e("!(audio instanceof IMAudio)");
                return null;
            }
            
        } else {
            audio = new IMAudio();
            audio.mFileID = fileID;
            audio.readFromFile();
            mMapAudios.put(fileID, audio);
        }
        
        return audio;
    }
    
    // 发送录制声音，使用本地未占用的数字作为临时fileID
    public final IMAudio getAudio(byte[] bytes) {
        
        final IMAudio audio = new IMAudio();
        // Picks the lowest number, as a string, that has no local file and no audio held in
        // memory, for example "0", "1" and so on. Each probe checks the disk.
        for (int i = 0; i < 100000000; i++) {
            audio.mFileID = i + "";
            if (!audio.isLocalFileExist() && mMapAudios.get(audio.mFileID) == null) {
                break;
            }
        }
        
        // If the loop ran out without finding a free ID, the last candidate's file exists, so the
        // bytes are neither attached nor cached.
        if(!audio.isLocalFileExist()){
            audio.mBuffer = bytes;
            mMapAudios.put(audio.mFileID, audio);
        }
        
        return audio;
    }


    // 将客户端临时fileID替换为新的fileID
    public final void replaceClientFileID(String fileID, String newFileID){
        IMAudio audio = (IMAudio)mMapAudios.get(fileID);
        if (audio != null) {
            // The old key stays mapped to null instead of being removed. getAudio(String) then
            // treats it as a miss and reads from disk, while getAudio(byte[]) treats the number as
            // free in memory.
            mMapAudios.put(fileID, null);
            mMapAudios.put(newFileID, audio);
        }
    }

    
}
// end
