/*
 * Holds one customer-service account's profile and stores it as its own file whose names are built
 * from the UID, so the UID has to be set before that file is read or saved. The string getters
 * return "" in place of null, and the setters store "" for null or empty input.
 * getCustomerServiceInfo builds the public IMCustomerServiceInfo wrapper on demand. It exposes
 * this record through a static field while that wrapper's constructor runs, and it keeps only a
 * weak reference to the result.
 */
package am.imsdk.model.kefu;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.customerservice.IMSDKCustomerService;

import java.lang.ref.WeakReference;

/**
 * 客服信息
 *
 *
 */
public final class IMPrivateCSInfo extends JsonFileModel {
    
    // 正在创建IMCustomerServiceInfo的IMPrivateCSInfo（在IMCustomerServiceInfo构造函数执行时使用）
    private static IMPrivateCSInfo sCreatingCSInfo = null;
    
    // UID
    private long mUID = 0;
    
    // 自定义的用户ID
    private String mCustomUserID = null;
    
    // Email
    private String mEmail = null;
    
    // 昵称
    private String mNickName = null;
    
    // 电话
    private String mTelephone = null;
    
    // 版本号
    private long mVersion = 0;
    
    // 头像数据ID
    private String mMainPhotoID = null;
    
    
    // 以弱引用缓存对应的IMCustomerServiceInfo
    private WeakReference mCustomerServiceInfoReference = null;
    
    
    // 构造函数
    public IMPrivateCSInfo() {
        // IMCustomerServiceMgr registers the same two directory names.
        final String kDecryptedDir_IMCSInfo = "IMPrivateCustomerServiceInfo";
        addDecryptedDirectory(kDecryptedDir_IMCSInfo);
        
        final String kDir_IMCSInfo = "IPCSI";
        addDirectory(kDir_IMCSInfo);
    }
    
    // 获取正在创建IMCustomerServiceInfo的IMPrivateCSInfo
    public static IMPrivateCSInfo getCreatingCSInfo() {
        // Set to a record just before the IMCustomerServiceInfo constructor runs in
        // getCustomerServiceInfo, and cleared after that constructor returns.
        return sCreatingCSInfo;
    }
    
    
    //--------------------
    // 继承自JsonFileModel 的方法
    //--------------------
    
    // 生成本地存放json文本数据的路径
    @Override
    public final boolean generateLocalFullPath() {
        
        // Returns false for UID 0 and leaves the file names unset; a negative UID is not rejected
        // here.
        if (mUID == 0) {
            return false;
        }
        
        // The decrypted name is the plain UID, for example "42", and the other name is derived
        // from the UID by DTTool.getSecretString.
        mDecryptedLocalFileName = mUID + "";
        mLocalFileName = DTTool.getSecretString(mUID);
        
        return true;
    }
    
    
    //------------------------------------------------------------------------------
    // 获取变量
    //------------------------------------------------------------------------------
    public final String getCustomUserID() {
        // An empty string also stands for no custom user ID, and IMCustomerServiceMgr treats an
        // empty value as missing.
        if (mCustomUserID == null || mCustomUserID.length() == 0) {
            mCustomUserID = "";
        }
        return mCustomUserID;
    }
    
    // 获取IMSDKCustomerServiceInfo
    public final IMSDKCustomerService.IMCustomerServiceInfo getCustomerServiceInfo() {
        IMSDKCustomerService.IMCustomerServiceInfo result = null;
        
        // A new wrapper is built when none has been made yet or the previous one has been garbage
        // collected; otherwise the cached wrapper is reused.
        if (mCustomerServiceInfoReference == null || mCustomerServiceInfoReference.get() == null) {
            // The static field holds this record only around the constructor call below.
            sCreatingCSInfo = this;
            final IMSDKCustomerService.IMCustomerServiceInfo temp = new IMSDKCustomerService.IMCustomerServiceInfo();
            sCreatingCSInfo = null;
            
            mCustomerServiceInfoReference = new WeakReference(temp);
        }
        
        result = (IMSDKCustomerService.IMCustomerServiceInfo)mCustomerServiceInfoReference.get();
        
        return result;
    }
    
    public final String getEmail() {
        if (mEmail == null || mEmail.length() == 0) {
            mEmail = "";
        }
        
        return mEmail;
    }
    
    public final String getMainPhotoID() {
        if (mMainPhotoID == null || mMainPhotoID.length() == 0) {
            mMainPhotoID = "";
        }
        return mMainPhotoID;
    }
    
    public final String getNickName() {
        if (mNickName == null || mNickName.length() == 0) {
            mNickName = "";
        }
        return mNickName;
    }
    
    public final String getTelephone() {
        if (mTelephone == null || mTelephone.length() == 0) {
            mTelephone = "";
        }
        return mTelephone;
    }
    
    public final long getUID() {
        // A non-positive UID is logged and reported as 0, so callers see the same value whether
        // the UID is unset or negative.
        if (mUID <= 0) {
            DTLog.e("mUID <= 0");
            return 0;
        }
        return mUID;
    }
    
    public final long getVersion() {
        return mVersion;
    }
    
    //------------------------------------------------------------------------------
    // 设置变量
    //------------------------------------------------------------------------------
    public final void setCustomUserID(String customUserID) {
        mCustomUserID = customUserID;
        if (mCustomUserID == null || mCustomUserID.length() == 0) {
            mCustomUserID = "";
        }
    }
    
    public final void setEmail(String email) {
        mEmail = email;
        if (mEmail == null || mEmail.length() == 0) {
            mEmail = "";
        }
    }
    
    public final void setMainPhotoID(String mainPhotoID) {
        mMainPhotoID = mainPhotoID;
        if (mMainPhotoID == null || mMainPhotoID.length() == 0) {
            mMainPhotoID = "";
        }
    }
    
    public final void setNickName(String nickName) {
        mNickName = nickName;
        if (mNickName == null || mNickName.length() == 0) {
            mNickName = "";
        }
    }
    
    public final void setTelephone(String telephone) {
        mTelephone = telephone;
        if (mTelephone == null || mTelephone.length() == 0) {
            mTelephone = "";
        }
    }
    
    /**
     * No check is made here: UID 0 is caught by generateLocalFullPath, and non-positive UIDs are
     * caught by getUID.
     */
    public final void setUID(long uid) {
        mUID = uid;
    }
    
    public final void setVersion(long version) {
        mVersion = version;
    }
}
// IMPrivateCSInfo end
