/*
 * Copies the uidlist array from the blacklist reply into the task, then advances to step 2 if the
 * friend list is already loaded, otherwise marks the blacklist loaded.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SyncBlacklistRecvEndListener implements Command.RecvEndListener
{
	private RelationsSyncTask	task	= null;
	
	SyncBlacklistRecvEndListener(
	RelationsSyncTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject jsonObj) throws JSONException
	{
		// An already filled list means a second reply, which fails the task.
		if (task.blacklistUids.size() == 0)
		{
			JSONArray uidJArr = jsonObj.getJSONArray("uidlist");
			for (int i = 0; i < uidJArr.length(); ++i)
			{
				task.blacklistUids.add(uidJArr.getLong(i));
			}
			
			if (task.friendsLoaded)
			{
				task.nextStep();
			}
			else
			{
				task.blacklistLoaded = true;
			}
		}
		else
		{
			task.failWithSdkError();
		}
	}
	
}
