/*
 * Turns count strings to and from short Chinese unit notation. getWanCounts parses text such as
 * "1.5万" into a float. getWanNumber rounds a plain number to whole 亿, 千万 or 万 units.
 */
package com.torvivex.client.util;

/**
 * @Description 数字的各种方式显示 
 *
 */
public class CountsUtil {
	
	/**
	 * 解析带亿、千万、百万、万单位的数字字符串
	 * @return 失败返回1000,调用者注意处理
	 */
	public static float getWanCounts(String numStr){
		// This default is what comes back when the number part cannot be parsed.
		float num = 1000;
		try {
			if(numStr.contains("亿")){
				float temp = 100000000f;
				int index = numStr.indexOf("亿");
				String yiStr = numStr.substring(0, index);
				float yi = Float.parseFloat(yiStr);
				// The number is multiplied by the unit, so "3亿" gives 3 * 1e8.
				num = yi * temp;
			}else if(numStr.contains("千万")){
				float temp = 10000000f;
				int index = numStr.indexOf("千万");
				String qwStr = numStr.substring(0, index);
				float qw = Float.parseFloat(qwStr);
				num = qw * temp;
			}else if(numStr.contains("百万")){	
				float temp = 1000000f;
				int index = numStr.indexOf("百万");
				String bwStr = numStr.substring(0, index);
				float bw = Float.parseFloat(bwStr);
				num = bw * temp;
			}else if(numStr.contains("万")){	
				float temp = 10000f;
				int index = numStr.indexOf("万");
				String wStr = numStr.substring(0, index);
				float w = Float.parseFloat(wStr);
				num = w * temp;
			}else{
				// With no unit, the whole string is parsed. "850" gives 850.
				num = Float.parseFloat(numStr);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * 按亿、千万、万为单位显示整数部分，例如 20000 显示 2万，
	 * 不足一万的直接显示，例如 1111 显示 1111
	 * @return 失败返回""
	 */
	public static String getWanNumber(String numStr){
		float num = 0f;
		try {
			num = Float.parseFloat(numStr);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String result = "";
		if(num >= 100000000){
			float temp = num/100000000;
			// Math.round on a float returns an int, so dividing by 10 is integer division and only
			// the whole part is left. 250000000 gives 2.5, then 25, then "2亿"; 299990000 rounds to
			// 30 and gives "3亿".
			result += Math.round(temp * 10)/10 + "亿";
		}else if(num >= 10000000){
			float temp = num/10000000;
			result += Math.round(temp * 10)/10 + "千万";
		}else if(num >= 10000){
			float temp = num/10000;
			result += Math.round(temp * 10)/10 + "万";
		}else{
			// Below 10000 the value is cut to an int, so 1111.9 shows as "1111".
			result += (int)num;
		}
		return result;
	}
}
