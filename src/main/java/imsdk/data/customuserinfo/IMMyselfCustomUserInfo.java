package imsdk.data.customuserinfo;

import am.imsdk.callback.CustomUserInfoManager;

import imsdk.data.IMMyself;

/**
 * 自定义个人信息
 * 自定义个人信息相关的一些操作类。
 * 
 */
public final class IMMyselfCustomUserInfo 
{	
	// 自定义个人信息是否已初始化
	/**
	 * 个人信息是否已经就绪，也就是是否允许调用本类下面的方法，比如：set、commit等。<br/>
	 * 此方法不会访问网络
     * <p><b>返回值</b></p>
     * <ul>
	 * <li>true - 模块已经就绪，允许调用本类下面的方法。</li>
	 * <li>false - 模块尚未准备就绪，不允许调用本类下面的方法。</li>
     * </ul>
	 * 
	 * 个人信息模块是否已初始准备好
	 */
    public static boolean isInitialized()
    {    	
    	// Pure delegation with no network access, so it is cheap enough to poll before calling set
    	// or commit.
    	return CustomUserInfoManager.isCustomUserInfoInited();
    }
    
    // 设置自定义个人信息模块初始化完成监听器
    /**
     * 设置个人信息模块监听器，调用本类下面的方法请在实现个人信息监听器的回调方法
     * @param listener 个人信息模块初始化完成监听器{@link imsdk.data.IMMyself.OnInitializedListener}
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener listener)
    {
    	// The listener is handed to the manager as is; when and how often it fires is decided
    	// there.
    	CustomUserInfoManager.setInitializedListener(listener);
    }
    
    
	/**
	 * 由IMSDK指定的自定义个人信息，如非必要请勿随意修改。
     * <p><b>返回值</b></p>
     * <ul>
	 * <li>由IMSDK指定的自定义个人信息，如非必要请勿随意修改。</li>
     * </ul>
	 */
	public static String get()
	{
        return CustomUserInfoManager.getCustomUserInfo();
	}
	
	
	/**
	 * 向服务器发出本地资料更改请求。
     * <p><b>使用注意</b></p>
     * <ul>
     * <li>必须先设置个人信息就绪监听器，等待着监听器实现被调用后再调用本方法，否则本方法不会做任何事。</li>
     * </ul>
     * @param customInfo 自定义个人信息，改size多大由调用方自己控制。
     * @param listener 执行结果监听器{@link imsdk.data.IMMyself.OnActionListener}
	 * <p><b>返回值</b></p>
     * <ul>
	 * <li>本次提交的请求 id，0 表示本次操作因为错误而没有被执行。</li>
     * </ul>
	 */
	public static long commit(String customInfo, IMMyself.OnActionListener listener)
	{
		// A return of 0 means the request was not sent; callers should check for it before waiting
		// on the listener.
		return CustomUserInfoManager.updateCustomUserInfo(customInfo, listener);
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
		// Reports the error kept by the manager, so it reflects whichever call failed last, not
		// necessarily commit.
		return CustomUserInfoManager.getLastError();
	}
}
