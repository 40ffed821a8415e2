/*
 * Static and instance helpers that work alone: console printing of arrays, vector and mean
 * arithmetic, text file writing and reading, JDBC updates and single-column queries, string
 * checks, and conversion of Chinese text to pinyin initials. The class has no fields, so instance
 * methods keep no state between calls and need an object only to be called. Among the JDBC
 * helpers, executeQuery obtains its connection from getConnection and releases resources through
 * the three close helpers. executeUpdate opens and closes its own connection. cn2FirstName and
 * cn2FirstSpell share the same per-character pinyin loop.
 */
package com.ixmevan.pecontact;

import android.util.Log;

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

@SuppressWarnings("unused")
public class MyUtil {

	/**
	 * row and col are taken from the caller, not from the array, so they must not exceed its
	 * dimensions; each row ends with a newline and a blank line follows the whole matrix.
	 */
	public static void print(double[][] a, int row, int col) {
		/** print the mutil data of double */
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				System.out.print(a[i][j] + "      ");
			}
			System.out.println("");
		}
		System.out.println("");
	}

	public static void print(int[][] a, int row, int col) {
		/** print the mutil data of int */
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				System.out.print(a[i][j] + "      ");
			}
			System.out.println("");
		}
		System.out.println("");
	}

	public static void print(String a[][], int row, int col) {
		/** print the mutil data of string */

		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				System.out.print(a[i][j] + "      ");
			}
			System.out.println("");
		}
		System.out.println("");
	}

	/**
	 * Elements are separated by two spaces and followed by one newline; an empty array prints just
	 * the newline.
	 */
	public static void print(double[] a) {
		/** print the single data of double */
		for (int i = 0; i < a.length; i++) {
			System.out.print(a[i] + "  ");
		}
		System.out.println("");
	}

	public static void print(int[] a) {
		/** print the single data of int */
		for (int i = 0; i < a.length; i++) {
			System.out.print(a[i] + "  ");
		}
		System.out.println("");
	}

	public static void print(String a[]) {
		/** print the single data of string */
		for (int i = 0; i < a.length; i++) {
			System.out.print(a[i] + "  ");
		}
		System.out.println("");
	}

	/**
	 * Only x1.length coordinates are summed, so x2 must be at least as long as x1. For example,
	 * (0,0) and (3,4) give sqrt(9+16) = 5.
	 */
	public static double distance(double[] x1, double[] x2) {
		/**
		 * calculate the Euclidean distance of two vectors which comprise of the
		 * given double values
		 */
		double result = 0;
		double temp = 0;
		for (int i = 0; i < x1.length; i++) {
			temp += Math.pow((x1[i] - x2[i]), 2);
		}
		result = Math.sqrt(temp);

		return result;
	}

	/**
	 * An empty array gives 0.0/0 and returns NaN.
	 */
	public static double mean(double x[]) {
		double result = 0;
		double sum = 0;
		for (int i = 0; i < x.length; i++) {
			sum += x[i];
		}
		result = sum / x.length;
		return result;
	}

	/**
	 * Each element is cast to Double, so any other element type throws ClassCastException; an
	 * empty list returns NaN.
	 */
	public static double mean(ArrayList<?> x) {
		/**
		 * x是由Double类型构成的
		 */
		double result = 0;
		double sum = 0;
		for (int i = 0; i < x.size(); i++) {
			sum += (Double) x.get(i);
		}
		result = sum / x.size();
		return result;
	}

	public static void bornCircleData(double centerx, double centery,
			double radius, int pointNum, String outpath, double radiusReduce) {
		/** write the points of concentric circles, one "x,y" per line */
		BufferedWriter out = null;
		// The number of circles is the truncated quotient. For example, radius 10 and radiusReduce
		// 3 give 3 circles of radius 10, 7 and 4.
		int circleNum = (int) (radius / radiusReduce);
		try {
			out = new BufferedWriter(new FileWriter(outpath));
			for (int z = 0; z < circleNum; z++) {
				// The step is recomputed for each circle because radius shrinks after every pass.
				// x runs from centerx - radius in pointNum steps, so the last sample is one step
				// short of the right edge. Each x writes two lines, giving 2 * pointNum lines per
				// circle.
				double interval = 2.0 * radius / pointNum;
				double xstart = centerx - radius;
				for (int i = 0; i < pointNum; i++) {
					// upper and lower half of the circle
					double yvalue = Math.sqrt(Math.pow(radius, 2)
							- Math.pow(xstart - centerx, 2)) + centery;
					out.write(xstart + "," + yvalue);
					out.newLine();
					double yvalue1 = -Math.sqrt(Math.pow(radius, 2)
							- Math.pow(xstart - centerx, 2)) + centery;
					out.write(xstart + "," + yvalue1);
					out.newLine();
					xstart += interval;
				}
				radius -= radiusReduce;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ascending bubble sort of mean that applies every swap to str as well, so str stays paired
	 * with its values and must be at least as long. For example, mean {3,1,2} with str {0,1,2}
	 * ends as {1,2,3} and {1,2,0}. The strict > keeps equal values in their original order.
	 */
	private void sort(double[] mean, int[] str) {
		for (int i = 0; i < mean.length; i++) {
			for (int j = 0; j < mean.length - 1 - i; j++) {
				if (mean[j] > mean[j + 1]) {
					double meadvalue = mean[j];
					mean[j] = mean[j + 1];
					mean[j + 1] = meadvalue;

					int countmeadvalue = str[j];
					str[j] = str[j + 1];
					str[j + 1] = countmeadvalue;
				}
			}
		}
	}
	
	/**
	 * option is the maximum number of fraction digits. Since the result is a double, trailing
	 * zeros are not kept.
	 */
	public static double formatNumber(double dValue,int option){
		NumberFormat nbf=NumberFormat.getInstance(Locale.US);
		nbf.setGroupingUsed(false);
		nbf.setMaximumFractionDigits(option);
		// NumberFormat rounds half-even, with no grouping and a '.' decimal point. For example,
		// 0.125 with option 2 formats as "0.12" and parses back to 0.12.
		return Double.parseDouble(nbf.format(dValue));
	}
	/**
	 * Only '-', '+', '(' and ')' are removed, so "(010)123-45" becomes "01012345". Spaces stay,
	 * and a null argument throws NullPointerException.
	 */
	public static String resolveShortNumber(String shortphonnumber) {
		// 去掉号码中的减号、加号和括号
		return shortphonnumber.replaceAll("\\-", "").replaceAll(
				"\\+", "").replaceAll("\\(", "").replaceAll("\\)", "");
	}

	/**
	 * Same paired bubble sort as the double version, keyed on int values.
	 */
	private void sort(int[] time, int[] str) {
		for (int i = 0; i < time.length; i++) {
			for (int j = 0; j < time.length - 1 - i; j++) {
				if (time[j] > time[j + 1]) {
					int meadvalue = time[j];
					time[j] = time[j + 1];
					time[j + 1] = meadvalue;

					int countmeadvalue = str[j];
					str[j] = str[j + 1];
					str[j + 1] = countmeadvalue;
				}
			}
		}
	}
	
	/**
	 * Sorts in place in ascending order through get and set, so the list must support set.
	 * Unboxing a null element throws NullPointerException.
	 */
	public static void sort(List<Integer> dates){
		for(int i=0;i<dates.size();i++){
			for(int j=0;j<dates.size()-i-1;j++){
				if(dates.get(j)>dates.get(j+1)){
					Integer tmp=dates.get(j+1);
					dates.set(j+1, dates.get(j));
					dates.set(j, tmp);
				}
			}
		}
	}

	/**
	 * Replaces any existing file content and uses the platform default charset. IOExceptions are
	 * printed, not thrown, so the caller cannot tell whether the write succeeded.
	 */
	public static void output2file(String buffer, String outfilepath) {

		BufferedWriter out = null;
		try {

			out = new BufferedWriter(new FileWriter(outfilepath));
			out.write(buffer);

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {
				if (out != null) {
					out.flush(); // 清空缓冲区
					out.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
				System.out.println(e.toString());
			}

		}
	}
	/**
	 * Same as output2file, except that FileWriter's true flag appends to the end of an existing
	 * file instead of replacing it.
	 */
	public static void append2file(String buffer, String outfilepath) {

		BufferedWriter out = null;
		try {

			out = new BufferedWriter(new FileWriter(outfilepath,true));
			out.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			try {
				if (out != null) {
					out.flush(); // 清空缓冲区
					out.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
				System.out.println(e.toString());
			}

		}
	}
	/**
	 * Maps each line of the file to its length.
	 * 
	 * @param path
	 * @return
	 */
	public static Map<String, Integer> read4File(final String path)
			throws Exception {
		/** read result from the corresponding file */

		Map<String, Integer> h = new HashMap<String, Integer>();

		// Opening and reading errors propagate to the caller, while finally still closes the
		// reader.
		BufferedReader fstream = null;
		try {
			fstream = new BufferedReader(new FileReader(path));
			String tmp = null;
			while ((tmp = fstream.readLine()) != null) {
				// readLine strips line terminators. Duplicate lines collapse into one key, so the
				// map size can be smaller than the line count.
				h.put(tmp, tmp.length());
			}
		} finally {
			if (fstream != null)
				fstream.close();
		}

		return h;
	}

	public static String readFromFile(final String path) throws Exception {
		/** read from the corresponding file */

		StringBuffer buffer = new StringBuffer();
		BufferedReader fstream = null;

		try {

			fstream = new BufferedReader(new FileReader(path));
			String tmp = null;
			// Lines are joined with no separator, so a file holding "a" and "b" on two lines
			// returns "ab".
			while ((tmp = fstream.readLine()) != null) {
				buffer.append(tmp);
			}
		} finally {
			if (fstream != null)
				fstream.close();
		}
		return buffer.toString();
	}

	public String[] buffer2Array(StringBuffer buffer) {

		String[] ss = new String[buffer.length()];
		String tstr = "&&";

		// String.split drops trailing empty strings, so "a&&b&&" yields {"a","b"}.
		return buffer.toString().split(tstr);
	}

	public String[][] buffer2MutilArray(StringBuffer buffer) {

		String tstr = "&&";
		// Rows are split on "&&" and cells on ",", giving a possibly jagged array. For example,
		// "a,b&&c" becomes {{"a","b"},{"c"}}.
		String[] row = buffer.toString().split(tstr);
		String[][] value = new String[row.length][];

		for (int i = 0; i < row.length; i++) {
			String[] cell = row[i].split(",");
			value[i] = new String[cell.length];
			for (int j = 0; j < cell.length; j++) {
				value[i][j] = cell[j];
			}
		}
		return value;
	}

	public String[] list2StringArray(List<?> list) {
		String[] content = null;
		// A null list returns null, and an empty list returns a one-element array holding the text
		// "null". Each element is cast to String.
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

	public String[] list2StringArray(List<?> list, String firstoption,
			String finaloption) {
		String[] content = null;
		if (list != null && list.size() == 0) {
			content = new String[1];
			content[0] = "null";
		} else if (list != null) {
			// firstoption, when given, takes index 0, the list follows, and finaloption, when given,
			// takes the last slot.
			if (finaloption != null && firstoption != null)
				content = new String[list.size() + 2];
			else if (finaloption == null && firstoption == null)
				content = new String[list.size()];
			else
				content = new String[list.size() + 1];
			int start = firstoption != null ? 1 : 0;
			if (firstoption != null)
				content[0] = firstoption;
			for (int i = 0; i < list.size(); i++) {
				content[i + start] = (String) list.get(i);
			}
			if (finaloption != null)
				content[content.length - 1] = finaloption;
		}
		return content;
	}

	/**
	 * Returns null when the driver class cannot be loaded or the connection fails, because every
	 * exception is caught here.
	 */
	public Connection getConnection() {
		Connection conn = null;
		String url = "jdbc:oracle:thin:@localhost:1521:ORACLE";
		String userName = "YOUR_DB_USER";
		String password = "YOUR_DB_PASSWORD";
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");

			conn = DriverManager.getConnection(url, userName, password);
			if (conn == null) {
				System.out.println("Error connection to database failed!");
			}

		} catch (Exception e) {
		}
		return conn;
	}

	/**
	 * Each call opens its own connection and closes the statement and then the connection in
	 * finally. The result is true only when at least one row was changed.
	 */
	public boolean executeUpdate(final String sqlstr) {
		/** 更新或插入数据 */
		Connection conn = null;
		Statement state = null;
		boolean result = false;
		String url = "jdbc:oracle:thin:@localhost:1521:ORACLE";
		String userName = "YOUR_DB_USER";
		String password = "YOUR_DB_PASSWORD";
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");

			conn = DriverManager.getConnection(url, userName, password);
			if (conn == null) {
				System.out.println("Error connection to database failed!");
				return false;
			}

			state = conn.createStatement();
			
			System.out.println(sqlstr);
			int i = state.executeUpdate(sqlstr);// 返回修改、添加的数据行数

			if (i == 0)
				result = false;
			else
				result = true;

			conn.commit();
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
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

		return result;
	}

	/**
	 * All three close helpers accept null and print any exception from close instead of throwing
	 * it.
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
	 * Returns null when no connection is available or when an exception occurs before the list is
	 * created. An exception during iteration leaves the rows read so far. finally closes the
	 * result set, statement and connection in that order.
	 */
	public List<String> executeQuery(final String sqlstr) {
		/**
		 * This Method Just Only can Query One Column.
		 */
		Connection conn = null;
		ResultSet rs = null;
		Statement state = null;
		List<String> result = null;

		conn = getConnection();
		try {
			if (conn != null) {
				state = conn.createStatement();
				rs = state.executeQuery(sqlstr);
				String tmpValue = null;
				if (rs != null) {
					result = new ArrayList<String>();
					while (rs.next()) {
						// Only column 1 of each row is read, as a string. A SQL NULL adds a null
						// element to the list.
						tmpValue = rs.getString(1);
						result.add(tmpValue);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			closeResultSet(rs);
			closeStatement(state);
			closeConnection(conn);
		}
		return result;
	}// function end

	/**
	 * A new SimpleDateFormat is built on each call in the default locale; an invalid pattern
	 * throws IllegalArgumentException.
	 */
	public String getDateString(Date d, String dateFormat) {
		SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
		String date = sf.format(d);
		return date;
	}
	
	public String format(String targetStr, String format) {
		String result = "";
		return result;
	}
	// 校验身份号码
	public boolean validateIdentityID(String targetStr) {
		// A null argument makes matcher throw NullPointerException, which the catch absorbs, so
		// null returns false.
		boolean result = false;
		String regex15 = "\\d{15}";
		String regex18 = "\\d{17}[\\dX]";
		Pattern pattern;
		try {
			// This matches exactly 15 digits. The next pattern matches 17 digits followed by a digit
			// or X, after upper-casing, so a lower-case x is accepted.
			if (Pattern.compile(regex15).matcher(targetStr).matches()) {
				result = true;
			}
			pattern = Pattern.compile(regex18);
			if (pattern.matcher(targetStr.toUpperCase()).matches()) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	public boolean sqlInjectCheck(String targetStr) {
		boolean checkResult = false;
		// Splitting on single spaces yields the tokens to search for, including the one-character
		// ones such as "'", ";", "-" and ",".
		String sql_inj = "' and exec insert select delete update count * % chr mid master truncate char declare ; or - + ,";
		String[] inj_stra = sql_inj.split(" ");
		// Matching is plain, case-sensitive substring search, and any space already returns true.
		// For example, "store" returns true because it contains "or", while "AND" does not match
		// "and".
		if (targetStr.contains(" ")) {
			checkResult = true;
		}
		for (int i = 0; i < inj_stra.length; i++) {
			// str目标字符串 indexOf 非法字串
			if (targetStr.indexOf(inj_stra[i]) >= 0) {
				checkResult = true;
			}
		}
		return checkResult;
	}

	/**
	 * 根据始发站、终点站、车次信息，校验正确性
	 * 
	 * @param start
	 *            始发站
	 * @param end
	 *            目的站
	 * @param sTrain
	 *            车次
	 * @return
	 */
	public boolean validateTrain(String start, String end, String sTrain) {
		boolean result = false;
		// start and end are inserted as regex source, so their metacharacters take effect. A
		// PatternSyntaxException is caught and yields false. For example, start "A" and end "B"
		// match "xAyBz" but not "xByAz", because start must come before end.
		String regex = ".*" + start + ".*" + end + ".*";
		try {
			if (Pattern.compile(regex).matcher(sTrain).matches()) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String extractStr(String targetStr, String pattern) {
		// 留着，暂时无用
		return null;
	}// function end

	/**
	 * Joins with ";", so {"abc","xyz"} gives "abc;xyz". The array must have at least one element,
	 * because an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public String array2String(String[] a) {
		String str = "";
		for (int i = 0; i < a.length - 1; i++) {
			str += a[i] + ";";
		}
		str += a[a.length - 1];
		return str;
	}

	/**
	 * The whole string must be ASCII digits, so "", "-1" and "1.5" all return false.
	 */
	public boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");// 这里启用正则表达式
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	/**
	 * 获得姓名的首字母，姓氏按对照表取首字母。
	 * 
	 * @param chinese
	 * @return
	 */
	public String cn2FirstName(String chinese) {
		String result = null;
		if (chinese == null || chinese.length() < 1) {
			result = "";
		} else {
			StringBuffer pybf = new StringBuffer();
			StringBuffer pybf2 = new StringBuffer();
			// The first character is treated as the surname and the rest as the given name.
			String xin = chinese.substring(0, 1);
			String name = chinese.substring(1, chinese.length());
			try {
				// org.json parses this text leniently, accepting single-quoted keys and unquoted
				// values, into a map from single-character keys to one-letter values.
				JSONObject obj = new JSONObject(
						"{'赵':z,'钱':q,'孙':s,'李':l,'周':z,'吴':w,'郑':z,'王':w,'冯':f,'陈':c,'褚':c,'卫':w,'蒋':j,'沈':s,'韩':h,'杨':y,'朱':z,'秦':q,'尤':y,'许':x,'何':h,'吕':l,'施':s,'张':z,'孔':k,'曹':c,'严':y,'华':h,'金':j,'魏':w,'陶':t,'姜':j,'戚':q,'谢':x,'邹':z,'喻':y,'柏':b,'水':s,'窦':d,'章':z,'云':y,'苏':s,'潘':p,'葛':g,'奚':x,'范':f,'彭':p,'郎':l,'鲁':l,'韦':w,'昌':c,'马':m,'苗':m,'凤':f,'花':h,'方':f,'俞':y,'任':r,'袁':y,'柳':l,'酆':f,'鲍':b,'史':s,'唐':t,'费':f,'廉':l,'岑':c,'薛':x,'雷':l,'贺':h,'倪':n,'汤':t,'滕':t,'殷':y,'罗':l,'毕':b,'郝':h,'邬':w,'安':a,'常':c,'乐':y,'于':y,'时':s,'傅':f,'皮':p,'卞':b,'齐':q,'康':k,'伍':w,'余':y,'元':y,'卜':b,'顾':g,'孟':m,'平':p,'黄':h,'和':h,'穆':m,'萧':x,'尹':y,'姚':y,'邵':s,'湛':z,'汪':w,'祁':q,'毛':m,'禹':y,'狄':d,'米':m,'贝':b,'明':m,'臧':z,'计':j,'伏':f,'成':c,'戴':d,'谈':t,'宋':s,'茅':m,'庞':p,'熊':x,'纪':j,'舒':s,'屈':q,'项':x,'祝':z,'董':d,'梁':l,'杜':d,'阮':r,'蓝':l,'闵':m,'席':x,'季':j,'麻':m,'强':q,'贾':j,'路':l,'娄':l,'危':w,'江':j,'童':t,'颜':y,'郭':g,'梅':m,'盛':s,'林':l,'刁':d,'钟':z,'徐':x,'邱':q,'骆':l,'高':g,'夏':x,'蔡':c,'田':t,'樊':f,'胡':h,'凌':l,'霍':h,'虞':y,'万':w,'支':z,'柯':k,'昝':z,'管':g,'卢':l,'莫':m,'经':j,'房':f,'裘':q,'缪':m,'干':g,'解':x,'应':y,'宗':z,'丁':d,'宣':x,'贲':b,'邓':d,'郁':y,'单':s,'杭':h,'洪':h,'包':b,'诸':z,'左':z,'石':s,'崔':c,'吉':j,'钮':n,'龚':g,'程':c,'嵇':j,'邢':x,'滑':h,'裴':p,'陆':l,'荣':r,'翁':w,'荀':x,'羊':y,'於':y,'惠':h,'甄':z,'曲':q,'家':j,'封':f,'芮':r,'羿':y,'储':c,'靳':j,'汲':j,'邴':b,'糜':m,'松':s,'井':j,'段':d,'富':f,'巫':w,'乌':w,'焦':j,'巴':b,'弓':g,'牧':m,'隗':k,'山':s,'谷':g,'车':c,'侯':h,'宓':m,'蓬':p,'全':q,'郗':x,'班':b,'仰':y,'秋':q,'仲':z,'伊':y,'宫':g,'宁':n,'仇':q,'栾':l,'暴':b,'甘':g,'钭':t,'厉':l,'戎':r,'祖':z,'武':w,'符':f,'刘':l,'景':j,'詹':z,'束':s,'龙':l,'叶':y,'幸':x,'司':s,'韶':s,'郜':g,'黎':l,'蓟':j,'薄':b,'印':y,'宿':s,'白':b,'怀':h,'蒲':p,'邰':t,'从':c,'鄂':e,'索':s,'咸':x,'籍':j,'赖':l,'卓':z,'蔺':l,'屠':t,'蒙':m,'池':c,'乔':q,'阴':y,'鬱':y,'胥':x,'能':n,'苍':c,'双':s,'闻':w,'莘':s,'党':d,'翟':z,'谭':t,'贡':g,'劳':l,'逄':p,'姬':j,'申':s,'扶':f,'堵':d,'冉':r,'宰':z,'郦':l,'雍':y,'郤':x,'璩':q,'桑':s,'桂':g,'濮':p,'牛':n,'寿':s,'通':t,'边':b,'扈':h,'燕':y,'冀':j,'郏':j,'浦':p,'尚':s,'农':n,'温':w,'别':b,'庄':z,'晏':y,'柴':c,'瞿':q,'阎':y,'充':c,'慕':m,'连':l,'茹':r,'习':x,'宦':h,'艾':a,'鱼':y,'容':r,'向':x,'古':g,'易':y,'慎':s,'戈':g,'廖':l,'庾':y,'终':z,'暨':j,'居':j,'衡':h,'步':b,'都':d,'耿':g,'满':m,'弘':h,'匡':k,'国':g,'文':w,'寇':k,'广':g,'禄':l,'阙':q,'东':d,'欧':o,'殳':s,'沃':w,'利':l,'蔚':w,'越':y,'夔':k,'隆':l,'师':s,'巩':g,'厍':s,'聂':n,'晁':c,'勾':g,'敖':a,'融':r,'冷':l,'訾':z,'辛':x,'阚':k,'那':n,'简':j,'饶':r,'空':k,'曾':z,'母':m,'沙':s,'乜':n,'养':y,'鞠':j,'须':x,'丰':f,'巢':c,'关':g,'蒯':k,'相':x,'查':z,'后':h,'荆':j,'红':h,'游':y,'竺':z,'权':q,'逯':l}");
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
				// isNull is true when the first character is not a key, and then the initials are
				// taken from every character of the full name.
				if (obj.isNull(xin)) {
					// 不存在汉语姓氏
					char[] arr = chinese.toCharArray();
					for (int i = 0; i < arr.length; i++) {
						// 判断是否为汉字字符
						if (arr[i] > 128) {
							try {
								String[] temp = PinyinHelper
										.toHanyuPinyinStringArray(arr[i],
												defaultFormat);
								if (temp != null && temp.length > 0) {
									pybf2.append(temp[0].charAt(0));
								}
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						} else {
							// ASCII characters are copied as-is. Spaces and punctuation among them
							// are removed by the \W filter below.
							pybf2.append(arr[i]);
						}
					}
					pybf.append(pybf2.toString().replaceAll("\\W", "").trim());
				} else {
					char[] arr = name.toCharArray();
					for (int i = 0; i < arr.length; i++) {
						// 判断是否为汉字字符
						if (arr[i] > 128) {
							try {
								String[] temp = PinyinHelper
										.toHanyuPinyinStringArray(arr[i],
												defaultFormat);
								if (temp != null && temp.length > 0) {
									pybf2.append(temp[0].charAt(0));
								}
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						} else {
							pybf2.append(arr[i]);
						}
					}
					// When the surname is a key, its table letter is prepended to the initials of
					// the remaining characters. For example, a three-character name gives the
					// table letter plus two initials.
					pybf.append(obj.get(xin)
							+ pybf2.toString().replaceAll("\\W", "").trim());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Java's \W is ASCII-only by default, so this pass drops anything that is not an ASCII
			// letter, digit or underscore. A JSONException leaves pybf empty, and the method then
			// returns "".
			result = pybf.toString().replaceAll("\\W", "").trim();
		}
		return result;
	}

	/**
	 * 获得汉字的首字母
	 * 
	 * @param chinese
	 * @return
	 */
	public String cn2FirstSpell(String chinese) {
		// A null argument throws NullPointerException at toCharArray, unlike cn2FirstName, which
		// returns "" for null.
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		// The output format is set to lowercase with no tone marks, so each appended initial is a
		// lowercase letter.
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			// 判断是否为汉字字符
			if (arr[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							arr[i], defaultFormat);
					if (temp != null && temp.length > 0) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		// Removing \W strips ASCII punctuation and spaces, so "a b-c" returns "abc".
		return pybf.toString().replaceAll("\\W", "").trim();
	}

	/**
	 * @param Tag
	 *            Tag
	 * @param Msg
	 *            Message
	 */
	public static void Log(String Tag, String Msg) {
		// Forwards to Android's logcat at the info level under the given tag.
		Log.i(Tag, Msg);
	}
	
	public static void main(String[] srt){
		String[] station={"abc","xyz"};
		MyUtil u=new MyUtil();
		// Prints "abc;xyz".
		System.out.println(u.array2String(station));
	}

}// class end
