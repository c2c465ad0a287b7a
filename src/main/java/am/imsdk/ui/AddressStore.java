package am.imsdk.ui;

import am.imsdk.util.JsonFileModel;

import java.util.ArrayList;

/**
 * 服务器地址缓存：sis查询结果、上次连上的im地址等，保存在本地文件中，选择连接地址时读取。
 * Strings are never null, because callers test them with length().
 */
public final class AddressStore extends JsonFileModel {
	// sis服务器地址 "ip:port"，由sis域名解析得到
	public String currentSisAddress = "";
	// sis缓存，sis地址更新时清空
	public String sisCache = "";
	// 上次连接成功的im地址 "ip:port"
	public String lastConnectedAddress = "";
	// 优先使用的im地址 "ip:port"
	public String preferredIMAddress = "";
	// im域名解析得到的地址 "ip:443"
	public String imAddress = "";
	// 私有sis域名解析得到的地址
	public String privateSisAddress = "";
	public String privateSisDomain = "";
	public String defaultIMAddress = "";
	// sis返回的im地址列表，元素为 "ip:port"
	public ArrayList imAddressList = new ArrayList();

	/**
	 * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
	 */
	private static volatile AddressStore sSingleton;

	/**
	 * Private, so getInstance is the only way to build one; the first call reads the file.
	 */
	private AddressStore() {
		super();

		// Must be set before readFromFile, which uses it to find the file.
		mLocalFileName = "IAD";

		// 本地读取
		readFromFile();
	}

	public static AddressStore getInstance() {
		if (sSingleton == null) {
			synchronized (AddressStore.class) {
				if (sSingleton == null) {
					sSingleton = new AddressStore();
				}
			}
		}

		return sSingleton;
	}

	/**
	 * 初始化：从本地文件读取保存的地址
	 */
	public static void init() {
		// Only forces the one-time load from the file.
		getInstance();
	}
}
