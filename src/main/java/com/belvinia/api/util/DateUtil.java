/*
 * Formats second-based timestamps as text, turns a "yyyy.MM.dd HH:mm" string into a relative
 * Chinese phrase, and checks elapsed time and calendar dates. getMinitesAgo expects the shape that
 * the one-argument format produces. Parse errors are printed and become empty strings.
 */
package com.belvinia.api.util;

import com.belvinia.api.exception.BelviniaException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	private static final String DEF_DATEFORMAT = "yyyy.MM.dd HH:mm";
	
	public final static int[] monthDay = {31,28,31,30,31,30,31,31,30,31,30,31};
	
	/**
	 * 格式化时间字符串
	 * 
	 * @param time  秒级时间戳
	 * @param formatType
	 * @throws Exception
	 */
	public static String format(String time,String formatType) throws Exception{
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(formatType);
			// Seconds are multiplied by 1000 for Date; for example, "60" becomes 60000 ms. A
			// non-numeric value reaches the catch and yields an empty string.
			return sdf.format(new Date(Long.valueOf(time)*1000));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
		
	}
	
	/**
	 * 
	 * 根据系统默认规则 格式化时间字符串
	 * 
	 * @param time 秒级时间戳
	 * @throws Exception
	 */
	public static String format(String time) throws Exception{
		try{
			return format(time,DEF_DATEFORMAT);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public final static String getMinitesAgo(String time) throws Exception{
		try{
			String st="";
			String[] t = time.split(" ");
			if(t.length==0){
				throw new BelviniaException("");
			}
			String[] t1 = t[0].split("\\.");
			if(t1.length==0){
				throw new BelviniaException("");
			}
			// A string without a space makes t[1] out of range, and the catch turns that into an
			// empty result.
			String[] t2 = t[1].split(":");
			if(t2.length==0){
				throw new BelviniaException("");
			}
			
			Date dt=new Date();
			// The Date constructor takes years since 1900 and zero-based months, in the local time
			// zone.
			int y=Integer.valueOf(t1[0])-1900;
			int m=Integer.valueOf(t1[1])-1;
			int d=Integer.valueOf(t1[2]);
			int h=Integer.valueOf(t2[0]);
			int mi=Integer.valueOf(t2[1]);
			int s=0;
			
			long d1=new Date(y,m,d,h,mi,s).getTime();
			
			// Counts whole minutes elapsed, truncated. For example, 150 gives "2小时30分钟前"; 1500
			// gives 1 day and 25-24=1 hour, "1天1小时前"; 10080 or more returns the input unchanged.
			long fen = (dt.getTime()-d1)/1000/60;
			
			if(fen!= 0 && fen /60 < 1){
				st=String.valueOf(fen)+"分钟前";
			} else if(fen /60>=1 && fen /60 <24){
				st=String.valueOf(fen /60)+"小时";
				if(fen%60>0){
					st+=String.valueOf(fen%60)+"分钟前";
				}
			} else if(fen/1440 >=1 && fen/1440<7){
				st=String.valueOf(fen/1440)+"天";
				if(fen / 60-24*(fen/1440)>=1){
					st+=String.valueOf(fen / 60-24*(fen/1440))+"小时前";
				}
			} else if(fen/10080>=1){
				st=time;
			}
			if(fen==0){
				st="小于1分钟";
			}
			
			return st;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 判断是否过期
	 */
	public final static boolean isExpiry(long createTime,int second){
		// createTime is in milliseconds. The result is true while fewer than second whole seconds
		// have passed.
		if ((System.currentTimeMillis() - createTime)/1000 < second){
			return true;
		}else{
			return false;
		}
	}
	
	/**
     * 判断是否为闰年
     */
    public final static boolean isLeapYear(int year) {
        if(year < 0) {
            return false;
        }
        // Applies the Gregorian rule: 2000 is a leap year, 1900 is not.
        return 0 == year % 4 && ( year % 100 != 0 || year % 400 == 0);
    }
    
    /**
     * 判断该月的日子是否存在
     */
    public final static boolean isMonthDay(int month,int day){
        if(month < 0 || month > 12) {return false;}
        // Month 0 is rejected here, so monthDay[month - 1] is always a valid index. The table
        // gives February 28 days.
        if(month < 1 || day < 1 || day > monthDay[month - 1]) {return false;}
        return true;
    }
    
    /**
     * 判断日期是否正确
     */
    public final static boolean isDate(int year,int month,int day){
        if(year < 0 || month < 0 || month > 12 || day < 0 || day > 31) {return false;}
        
        // Leap years allow February 29. Every other case goes through the 28-day February table.
        if(isLeapYear(year)){
        	if(month ==2){
        		if(day<1||day>29){
        			return false;
        		}
        		return true;
        	}
        	return isMonthDay(month,day);
        }else{
        	return isMonthDay(month,day);
        }
        
    }

}
