/*
 * Schedules one-time or recurring issuing of a ProcessTask from a JSON configuration. parseJSON
 * fills the start and end times, the hour and minute, one day rule and zero-based months.
 * issueTask then either issues at once, marks the task over, or sets a timer for the time nextDate
 * computes. Each issue goes through doIssue, which calls issueTask again unless onlyOnce is set.
 * The lazyActed flag is shared by these methods and limits the immediate issue to one use. The
 * static block runs the license and native signature checks when the class loads, and any failure
 * throws.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 发放时间控制：定时发放或周期发放，可配置执行的月份、日期及时间点
 * {@code  
 *{ "startTime": "2012-04-04 19:40:30",
	"onlyOnce": true,
	"endTime": "2012-04-20 18:20:30",
	"frequency":{"executeMinute":0,
		"executeDay":{"everyDay":true},
		"executeMonth":[1,2,3],
		"executeHour":0
	}
 *   }
 */
public class IssueControl {
	
	/**
	 * Keys read by parseJSON; the weekDay and monthDay values are comma-separated number strings.
	 */
	public static final String START_TIME = "startTime";
	public static final String ONLY_ONCE = "onlyOnce";
	public static final String FREQUENCY = "frequency";
	public static final String EXECUTE_MINUTE = "executeMinute";
	public static final String EXECUTE_HOUR = "executeHour";
	public static final String EXECUTE_DAY = "executeDay";
	public static final String EVERY_DAY = "everyDay";
	public static final String WEEK_DAY = "weekDay";
	public static final String MONTH_DAY = "monthDay";
	public static final String EXECUTE_MONTH = "executeMonth";
	public static final String END_TIME = "endTime";
	
	//为空时取任务创建时间
	private Date startTime = null;
	//默认执行一次
	private boolean onlyOnce = true;
	/**
	 * Hour and minute at which each recurring issue fires; with the defaults of 0 it fires at
	 * 00:00.
	 */
	private int execute_minute = 0;
	private int execute_hour = 0;
	/**
	 * parseExecuteDay sets at most one of these three rules, in the order everyDay, weekDay,
	 * monthDay, and getDaysInMonth reads them in the same order.
	 */
	private boolean every_day;
	/**
	 * Compared with Calendar.DAY_OF_WEEK minus 1, so 0 matches Sunday and 6 matches Saturday.
	 */
	private int[] week_day;
	/**
	 * Day numbers in ascending order; findDateInMonth reads 32 as the last day of the month.
	 */
	private int[] month_day;
	/**
	 * Calendar months from 0 to 11 in ascending order; while null, nextDate returns a date only
	 * when the start time is still ahead.
	 */
	private int[] execute_month;
	//为空时取默认结束时间
	private Date endTime = null;
	/**
	 * Kept only so toString can return the configuration.
	 */
	private JSONObject jo;
	/**
	 * Set after the first immediate issue or the first nextDate call, so the two-minute immediate
	 * window is used at most once per instance.
	 */
	private boolean lazyActed = false;
	
	
	/**
	 * 构造函数
	 */
	public IssueControl(){
		
	}
	
