/*
 * Keeps the current user's list of group IDs, without duplicates, as a JSON file model whose
 * storage path is built from that user's UID. One shared instance is reached through getInstance
 * with double-checked locking on the volatile sSingleton, and newInstance always builds a fresh
 * one for whatever UID IMPrivateMyself reports at that moment. The constructor loads from file
 * only when that UID is positive; otherwise the list stays empty and generateLocalFullPath returns
 * false. Mutators return true only when the list actually changed, and false for a no-op or
 * rejected input.
 */
package am.imsdk.model.imgroup;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.ArrayList;

public final class IMPrivateRecentGroups extends JsonFileModel
{
/// 属性
    protected long mUID;
    /**
     * Holds String group IDs in order: add and setGroupIDsList append at the end, insert puts an
     * ID at index 0, and getGroupIDsList returns this same list object rather than a copy.
     */
    protected ArrayList mGroupIDsList = new ArrayList();

/// 单例相关
    // 单例、构造函数
    public IMPrivateRecentGroups()
    {
        // Maps the JSON name mAryGroupIDs to mGroupIDsList; it is registered before readFromFile
        // so the mapping is already in place for the read.
        addRenameField("mAryGroupIDs", "mGroupIDsList");
        
        // Without a positive UID no path is set up, so the instance stays empty and unbound to any
        // user until setUID is called.
        if (IMPrivateMyself.getInstance().getUID() <= 0)
        {
            return;
        }
        
        // setUID first fills in the directory and file names for this UID, then readFromFile loads
        // that user's list into the now-empty mGroupIDsList.
        setUID(IMPrivateMyself.getInstance().getUID());

        readFromFile();
    }

    // volatile变量
    private volatile static IMPrivateRecentGroups sSingleton;

    // 单例
    public static IMPrivateRecentGroups getInstance()
    {
        if (sSingleton == null)
        {
            synchronized (IMPrivateRecentGroups.class)
            {
                if (sSingleton == null)
                {
                    sSingleton = new IMPrivateRecentGroups();
                }
            }
        }
        return sSingleton;
    }

    /**
     * Replaces the instance under the class lock even when one already exists; anyone still
     * holding the old reference keeps using the old object.
     */
    public static void newInstance()
    {
        synchronized (IMPrivateRecentGroups.class)
        {
            sSingleton = new IMPrivateRecentGroups();
        }
    }

/// 扩展函数
    @Override
    public final boolean generateLocalFullPath()
    {
        // The path parts are already set by setUID, so the only check left here is that the UID is
        // positive.
        if (mUID <= 0)
        {
            return false;
        }

        return true;
    }

    public final boolean add(String groupID)
    {
        if (!IMParamJudge.isGroupIDLegal(groupID))
        {
            DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
            return false;
        }

        if (groupID.length() == 0)
        {
            DTLog.e("groupID.length() == 0");
            return false;
        }

        if (mGroupIDsList.contains(groupID))
        {
            return false;
        }

        mGroupIDsList.add(groupID);

        return true;
    }

    /**
     * Appends each ID not already present and keeps input order; for example, with the list [a]
     * and input [a, b, b] the result is [a, b] and true, because the second b is found by contains
     * once the first has been added.
     */
    public final boolean add(ArrayList aryGroupIDs)
    {
        if (aryGroupIDs.size() == 0)
        {
            return false;
        }

        boolean isDataModified = false;

        for (Object temGroupIDs : aryGroupIDs)
        {
            String groupID = (String) temGroupIDs;

            if (mGroupIDsList.contains(groupID))
            {
                continue;
            }

            mGroupIDsList.add(groupID);
            isDataModified = true;
        }

        return isDataModified;
    }

    /**
     * A false result means the list was already empty and nothing changed.
     */
    public final boolean clear()
    {
        if (mGroupIDsList.size() == 0)
        {
            return false;
        }

        mGroupIDsList.clear();

        return true;
    }

