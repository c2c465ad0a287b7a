/*
 * Keeps customer-service accounts indexed two ways. A singleton holds a map from UID string to
 * custom user ID, the reverse map from custom user ID to UID, and an in-memory list of
 * IMPrivateCSInfo records that are loaded per UID when first needed. getCSInfo(long) searches the
 * list first and then falls back to that UID's own file. getCSInfo(JSONObject) fills a record from
 * a server object and saves it; a record not found that way is also added to the list and to both
 * maps, and then the manager's own file is saved. set and removeCSInfo edit the maps directly, and
 * getCustomUserID checks the map against the per-UID record.
 */
package am.imsdk.model.kefu;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服全局管理器
 *
 */
public class IMCustomerServiceMgr extends JsonFileModel {
    
    // 单例
    private static volatile IMCustomerServiceMgr sSingleton = null;
    
    
    /**
     * Keys are UID values turned into strings with uid + "", and values are custom user IDs; for
     * example, UID 42 is stored under the key "42".
     */
    private HashMap mMapCustomUserIDs = null;
    /**
     * Reverse of mMapCustomUserIDs: maps a custom user ID to a Long UID, which getUID unboxes.
     */
    private HashMap mMapUIDs = null;
    
    /**
     * Starts empty in every instance, and in this class only getCSInfo adds to it.
     */
    private ArrayList mCSInfosList = null;
    
    // 构造函数
    public IMCustomerServiceMgr() {
        mMapCustomUserIDs = new HashMap();
        mMapUIDs = new HashMap();
        mCSInfosList = new ArrayList();
        
        // The list is named to addIgnoreField before readFromFile runs, while the two maps are
        // not.
        addIgnoreField("mCSInfosList");
        
        final String kDir_IMCSInfo = "IPCSI";
        addDirectory(kDir_IMCSInfo);
        
        final String kDecryptedDir_IMCSInfo = "IMPrivateCustomerServiceInfo";
        addDecryptedDirectory(kDecryptedDir_IMCSInfo);
        
        mLocalFileName = "ICSM";
        mDecryptedLocalFileName = "IMCustomerServiceMgr";
        
        // Runs after the directories and file names are set. The two null checks that follow
        // recreate either map if this read leaves it null.
        readFromFile();
        
        // 读取文件后确保不为null
        if (mMapCustomUserIDs == null) {
            mMapCustomUserIDs = new HashMap();
        }
        
        // 读取文件后确保不为null
        if (mMapUIDs == null) {
            mMapUIDs = new HashMap();
        }
    }
    
    // 获取单例
    public static IMCustomerServiceMgr getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that read it outside the lock.
        if (sSingleton == null) {
            synchronized (IMCustomerServiceMgr.class) {
                if (sSingleton == null) {
                    sSingleton = new IMCustomerServiceMgr();
                }
            }
        }
        