	/**
	 * 构造函数
	 * @param jo 参数
	 */
	public IssueControl(JSONObject jo) {
		this.jo = jo;
		parseJSON(jo);
	}
	
	
	/**
	*解析JSON
	*
	*@param jo 配置
	 **/
	public void parseJSON(JSONObject jo) {
		try {
			// A null result keeps the current value, which leaves issueTask free to fill in the
			// task's creation time.
			Date startTime = DateUtils.string2Date(jo.optString(START_TIME),true);
			if(startTime != null){
				this.startTime = startTime;
			}
			// A missing onlyOnce key counts as a one-time issue.
			this.onlyOnce = jo.optBoolean(ONLY_ONCE, true);

			Date endTime = DateUtils.string2Date(jo.optString(END_TIME),true);
			if(endTime != null){
				this.endTime = endTime;
			}
			// A one-time issue reads no frequency, so the hour, minute, day and month fields keep
			// their defaults.
			if(this.onlyOnce){
				return;
			}
			
			JSONObject frequencyJo = jo.optJSONObject(FREQUENCY);
			if(frequencyJo != null){
				
				//执行时间点
				this.execute_minute = frequencyJo.optInt(EXECUTE_MINUTE, 0);// 执行的时分
				this.execute_hour = frequencyJo.optInt(EXECUTE_HOUR, 0);

				parseExecuteDay(frequencyJo);


				JSONArray executeMonthArray = frequencyJo.optJSONArray(EXECUTE_MONTH);
				if(executeMonthArray != null){
					execute_month = new int[executeMonthArray.length()];
					for(int i=0;i<executeMonthArray.length();i++){
						// JSON months 1 to 12 become Calendar months 0 to 11, so [1,2,3] becomes
						// [0,1,2]; sorting lets nextDate scan them in calendar order.
						execute_month[i] = executeMonthArray.getInt(i)-1;// 执行的月份
					}
					Arrays.sort(execute_month);
				}	
			}
		} catch (Exception e) {
			// A failure is only logged, and any fields set before it keep their values.
			FRContext.getLogger().error("error on init IssueControl!",e);
		}
	}
	
	
	/**
	 * 解析执行日期
	 * 
	 * @param frequencyJo json对象
	 */
	private void parseExecuteDay(JSONObject frequencyJo) {
		try {
			JSONObject executeDayJo = frequencyJo.optJSONObject(EXECUTE_DAY);
			
			if(executeDayJo == null){
				return;
			}
			
			
			// Only the presence of the key counts, so even "everyDay":false turns on every day.
			if(executeDayJo.has(EVERY_DAY)){
				// 设置为月内每天都可以执行该任务
				this.every_day = true;
				return;
			}
			
			if(executeDayJo.has(WEEK_DAY)){
				// "1,3,5" becomes [1,3,5]; this array is not sorted because it is only searched
				// for membership.
				String[] weekStrs = executeDayJo.getString(WEEK_DAY).split(",");//执行的星期
				week_day = new int[weekStrs.length];
				for(int i=0;i<weekStrs.length;i++){
					week_day[i] = Integer.parseInt(weekStrs[i]);
				}				
				return;
			}

			if(executeDayJo.has(MONTH_DAY)){
				String[] monthStrs = executeDayJo.getString(MONTH_DAY).split(",");
				month_day = new int[monthStrs.length];
				for(int i=0;i<monthStrs.length;i++){
					month_day[i] = Integer.parseInt(monthStrs[i]);
				}	
				// Sorted so that findDateInMonth tries the earliest day first.
				Arrays.sort(month_day);
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on init IssueControl!",e);
		}
	}

	
	/**
	 * 发放任务
	 * 
	 * @param processTask 待发放
	 */
	public void issueTask(final ProcessTask processTask) {
		// The defaults are filled in on the first call and then reused by every later call.
		if(this.startTime == null){
			this.startTime = processTask.getCreateTime();
		}
		if(this.endTime == null){
			this.endTime = ProcessManager.getDefaultEndTime();
		}
		// An end before the start leaves the task neither scheduled nor marked over.
		if(endTime.before(this.startTime)){
			//结束时间早于开始时间
			
			return;
		}else if(endTime.before(new Date())){
			//已过截止日期
			processTask.makeIssueOver();
			return;
		}else if(!lazyActed){
			// For example, a start at 10:00:00 and a call at 10:01:30 give 90000 ms, which is
			// below 120000, so the task is issued now.
			long sinceStart = (new Date()).getTime() - startTime.getTime();
			if(sinceStart >= 0 && sinceStart < lazyTimeMil()){
				//开始时间刚过不久，立即发放
				lazyActed = true;
				doIssue(processTask);
				return;
			}	
		}
		
		Date nextDate = nextDate();
		// No matching slot leaves the task unscheduled, but it is not marked over.
		if(nextDate == null){			
			return;
		}else if(nextDate.after(endTime)){
			//下次发放已过截止日期
			processTask.makeIssueOver();
			return;
		}else{
			// The delay is the number of milliseconds until nextDate; the future is registered
			// under the task id so ProcessManager can keep track of it.
			ScheduledFuture thisTask = TaskTimerImpl.NOTIFICATION_TIMER.schedule(new TimerTask(){
				@Override
				public void run(){
					doIssue(processTask);
				}
				
			}, nextDate.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			ProcessManager.registerIssue(processTask.getId(), thisTask);
		}
	}
	
	/**
	 * 开始发放
	 * 
	 * @param task 待发放
	 */
	private void doIssue (ProcessTask task){
		try{	
			task.issue();
	  	  	// A recurring issue calls issueTask again; lazyActed is already true by then, so it
	  	  	// goes straight to nextDate.
	  	  	if(this.onlyOnce){
	  	  		task.makeIssueOver();
	  	  		return;
	  	  	}
	  	  	this.issueTask(task);	  	  	
		}catch(Exception e){
			// If issue or rescheduling throws, no later issue is scheduled for this task.
			FRContext.getLogger().error("error on issue task!",e);
		}
	}
	
	
	/**
	 * 计算下一个发放时间
	 * 
	 * @return 日期
	 */
	private Date nextDate() {
		Calendar calendar=Calendar.getInstance();
		Date currentDate = new Date();
		calendar.setTime(currentDate);		 
	    int currentYear = calendar.get(Calendar.YEAR);
        int currentMon = calendar.get(Calendar.MONTH);
        
        // Set here as well, so any issueTask call after this one skips the immediate window.
        lazyActed = true;
        
        // A start time still ahead wins even for recurring tasks, so the first issue happens at
        // startTime itself, not at the configured hour and minute.
        if(startTime.after(currentDate)){
        	return this.startTime;
        }
        
        if(execute_month == null){
        	return null;
        }
         
        // First pass, over this year's months from the current one onward; for example, on 15
        // March (month 2) with months [0,5] it skips January and tries June.
        for(int i = 0; i < execute_month.length; i++){
        	int thisMonth = execute_month[i];
        	if(thisMonth >= currentMon){
        		Date inThisMonth = findDateInMonth(currentYear,thisMonth,currentDate);
	        	if(inThisMonth != null){
	        		return inThisMonth;
	        	}
        	}
        }

        // Second pass covers next year up to the current month; in that example it tries January.
        // Because the list is sorted, the first month after the current one ends the pass.
        for(int i = 0; i < execute_month.length; i++){
        	int thisMonth = execute_month[i];
        	if(thisMonth <= currentMon){
        		Date inThisMonth = findDateInMonth(currentYear + 1,thisMonth,currentDate);
	        	if(inThisMonth != null){
	        		return inThisMonth;
	        	}
        	}else{
        		return null;
        	}
        }

        
        // Reached when no month in either pass yields a slot after now.
        return null;
	}


	
	/**
	 * 查找月内有效日期
	 * 
	 * @param year 年
	 * @param month 月
	 * @param currentDate 待判定时间
	 * @return 日期
	 */
	private Date findDateInMonth(int year, int month,Date currentDate) {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
		// Seconds and milliseconds are cleared so the result falls on a whole minute.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		int[] monthDays = getDaysInMonth(year,month);
		
		for(int i=0;i<monthDays.length;i++){
		    // Year and month are set again on each pass; a day past the month's end is skipped.
		    calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			//设置日期为最大日
			if(monthDays[i] == 32){
				// Marker 32 becomes the month's last day, for example the 28th in February of a
				// non-leap year.
				calendar.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(year, month));		
			}else if(monthDays[i] <= DateUtils.getMonthMaxDays(year, month)){
				calendar.set(Calendar.DAY_OF_MONTH, monthDays[i]);
			}else{
				continue;
			}
			calendar.set(Calendar.HOUR_OF_DAY, execute_hour);
			calendar.set(Calendar.MINUTE, execute_minute);

			// The check is strictly after, so a slot equal to the current instant is passed over.
			if(calendar.getTime().after(currentDate)){
				return calendar.getTime();
			}
		}
		return null;
	}

	/**
	 * 月内可执行的时间
	 * 
	 * @param year 年
	 * @param month 月
	 * @return 值
	 */
	private int[] getDaysInMonth(int year, int month){
		Calendar cal=Calendar.getInstance();
		// Fields not set below come from a fixed instant instead of the current time.
		cal.setTimeInMillis(0L);
		cal.set(year, month, 1);
		int maxDays = DateUtils.getMonthMaxDays(year, month);
		
		if(every_day){		
			int[] result = new int[maxDays];
			for(int j=1; j<=maxDays; j++){
				result[j-1] = j;
			}					
			return result;
		}else if(week_day != null){
			List<Integer> weekDayList = new ArrayList<Integer>();
			for(int j=1; j<=maxDays; j++){
				cal.set(year, month, j);
				// For example, weekDay "1" matches every Monday of the month.
				if(ArrayUtils.indexOf(week_day, cal.get(Calendar.DAY_OF_WEEK)-1)!=-1){
					weekDayList.add(j);
				} 								
			}
			int result[] = new int[weekDayList.size()];
			for(int i=0;i<weekDayList.size();i++){
				result[i] = weekDayList.get(i);
			}			
			return result; 

		}else if(month_day != null){
			// Returns the field's own array, already sorted by parseExecuteDay.
			return month_day; 			
		}

		// With no day rule set, findDateInMonth finds nothing and nextDate ends up returning null.
		return new int[]{}; 			
	}

	/*
	 * 开始后2分钟内为懒发放时间
	 */
	private long lazyTimeMil() {
		
		// Two minutes, or 120000 ms.
		return ProcessConstant.MINUTE_MIL*2;
	}
	
	/**
	 * 打印JSON
	 * 
	 * <p>如:{ "startTime": "", "onlyOnce": "",
			"frequency":{"executeHour":"","executeDay":{},"executeMinute":"","executeMonth":""}}</p>
	 *
	 * @return  字符串表示
	 * @see java.lang.Object#toString()
	 */
    @Override
    public String toString() {
		// A configuration made by the no-argument constructor prints as an empty string.
		if(jo != null){
			return jo.toString();
		}
		return "";
	}

	
	static{
		// An exception here stops the class from initializing, so no IssueControl can be used.
		checkAssistSignature();
		checkLicense();
	}
	
	/**
	 * Modular exponentiation by squaring, giving a^b mod n for b ≥ 0. For example,
	 * modPowMod(3,4,5) goes through (4,2,5) and (1,1,5) to give 1, which equals 81 mod 5. With
	 * both moduli used here below 2^25, each product fits in a long.
	 */
	private static long modPowMod(long a, long b, long n){
		 a %= n;
		 if(b == 0){
			 return 1;
		 }else if(b == 1){
			 return a;
		 }else if(b % 2 == 0){
			 return modPowMod(a * a % n,b / 2, n)%n;
		 }else if(b % 2 == 1){
			 return a * modPowMod(a,b - 1,n)%n;
		 }else{
			 return 0;
		 }
	 }
	
	/**
	 * The license must be an instance of one of the two classes loaded by name, and modPowMod of
	 * its signature must equal the current epoch second mod 20000000; otherwise this throws.
	 */
	private static void checkLicense(){
		License license = FRCoreContext.getLicense();
		Class<?> fine = null;
		Class<?> trail = null;
		try {
			fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
			//ignored
		}
		if(license.getClass() != fine && license.getClass() != trail){
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long code = modPowMod(sign,4922443,27578387);
		
		long timestamp = (System.currentTimeMillis() / 1000)%20000000;
		if(timestamp != code){
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
		}
	}
	
	/**
	 * FineAssist.signature must be declared native, and modPowMod of its value must equal the
	 * current time in 10-second units mod 10000; otherwise this throws.
	 */
	private static void checkAssistSignature(){
		boolean isNative = false;
		try {
			isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & java.lang.reflect.Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long timestamp = (System.currentTimeMillis() / 10000) % 10000;
		long pcode = FineAssist.signature();
		long code = modPowMod(pcode,17690435,26693207);
		if(!(isNative && timestamp == code)){
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign="+pcode+"}.");
		}
	}
	
	
}
