/*
 * Keeps a persisted list of users as two parallel lists, one of numeric UIDs and one of custom
 * user IDs, where the entry at each index in one belongs to the entry at the same index in the
 * other. Each add, insert or remove fills in the missing half of a pair through the user lookup
 * singletons, and most of them reject zero UIDs, empty custom IDs and duplicates. Most mutators
 * first compare the two sizes, clearing both lists and returning false when they differ. The
 * owning UID set through setUID names the local file and resets the lists whenever it changes.
 */
package am.imsdk.model;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.Iterator;

public class IMBaseUsersMgr extends JsonFileModel{
	
	/**
	 * UID of the user who owns these lists; zero means no owner, and generateLocalFullPath then
	 * produces no file name.
	 */
	protected long mUID;
	/**
	 * Holds boxed Long values; contains and remove calls pass a primitive long, which is boxed to
	 * Long, so lookups compare by value.
	 */
	protected ArrayList mUIDsList = new ArrayList();
	protected ArrayList mCustomUserIDsList = new ArrayList();
	
	public IMBaseUsersMgr(){
		mLevel = 2;
		// Maps the names mAryUIDs and mAryCustomUserIDs onto the two list fields through the
		// inherited JsonFileModel helper.
		addRenameField("mAryUIDs","mUIDsList");
		addRenameField("mAryCustomUserIDs","mCustomUserIDsList");
	}
    
	/**
	 * Appends one pair, looking up the custom ID for the UID, and returns true only when a new
	 * pair was added; a UID already stored, or a custom ID already paired with another UID,
	 * returns false with no change.
	 */
	public boolean add(long uid){
		if(uid == 0){
			DTLog.e("uid == 0");
			return false;
		}
		
		String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
		if(customUserID == null ||customUserID.length() == 0){
			DTLog.e("customUserID.length() == 0");
			return false;
		}
		
		// A size mismatch means the indices no longer line up, so both lists are emptied rather
		// than guessing which entries belong together.
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("add(long uid) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if(mUIDsList.contains(uid)){
			if(!mCustomUserIDsList.contains(customUserID)){
				DTLog.e("!mCustomUserIDsList.contains(customUserID)");
				return false;
			}
			return false;
		}else if(mCustomUserIDsList.contains(customUserID)){
			DTLog.e("mCustomUserIDsList.contains(customUserID)");
			return false;
		}
		
		DTLog.d("IMBaseUsersMgr add(long uid) uid="+uid+" customUserID="+customUserID);
		mUIDsList.add(uid);
		mCustomUserIDsList.add(String.valueOf(customUserID));
		
		return true;
	}
	
	/**
	 * Same checks as add(long) with the lookup reversed: the custom ID is validated by
	 * IMParamJudge and the UID is fetched from IMUsersMgr.
	 */
	public boolean add(String customUserID){
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return false;
		}
		
		long uid = IMUsersMgr.getInstance().getUID(customUserID);
		
