/*
 * Resolves custom user IDs to numeric UIDs. Callers queue IDs with addCustomUserID, and the list
 * goes out as "cidlist" together with the app key. onRecv pairs each entry of the returned
 * "uidlist" with the ID at the same index, then files the pair with either the customer service
 * manager or the user manager and saves that manager.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class GetUidRequest extends Command
{
	/**
	 * Order matters because the reply is matched to this list by position. Duplicates are not
	 * filtered.
	 */
	private ArrayList customUserIDList; //String
	
	public GetUidRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_GET_UID.getValue();
		this.customUserIDList = new ArrayList();
	}
	
	@Override
	public final void onRecvError(long errorCode, JSONObject errorJsonObject)
	{
		DTLog.e("onRecvError errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}
	
	@Override
	public final void onSendFailed()
	{
		DTLog.e("onSendFailed");
	}
	
	@Override
	public final void onNoRecv()
	{
		DTLog.e("onNoRecv");
	}
	
	public final void addCustomUserID(String customUserID)
	{
		this.customUserIDList.add(customUserID);
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject) throws JSONException
	{
		JSONArray uidListJsonArray = recvJsonObject.getJSONArray("uidlist");
		// A count mismatch would make the index pairing meaningless, so the whole reply is
		// dropped.
		if(uidListJsonArray.length() != this.customUserIDList.size())
		{
			DTLog.e("jsonArray.length() != mCustomUserIDsList.size()");
			return;
		}
		
		for(int i = 0; i < uidListJsonArray.length(); i++)
		{
			long	uid;
			try
			{
				uid = uidListJsonArray.getLong(i);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				DTLog.e("jsonArray.getLong error! jsonArray=" + uidListJsonArray);
				return;
			}
			
			// Any bad element stops the loop, and pairs already filed before it stay saved.
			if(uid == 0)
			{
				DTLog.e("uid == 0");
				return;
			}
			
			String customUserID = (String) this.customUserIDList.get(i);
			if(!(customUserID instanceof String))
			{
				DTLog.e("!(customUserID instanceof String)");
				return;
			}
			
			if(customUserID.length() == 0)
			{
				DTLog.e("customUserID.length() == 0");
				return;
			}
			
			DTLog.d("uid:" + uid);
			
			//如果是客服UID
			if((uid & 0x000f) == 6)
			{
				DTLog.e("(uid & 0x000f) == 6 , uid=" + uid);
				IMCustomerServiceMgr.getInstance().set(customUserID, uid);
				IMCustomerServiceMgr.getInstance().saveFile();
			}
			else
			{
				IMUsersMgr.getInstance().setCustomUserIDForUID(customUserID, uid);
				IMUsersMgr.getInstance().saveFile();
			}
		}
	}
	
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		if(this.customUserIDList.size() == 0)
		{
			DTLog.e("mCustomUserIDsList.size() == 0");
			return;
		}
		
		this.sendJsonObject.put("appkey", IMMyself.getAppKey());
		this.sendJsonObject.put("cidlist", new JSONArray(this.customUserIDList));
	}
}
