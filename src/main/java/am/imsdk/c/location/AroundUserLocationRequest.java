package am.imsdk.c.location;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for user locations around the point xPos, yPos. Only xpos, ypos, level and the
 * page are sent; radius and lastUpdateTime are never written into the request.
 */
public final class AroundUserLocationRequest extends Command
{
    public double xPos;
    public double yPos;
    private int level=1;
    private long lastUpdateTime;
    public int radius;
    /** 页码，从0开始 */
    public int page;
    public AroundUserLocationRequest()
    {
        this.cmdTypeValue = CommandType.IM_CMD_AROUND_GET_AROUND_USER_LOCATION.getValue();
    }

    @Override
    public final void initSendJsonObject() throws JSONException
    {
        this.sendJsonObject.put("xpos",this.xPos);
        this.sendJsonObject.put("ypos",this.yPos);
        this.sendJsonObject.put("level",this.level);
        this.sendJsonObject.put("page",this.page);
    }

    @Override
    public final void onSendFailed(){}
    @Override
    public final void onRecvError(long errorCode,JSONObject errorJsonObject){
        DTLog.e("onRecvError, errorCode="+errorCode+" errorJsonObject="+errorJsonObject);
    }
    @Override
    public final void onNoRecv(){}
    @Override
    public final void onRecv(JSONObject bodyJsonObject){}
}
