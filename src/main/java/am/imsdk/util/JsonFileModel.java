/*
 * Saves an object's instance fields as a JSON text file and loads them back, using reflection. On
 * save, getJsonObject walks the field list of mLevel classes, starting at the runtime class and
 * moving up through its superclasses. It converts typed lists and maps to JSON, and
 * protectedWriteToFile writes the result as UTF-8 to the path from getLocalFullPath. On load,
 * readFromFile parses that file, and setObjectWithJSONObject matches each key to a field, converts
 * the value back and assigns it. Both directions read the same shared configuration, so it must be
 * set before saveFile or readFromFile is called: the ignore list, the force list, the rename map,
 * mLevel and the two directory lists.
 */
package am.imsdk.util;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;
import app.env.AppEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json模型
 */
public class JsonFileModel 
{
	/**
	 * 本地保存的文件名
	 */
	public String mLocalFileName = ""; 
	
	/**
	 * 本地保存的解密文件名
	 */
	public String mDecryptedLocalFileName = ""; 
	
	
	
	/**
	 * 搜索变量的类层数，1为只搜索自己的变量
	 */
	protected int mLevel = 0;
	
	
	
	
	/**
	 * 是否为流数据，流数据的解密文件名不追加.txt
	 */
	protected boolean mIsStreamData = false; 

	
	/**
	 * 忽略掉的字段
	 */
	private ArrayList mIgnoreFieldsList = new ArrayList();
	
	/**
	 * 强制作为嵌套对象输出的字段
	 */
	private ArrayList mForceFieldsList = new ArrayList();
	
	/**
	 * 本地保存的文件是否被加密过
	 */
	private boolean mEncrypted = false; 
	
	/**
	 * 文件要保存的目录
	 */
	private ArrayList mDirectoriesList = new ArrayList();
	
	/**
	 * 解密文件要保存的目录
	 */
	private ArrayList mDecryptedDirectoriesList = new ArrayList();
	
	
	
	
	/**
	 * 变量名换名前--换名后
	 */
	private HashMap mOldNewFieldsMap = new HashMap(); 
	
	
	
	
	
	
	
	
	
	
	/**
	 * 是否能生成本地文件的全路径
	 */
	public boolean generateLocalFullPath()
	{
		// isLocalFileExist, removeFile and saveFile check this first, so a subclass that overrides
		// it to return false makes them skip all file access.
		return true;
	}
	
	

	public JsonFileModel()
	{
		// While this is true, getLocalFullPath uses mLocalFileName and mDirectoriesList and never
		// appends ".txt". No bytes are transformed based on it in this class.
		mEncrypted = true;//默认是加密的
		// A depth of 1 reads only fields declared in the runtime class. For a direct subclass,
		// that keeps this class's own bookkeeping fields out of the saved JSON.
		mLevel = 1;//仅输出自己的变量
	}
	
	/**
	 * 获取变量
	 * 在mLevel指定的层次内搜索，层次数从1开始
	 * level=1则只搜索自己的变量
	 * level=2则搜索自已+其超类的变量
	 * ...
	 * object为null时搜索自己
	 */
	private Field getDeclaredField(Object object, String key)
	{
		Field field = null;
		// A null or empty key is logged and yields null, so callers handle it like a key with no
		// matching field.
		if (key == null || key.length() == 0)
		{
			if (key == null)
			{
				DTLog.e("key == null");
			}
			else if (key.length() == 0)
			{
				DTLog.e("key.length() == 0");
			}
			return field;
		}
		
		// A null object means the lookup runs on this model.
		object = object == null ? this : object;
		Class objectClass = object.getClass();
		// The depth comes from this model's mLevel, even when the call comes from a nested
		// force-field load. For example, mLevel=2 checks the runtime class and then its direct
		// parent.
		for (int i = 0; i < mLevel; i++) 
		{
			try 
			{
				// Class.getDeclaredField sees fields of any visibility, but only those declared in
				// that exact class, which is why the loop walks up by hand.
				field = objectClass.getDeclaredField(key);
				return field;
			} 
			catch (NoSuchFieldException e) 
			{
			}
			objectClass = objectClass.getSuperclass();	
		}
		
		// Null here means no searched level declares the key.
		return field;
	}
	
