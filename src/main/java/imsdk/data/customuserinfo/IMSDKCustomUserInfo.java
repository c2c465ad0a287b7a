package imsdk.data.customuserinfo;

import am.imsdk.callback.UsersCustomInfoManager;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

/**
 * Static facade over UsersCustomInfoManager for other users' custom info; every method delegates
 * and holds no state of its own.
 */
public final class IMSDKCustomUserInfo 
{
	/**
	 * 请求对方的最新的自定义用户信息。如果提供的客户ID找不到相应的用户信息，
	 * 本次获取最新自定义用户信息的操作也将会被作废。
	 * <p><b>使用注意</b></p>
	 * <ul>
	 * <li>请确保用户已登录，否则本操作不会执行。</li>
	 * <li>请确保客户ID合法并存在。</li>
	 * </ul>
	 * @param customUserID 目标客户ID
	 * @param listener 执行结果监听器{@link imsdk.data.IMMyself.OnActionListener}
	 * <p><b>返回值</b></p>
     * <ul>
     * <li>本次操作的id。如果等于0，表示本次操作因为参数错误等而没有被执行。</li>
     * </ul>
	 */
	public static long request(String customUserID, IMMyself.OnActionListener listener)
	{
		// A return of 0 means the request was not issued, for example when the user is not logged
		// in or the ID is bad.
		return UsersCustomInfoManager.requestUserInfo(customUserID, listener);
	}
	
	
	/**
	 * 获取目标客户ID的自定义用户信息
	 * <p><b>使用注意</b></p>
	 * <ul>
	 * <li>请确保该信息已经被初始化好了。即：该用户的个人信息是否已至少成功请求过一次，或者在此之前收到过该用户的信息更新通知。</li>
	 * <li>请确保该客户ID合法有效，否则会返回空字符串。</li>
	 * </ul>
	 * @param customUserID 目标用户客户ID。
	 * <p><b>返回值</b></p>
     * <ul>
     * <li>目标客户ID的自定义用户信息，如果该客户ID合法，但没有提供自定义用户信息时，会返回默认信息(如："{}")。</li>
     * </ul>
	 */
	public static String get(String customUserID)
	{
		// Reads whatever is cached; it stays stale until a request succeeds or a change
		// notification arrives.
		return UsersCustomInfoManager.getCustomUserInfo(customUserID);
	}
	
	
	/**
	 * 最后的保存信息的错误。
     * <p><b>返回值</b></p>
     * <ul>
	 * <li>最后的保存信息的错误。</li>
     * </ul>
	 */
	public static String getLastError()
	{
		// Shared with request and the listeners, so read it right after the failing call.
		return UsersCustomInfoManager.getLastError();
	}
	
	
    /**
     * 给目标用户的自定义资料变更添加监听器，当说要监听的用户的资料发生变化时，相应的监听器回调会自动执行。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>请尽早添加监听器，而不是等到需要的时候才添加。</li>
     * <li>你可以随时为任何的用户添加监听器。</li>
     * </ul>
     * @param customUserID 你要监听的目标用户的用户ID，不能是当前用户自己的ID。
     * @param listener 自定义资料变更监听器{@link IMSDK.OnDataChangedListener}。
     * */
    public static void addOnDataChangedListener(String customUserID, IMSDK.OnDataChangedListener listener)
    {
        // Listeners are keyed by user ID, but removal below takes only the listener.
        UsersCustomInfoManager.addDataChangedListener(customUserID, listener);
    }
    
    
    /**
     * 移除已添加的自定义资料监听器。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>如果要移除的监听器从未添加过，则会忽略本次操作。</li>
     * <li>如果要移除的监听器为null，则会忽略本次操作。</li>
     * <li>一般情况不需要手动移除监听器，移除的时机为：应用程序自然终止。</li>
     * </ul>
     * @param listener 自定义资料变更监听器{@link IMSDK.OnDataChangedListener}。
     */
    public static void removeOnDataChangedListener(IMSDK.OnDataChangedListener listener)
    {
    	// Removal needs no user ID, so one listener object is dropped regardless of which user it
    	// was added for.
    	UsersCustomInfoManager.removeDataChangedListener(listener);
    }
	
	
}
