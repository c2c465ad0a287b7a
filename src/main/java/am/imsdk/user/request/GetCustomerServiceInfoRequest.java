/*
 * Requests details for a set of customer service UIDs under one app key and syncs the local
 * IMCustomerServiceMgr with the reply. Callers set appKey and add UIDs with addUID before the
 * payload is built. onRecv then walks the returned "cslist", removing disabled entries from the
 * manager and handing enabled ones to getCSInfo(JSONObject).
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.kefu.IMPrivateCSInfo;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class GetCustomerServiceInfoRequest extends Command
{
	/**
	 * Holds boxed Long UIDs, kept free of duplicates by addUID, and is sent as "uidlist".
	 */
	private ArrayList uidList;//Long
	
	public String	appKey;
	
	public GetCustomerServiceInfoRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO.getValue();
		this.uidList = new ArrayList();
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject) throws JSONException
	{
		JSONArray listArray = recvJsonObject.getJSONArray("cslist");
		for(int i = 0; i < listArray.length(); i++)
		{
			JSONObject objectInfo = listArray.getJSONObject(i);
			
			long uid;
			long isEnable = objectInfo.getLong("enable");
			// An "enable" of 0 marks a disabled entry. Its cached info, if any, is removed from
			// the manager, and then both the manager and the info object are saved.
			if(isEnable == 0)
			{
				uid = objectInfo.getLong("uid");
				if(uid == 0)
				{
					DTLog.e("uid == 0");
					return;
				}
				IMPrivateCSInfo info = IMCustomerServiceMgr.getInstance().getCSInfo(uid);
				if(info != null)
				{
					IMCustomerServiceMgr.getInstance().removeCSInfo(uid);
					IMCustomerServiceMgr.getInstance().saveFile();
					info.saveFile();
				}
				
				continue;
			}
			
			// Enabled entries are passed whole to getCSInfo(JSONObject). A null result is logged
			// and, like a zero UID, ends the loop, so later entries in "cslist" are not processed.
			if(IMCustomerServiceMgr.getInstance().getCSInfo(objectInfo) == null)
			{
				DTLog.e("info == null");
				return;
			}
		}
	}
	
	@SuppressWarnings("boxing")
	public final void addUID(long uid)
	{
		// This is a linear scan, so a repeated UID is ignored without any log.
		Iterator iterator = this.uidList.iterator();
		while(iterator.hasNext())
		{
			long existUID = (Long)iterator.next();
			if(existUID == uid)
			{
				return;
			}
		}
		
		this.uidList.add(uid);
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		if(this.appKey == null || this.appKey.length() == 0)
		{
			DTLog.e("mAppKey == null || mAppKey.length() == 0");
			return;
		}
		
		if(this.uidList == null || this.uidList.size() == 0)
		{
			DTLog.e("mUIDsList == null || mUIDsList.size() == 0");
			return;
		}
		
		this.sendJsonObject.put("appKey", this.appKey);
		this.sendJsonObject.put("uidlist", new JSONArray(this.uidList));
	}
}