        return sSingleton;
    }
    
    /**
     * Replaces the singleton with a fresh instance that reads the saved state again; callers still
     * holding the old instance keep using that one.
     */
    public static void newInstance() {
        synchronized (IMCustomerServiceMgr.class) {
            sSingleton = new IMCustomerServiceMgr();
        }
    }
    
    //------------------------------------------------------------------------------
    // UID, CustomUserID
    //------------------------------------------------------------------------------
    
    // 管理多个客服信息
    // 根据uid获取客服信息
    public IMPrivateCSInfo getCSInfo(long uid) {
        // Zero and negative UIDs are rejected before any lookup, so they never read a file or add
        // to the list.
        if (uid <= 0) {
            DTLog.e("uid <= 0");
            return null;
        }
    
        // Linear scan in which the first record with a matching UID wins.
        Iterator it = mCSInfosList.iterator();
        while (it.hasNext()) {
            final IMPrivateCSInfo csInfo = (IMPrivateCSInfo)it.next();
            if (csInfo.getUID() == uid) {
                return csInfo;
            }
        }
        
        {
            final IMPrivateCSInfo csInfo = new IMPrivateCSInfo();
            csInfo.setUID(uid);
            // A record is cached only when its file reads successfully. A UID with no saved file
            // returns null and nothing is added, so every later call tries the read again.
            if (!csInfo.readFromFile()) {
                return null;
            }
            
            mCSInfosList.add(csInfo);
            return csInfo;
        }
    }
    
    // 返回和服务器中相同的结构
    public IMPrivateCSInfo getCSInfo(JSONObject jsonObject) {
        IMPrivateCSInfo result = null;
        
        if (jsonObject == null) {
            DTLog.e("jsonObject == null");
            return result;
        }
        
        try {
            // Any missing key among uid, cid, email, nickname, tel, v and fid throws
            // JSONException, which is logged, and then null is returned.
            result = getCSInfo(jsonObject.getLong("uid"));
            
            // A record already found in memory or on disk is updated in place and saved, but the
            // maps and the manager's file are left unchanged.
            if (result != null) {
                result.setCustomUserID(jsonObject.getString("cid"));
                result.setEmail(jsonObject.getString("email"));
                result.setNickName(jsonObject.getString("nickname"));
                result.setTelephone(jsonObject.getString("tel"));
                result.setVersion(jsonObject.getLong("v"));
                result.setMainPhotoID(jsonObject.getString("fid"));
                
                // 保存
                result.saveFile();
                
                return result;
            }
            
            // Unknown UID: a fresh record is built from the same fields and checked below before
            // it is cached.
            result = new IMPrivateCSInfo();
            result.setUID(jsonObject.getLong("uid"));
            result.setCustomUserID(jsonObject.getString("cid"));
            result.setEmail(jsonObject.getString("email"));
            result.setNickName(jsonObject.getString("nickname"));
            result.setTelephone(jsonObject.getString("tel"));
            result.setVersion(jsonObject.getLong("v"));
            result.setMainPhotoID(jsonObject.getString("fid"));
            
        } catch (JSONException e) {
            e.printStackTrace();
            DTLog.e("jsonObject.get error! jsonObject=" + jsonObject);
            return null;
        }
        
        if (result == null) {
            return null;
        }
        
        // A record with an empty cid is dropped without being saved.
        if (result.getCustomUserID().length() == 0) {
            DTLog.e("result.getCustomUserID().length() == 0");
            return null;
        }
        
        // getUID reports 0 for any non-positive UID, so a negative uid from the server is also
        // dropped here.
        if (result.getUID() == 0) {
            DTLog.e("result.getUID() == 0");
            return null;
        }
        
        // 保存
        result.saveFile();
        
        // The pair goes into both maps so that lookups work in either direction, and saveFile then
        // stores the manager state.
        mCSInfosList.add(result);
        mMapCustomUserIDs.put(result.getUID() + "", result.getCustomUserID());
        mMapUIDs.put(result.getCustomUserID(), result.getUID());
        
        saveFile();
        
        return result;
    }
    
    // 这个不只是从内存中获取
    // 或者客服没有对应的CustomUserID，则返回空字符串
    public String getCustomUserID(long uid) {
        // Both branches consult the per-UID record. A map hit is returned only if the record also
        // has a non-empty custom ID, and a map miss takes its value from the record. For example,
        // if "42" maps to "abc" but UID 42 has no file, the result is "".
        String result = "";
        
        String key = uid + "";
        result = (String)mMapCustomUserIDs.get(key);
        
        if (result == null || result.length() == 0) {
            IMPrivateCSInfo csInfo = getCSInfo(uid);
            if (csInfo == null || csInfo.getCustomUserID().length() == 0) {
                result = "";
            } else {
                result = csInfo.getCustomUserID();
            }
            
        } else {
            IMPrivateCSInfo csInfo = getCSInfo(uid);
            if (csInfo == null || csInfo.getCustomUserID().length() == 0) {
                result = "";
            }
        }
        
        return result;
    }
    
    // 获取客服列表
    public ArrayList getCustomerServiceList() {
        // Returns a new list of the custom user IDs, which are the keys of mMapUIDs, in HashMap
        // iteration order; changing this list does not affect the manager.
        ArrayList result = new ArrayList();
        
        Set set = mMapUIDs.keySet();
        Iterator it = set.iterator();
        
        while (it.hasNext()) {
            String key = (String)it.next();
            result.add(key);
        }
        
        return result;
    }
    
    // 根据customUserID获取这个客服的uid
    public long getUID(String customUserID) {
        // An unknown custom user ID returns 0.
        Long uid = (Long)mMapUIDs.get(customUserID);
        if (uid == null) {
            return 0;
        }
        
        return uid.longValue();
    }
    
    // 移除客服信息
    public void removeCSInfo(long uid) {
        // Only 0 is rejected here. A negative UID gets past this check, getCSInfo then returns
        // null for it, and so only the map entries are removed.
        if (uid == 0) {
            DTLog.e("uid == 0");
            return;
        }
        
        // This lookup may load the record from its file first, just so that the file can then be
        // removed.
        IMPrivateCSInfo csInfo = getCSInfo(uid);
        
        if (csInfo != null && mCSInfosList.contains(csInfo)) {
            mCSInfosList.remove(csInfo);
            csInfo.removeFile();
        }
        
        String key = uid + "";
        
        // If the UID has no entry, value is null and the reverse map is checked for a null key
        // instead. Nothing in this method calls saveFile, so the map changes stay in memory.
        String value = (String)mMapCustomUserIDs.get(key);
        
        // 删除UID对应的信息
        if (mMapUIDs.containsKey(value)) {
            mMapUIDs.remove(value);
        }
        
        // 删除相应的键值
        if (mMapCustomUserIDs.containsKey(key)) {
            mMapCustomUserIDs.remove(key);
        }
    }
    
    // 赋值
    public void set(String customUserID, long uid) {
        // 判断调用是否正确
        if (customUserID == null || customUserID.length() == 0) {
            DTLog.e("customUserID == null || customUserID.length() == 0");
            return;
        }
        
        if (uid == 0) {
            DTLog.e("uid == 0");
            return;
        }
        
        String key = uid + "";
        String value = (String)mMapCustomUserIDs.get(key);
        
        if (value != null)
        {
            if (!value.equals(key)) {
                DTLog.e("!value.equals(key) , value=" + value + " key=" + key);
                return;
            }
        }
        
        // 赋值
        mMapCustomUserIDs.put(key, customUserID);
        
        // A missing reverse entry counts as 0.
        Long storedUID = (Long)mMapUIDs.get(customUserID);
        long tempUID = storedUID == null ? 0 : storedUID.longValue();
        // A custom user ID already bound to a different UID keeps that binding; the reverse map is
        // written only when the ID is unbound or already bound to this UID.
        if (tempUID != 0 && tempUID != uid) {
            DTLog.e("tempUID != uid");
            return;
        }
        mMapUIDs.put(customUserID, uid);
    }
}
// IMCustomerServiceMgr end



// 每个UID存放一个文件，通过文件索引不同UID
