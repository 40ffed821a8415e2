/*
 * Gathers standalone helpers: console printers for arrays and matrices, small numeric routines,
 * text-file reading and writing, splitting text into arrays, JDBC update and query calls, input
 * pattern checks, and turning Chinese names into lowercase pinyin initials. executeQuery is the
 * main chain: it opens a connection through getConnection, reads rows, then releases the result
 * set, statement and connection through the three close helpers in that order. cn2FirstName hands
 * every character after a looked-up first one to cn2FirstSpell. The class keeps no fields, so
 * calls share no state.
 */
package com.ixmevan.econtact;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtil {

	/**
	 * Prints only the first rows by colums cells, so both counts must stay within the array
	 * bounds. Six spaces follow each cell and a newline each row, and a blank line ends the table.
	 */
	public static void print(double[][] data, int rows, int colums) {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < colums; j++) {
				System.out.print(data[i][j] + "      ");
			}
			System.out.println("");
		}
		System.out.println("");
	}

	public static void print(int[][] data, int rows, int colums) {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < colums; j++) {
				System.out.print(data[i][j] + "      ");
			}
			System.out.println("");
		}
		System.out.println("");
	}
	public static void print(String[][] data, int rows, int colums) {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < colums; j++) {
				System.out.print(data[i][j] + "      ");
			}
			System.out.println("");
		}
		System.out.println("");
	}

	/**
	 * Prints every element on one line, each followed by two spaces; an empty array prints just
	 * the newline.
	 */
	public static void print(double[] data) {
		for (int i = 0; i < data.length; i++) {
			System.out.print(data[i] + "  ");

		}
		System.out.println("");
	}

	public static void print(int[] data) {
		for (int i = 0; i < data.length; i++) {
			System.out.print(data[i] + "  ");

		}
		System.out.println("");
	}
	public static void print(String[] data) {
		for (int i = 0; i < data.length; i++) {
			System.out.print(data[i] + "  ");

		}
		System.out.println("");
	}

	/**
	 * Loops over a's length, so b must be at least as long, and any extra elements of b are
	 * ignored. Example: a = {0,0}, b = {3,4} sums 9 + 16 = 25 and returns 5.
	 */
	public static double distance(double[] a, double[] b) {
		double distance = 0.0;

		for (int i = 0; i < a.length; i++) {
			distance += Math.pow((a[i] - b[i]), 2);
		}
		return Math.sqrt(distance);
	}

	/**
	 * An empty array divides 0 by 0, which gives NaN rather than throwing.
	 */
	public static double mean(double[] data) {
		double total = 0;
		for (int i = 0; i < data.length; i++) {
			total += data[i];
		}
		return total / data.length;
	}

	/**
	 * Each element is cast to Double, so a list of Integers throws ClassCastException; an empty
	 * list gives NaN.
	 */
	public static double mean(ArrayList<?> data) {
		double total = 0;
		for (int i = 0; i < data.size(); i++) {
			total += (Double) data.get(i);
		}
		return total / data.size();
	}
	/**
	 * Overwrites outpath with "x,y" lines for concentric circles. Each circle writes an upper and
	 * a lower point for each of pointNum x values, so 2 * pointNum lines, and then the radius
	 * shrinks by radiusReduce. Example: radius 10 and radiusReduce 3 give 3 circles with radii 10,
	 * 7 and 4.
	 */
	public static void bornCircleData(double centerx,double centery,double radius,int pointNum,String outpath,double radiusReduce){
		BufferedWriter writer = null;
		// Taken from the starting radius and truncated before the loop shrinks it, so the circle
		// count is fixed up front.
		int circleNum = (int) (radius/radiusReduce);
		try {
			writer = new BufferedWriter(new FileWriter(outpath));
			double interval,yvalue ,xstart;
			for(int z=0;z<circleNum;z++){
				// The step uses the current radius, so smaller circles get closer points from the
				// same pointNum. x runs from centerx - radius up to, but not reaching, centerx +
				// radius.
				interval = 2*radius/pointNum;
				xstart = centerx-radius;
				for( int i=0;i<pointNum;i++){
					// 上部点
					yvalue = Math.sqrt(radius*radius-Math.pow(xstart-centerx,2))+centery;
					writer.write(xstart + "," + yvalue);
					writer.newLine();
					// 下部点
					yvalue = -Math.sqrt(radius*radius-Math.pow(xstart-centerx,2))+centery;
					writer.write(xstart + "," + yvalue);
					writer.newLine();
					xstart += interval;
				}
				radius = radius -radiusReduce;
			}
			writer.flush();
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Moves each count in step with its value, keeping pairs together; counts must be at least as
	 * long as data.
	 */
	private void sort(double[] data, int[] counts){ // 从小到大
		for(int i = 0; i < data.length; i++){
			// After pass i the largest i + 1 values are at the end, so each pass stops one element
			// earlier.
			for(int j = 0; j < data.length - 1 - i; j++){
				if(data[j] > data[j + 1]){  // 比较相邻元素的值
					double meadvalue = data[j];
					data[j] = data[j + 1];
					data[j + 1] = meadvalue;
					
					int countmeadvalue = counts[j];
					counts[j] = counts[j + 1];
					counts[j + 1] = countmeadvalue;							
				}
			}
		}
	}

	/**
	 * A maxfraction of 0 rounds to a whole number, so 2.7 returns 3.0.
	 */
	public static double formatNumber(double number, int maxfraction) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(maxfraction);
		// This rounds by going through text. For example, 3.14159 with 2 digits gives "3.14" and
		// then 3.14. The text has no grouping and a '.' decimal point, so it parses back as a
		// plain Double.
		return Double.parseDouble(nf.format(number));
	}
	/**
	 * Strips every '-', '+', '(' and ')' and keeps everything else, spaces included. Example: "+1
	 * (23) 456-7" becomes "1 23 4567". A null argument throws NullPointerException.
	 */
	public static String resolveShortNumber(String shortphonnumber){
		shortphonnumber = shortphonnumber.replaceAll("\\-", "");
    	shortphonnumber = shortphonnumber.replaceAll("\\+", "");
    	shortphonnumber = shortphonnumber.replaceAll("\\(", "");
    	shortphonnumber = shortphonnumber.replaceAll("\\)", "");
		return shortphonnumber;
	}
	/**
	 * Same paired bubble sort as the double version, for int values.
	 */
	private void sort(int[] data, int[] counts){ // 从小到大
		for(int i = 0; i < data.length; i++){
			for(int j = 0; j < data.length - 1 - i; j++){
				if(data[j] > data[j + 1]){  // 比较相邻元素的值
					int meadvalue = data[j];
					data[j] = data[j + 1];
					data[j + 1] = meadvalue;
					
					int countmeadvalue = counts[j];
					counts[j] = counts[j + 1];
					counts[j + 1] = countmeadvalue;
				}
			}
		}
	}
	

	/**
	 * Swaps neighbours in place with set, so the list must be modifiable. Comparing with > unboxes
	 * each element, so a null element throws NullPointerException.
	 */
	public static void sort(List<Integer> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				if (list.get(j) > list.get(j + 1)) {
					Integer tmp = list.get(j + 1);
					list.set(j + 1, list.get(j));
					list.set(j, tmp);
				}
			}
		}
	}

	/**
	 * Replaces the whole file with buffer. Failures are printed, not thrown, so callers cannot
	 * tell whether the write succeeded.
	 */
	public static void output2file(String buffer, String filepath) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(filepath));
			writer.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * Like output2file, but FileWriter opens in append mode, so text goes after any existing
	 * content and no newline is added between calls.
	 */
	public static void append2file(String buffer, String filepath) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(filepath, true));
			writer.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * Splits on each "&&"; split drops trailing empty pieces, so "a&&b&&" gives {"a", "b"}.
	 */
	public String[] buffer2Array(StringBuffer buffer) {
		String[] ss = new String[buffer.length()];
		String tstr = "&&";
		ss = buffer.toString().split(tstr);
		return ss;
	}
	/**
	 * Builds a ragged table: rows come from splitting on "&&" and cells from splitting each row on
	 * ",". Example: "1,2&&3" gives {{"1","2"},{"3"}}.
	 */
	public String[][] buffer2MutilArray(StringBuffer buffer){
	String tstr = "&&";
	String[] row = buffer.toString().split(tstr);
	String[][] value= new String[row.length][];
	for(int i=0;i<row.length;i++){
		String[] cell=row[i].split(",");
		value[i]=new String[cell.length];
		for(int j=0;j<cell.length;j++){
			value[i][j]=cell[j];
		}
	}
	return value;
	}

	/**
	 * A null list returns null, and an empty list returns a one-element array holding the text
	 * "null". Otherwise each element is cast to String, so a non-String element throws
	 * ClassCastException.
	 */
	public String[] list2StringArray(List<?> list) {
		String[] content = null;
		if (list != null && list.size() == 0) {
			content = new String[1];
			content[0] = "null";
		} else if (list != null) {
			content = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				content[i] = (String) list.get(i);
			}
		}
		return content;
	}

	/**
	 * The array is the list size plus one slot for each non-null extra. Example: list {"a","b"},
	 * first "x" and last null give {"x","a","b"}. Null and empty lists behave as in the
	 * one-argument version and ignore the extras.
	 */
	public String[] list2StringArray(List<?> list, String first, String last) {
		String[] content = null;
		if (list != null && list.size() == 0) {
			content = new String[1];
			content[0] = "null";
		} else if (list != null) {
			if (last != null && first != null) {
				content = new String[list.size() + 2];
			} else if (last == null && first == null) {
				content = new String[list.size()];
			} else {
				content = new String[list.size() + 1];
			}
			// List items shift right by one only when first takes slot 0.
			int start = first != null ? 1 : 0;
			if (first != null) {
				content[0] = first;
			}
			for (int i = 0; i < list.size(); i++) {
				content[i + start] = (String) list.get(i);
			}
			if (last != null) {
				// last takes the final slot that the sizing above reserved for it.
				content[content.length - 1] = last;
			}
		}
		return content;
	}

	/**
	 * Loads the driver class and opens a new connection on each call. Any exception leads to a
	 * null return with nothing printed, so callers check for null.
	 */
	public Connection getConnection() {
		Connection conn = null;
		String url = "jdbc:oracle:thin:@localhost:1521:ORACLE";
		String userName = "user_a";
		String password = "<db-password>";
		try {
			// 加载驱动程序以便连接数据库
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// 连接数据库
			conn = DriverManager.getConnection(url, userName, password);
			if (conn == null) {
				System.out.println("Error connection to database failed!");
			}
		} catch (Exception e) {
		}
		return conn;
	}

	/**
	 * Opens its own connection instead of calling getConnection and runs one statement. It returns
	 * true only when at least one row was affected; zero rows or any exception give false. The
	 * statement and then the connection are closed in finally.
	 */
	public boolean executeUpdate(String sql) {
		Connection conn = null;
		Statement state = null;
		boolean flag = false;
		String url = "jdbc:oracle:thin:@localhost:1521:ORACLE";
		String userName = "user_a";
		String password = "<db-password>";
		try {
			// 加载驱动程序以便连接数据库
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// 连接数据库
			conn = DriverManager.getConnection(url, userName, password);
			if (conn == null) {
				System.out.println("Error connection to database failed!");
			} else {
				// 如果连接成功
				state = conn.createStatement();
				System.out.println(sql);
				int count = state.executeUpdate(sql);
				if (count == 0) {
					flag = false;
				} else {
					flag = true;
				}
				// Runs after flag is set, so an exception from commit is printed but does not
				// change the returned value.
				conn.commit();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (state != null) {
					state.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Prints any exception without a newline instead of throwing, so it can be called from finally
	 * blocks; closeStatement and closeConnection do the same.
	 */
	public void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				System.out.print(e);
			}
		}
	}

	public void closeStatement(Statement rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				System.out.print(e);
			}
		}
	}

	public void closeConnection(Connection rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				System.out.print(e);
			}
		}
	}

	/**
	 * Returns the first column of every row as a string, in result order. null means the
	 * connection or query failed, and an empty list means no rows were found. If an exception
	 * occurs partway through reading rows, the partly filled list is returned.
	 */
	public List<String> executeQuery(String sql) {
		List<String> result = null;
		Connection conn = getConnection();
		Statement state = null;
		ResultSet rs = null;

		if (conn != null) {// 如果连接成功
			try {
				state = conn.createStatement();
				rs = state.executeQuery(sql);
				if (rs != null) {
					result = new ArrayList<String>();
				} else {
					// The finally block still closes the statement and connection on this early
					// return.
					return result;
				}
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes in reverse order of opening: result set, statement, then connection.
				closeResultSet(rs);
				closeStatement(state);
				closeConnection(conn);
			}
		}
		return result;
	}

	/**
	 * Builds a new SimpleDateFormat on each call, with the default locale and time zone; an
	 * invalid pattern throws IllegalArgumentException.
	 */
	public String getDateString(Date date, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}

	/**
	 * Maps each line's text to its length, without the line terminator, so duplicate lines
	 * collapse into one entry. It uses the platform default charset; I/O errors go to the caller
	 * after the reader is closed.
	 */
	public static Map<String, Integer> read4File(String path) throws Exception {
		Map<String, Integer> h = new HashMap<String, Integer>();
		BufferedReader fstream = null;
		try {
			fstream = new BufferedReader(new FileReader(path));
			String tmp;
			while ((tmp = fstream.readLine()) != null) {
				h.put(tmp, tmp.length());
			}
		} finally {
			if (fstream != null)
				fstream.close();
		}
		return h;
	}

	/**
	 * Joins lines with their breaks removed, so a file holding "a" and "b" on two lines reads as
	 * "ab".
	 */
	public static String readFromFile(String path) throws Exception {

		StringBuffer buffer = new StringBuffer();
		BufferedReader fstream = null;
		try {
			fstream = new BufferedReader(new FileReader(path));
			String tmp;
			while ((tmp = fstream.readLine()) != null) {
				buffer.append(tmp);
			}
		} finally {
			if (fstream != null)
				fstream.close();
		}
		return buffer.toString();
	}

	public String format(String targetStr, String pattern) {
		return "";
	}
	/**
	 * Accepts 18 digits, or 17 digits then X in either case, because the second pattern is matched
	 * against upper-cased text. A null argument makes matcher throw, which is caught and gives
	 * false.
	 */
	public boolean validateIdentityID(String str) {
		boolean flag = false; 
		String pattern1 = "\\d{18}";
		String pattern2 = "\\d{17}X";

		 try {
		 if(Pattern.compile(pattern1).matcher(str).matches()){
			 flag = true;
		 }
		 Pattern pattern = Pattern.compile(pattern2);
		    Matcher match = pattern.matcher(str.toUpperCase());
		    if(match.matches()){
		     flag = true;
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Returns true when str contains a space or any listed token as a plain, case-sensitive
	 * substring. Example: "for" returns true because it contains "or".
	 */
	public boolean sqlInjectCheck(String str) {
		boolean flag = false; 
		//这里写得不完全的清一色特殊字符，符号等等。
		String inj_str = "\' and exec insert select delete update count * % chr mid master truncate char declare ; or - + ,";
		String[] inj_stra=inj_str.split(" ");
		if(str.contains(" ")){
			flag = true;
		}
		for(int i=0;i<inj_stra.length ; i++ ){
			if(str.indexOf(inj_stra[i])>=0){
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns true when str contains from and later contains to. Both are read as regex text, and
	 * an invalid pattern is caught and gives false. Example: from "A" and to "C" match "ABC" but
	 * not "CBA".
	 */
	public boolean validateTrain(String from,String to,String str){
		boolean flag = false; 
		String pattern1 = ".*"+from+".*"+to+".*";
		try {
			 if(Pattern.compile(pattern1).matcher(str).matches()){
				 flag = true;
			 }
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		return flag;
	}

	public String extractStr(String str, String pattern) {
		// 将要实现的功能
		return null;
	}

	/**
	 * Joins with ';' and no trailing separator, so {"a","b"} gives "a;b". An empty array throws
	 * ArrayIndexOutOfBoundsException on the last-element read.
	 */
	public String array2String(String[] objs) {
		String str = "";
		for (int i = 0; i < objs.length - 1; i++) {
			str = str + objs[i] + ";";
		}
		str = str + objs[objs.length - 1];
		return str;
	}
	/**
	 * True only for one or more ASCII digits; an empty string, a sign or a decimal point gives
	 * false.
	 */
	public boolean isNumber(String str){
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher match=pattern.matcher(str);
		if(match.matches()){
		  return true;
		}
		else{
		  return false;
		}
	}
	/**
	 * Treats the first character as the surname. A surname found in the table gives its letter,
	 * followed by cn2FirstSpell of the rest; otherwise the whole string goes through
	 * cn2FirstSpell. Example: "单" alone gives "s" from the table. An empty string throws
	 * StringIndexOutOfBoundsException in substring.
	 */
	public String cn2FirstName(String chinese){
		StringBuffer pybf = new StringBuffer();
		String xin = chinese.substring(0, 1);
		String name = chinese.substring(1,chinese.length());
		try {
			JSONObject obj = new JSONObject("{'赵':z,'钱':q,'孙':s,'李':l,'周':z,'吴':w,'郑':z,'王':w,'冯':f,'陈':c,'褚':c,'卫':w,'蒋':j,'沈':s,'韩':h,'杨':y,'朱':z,'秦':q,'尤':y,'许':x,'何':h,'吕':l,'施':s,'张':z,'孔':k,'曹':c,'严':y,'华':h,'金':j,'魏':w,'陶':t,'姜':j,'戚':q,'谢':x,'邹':z,'喻':y,'柏':b,'水':s,'窦':d,'章':z,'云':y,'苏':s,'潘':p,'葛':g,'奚':x,'范':f,'彭':p,'郎':l,'鲁':l,'韦':w,'昌':c,'马':m,'苗':m,'凤':f,'花':h,'方':f,'俞':y,'任':r,'袁':y,'柳':l,'酆':f,'鲍':b,'史':s,'唐':t,'费':f,'廉':l,'岑':c,'薛':x,'雷':l,'贺':h,'倪':n,'汤':t,'滕':t,'殷':y,'罗':l,'毕':b,'郝':h,'邬':w,'安':a,'常':c,'乐':y,'于':y,'时':s,'傅':f,'皮':p,'卞':b,'齐':q,'康':k,'伍':w,'余':y,'元':y,'卜':b,'顾':g,'孟':m,'平':p,'黄':h,'和':h,'穆':m,'萧':x,'尹':y,'姚':y,'邵':s,'湛':z,'汪':w,'祁':q,'毛':m,'禹':y,'狄':d,'米':m,'贝':b,'明':m,'臧':z,'计':j,'伏':f,'成':c,'戴':d,'谈':t,'宋':s,'茅':m,'庞':p,'熊':x,'纪':j,'舒':s,'屈':q,'项':x,'祝':z,'董':d,'梁':l,'杜':d,'阮':r,'蓝':l,'闵':m,'席':x,'季':j,'麻':m,'强':q,'贾':j,'路':l,'娄':l,'危':w,'江':j,'童':t,'颜':y,'郭':g,'梅':m,'盛':s,'林':l,'刁':d,'钟':z,'徐':x,'邱':q,'骆':l,'高':g,'夏':x,'蔡':c,'田':t,'樊':f,'胡':h,'凌':l,'霍':h,'虞':y,'万':w,'支':z,'柯':k,'昝':z,'管':g,'卢':l,'莫':m,'经':j,'房':f,'裘':q,'缪':m,'干':g,'解':x,'应':y,'宗':z,'丁':d,'宣':x,'贲':b,'邓':d,'郁':y,'单':s,'杭':h,'洪':h,'包':b,'诸':z,'左':z,'石':s,'崔':c,'吉':j,'钮':n,'龚':g,'程':c,'嵇':j,'邢':x,'滑':h,'裴':p,'陆':l,'荣':r,'翁':w,'荀':x,'羊':y,'於':y,'惠':h,'甄':z,'曲':q,'家':j,'封':f,'芮':r,'羿':y,'储':c,'靳':j,'汲':j,'邴':b,'糜':m,'松':s,'井':j,'段':d,'富':f,'巫':w,'乌':w,'焦':j,'巴':b,'弓':g,'牧':m,'隗':k,'山':s,'谷':g,'车':c,'侯':h,'宓':m,'蓬':p,'全':q,'郗':x,'班':b,'仰':y,'秋':q,'仲':z,'伊':y,'宫':g,'宁':n,'仇':q,'栾':l,'暴':b,'甘':g,'钭':t,'厉':l,'戎':r,'祖':z,'武':w,'符':f,'刘':l,'景':j,'詹':z,'束':s,'龙':l,'叶':y,'幸':x,'司':s,'韶':s,'郜':g,'黎':l,'蓟':j,'薄':b,'印':y,'宿':s,'白':b,'怀':h,'蒲':p,'邰':t,'从':c,'鄂':e,'索':s,'咸':x,'籍':j,'赖':l,'卓':z,'蔺':l,'屠':t,'蒙':m,'池':c,'乔':q,'阴':y,'鬱':y,'胥':x,'能':n,'苍':c,'双':s,'闻':w,'莘':s,'党':d,'翟':z,'谭':t,'贡':g,'劳':l,'逄':p,'姬':j,'申':s,'扶':f,'堵':d,'冉':r,'宰':z,'郦':l,'雍':y,'郤':x,'璩':q,'桑':s,'桂':g,'濮':p,'牛':n,'寿':s,'通':t,'边':b,'扈':h,'燕':y,'冀':j,'郏':j,'浦':p,'尚':s,'农':n,'温':w,'别':b,'庄':z,'晏':y,'柴':c,'瞿':q,'阎':y,'充':c,'慕':m,'连':l,'茹':r,'习':x,'宦':h,'艾':a,'鱼':y,'容':r,'向':x,'古':g,'易':y,'慎':s,'戈':g,'廖':l,'庾':y,'终':z,'暨':j,'居':j,'衡':h,'步':b,'都':d,'耿':g,'满':m,'弘':h,'匡':k,'国':g,'文':w,'寇':k,'广':g,'禄':l,'阙':q,'东':d,'欧':o,'殳':s,'沃':w,'利':l,'蔚':w,'越':y,'夔':k,'隆':l,'师':s,'巩':g,'厍':s,'聂':n,'晁':c,'勾':g,'敖':a,'融':r,'冷':l,'訾':z,'辛':x,'阚':k,'那':n,'简':j,'饶':r,'空':k,'曾':z,'母':m,'沙':s,'乜':n,'养':y,'鞠':j,'须':x,'丰':f,'巢':c,'关':g,'蒯':k,'相':x,'查':z,'后':h,'荆':j,'红':h,'游':y,'竺':z,'权':q,'逯':l}");
			// isNull is true for a missing key, so a surname outside the table falls back to the
			// per-character lookup.
			if(obj.isNull(xin)){
				pybf.append(this.cn2FirstSpell(chinese));
			}else{
			    pybf.append(obj.get(xin) + this.cn2FirstSpell(name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pybf.toString().replaceAll("\\W", "").trim();
	}
	

	/**
	 * Each char above 128 takes the first letter of its first lowercase, toneless pinyin reading;
	 * one with no reading is skipped, and chars up to 128 are kept as they are. Example: "王a1"
	 * gives "wa1".
	 */
	public String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				try {
					String[] pyStrings = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
					if (pyStrings != null && pyStrings.length > 0) {
						pybf.append(pyStrings[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		// \W removes every character that is not an ASCII letter, digit or underscore, such as
		// spaces and punctuation.
		return pybf.toString().replaceAll("\\W", "").trim();
	}
	public static void Log(String tag,String msg){
	}
	/**
	 * Joins two sample strings and prints "user_a;user_b".
	 */
	public static void main(String[] args){
		String[] station = new String[]{"user_a","user_b"};
		MyUtil u = new MyUtil();
		System.out.println(u.array2String(station));
	}
}