		if(customUserID.length() == 0){
			DTLog.e("customUserID.length() == 0");
			return false;
		}
		
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("add(String customUserID) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if(mUIDsList.contains(uid)){
			if(!mCustomUserIDsList.contains(customUserID)){
				DTLog.e("!mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
				return false;
			}
			return false;
		}else if(mCustomUserIDsList.contains(customUserID)){
			DTLog.e("mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
			return false;
		}
		
		DTLog.d("IMBaseUsersMgr add(String customUserID) uid="+uid+" customUserID="+customUserID);
		mUIDsList.add(uid);
		mCustomUserIDsList.add(String.valueOf(customUserID));
		
		return true;
	}
	
	/**
	 * Adds many UIDs in order, skipping ones already paired, and stops at the first UID with an
	 * empty custom ID or a conflicting pair. It returns whether anything was added before that
	 * point, and pairs added earlier stay. Example: with 5 stored, [5, 7] skips 5, appends 7 and
	 * returns true.
	 */
	public boolean add(ArrayList aryUIDs){
		if(aryUIDs.size()==0){
			return false;
		}
		
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("add(ArrayList<Long> aryUIDs) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		boolean bRet = false;
		
		Iterator iteratorUID = aryUIDs.iterator();
		while(iteratorUID.hasNext()){
			Long uid = (Long) iteratorUID.next();
			String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
			
			if(customUserID.length() == 0){
				DTLog.e("customUserID.length() == 0");
				return bRet;
			}
			
			if(mUIDsList.contains(uid)){
				if(!mCustomUserIDsList.contains(customUserID)){
					DTLog.e("!mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
					return bRet;
				}
				continue;
			}else if(mCustomUserIDsList.contains(customUserID)){
				DTLog.e("mCustomUserIDsList.contains(customUserID), customUserID="+customUserID);
				return bRet;
			}
			
			DTLog.d("IMBaseUsersMgr add(ArrayList<Long> aryUIDs) uid="+uid+" customUserID="+customUserID);
			mUIDsList.add(uid);
			mCustomUserIDsList.add(String.valueOf(customUserID));
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Returns true only when there was something to clear; an already empty manager logs and
	 * returns false.
	 */
	public boolean clear(){
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("clear()2 mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if(mUIDsList.size() == 0){
			DTLog.e("mUIDsList.size() == 0");
			return false;
		}
		DTLog.d("IMBaseUsersMgr clear()");
		mUIDsList.clear();
		mCustomUserIDsList.clear();
		
		return true;
	}
	
	public boolean contains(long uid){
		// Zero is never stored as a UID, so it short-circuits to false.
		if(uid == 0L){
			DTLog.e("uid == 0");
			return false;
		}
	    return mUIDsList.contains(uid);
	}
	
	public boolean contains(String customUserID){
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID="+customUserID);
			return false;
		}
		
	    return mCustomUserIDsList.contains(customUserID);
	}
	
	@Override
	public boolean generateLocalFullPath() {
		// With no owner there is no file name; with mUID 42 the local file name becomes "42", and
		// the second name comes from DTTool.getSecretString.
		if(mUID == 0L){
			return false;
		}
		
		mLocalFileName = new StringBuilder(String.valueOf(mUID)).toString();
		
		mDecryptedLocalFileName = DTTool.getSecretString(mUID);
		
		return true;
	}
	
	/**
	 * Returns "" when the lists are mismatched or the index is past the end; a negative index is
	 * not caught here and reaches ArrayList.get, which throws IndexOutOfBoundsException.
	 */
	public String getCustomUserID(int index){
		if(mCustomUserIDsList.size() != mUIDsList.size()){
			DTLog.e("mCustomUserIDsList.size() != mUIDsList.size()");
			return "";
		}
		
		if(index >= mCustomUserIDsList.size()){
			DTLog.e("index >= mCustomUserIDsList.size()");
			return "";
		}
		
		return (String) mCustomUserIDsList.get(index);
	}
	
	/**
	 * Returns the live list, not a copy, so a caller that edits it can break the pairing with
	 * mUIDsList.
	 */
	public ArrayList getCustomUserIDsList(){
		return mCustomUserIDsList;
	}
	
	public long getUID() {
		return mUID;
	}
	
	/**
	 * Same bounds rules as getCustomUserID, with 0 as the failure value.
	 */
	public long getUID(int index){
		if(mCustomUserIDsList.size() != mUIDsList.size()){
			DTLog.e("mCustomUserIDsList.size() != mUIDsList.size()");
			return 0;
		}
		
		if(index >= mCustomUserIDsList.size()){
			DTLog.e("index >= mCustomUserIDsList.size()");
			return 0;
		}
		
		return (Long) mUIDsList.get(index);
	}
	
	/**
	 * Also returns the live list, with the same pairing risk for callers that edit it.
	 */
	public ArrayList getUIDList(){
		return mUIDsList;
	}
	

	/**
	 * 作用：置顶联系人
	 * 已在列表中：移到首位
	 * 不在列表中：插入到首位
	 * 非法参数：报错
	 * */
	public boolean insert(String customUserID){
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID="+customUserID);
			return false;
		}
		
		// The UID is resolved from IMCustomerServiceMgr first and falls back to IMUsersMgr only
		// when that gives 0. Example: for lists [A, B, C], insert("C") removes C and its UID and
		// re-adds both at index 0, giving [C, A, B].
		if(mCustomUserIDsList.contains(customUserID)){
			long uid = IMCustomerServiceMgr.getInstance().getUID(customUserID);
			if(uid == 0L){
				uid = IMUsersMgr.getInstance().getUID(customUserID);
			}
			
			if(!mUIDsList.contains(uid)){
				DTLog.e("!mUIDsList.contains(uid), uid=" + uid);
				return false;
			}
			
			DTLog.d("IMBaseUsersMgr insert(String customUserID) uid="+uid+" customUserID="+customUserID);
			//置顶
			mCustomUserIDsList.remove(String.valueOf(customUserID));
			mCustomUserIDsList.add(0,String.valueOf(customUserID));
			
			// uid is a long, so this resolves to remove(Object) after boxing and removes by value,
			// not by index.
			mUIDsList.remove(uid);
			mUIDsList.add(0, uid);
		}else{
			long uid = IMCustomerServiceMgr.getInstance().getUID(customUserID);
			if(uid == 0L){
				uid = IMUsersMgr.getInstance().getUID(customUserID);
			}
			
			// A UID already stored under a different custom ID would break the one-to-one pairing,
			// so the call fails.
			if(mUIDsList.contains(uid)){
				DTLog.e("mUIDsList.contains(uid), uid=" + uid);
				return false;
			}
			
			if(uid == 0L){
				DTLog.e("uid == 0");
				return false;
			}
			
			DTLog.d("IMBaseUsersMgr insert(String customUserID) uid="+uid+" customUserID="+customUserID);
			//插入联系人
			mCustomUserIDsList.add(0,String.valueOf(customUserID));
			mUIDsList.add(0, uid);
		}
		
		return true;
	}
	
	/**
	 * Removes a pair by UID after resolving its custom ID; both halves must be present, otherwise
	 * it returns false with no change. Sizes are checked again afterwards, and a mismatch then
	 * empties both lists.
	 */
	public boolean remove(long uid){
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("remove(long uid) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if(uid == 0L){
			DTLog.e("uid == 0");
			return false;
		}
		
		String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
		if(customUserID.length() == 0){
			DTLog.e("customUserID.length() == 0");
			return false;
		}
		
		if(!mUIDsList.contains(uid)){
			if(mCustomUserIDsList.contains(customUserID)){
				DTLog.e("mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
				return false;
			}
			return false;
		}else{
			if(!mCustomUserIDsList.contains(customUserID)){
				DTLog.e("!mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
				return false;
			}
		}
		
		// Boxed to Long, so remove(Object) drops the first matching value rather than an index.
		mUIDsList.remove(uid);
		mCustomUserIDsList.remove(String.valueOf(customUserID));
		
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("remove(long uid)2 mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		return true;
	}
	
	public boolean remove(String customUserID){
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("remove(String customUserID) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID="+customUserID);
			return false;
		}
		
		long uid = IMUsersMgr.getInstance().getUID(customUserID);
		if(uid == 0L){
			DTLog.e("uid == 0");
			return false;
		}
		
		if(!mUIDsList.contains(uid)){
			if(mCustomUserIDsList.contains(customUserID)){
				DTLog.e("mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
				return false;
			}
			return false;
		}else{
			if(!mCustomUserIDsList.contains(customUserID)){
				DTLog.e("!mCustomUserIDsList.contains(customUserID), customUserID="+customUserID);
				return false;
			}
		}
		
		mUIDsList.remove(uid);
		mCustomUserIDsList.remove(String.valueOf(customUserID));
		
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("remove(String customUserID)2 mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		// Only this remove variant saves and notifies, and it always uses the
		// IMPrivateRecentContacts singleton, whichever instance made the call.
		IMPrivateRecentContacts.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());
		
		return true;
	}
	
	public void setUID(long uid) {
		// Switching owner discards the previous owner's lists; setting the same UID keeps them.
		if (this.mUID != uid) {
			this.mUID = uid;
			
			mUIDsList.clear();
			mCustomUserIDsList.clear();
		}
	}
	
	/**
	 * Replaces the whole list. Returns false with no change when both lists are empty or when the
	 * new UIDs equal the current ones element by element; only UIDs are compared, not custom IDs.
	 */
	public boolean setUIDList(ArrayList uidsList){
		if(uidsList.size()==0 && mUIDsList.size()==0){
			return false;
		}
		
		if(mUIDsList.size() == uidsList.size()){
			boolean different = false;
			for(int i = 0; i < uidsList.size(); i++){
				if(!((Long)uidsList.get(i)).equals((Long)mUIDsList.get(i))){
					different = true;
					break;
				}
			}
			if(!different){
				return false;
			}
		}
		
		// Custom IDs are rebuilt by lookup. Any zero UID, empty custom ID or repeated custom ID
		// empties both lists and returns false, so a failed call leaves the manager empty rather
		// than as before. Example: current [1, 2] and new [] differ in size, the loop does
		// nothing, and both lists end empty with true.
		mUIDsList.clear();
		mCustomUserIDsList.clear();
		
		Iterator iterator = uidsList.iterator();
		while(iterator.hasNext()){
			Long uid = (Long) iterator.next();
			if(uid==0L){
				mUIDsList.clear();
				mCustomUserIDsList.clear();
				DTLog.e("uid == 0");
				return false;
			}
			
			String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
			if(customUserID.length() == 0){
				mUIDsList.clear();
				mCustomUserIDsList.clear();
				DTLog.e("customUserID.length() == 0");
				return false;
			}
			
			if(mCustomUserIDsList.contains(customUserID)){
				mUIDsList.clear();
				mCustomUserIDsList.clear();
				DTLog.e("mCustomUserIDsList.contains(customUserID) , customUserID="+customUserID);
				return false;
			}
			
			mCustomUserIDsList.add(String.valueOf(customUserID));
		}
		
		// UIDs are copied in only after every custom ID has resolved, which keeps the index
		// pairing.
		mUIDsList.clear();
		mUIDsList.addAll(uidsList);
		
		if(mUIDsList.size() != mCustomUserIDsList.size()){
			mUIDsList.clear();
			mCustomUserIDsList.clear();
			DTLog.e("setUIDList(ArrayList<Long> aryUIDs) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		return true;
	}
}