	/**
	 * 获取一个对象在level层内的所有非静态属性，建立key-value也就是JSONObject<br/>
	 * 字符串数组、长整型数组生成对应的JSONArray，HashMap生成JSONObject，强制字段生成嵌套的JSONObject<br/>
	 */
	private JSONObject getJsonObject(Object object, int level, ArrayList forceList, ArrayList ignoreFieldsList)
	{
		object = object == null ? this : object;
		Class objectClass = object.getClass();
		// 取这个对象的所有class属性
		ArrayList fieldsArrayList = new ArrayList();
		// Fields are gathered subclass first, then each superclass, for as many levels as the
		// level argument gives.
		for (int i = 0; i < level; i++) 
		{
			Field[] fields = objectClass.getDeclaredFields();
			for (Field field : fields) 
			{
				// Fields whose declared type is exactly Runnable are never serialized.
				if (!field.getGenericType().toString().equals("java.lang.Runnable"))
				{
					fieldsArrayList.add(field);
				}
			}
			objectClass = objectClass.getSuperclass();
		}
		
		// 属性的建立key-value也就是JSONObject
		JSONObject result = new JSONObject();
		for (Iterator iterator = fieldsArrayList.iterator(); iterator.hasNext();)
		{
			Field field = (Field)iterator.next();
			// Ignored names are skipped here, and saveFile removes them again from the top-level
			// result.
			if (ignoreFieldsList != null && ignoreFieldsList.contains(field.getName()))
			{
				continue;
			}
			// Only instance state is written; static fields are skipped.
			if (Modifier.isStatic(field.getModifiers()))
			{
				continue;
			}
			
			// This lets private and protected fields be read.
			field.setAccessible(true);
			// 先取出属性进行判断是什么类型的,然后再加到JSONObject里去
			Object value = null;
			try {
				// If the read fails, value stays null, and putting a null into the JSONObject
				// leaves the key absent.
				value = field.get(object);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				DTLog.e("field.get(object) error! field=" + field.getName() + 
						" object=" + object + " field.getGenericType().toString()=" 
						+ field.getGenericType().toString());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				DTLog.e("field.get(object) error! field=" + field.getName() + 
						" object=" + object + " field.getGenericType().toString()=" 
						+ field.getGenericType().toString());
			}
			
			// The generic type string must match exactly, so a raw ArrayList or a List<String>
			// field is not converted here.
			if (value != null && field.getGenericType().toString().equals("java.util.ArrayList<java.lang.String>"))
			{
				if (!(value instanceof ArrayList))
				{
					DTLog.e("!(value instanceof ArrayList)");
					// A runtime type mismatch returns at once, so fields after this one are
					// missing from the saved JSON.
					return result;
				}
				ArrayList arrayListValue = (ArrayList)value;
				// Wrapping the list in JSONArray writes it as a JSON array, for example ["a","b"].
				value = new JSONArray(arrayListValue);
			}
			
			if (value != null && field.getGenericType().toString().equals("java.util.ArrayList<java.lang.Long>"))
			{
				if (!(value instanceof ArrayList))
				{
					DTLog.e("!(value instanceof ArrayList)");
					return result;
				}
				ArrayList arrayListValue = (ArrayList)value;
				value = new JSONArray(arrayListValue);
			}
			
			// The prefix matches any HashMap from String keys to a java.lang value type, such as
			// HashMap<String, Long>, and the map is written as a nested JSON object.
			if (value != null && field.getGenericType().toString().startsWith("java.util.HashMap<java.lang.String, java.lang."))
			{
				if (!(value instanceof HashMap))
				{
					DTLog.e("!(value instanceof HashMap)");
					return result;
				}
				HashMap hashMapValue = (HashMap)value;
				value = new JSONObject(hashMapValue);
			}
			
			// A force field is serialized as a nested object of only its own declared fields, with
			// no ignore or force lists. A null value makes the recursive call serialize this model
			// instead, because null means this.
			if (forceList != null && forceList.contains(field.getName()))
			{
				value = this.getJsonObject(value, 1, null, null);
			}
			try 
			{
				//记录
				result.put(field.getName(), value);
			} 
			catch (JSONException e) {
				// A value the JSONObject rejects is logged, and that field is left out.
				e.printStackTrace();
				DTLog.e("result.put(field.getName(), value) error! , field.getName()="
				 	+ field.getName() + " value=" + value + " field.getGenericType().toString()="
				 	+ field.getGenericType().toString());
			}
			
			
		}
		return result;
	}
	
