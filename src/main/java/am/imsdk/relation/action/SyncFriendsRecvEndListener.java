/*
 * Copies the uidlist array from the friend list reply into the task, then advances to step 2 if
 * the blacklist is already loaded, otherwise marks the friends loaded.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SyncFriendsRecvEndListener implements Command.RecvEndListener
{
	private RelationsSyncTask	task	= null;
	
	SyncFriendsRecvEndListener(
	RelationsSyncTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject jsonObj) throws JSONException
	{
		// An already filled list means a second reply, which fails the task.
		if (task.friendUids.size() == 0)
		{
			JSONArray uidJArr = jsonObj.getJSONArray("uidlist");
			
			for (int i = 0; i < uidJArr.length(); ++i)
			{
				task.friendUids.add(uidJArr.getLong(i));
			}
			
			if (task.blacklistLoaded)
			{
				task.nextStep();
			}
			else
			{
				task.friendsLoaded = true;
			}
		}
		else
		{
			task.failWithSdkError();
		}
	}
	
}
