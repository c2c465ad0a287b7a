/*
 * Holds one audio clip as raw bytes keyed by a file ID. Its readFromFile and saveFile move mBuffer
 * as a byte stream rather than as JSON fields. Both file names come from mFileID, which must be
 * set before the path is built. A save writes only when no file exists at that path yet.
 */
package am.imsdk.model.serverfile.audio;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.emoticon.EmoticonSpanner;

/**
 * IM音频的类型
 *
 */
public final class IMAudio extends JsonFileModel {
    
    public String mFileID = null;
    
    public byte[] mBuffer; // 音频数据
    
    
    public IMAudio() {
        super();
        
        // Marks the model as stream data, and this class overrides readFromFile and saveFile to
        // handle mBuffer directly.
        mIsStreamData = true;
        setDirectory("IA", 0);
        setDecryptedDirectory("IMAudio", 0);
    }

    //--------------------
    // 继承自JsonFileModel 的方法
    //--------------------
    
    // 生成本地存放数据的路径
    @Override
    public final boolean generateLocalFullPath() {
        
        // An empty file ID yields no path, so readFromFile returns false and saveFile logs and
        // returns false.
        if (mFileID.length() == 0) {
            return false;
        }
        
        // MD5(fileID)
        mDecryptedLocalFileName = mFileID;
        mLocalFileName = DTTool.getMD5String(mFileID);
        
        return true;
    }
    
    // 从本地文件读取音频数据
    @Override
    public final boolean readFromFile() {
        boolean isReadOK = false;
        
        if (generateLocalFullPath()) {
            final String fullPath = getLocalFullPath();
            
            // A missing file is not logged: the method returns false and leaves mBuffer unchanged.
            if (EmoticonSpanner.isFile(fullPath)) {
                mBuffer = EmoticonSpanner.readBytes(fullPath);
                
                // A file that exists but is empty counts as a failed read, even though mBuffer now
                // holds the empty array.
                if (mBuffer.length == 0) {
                    DTLog.e("mBuffer.length == 0");
                    return false;
                }
                
                isReadOK = true;
            }
        }
        
        return isReadOK;
    }
    
    // 保存本地文件，防止重复保存
    @Override
    public final boolean saveFile() {
        if (!generateLocalFullPath()) {
            DTLog.e("!generateLocalFullPath()");
            return false;
        }
        
        final String filePath = getLocalFullPath();
        // Returns true whenever no file existed, even if nothing was written because mBuffer was
        // null or empty. Returns false when the file is already there, so an earlier save is never
        // overwritten.
        if (!EmoticonSpanner.isFile(filePath)) {
            if (mBuffer != null && mBuffer.length > 0) {
                EmoticonSpanner.writeBytes(mBuffer, filePath);
            }
            
            return true;
        }
        
        return false;
    }
    
}