	/**
	 * 是否是有效数字
	 */
	public static boolean isNumeric(String str)
	{ 
		// matches() requires the whole string to be ASCII digits, so "" and "007" pass while "-1"
		// and "1.5" fail.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();    
	}
	
	/**
	 * 是否都是有效数字
	 */
	public static boolean isNumeric(String[] str)
	{ 
		boolean result = false;
		// An empty or null array counts as not numeric.
		if (str == null || str.length == 0)//1、没有值就都不是有效数字类型
		{
			return result;
		}
		
		for (int i = 0; i < str.length; i++) 
		{
			// Each entry is trimmed first, so " 12 " passes, and the loop stops at the first
			// failure: {"1","x","2"} returns false after "x".
			result = Pattern.compile("[0-9]*").matcher(str[i].trim()).matches();
			if (result == false)
			{
				//有一个不是有效数字类型就退出
				break;
			}
		}
		return result;
	}
	
	/**
	 * 用JSONObject中的key-value设置一个对象的属性<br/>
	 * 按每个属性的类型把value转换成对应的数组、HashMap、枚举或强制字段的嵌套对象后赋值<br/>
	 * 类型不符时返回false
	 */
	private boolean setObjectWithJSONObject(Object object, JSONObject jsonObject, int level, ArrayList forceList, ArrayList ignoreFieldsList)
	{
		// A null target means the values are written into this model.
		object = object == null ? this : object;
		
		// Iteration follows the JSON keys, so fields with no key keep their current values, and
		// keys with no field are ignored.
		for (Iterator iterator = jsonObject.keys(); iterator.hasNext();)
		{
			String key = (String)iterator.next();
			if (ignoreFieldsList != null && ignoreFieldsList.contains(key))
			{
				continue;
			}
			
			Object value = null;
			try 
			{
				// get throws only for an absent key, which the iterator does not yield; the key is
				// then skipped.
				value = jsonObject.get(key);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				DTLog.e(e.getMessage() + " \n jsonObject=" + jsonObject + " \n key=" + key);
				continue;
			}
			
			/*
			 * 取这个对象符合级别的属性
			 */
			Field field = this.getDeclaredField(object, key);
			
			//若字段不存在，则寻找新字段
			if (field == null)
			{
				// The rename map is consulted only when the key matches no field. For example,
				// addRenameField("uid","mUid") lets a stored "uid" fill mUid.
				if (mOldNewFieldsMap.containsKey(key))
				{
					String nowKey = (String) mOldNewFieldsMap.get(key);
					field = this.getDeclaredField(object, nowKey);
				}
			}
			
			// Keys that still resolve to no field fall through and are dropped.
			if (field != null)
			{
				//指定json中的数字组成的字符串格式为数组
				if (field.getGenericType().toString().equals("class java.util.ArrayList"))
				{
					// A raw ArrayList field is rebuilt from the value's text. The first "[" and
					// "]" are removed, the rest is split on commas and each piece goes through
					// toStr. For example, [1,"a"] becomes the Strings "1" and "a".
					String str = String.valueOf(value);
					str = str.replaceFirst("\\[", "");
					str = str.replaceFirst("\\]", "");
					// An empty array such as [] skips the key, so the field keeps its old list.
					if (str.trim().length() == 0)
					{
						DTLog.d("value is null");
						continue;
					}
					String[] strings = str.split(",");
					ArrayList list = new ArrayList();
					for (int i = 0; i < strings.length; i++) 
					{
						list.add(JsonFileModel.toStr(strings[i]));
					}
					
					value = list;
				}
				
				//把json中"{k=v, ...}"格式的字符串解析为HashMap
				if (field.getGenericType().toString().startsWith("class java.util.HashMap"))
				{
					// Only a raw HashMap field reaches this branch, since a generic one prints
					// without the "class " prefix. The value is parsed from HashMap.toString-style
					// text such as {1=a, 2=b}.
					String str = String.valueOf(value);
					if (str.trim().length() == 0) {
						DTLog.d("HashMap value is null");
						continue;
					}
					
					// The outer braces are removed only if both are present.
					if ("{".equals(""+str.charAt(0)) && "}".equals(""+str.charAt(str.length() - 1)))
					{
						str = str.substring(1, str.length() - 1);
					}
					String[] strings = str.split(",");
					HashMap hashMap = new HashMap();
					for (int i = 0; i < strings.length; i++) 
					{
						// Pieces with exactly one "=" are kept only for all-digit keys, and any
						// other piece keeps its text before the first "=" as a key with value "".
						// For example, "{1=a, x=b, c}" gives {1=a, c=}.
						String[] strings2 = strings[i].trim().split("=");
						if (strings2.length == 2) 
						{
							DTLog.d("HashMap " + strings2[0] + ":" + strings2[1]);
							//是有效数字
							if (JsonFileModel.isNumeric(strings2[0].trim()))
							{
								hashMap.put(strings2[0].trim(), strings2[1].trim());
							}
						}
						else
						{
							hashMap.put(strings2[0].trim(), "");
						}
					}
					
					value = hashMap;
				}
				
				//字符串数组类型
				if (value != null && field.getGenericType().toString().equals("java.util.ArrayList<java.lang.String>"))
				{
					if (!(value instanceof JSONArray))
					{
						DTLog.e("value is not JSONArray ! value=" + value);
						return false;
					}
					
					JSONArray jsonArray = (JSONArray)value;
					ArrayList arrayList = new ArrayList();
					int i = 0;
					try 
					{
						for (; i < jsonArray.length(); i++) 
						{
							// getString also turns numbers into text, so [1,2] becomes "1" and
							// "2".
							arrayList.add(jsonArray.getString(i));
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						DTLog.e(e.toString() + " \n jsonArray=" + jsonArray + "\n i=" + i);
						return false;
					}
					value = arrayList;
				}
				
				//长整型数组类型
				if (value != null && field.getGenericType().toString().equals("java.util.ArrayList<java.lang.Long>"))
				{
					if (!(value instanceof JSONArray))
					{
						DTLog.e("value is not JSONArray ! value=" + value);
						return false;
					}
					
					JSONArray jsonArray = (JSONArray)value;
					ArrayList arrayList = new ArrayList();
					int i = 0;
					try 
					{
						for (; i < jsonArray.length(); i++) 
						{
							// getLong also accepts numeric strings, so "5" becomes 5L, while a
							// non-numeric entry throws and the call returns false.
							arrayList.add(jsonArray.getLong(i));
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						DTLog.e(e.toString() + " \n jsonArray=" + jsonArray + "\n i=" + i);
						return false;
					}
					value = arrayList;
				}
				
				// Map values are stored just as JSONObject.get returns them, without conversion to
				// the declared value type.
				if (value != null && field.getGenericType().toString().startsWith("java.util.HashMap<java.lang.String, java.lang."))
				{
					if (!(value instanceof JSONObject))
					{
						DTLog.e("value is not JSONObject ! value=" + value);
						return false;
					}
					
					JSONObject jsonObjectForHashMap = (JSONObject)value;
					HashMap hashMap = new HashMap();
					for (Iterator keyIterator = jsonObjectForHashMap.keys(); keyIterator.hasNext();)
					{
						String keyString = (String)keyIterator.next();
						Object valueObject = null;
						try 
						{
							valueObject = jsonObjectForHashMap.get(keyString);
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							DTLog.e(e.toString() + " \n jsonObjectForHashMap=" + jsonObjectForHashMap + "\n keyString=" + keyString);
							return false;
						}
						hashMap.put(keyString, valueObject);
					}
					
					value = hashMap;
				}
				
				// The stored text must be a constant name. valueOf is static, so the receiver
				// passed to invoke is ignored. An unknown name or a non-String value is logged and
				// the key is skipped.
				if (field.getType().isEnum())
				{
					DTLog.d("field.getGenericType().toString()2==" + field.getGenericType().toString());
					Class c = field.getType();
					Method method;
					try {
						method = c.getDeclaredMethod("valueOf", String.class);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						DTLog.e("c.getDeclaredMethod error!");
						continue;
					}
					try {
						value = method.invoke(c, value);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						DTLog.e("method.invoke error! c=" + c + " value=" + value);
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						DTLog.e("method.invoke error! c=" + c + " value=" + value);
						continue;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						DTLog.e("method.invoke error! c=" + c + " value=" + value);
						continue;
					}
				}
				
				// Membership is checked against this model's force list rather than the forceList
				// argument.
				if (mForceFieldsList.contains(field.getName()))
				{
					//被强制标记的元素
					if (!(value instanceof JSONObject))
					{
						DTLog.e("value is not JSONObject");
						continue;
					}
					
					JSONObject jsonObject2 = (JSONObject)value;
					try {
						// The field's type needs an accessible no-argument constructor. The new
						// instance is filled from the nested object, and on any failure the field
						// keeps its old value.
						value = field.getType().newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
						DTLog.e("field.getType().newInstance() error!");
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						DTLog.e("field.getType().newInstance() error!");
						continue;
					}
					if (!this.setObjectWithJSONObject(value, jsonObject2, 1, null, null))
					{
						DTLog.e("setObjectWithJSONObject error! value=" + value + " forceJsonObject=" + jsonObject2);
						continue;
					}
				}
				
				// 赋值给属性
				// 权限不足就修改属性访问
				field.setAccessible(true);
				
				// A null value leaves the field unchanged.
				if (value == null)
				{
					DTLog.d(
							"key:" + key + 
							", value is null" +
							" \n" + field.getGenericType().toString() +
							" \n" + field.getType().toString());
					continue;
				}
				
				try 
				{
					// Field.set unboxes and widens, so an Integer parsed from 5 fits a long field.
					// A Long above the int range is rejected by an int field, logged, and the next
					// key is still processed.
					field.set(object, value);
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
					DTLog.e(e.toString() + "key:" + key +
							", value:" + value +
							"\nfield.getName():" + field.getName()
							+ "\nfield.getGenericType():" + field.getGenericType().toString() 
							+ "\nfield.getType():" + field.getType().toString() 
							+ " " + field.getType().isEnum() 
							+ "\nfield.getDeclaringClass():" + field.getDeclaringClass().toString() 
							+ "\n" + field.getDeclaringClass().isEnum());
				} 
				catch (IllegalAccessException e) 
				{
					e.printStackTrace();
					DTLog.e(e.toString() + "\nkey:" + key +
							", value:" + value +
							"\nfield.getName():" + field.getName()
							+ "\nfield.getGenericType():" + field.getGenericType().toString() 
							+ "\nfield.getType():" + field.getType().toString() 
							+ " " + field.getType().isEnum() 
							+ "\nfield.getDeclaringClass():" + field.getDeclaringClass().toString() 
							+ "\n" + field.getDeclaringClass().isEnum());
				}
				
			}
		}
		// True despite keys that were skipped or failed to set; false comes only from the list and
		// map type checks above.
		return true;
	}
	
	/**
	 * 去掉字符串首尾的空白和包围的双引号，空字符串返回""
	 */
	public static String toStr(String str)
	{
		// Null or blank input gives "".
		if (str == null || str.trim().length() == 0)
		{
			return "";
		}
		str = str.trim();
		// One pair of quotes is removed only when both ends are quotes: ` "ab" ` gives ab, while
		// "a is unchanged.
		if ("\"".equals("" + str.charAt(0)) && "\"".equals("" + str.charAt(str.length() - 1)))
		{
			str = str.substring(1, str.length() - 1);
		}
		return str;
	}
	
	
	
	/**
	 * 解密文件要保存的目录
	 */
	public void addDecryptedDirectory(String dir)
	{
		// Entries are appended, so call order sets the nesting order of subdirectories in
		// getLocalFullPath.
		mDecryptedDirectoriesList.add(dir);
	}
	
	/**
	 * 文件要保存的目录
	 */
	public void addDirectory(String dir)
	{
		// Same ordering rule as the decrypted list; this list is used while mEncrypted is true.
		mDirectoriesList.add(dir);
	}
	
	/**
	 * 添加强制存储的字段
	 */
	public void addForceField(String name)
	{
		// Names are compared with field names in both getJsonObject and setObjectWithJSONObject.
		mForceFieldsList.add(name);
	}
	
	/**
	 * 加忽略的字段
	 */
	public void addIgnoreField(String name)
	{
		// An ignored name is neither written by saveFile nor read back by readFromFile.
		mIgnoreFieldsList.add(name);
	}
	
	/**
	 * 加旧字段到新字段的映射
	 */
	protected void addRenameField(String oldName,String newName)
	{
		// Adding the same old name again replaces its target.
		mOldNewFieldsMap.put(oldName, newName);
	}
	
    /**
     * 得到本地文件的全路径，"存储目录/各级目录/文件名"
     */
    public String getLocalFullPath()
    {
		String fileName = "";
		if (mEncrypted)
		{
			fileName = mLocalFileName;
		}
		else
		{
			fileName = mDecryptedLocalFileName;
		}

		if (fileName == null || fileName.length() <= 0) 
		{
			// With no name set, the runtime class's simple name is used; for example, a subclass
			// Foo is stored as "Foo", or "Foo.txt" when not encrypted.
			fileName = this.getClass().getSimpleName();
		}
		
		// ".txt" is added only for non-encrypted, non-stream names that lack it.
		if (!mEncrypted && !mIsStreamData && !fileName.endsWith(".txt")) 
		{
			fileName += ".txt";
		}

		String path = "";
		// With an empty storage path, the directories are joined onto an empty root.
		if (AppEnv.getStoragePath().length() > 0) 
		{
			path = AppEnv.getStoragePath();
		}
		// Directories are joined in insertion order, so root "/sd", list ["im","u"] and name "Foo"
		// give "/sd/im/u/Foo".
		ArrayList directoriesList = mEncrypted?mDirectoriesList:mDecryptedDirectoriesList;
		for (Iterator iterator = directoriesList.iterator();
				iterator.hasNext();) 
		{
			String dir = (String) iterator.next();
			path = (new File(path, dir)).toString();
		}

		// 检测并创建目录
		DTTool.checkCreateDirectory(path);

		// DTTool.checkCreateDirectory runs on the directory part on every call, including calls
		// from isLocalFileExist and removeFile.
		File file = new File(path, fileName);
		return file.toString();
    }
    
	/**
	 * 获取本类所有public属性，建立属性名到值的HashMap
	 */
	public HashMap getModelHashMap()
	{
		// 先取出类的所有public属性
		Field[] fields = this.getClass().getFields();
		
		// getFields returns public fields, inherited and static ones included, so neither mLevel
		// nor the ignore list applies here.
		HashMap hashMap = new HashMap();
		for (Field field : fields) {
			Object value = null;
			try {
				// A field that cannot be read is left out of the map.
				value = field.get(this);
				hashMap.put(field.getName(), value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		}
		return hashMap;
	}
	
	/**
	 * 检测本地文件是否存在
	 */
	public boolean isLocalFileExist()
	{
		boolean bSuccess = false;
		
		boolean bLocalFullPathCreated = this.generateLocalFullPath();
		if (bLocalFullPathCreated)
		{
			String path = this.getLocalFullPath();
			File file = new File(path);
			// Only an existing regular file counts; a directory at that path gives false.
			if ((file != null)
					&& (file.exists()) 
					&& (file.isFile()))
			{
				bSuccess = true;
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * 从文件中读取数据出来，失败则返回空数据
	 */
	protected byte[] protectedReadFromFile(String filepath)
	{
        // Null is returned when the file is missing, cannot be opened, or cannot be read.
        byte[] data = null;
        
        File file = new File(filepath);
		if (file.exists()) 
        {
			FileInputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(file);
			} 
			catch (FileNotFoundException e)
			{
				return data;
			}

			if (null != inputStream) 
			{
				try 
				{
					// The buffer is sized from available() and filled by one read call, whose byte
					// count is not checked.
					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					data = buffer;
				}
				catch (IOException e)
				{
				}
            }
        }
        
		return data;
	}
	
    /**
	 * 把数据写入文件，文件或目录不存在则创建
	 */
	protected synchronized void protectedWriteToFile(byte[] data, String localFullPath)
	{
		File file = new File(localFullPath);
		// The parent directories and an empty file are created first; any failure is logged and
		// nothing is written.
		if (!file.exists()) {
			// 目录不存在
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					DTLog.e("create localPath error:" + localFullPath);
					return;
				}
			}
			// 新建空文件
			try 
			{
				if (!file.createNewFile())
				{
					DTLog.e("file createNewFile error! filepath=" + file.toString());
					return; 
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				DTLog.e("file createNewFile error! filepath=" + file.toString());
				return; 
			}
		}
		
		// 本地文件写入
		FileOutputStream fileOutputStream;
		try {
			// Opening without append truncates the file, so it holds only the new data.
			fileOutputStream = new FileOutputStream(localFullPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.e("FileOutputStream error! localFullPath=" + localFullPath);
			return;
		}
		
		try {
			fileOutputStream.write(data);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.e("fileOutputStream.write error! ");
		}  
		finally
		{
			try 
			{
				// Once the stream is open, it is closed whether or not the write succeeded.
				fileOutputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				DTLog.e("fileOutputStream.close error!");
			}
		}
	}
	

	/**
	 * 从本地文件读取
	 */
	public boolean readFromFile()
	{
		boolean bSuccess = false;
		
		
		// isLocalFileExist already honours generateLocalFullPath, so a false there means no read.
		boolean bLocalFileExist = this.isLocalFileExist();
		if (bLocalFileExist)
		{
			String path = getLocalFullPath();
			File file = new File(path);
			// 读本地文件
			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DTLog.e(e.getMessage() + " \n filepath=" + path);
				return bSuccess;
			}
			byte[] data;
			try 
			{
				data = new byte[fileInputStream.available()];
				fileInputStream.read(data);
				fileInputStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return bSuccess;
			}
			
			// Decoding as UTF-8 matches the encoding used by saveFile.
			String json = EncodingUtils.getString(data, "UTF-8");
			// An empty file gives false without touching any field.
			if (json == null || json.length() == 0)
			{
				return bSuccess;
			}
			
			JSONObject jsonObject = null;
			try 
			{
				jsonObject = new JSONObject(json);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				DTLog.e(e.toString() + " json=" + json);
				return bSuccess;
			}
			
			// The result is true even if some keys were skipped or could not be set.
			bSuccess = this.setObjectWithJSONObject(this, jsonObject, mLevel, mForceFieldsList, mIgnoreFieldsList);
		}
		
		return bSuccess;
	}
	
	/**
	 * 删除本地文件
	 */
	public void removeFile()
	{
		boolean bLocalFullPathCreated = this.generateLocalFullPath();
		if (bLocalFullPathCreated)
		{
			String path = this.getLocalFullPath();
			File file = new File(path);
			if (file.exists())
			{
				// The result of delete is not checked.
				file.delete();
			}
		}
	}
	
	/**
	 * 保存
	 */
	public boolean saveFile()
	{
		boolean result = false;
		boolean bLocalFullPathCreated = this.generateLocalFullPath();
		if (!bLocalFullPathCreated)
		{
			return result;
		}
		// Null makes getJsonObject serialize this model.
		JSONObject jsonObject = this.getJsonObject(null, mLevel, mForceFieldsList, mIgnoreFieldsList);
		// This removes ignored names from the top level only; nested force objects are unaffected.
		if (!mIgnoreFieldsList.isEmpty()) {
			Iterator<?> iterator = mIgnoreFieldsList.iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				jsonObject.remove(key);
			}
		}
		
		try 
		{
			// protectedWriteToFile reports failures only by logging, so result becomes true once
			// the write has been attempted.
			this.protectedWriteToFile(
					jsonObject.toString().getBytes("UTF8"), 
					getLocalFullPath());
			result = true;
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException error! jsonObject=" + jsonObject.toString() + " path=" + getLocalFullPath());
		}
		
		return result;
	}
	

	/**
	 * 设置解密文件要保存的目录，保留前level级目录
	 */
	public void setDecryptedDirectory(String dir, int level)
	{
		// The list is cut to its first level entries before dir is appended, so [a,b,c] with
		// setDirectory("x",1) gives [a,x], and level 0 gives [x].
		while ((mDecryptedDirectoriesList.size() > level)) {
			mDecryptedDirectoriesList.remove(mDecryptedDirectoriesList
					.size() - 1);
		}

		mDecryptedDirectoriesList.add(dir);
	}
	
	/**
	 * 设置文件要保存的目录，保留前level级目录
	 */
	public void setDirectory(String dir, int level)
	{
		// Same trimming as setDecryptedDirectory, applied to the list used while mEncrypted is
		// true.
		while ((mDirectoriesList.size() > level)) {
			mDirectoriesList.remove(mDirectoriesList
					.size() - 1);
		}

		mDirectoriesList.add(dir);
	}
}