    public final boolean contains(String groupID)
    {
        if (!IMParamJudge.isGroupIDLegal(groupID))
        {
            DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
            return false;
        }

        return mGroupIDsList.contains(groupID);
    }

    /**
     * An index out of range in either direction is logged and yields "" instead of throwing.
     */
    public final String getGroupID(int index)
    {
        if (index < 0)
        {
            DTLog.e("index < 0");
            return "";
        }

        if (index >= mGroupIDsList.size())
        {
            DTLog.e("index >= mGroupIDsList.size()");
            return "";
        }

        String groupID = (String) mGroupIDsList.get(index);

        return groupID;
    }

    public final ArrayList getGroupIDsList()
    {
        return mGroupIDsList;
    }

    public final long getUID()
    {
        return mUID;
    }

    /**
     * Runs the same checks as add(String) but places the new ID at index 0, so the most recently
     * inserted group comes first.
     */
    public final boolean insert(String groupID)
    {
        if (!IMParamJudge.isGroupIDLegal(groupID))
        {
            DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
            return false;
        }

        if (mGroupIDsList.contains(groupID))
        {
            return false;
        }

        mGroupIDsList.add(0, groupID);

        return true;
    }

    public final boolean remove(String groupID)
    {
        if (!IMParamJudge.isGroupIDLegal(groupID))
        {
            DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
            return false;
        }

        if (!mGroupIDsList.contains(groupID))
        {
            return false;
        }

        // 如果找不到groupID, java会自动忽略删除操作
        mGroupIDsList.remove(groupID);

        return true;
    }

    /**
     * Replaces the whole list and returns true only when its content changed; an empty input
     * clears the list.
     */
    public final boolean setGroupIDsList(ArrayList aryGroupIDs)
    {
        int l;

        if (aryGroupIDs.size() == 0)
        {
            if (mGroupIDsList.size() == 0)
            {
                return false;
            }

            mGroupIDsList.clear();
            return true;
        }

        // With equal sizes the loop breaks at the first difference, so l reaches the size only
        // when every element matches and nothing would change; for example, current [a, b] against
        // new [a, b] ends with l = 2 and returns false, while new [a, c] breaks at l = 1 and goes
        // on to rebuild.
        if (mGroupIDsList.size() == aryGroupIDs.size())
        {
            for (l = 0; l < aryGroupIDs.size(); l++)
            {
                if (!IMParamJudge.isGroupIDLegal((String) aryGroupIDs.get(l)))
                {
                    DTLog.e("!IMParamJudge.isGroupIDLegal(aryGroupIDs.get(i)),aryGroupIDs.get(i)=" + (String) aryGroupIDs.get(l));
                    return false;
                }

                if (!((String) aryGroupIDs.get(l)).equals((String) mGroupIDsList.get(l)))
                {
                    break;
                }
            }

            if (l == aryGroupIDs.size())
            {
                return false;
            }
        }

        // The rebuild copies the input in order into the emptied list.
        mGroupIDsList.clear();
        for (Object temGroupIDs : aryGroupIDs)
        {
            String groupID = (String) temGroupIDs;

            if (mGroupIDsList.contains(groupID))
            {
                DTLog.e("mGroupIDsList.contains(groupID) groupID=" + groupID);
                return false;
            }

            mGroupIDsList.add(groupID);
        }

        return true;
    }
    
    /**
     * Switching user drops the in-memory list and points the file at the new user's directory;
     * nothing is re-read from disk here.
     */
    public final void setUID(long uid)
    {
        // Directory level 0 is ITM/IMTeamMsg and level 1 is derived from the UID, the same scheme
        // the team message histories use for their first two levels.
        if (mUID != uid)
        {
            mUID = uid;
            mGroupIDsList.clear();

            setDirectory("ITM", 0);
            setDecryptedDirectory("IMTeamMsg", 0);
            setDirectory(DTTool.getSecretString(mUID), 1);
            setDecryptedDirectory(mUID + "", 1);
            mLocalFileName = "IRG";
            mDecryptedLocalFileName = "IMRecentGroups";
        }
    }
}
