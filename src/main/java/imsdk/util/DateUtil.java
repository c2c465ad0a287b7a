/*
 * Formats timestamps as Chinese display strings. formatRelativeTime takes seconds since the epoch
 * and compares its yyyy-MM-dd prefix with today, yesterday and six days ago. From that it picks a
 * plain time, "昨天" plus time, a weekday plus time, or a month-and-day form. getCurrentTime and
 * formatFullTime return full yyyy-MM-dd HH:mm:ss strings, and formatFullTime takes milliseconds.
 * getWeekdayName repeats the weekday lookup on its own.
 */
package imsdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtil
{
	private static String defaultPattern;
	
	//获取系统时间
	private static String getCurrentTime()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return f.format(new Date());
	}
	
	public static String formatRelativeTime(long timestamp)
	{
		String str = "";
		
		// Zero and negative timestamps give an empty string.
		if (timestamp <= 0)
		{
			str = "";
		}
		else
		{
			// The input is in seconds, so 1700000000 becomes 1700000000000 ms.
			Date d = new Date(timestamp * 1000);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strd = sdf.format(d);
			String currTimeDate = sdf.format(new Date());
			
			Calendar yesterdayCalendar = new GregorianCalendar();
			yesterdayCalendar.add(Calendar.DATE, -1);
			String yesterdayTimeDate = sdf.format(yesterdayCalendar.getTime());
			
			Calendar earlierThanYesterdayCalendar = new GregorianCalendar();
			// The weekday branch takes dates strictly after this one and strictly before
			// yesterday, which means two to five days ago.
			earlierThanYesterdayCalendar.add(Calendar.DATE, -6);
			String earlierThanYesterdayTimeDate = sdf.format(earlierThanYesterdayCalendar.getTime());
			
			//如果是今天
			if (strd.substring(0, 10).compareTo(currTimeDate.substring(0, 10)) == 0)
			{
				str = strd.substring(11, 16);
			}
			//如果是昨天
			else if (strd.substring(0, 10).compareTo(yesterdayTimeDate.substring(0, 10)) == 0)
			{
				str = "昨天 " + strd.substring(11, 16);
			}
			//如果是一周之内
			else if (strd.substring(0, 10).compareTo(earlierThanYesterdayTimeDate.substring(0, 10)) > 0
					&& strd.substring(0, 10).compareTo(yesterdayTimeDate.substring(0, 10)) < 0)
			{
				int year = Integer.valueOf(strd.substring(0, 4));
				// Calendar months start at zero, so "03" becomes 2.
				int month = Integer.valueOf(strd.substring(5, 7))-1;
				int date = Integer.valueOf(strd.substring(8, 10));
				Calendar c = Calendar.getInstance();
				c.set(year, month, date);
				
				String week = "";
				
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one maps Sunday to
				// 0 and Monday to 1.
				switch(c.get(Calendar.DAY_OF_WEEK) - 1)
				{
				case 1 :
					week = "一";
					break;
				
				case 2:
					week = "二";
					break;
				
				case 3:
					week = "三";
					break;
				
				case 4:
					week = "四";
					break;
				
				case 5:
					week = "五";
					break;
				
				case 6:
					week = "六";
					break;
				
				case 0:
					week = "日";
					break;
				}
				
				str = String.valueOf("星期" + week);
				str += " " + strd.substring(11, 16);
			}
			else
			{
				// Older dates drop only the month's leading zero, so "03月05日 14:07" becomes "3月05日
				// 14:07" and the day keeps its zero.
				SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
				str = format.format(d);
				
				if (String.valueOf(str.charAt(0)).equals("0"))
				{
					str = str.substring(1);
				}
			}
		}
		
		return str;
	}
	
	private static String getWeekdayName(String strd)
	{
		int year = Integer.valueOf(strd.substring(0, 4));
		int month = Integer.valueOf(strd.substring(5, 7)) - 1;
		int date = Integer.valueOf(strd.substring(8, 10));
		
		Calendar c = Calendar.getInstance();
		c.set(year, month, date);
		
		String week = "";
		
		switch (c.get(Calendar.DAY_OF_WEEK) - 1)
		{
		case 1:
			week = "一";
			break;
			
		case 2:
			week = "二";
			break;
		
		case 3:
			week = "三";
			break;
		
		case 4:
			week = "四";
			break;
		
		case 5:
			week = "五";
			break;
		
		case 6:
			week = "六";
			break;
		
		case 0:
			week = "日";
			break;
		}
		
		return "星期" + week;
	}
	
	/**
	 * Unlike formatRelativeTime, the value is used as milliseconds and is not multiplied by 1000.
	 */
	private static String formatFullTime(long timestamp)
	{
		Date d = new Date(timestamp);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return sdf.format(d);
	}
}
