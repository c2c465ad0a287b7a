/*
 * Static entry point for customer-service lookups. It subscribes observers to the service's init
 * and list-update notifications, holds the app's listeners for them, and starts a
 * CustomerServiceInfoAction for one service ID once app info is initialized and the ID is legal. A
 * failure is stored in lastError and delivered to the callback through AppEnv.postDelayed with
 * zero delay rather than by a direct call.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.kefu.IMPrivateCSInfo;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import app.env.AppEnv;
import am.imsdk.action.CustomerServiceInfoAction;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.customerservice.IMSDKCustomerService;

import java.util.ArrayList;

public final class CustomerServiceApi
{
    /**
     * Runs once, on first use of the class, so each observer is subscribed a single time.
     */
    static
    {
        DTNotificationCenter.getInstance().addObserver("CustomerServiceInited", 
                new CustomerServiceInitObserver());
        DTNotificationCenter.getInstance().addObserver("CustomerServiceListUpdated", 
                new CustomerServiceDataObserver());
        
        lastError = "";
    }
    
    /**
     * Returns the call time in whole seconds on every path; for example, 12,345,678 ms gives
     * 12345. The not-initialized check comes before the ID check, and only a request that passes
     * both starts the action.
     */
    public static long requestCustomerService(final String customerServiceId, final IMMyself.OnActionResultListener callback)
    {
        final long ret = System.currentTimeMillis() / 1000;
        
        if (false == IMPrivateMyself.getInstance().getAppInfoInitedInFact())
        {
            lastError = "Customer Service Module Not Initialized Yet";
            if (null != callback) {
            	// FailureMessageRunnable gets the message string now, so a later assignment to
            	// lastError does not change what this callback reports.
            	AppEnv.postDelayed(0, new FailureMessageRunnable(callback, lastError));
            }
        }
        else if(false == IMParamJudge.isCustomerServiceIDLegal(customerServiceId))
        {
            lastError = IMParamJudge.getLastError();
            if (null != callback) {
            	AppEnv.postDelayed(0, new FailureMessageRunnable(callback, lastError));
            }
        }
        else
        {
            final CustomerServiceInfoAction action = new CustomerServiceInfoAction();
            action.appKey = IMMyself.getAppKey();
            action.customerServiceId = customerServiceId;
            // Failure and completion both go to the same callback, which may be null on this path;
            // the done adapter also receives the requested ID.
            action.failedEndListener = new ActionFailedEndCallback2( callback);
            action.doneEndListener = new CustomerServiceInfoCallback( callback, customerServiceId);
            
            action.start();
        }
                
        return ret;
    }
    
    /**
     * Returns null when the ID maps to uid 0 or when the manager has no info for that uid, and
     * logs which of the two cases occurred.
     */
    public static IMSDKCustomerService.IMCustomerServiceInfo getCustomerServiceInfo(String customerServiceId)
    {
        IMSDKCustomerService.IMCustomerServiceInfo ret = null;
        
        long uid = IMCustomerServiceMgr.getInstance().getUID(customerServiceId);
        // getCSInfo runs before uid is tested, so it is also called with uid 0; its result is
        // ignored in that case because the uid branch is checked first.
        IMPrivateCSInfo info = IMCustomerServiceMgr.getInstance().getCSInfo(uid);
        if (0 == uid)
        {
            DTLog.e("uid == 0");
        }
        else if(null == info)
        {
            DTLog.e("info == null");
        }
        else
        {
            ret = info.getCustomerServiceInfo();
        }
        
        return ret;
    }
    
    public static ArrayList getCustomerServiceList2()
    {
        return IMCustomerServiceMgr.getInstance().getCustomerServiceList();
    }
    
    public static void setOnInitializedListener(final IMMyself.OnInitializedListener listener)
    {
        initializedListener = listener;
    }
    
    private static void setOnDataChangedListener(final IMSDK.OnDataChangedListener listener)
    {
        dataChangedListener = listener;
    }
    
    /**
     * Reads the same flag that requestCustomerService tests first, so true here means that check
     * will pass.
     */
    public static boolean isInitialized()
    {
        return IMPrivateMyself.getInstance().getAppInfoInitedInFact();
    }
    
    /**
     * Static, so there is one listener for the process, and each call to the setter replaces the
     * previous one.
     */
    static IMMyself.OnInitializedListener initializedListener;
    static IMSDK.OnDataChangedListener dataChangedListener;
    private static String lastError;
}
