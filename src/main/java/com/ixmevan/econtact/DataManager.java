/*
 * Reads and writes the app's SQLite contact tables, looks up phone numbers in the device contact
 * provider, and fetches text over HTTP GET. Most database methods follow the same path. They read
 * the table name from "currentTable" in the "econtactPref" preferences, defaulting to
 * "contacttable". They then call createDataBase and openDataBase on the one shared DataBaseHelper,
 * map cursor rows into Worker objects, and close the cursor and helper in finally. Most methods
 * print exceptions and return an empty or partly filled result; updateWorks and the HTTP methods
 * let them propagate. updateWorks stores an initials string in namepinyin, and the search methods
 * match against that column. Personal contacts live in the fixed table "pcontacttable".
 */
package com.ixmevan.econtact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.ixmevan.pecontact.Contacter;
import com.ixmevan.pecontact.MyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

	/**
	 * Shared by every method here; nearly all of them open it and close it again within one call,
	 * but getCursor and openDataBase leave it open until closeDataBase runs.
	 */
	private DataBaseHelper dbHelper;
	/**
	 * Used both for the "econtactPref" preferences, where the current table name lives, and for
	 * the ContentResolver in getPhoneNumber.
	 */
	private Context context;

	public DataManager(final Context context) {
		dbHelper = new DataBaseHelper(context);
		this.context = context;
	}

	/**
	 * 清空数据
	 */
	public void cleanAllVar() {
		// Clearing every key also removes "currentTable", so every later query falls back to
		// "contacttable". commit writes synchronously before returning.
		SharedPreferences prefs = this.context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 获取所有部门
	 * 
	 * @return
	 */
	public List<String> getDepartment() {
		List<String> department = new ArrayList<String>();

		Cursor cursor = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// A null department value makes replace throw inside the loop; the catch then returns only
		// the departments read before that row.
		String sql = "SELECT distinct(department) FROM " + usingTable + " order by _id";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				String itemName = cursor.getString(0).replace("\n", "");
				department.add(itemName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return department;
	}

	/**
	 * 获取所有部门描述
	 * 
	 * @param department
	 * @return
	 */
	public List<String> getDepartmentDesp(List department) {
		List<String> departmentDesp = new ArrayList<String>();

		Cursor cursor = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// The department list passed in is appended to, not cleared, so it grows in step with the
		// returned descriptions and index i matches in both lists. For example, a department
		// "Sales" with 12 rows adds "Sales" to the caller's list and "Sales(12人)" to the result. A
		// null list throws on the first add, and the catch then returns an empty result.
		String sql = "select distinct(department) ,count(*) from " + usingTable
				+ " group by department order by _id";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);

			while (cursor.moveToNext()) {
				String itemName = cursor.getString(0).replace("\n", "");
				department.add(itemName);
				String itemDesp = cursor.getString(0).replace("\n", "") + "(" + cursor.getInt(1) + "人)";
				departmentDesp.add(itemDesp);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return departmentDesp;
	}

	/**
	 * 查询计数+1
	 * 
	 * @param worker
	 */
	public void updateSearchCounts(Worker worker) {
		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// Only rows matching both name and mobile are counted, and zero matches is a silent
			// no-op. String.valueOf turns a null field into the text "null", which matches only a
			// row storing that text. searchIndex ranks rows by this counter.
			String sql = "update " + usingTable + " set searchcounts=searchcounts+1 where workername=? and mobile=?";
			SQLiteDatabase db = dbHelper.getDataBase();
			MyUtil.Log("Status", sql);
			db.execSQL(sql, new Object[] { String.valueOf(worker.getName()), String.valueOf(worker.getMobile()) });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 获取所有的员工数据并组装为哈希数据
	 * 
	 * @return
	 */
	public List<Map<String, Worker>> getWorkerMap() {
		// The result always holds two maps. Index 0 is keyed by mobile, and index 1 is keyed by
		// the short number after MyUtil.resolveShortNumber. Both maps point at the same Worker
		// objects.
		List<Map<String, Worker>> workerlist = new ArrayList<Map<String, Worker>>();

		Map<String, Worker> map = new HashMap<String, Worker>();

		Map<String, Worker> mapShortNumber = new HashMap<String, Worker>();

		workerlist.add(map);

		workerlist.add(mapShortNumber);
		Cursor cursor = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		String sql = "SELECT workername,department,mobile,shortphone,namepinyin,email FROM " + usingTable
				+ " order by department ";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);

			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setEmail(cursor.getString(5));
				worker.setShortphonnumber(cursor.getString(3));
				worker.setPinyin(cursor.getString(4));
				// With duplicate keys, the later row in department order overwrites the earlier
				// one, so each map holds one worker per key.
				map.put(worker.getMobile(), worker);
				String shortPhoneNumber = worker.getShortphonnumber();
				shortPhoneNumber = MyUtil.resolveShortNumber(shortPhoneNumber);
				mapShortNumber.put(shortPhoneNumber, worker);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 获取所有的员工数据
	 * 
	 * @param department
	 * @return
	 */
	public List<Worker> getWorkerlist(String department) {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// A null department leaves out the where clause and returns every row. Otherwise the name
		// is bound as a parameter, so no quoting is needed.
		String sql = "SELECT workername,department,mobile,shortphone,email,_id FROM " + usingTable;
		String[] selectionArgs = null;
		if (department != null) {
			sql = sql + " where department=?";
			selectionArgs = new String[] { department };
		}
		sql = sql + " order by department ";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql, selectionArgs);

			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				byte[] bytes = cursor.getString(0).replace("\n", "").getBytes();

				worker.setName(new String(bytes, "utf8"));
				worker.setDepartment(cursor.getString(1));
				worker.setEmail(cursor.getString(4));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
				// Column 5 is the table's _id, which gives callers a row identity that the other
				// fields don't guarantee.
				worker.setId(cursor.getInt(5));

				workerlist.add(worker);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 获取联系人的电话号码
	 * 
	 * @param id
	 * @return
	 */
	public List<String> getPhoneNumber(String id) {

		// Needs the contacts read permission. The query runs outside any try, so a failure here
		// reaches the caller and the cursor stays open.
		MyUtil.Log("Status", "id " + id);
		List<String> numberList = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		// 取得该联系人所有电话号码的光标
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

		while (cursor.moveToNext()) {
			int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// "-" is removed before "+86", so "+8613800000000" becomes "13800000000". Other
			// separators such as spaces are kept.
			String number = cursor.getString(nameFieldColumnIndex).replace("-", "").replace("+86", "");
			numberList.add(number);
		}
		// With no stored number, one empty string is returned, so callers can read element 0
		// without checking the size.
		if (numberList.size() == 0) {
			numberList.add("");
		}
		cursor.close();
		return numberList;
	}

	/**
	 * 获取某个部门的员工数据并转换为对象集合
	 * 
	 * @param department
	 *            部门
	 * @param departmentIndex
	 *            部门ID
	 * @return
	 */
	public List<Worker> getWorkerlist(String department, int departmentIndex) {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");
		String usingPcontactsTable = "pcontacttable";

		String sql = "SELECT workername,department,mobile,shortphone,email,_id FROM " + usingTable;
		String[] selectionArgs = null;
		if (department != null) {
			sql = sql + " where department=?";
			selectionArgs = new String[] { department };
		}
		sql = sql + " order by department ";

		// Index 0 switches to the personal contacts table and ignores department. Its five columns
		// are laid out differently, which is why the row mapping below branches on the same index.
		if (departmentIndex == 0) {
			sql = "SELECT contactername,department,mobile,mobile2,id FROM  " + usingPcontactsTable
					+ " order by contactername";
			selectionArgs = null;
		}

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql, selectionArgs);

			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				byte[] bytes = cursor.getString(0).replace("\n", "").getBytes();

				worker.setName(new String(bytes, "utf8"));
				worker.setDepartment(cursor.getString(1));
				// For personal contacts, column 3 is mobile2, which is stored as the short number.
				// The id comes from column 4 and mobile is left unset.
				if (departmentIndex != 0) {
					worker.setEmail(cursor.getString(4));
					worker.setId(cursor.getInt(5));
					worker.setMobile(cursor.getString(2));
				} else {
					worker.setId(cursor.getInt(4));
				}
				worker.setShortphonnumber(cursor.getString(3));
				workerlist.add(worker);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 执行查询并返回光标（数据库保持打开）
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor getCursor(String sql) {
		// Unlike the other readers, this leaves the database open so the returned cursor stays
		// usable. The caller must close the cursor and then call closeDataBase. It returns null if
		// opening or querying fails.
		Cursor cursor = null;
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 查找某个人员
	 * 
	 * @param key
	 * @return
	 */
	public List<Worker> findWorker(String key) {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		if (key != null) {
			// Doubling quotes keeps a key such as O'Neil inside the SQL string literal. A null key
			// is concatenated as the text "null".
			key = key.replace("'", "''");
		}

		SharedPreferences prefs = this.context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// Most columns match the key anywhere in the value, but namepinyin matches only as a
		// prefix. Spaces are removed from the name before matching, so a key without spaces still
		// finds a spaced name. Ordering by the length of namepinyin puts shorter initials, which
		// are closer matches, first.
		String sql = "SELECT workername,department,mobile,shortphone,namepinyin,email FROM " + usingTable
				+ " where ( replace(workername,' ','') like'%" + key + "%' or department like'%" + key + "%'"
				+ " or mobile like'%" + key + "%'" + " or email like'%" + key + "%'" + " or shortphone like'%" + key
				+ "%'" + " or namepinyin like'" + key + "%')" + " order by length(namepinyin) ASC ";

		String usingTable2 = "pcontacttable";

		String sql2 = "SELECT contactername,mobile,namepinyin,id FROM " + usingTable2
				+ " where (replace(contactername,' ','') like'%" + key + "%' or mobile2 like'%" + key + "%'"
				+ " or mobile like'%" + key + "%' or namepinyin like'" + key + "%') order by length(namepinyin) ASC ";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			// Personal contacts are queried first, so they come before workers in the combined
			// result.
			cursor = dbHelper.query(sql2);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				// Only the id and name are kept, and the other fields are blanked so the display
				// can treat both kinds alike. A non-numeric id throws, and the catch returns
				// whatever was collected before that row.
				worker.setId(Integer.parseInt(cursor.getString(3)));
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment("我的联系人");
				worker.setMobile("");
				worker.setEmail("");
				worker.setShortphonnumber("");
				worker.setPinyin("");
				workerlist.add(worker);
			}
			cursor.close();

			usingTable = prefs.getString("currentTable", "contacttable");
			sql = "SELECT workername,department,mobile,shortphone,namepinyin,email FROM " + usingTable
					+ " where (replace(workername,' ','') like'%" + key + "%' or department like'%" + key + "%'"
					+ " or mobile like'%" + key + "%'" + " or email like'%" + key + "%'" + " or shortphone like'%"
					+ key + "%'" + " or namepinyin like'" + key + "%')" + " order by length(namepinyin) ASC ";

			// The first cursor is closed before being replaced, so finally only has to close this
			// second one.
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setEmail(cursor.getString(5));
				worker.setShortphonnumber(cursor.getString(3));
				worker.setPinyin("");
				workerlist.add(worker);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 查找某个人员
	 * 
	 * @param key
	 * @return
	 */
	public List<Worker> findWorker(List<String> key) {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = this.context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		String sql;
		String usingTable2 = "pcontacttable";
		String sql2;
		// Tracks the length of the shortest search item. Only rows whose namepinyin has exactly
		// this length are kept below.
		int strLen = Integer.MAX_VALUE;
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			sql2 = "SELECT contactername,mobile,namepinyin,id FROM " + usingTable2 + " where ";
			for (String item : key) {
				// Each item becomes one OR'd substring test. For keys ["zs","zsh"] this gives
				// "namepinyin like'%zs%' or namepinyin like'%zsh%'" once the trailing "or" is cut.
				sql2 += " namepinyin like'%" + item.replace("'", "''") + "%' or";
				if (item.length() < strLen) {
					strLen = item.length();
				}
			}
			// An empty key list leaves the text ending in "where ", so the query has no condition
			// and fails. The catch then returns an empty list.
			if (sql2.endsWith("or")) {
				sql2 = sql2.substring(0, sql2.length() - 2);
			}
			sql2 += " order by length(namepinyin) ASC";
			cursor = dbHelper.query(sql2);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setId(Integer.parseInt(cursor.getString(3)));
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment("我的联系人");
				worker.setMobile("");
				worker.setEmail("");
				worker.setShortphonnumber("");
				String pinyinString = cursor.getString(2);
				worker.setPinyin("");
				// Length filter: with strLen 2, a namepinyin of "zs" is kept, while "zsh" or "azs"
				// (length 3) is dropped even though the LIKE matched. A null namepinyin throws
				// here, and the catch keeps what was already collected.
				if (pinyinString.length() == strLen) {
					MyUtil.Log("Status", "add " + worker.getName() + "," + strLen + "," + pinyinString);
					workerlist.add(worker);
				}
			}
			cursor.close();

			usingTable = prefs.getString("currentTable", "contacttable");
			sql = "SELECT workername,department,mobile,shortphone,namepinyin,email FROM " + usingTable + " where ";
			for (String item : key) {
				sql += " namepinyin like'%" + item.replace("'", "''") + "%' or";
			}
			if (sql.endsWith("or")) {
				sql = sql.substring(0, sql.length() - 2);
			}
			sql += " order by length(namepinyin) ASC";
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setEmail(cursor.getString(5));
				worker.setShortphonnumber(cursor.getString(3));
				String pinyinString = cursor.getString(4);
				worker.setPinyin("");
				if (pinyinString.length() == strLen) {
					MyUtil.Log("Status", "add " + worker.getName() + "," + strLen + "," + pinyinString);
					workerlist.add(worker);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 查询最热员工信息（查询频率高）
	 * 
	 * @return
	 */
	public List<Worker> searchIndex() {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = this.context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// Returns at most 10 workers, most searched first. Workers never searched, with a count of
		// 0, are left out.
		String sql = "SELECT workername,department,mobile,shortphone,namepinyin,searchcounts,email FROM "
				+ usingTable + " where searchcounts>0 order by searchcounts desc limit  10";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);

			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
				worker.setSearchcounts(cursor.getInt(5));
				worker.setEmail(cursor.getString(6));
				MyUtil.Log("Status", worker.getName() + "...");
				worker.setPinyin("");
				workerlist.add(worker);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public List<Worker> getWorkerlist2() {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = this.context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		String sql = "SELECT workername,department,mobile,shortphone,namepinyin FROM "
				+ usingTable + " order by workername";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
				String pinyinString = cursor.getString(4);
				// 多个拼音以"|"分隔，每个首字母只保留一条
				if (pinyinString.indexOf("|") != -1) {
					String[] pinyinArray = pinyinString.split("\\|");
					Map<Character, Worker> map = new HashMap<Character, Worker>();
					for (String item : pinyinArray) {
						if (item.trim().length() > 0) {
							Worker w = new Worker(worker);
							w.setPinyin(item.trim());
							map.put(w.getPinyin().charAt(0), w);
						}
					}
					workerlist.addAll(map.values());
				} else {
					worker.setPinyin(pinyinString);
					workerlist.add(worker);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		// Sorts only on the first letter of the pinyin. Collections.sort is stable, so ties keep
		// the query's workername order. An empty pinyin makes charAt(0) throw, and because the
		// sort runs outside the try, that exception reaches the caller.
		Collections.sort(workerlist, new Comparator<Worker>() {
			public int compare(Worker object1, Worker object2) {
				return object1.getPinyin().charAt(0) - object2.getPinyin().charAt(0);
			}
		});
		return workerlist;
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public List<Worker> getWorkerlist() {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = this.context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// Unlike getWorkerlist2, the stored namepinyin is kept whole, including any "|"
		// separators, and the rows stay in department order.
		String sql = "SELECT workername,department,mobile,shortphone,namepinyin,email FROM "
				+ usingTable + " order by department ";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
				worker.setPinyin(cursor.getString(4));
				worker.setEmail(cursor.getString(5));

				workerlist.add(worker);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 通过拼音获取所有的员工数据
	 * 
	 * @param py
	 * @return
	 */
	public List<Worker> getWorkerlistByPinyin(final String py) {
		List<Worker> workerlist = new ArrayList<Worker>();

		Cursor cursor = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		String sql = "SELECT workername,department,mobile,shortphone FROM  " + usingTable;
		String[] selectionArgs = null;
		if (py != null) {
			sql = sql + " where namepinyin like ?";
			// Only a prefix match on namepinyin. A "%" or "_" inside py still acts as a LIKE
			// wildcard, and a null py returns every row.
			selectionArgs = new String[] { py + "%" };
		}
		sql = sql + " order by workername";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql, selectionArgs);

			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
				workerlist.add(worker);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return workerlist;
	}

	/**
	 * 打开数据库
	 */
	public void openDataBase() {
		// Pairs with closeDataBase around work done through getCursor.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDataBase() {
		dbHelper.close();
	}

	/**
	 * GET方式请求HTTP服务
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public String request(String url) throws ClientProtocolException, IOException, URISyntaxException {
		// BasicResponseHandler returns the body as a string for 2xx statuses and throws
		// HttpResponseException for other statuses.
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		String response = client.execute(httpGet, responseHandler);
		return response;
	}

	/**
	 * GET方式请求HTTP服务并解压返回内容
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public String requestWithDecompress(String url) throws ClientProtocolException, IOException,
			URISyntaxException {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		// The body is passed straight to DataCompress and decoded as UTF-8. finally shuts the
		// connection manager even when decompression throws.
		HttpResponse response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();
		DataCompress dataCompress = new DataCompress();
		InputStream is = entity.getContent();
		try {
			byte[] bytes = dataCompress.decompressData(is);
			return new String(bytes, "utf-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 删除所有员工信息
	 */
	public void removeAllWorkers() {
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// Always clears "contacttable", whatever "currentTable" names.
			String sql = "delete from contacttable";
			SQLiteDatabase db = dbHelper.getDataBase();

			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 更新到数据库
	 * 
	 * @param workerlist
	 * @param usingTable
	 * @return
	 * @throws Exception
	 */
	public int updateWorks(List<Worker> workerlist, String usingTable) throws Exception {
		int count = 0;
		HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
		pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// 姓氏与其拼音首字母
		JSONObject xings = new JSONObject(
				"{'\u8d75':z,'\u94b1':q,'\u5b59':s,'\u674e':l,'\u5468':z,'\u5434':w,'\u90d1':z,'\u738b':w,'\u51af':f,'\u9648':c,'\u891a':c,'\u536b':w,'\u848b':j,'\u6c88':s,'\u97e9':h,'\u6768':y,'\u6731':z,'\u79e6':q,'\u5c24':y,'\u8bb8':x,'\u4f55':h,'\u5415':l,'\u65bd':s,'\u5f20':z,'\u5b54':k,'\u66f9':c,'\u4e25':y,'\u534e':h,'\u91d1':j,'\u9b4f':w,'\u9676':t,'\u59dc':j,'\u621a':q,'\u8c22':x,'\u90b9':z,'\u55bb':y,'\u67cf':b,'\u6c34':s,'\u7aa6':d,'\u7ae0':z,'\u4e91':y,'\u82cf':s,'\u6f58':p,'\u845b':g,'\u595a':x,'\u8303':f,'\u5f6d':p,'\u90ce':l,'\u9c81':l,'\u97e6':w,'\u660c':c,'\u9a6c':m,'\u82d7':m,'\u51e4':f,'\u82b1':h,'\u65b9':f,'\u4fde':y,'\u4efb':r,'\u8881':y,'\u67f3':l,'\u9146':f,'\u9c8d':b,'\u53f2':s,'\u5510':t,'\u8d39':f,'\u5ec9':l,'\u5c91':c,'\u859b':x,'\u96f7':l,'\u8d3a':h,'\u502a':n,'\u6c64':t,'\u6ed5':t,'\u6bb7':y,'\u7f57':l,'\u6bd5':b,'\u90dd':h,'\u90ac':w,'\u5b89':a,'\u5e38':c,'\u4e50':y,'\u4e8e':y,'\u65f6':s,'\u5085':f,'\u76ae':p,'\u535e':b,'\u9f50':q,'\u5eb7':k,'\u4f0d':w,'\u4f59':y,'\u5143':y,'\u535c':b,'\u987e':g,'\u5b5f':m,'\u5e73':p,'\u9ec4':h,'\u548c':h,'\u7a46':m,'\u8427':x,'\u5c39':y,'\u59da':y,'\u90b5':s,'\u6e5b':z,'\u6c6a':w,'\u7941':q,'\u6bdb':m,'\u79b9':y,'\u72c4':d,'\u7c73':m,'\u8d1d':b,'\u660e':m,'\u81e7':z,'\u8ba1':j,'\u4f0f':f,'\u6210':c,'\u6234':d,'\u8c08':t,'\u5b8b':s,'\u8305':m,'\u5e9e':p,'\u718a':x,'\u7eaa':j,'\u8212':s,'\u5c48':q,'\u9879':x,'\u795d':z,'\u8463':d,'\u6881':l,'\u675c':d,'\u962e':r,'\u84dd':l,'\u95f5':m,'\u5e2d':x,'\u5b63':j,'\u9ebb':m,'\u5f3a':q,'\u8d3e':j,'\u8def':l,'\u5a04':l,'\u5371':w,'\u6c5f':j,'\u7ae5':t,'\u989c':y,'\u90ed':g,'\u6885':m,'\u76db':s,'\u6797':l,'\u5201':d,'\u949f':z,'\u5f90':x,'\u90b1':q,'\u9a86':l,'\u9ad8':g,'\u590f':x,'\u8521':c,'\u7530':t,'\u6a0a':f,'\u80e1':h,'\u51cc':l,'\u970d':h,'\u865e':y,'\u4e07':w,'\u652f':z,'\u67ef':k,'\u661d':z,'\u7ba1':g,'\u5362':l,'\u83ab':m,'\u7ecf':j,'\u623f':f,'\u88d8':q,'\u7f2a':m,'\u5e72':g,'\u89e3':x,'\u5e94':y,'\u5b97':z,'\u4e01':d,'\u5ba3':x,'\u8d32':b,'\u9093':d,'\u90c1':y,'\u5355':s,'\u676d':h,'\u6d2a':h,'\u5305':b,'\u8bf8':z,'\u5de6':z,'\u77f3':s,'\u5d14':c,'\u5409':j,'\u94ae':n,'\u9f9a':g,'\u7a0b':c,'\u5d47':j,'\u90a2':x,'\u6ed1':h,'\u88f4':p,'\u9646':l,'\u8363':r,'\u7fc1':w,'\u8340':x,'\u7f8a':y,'\u65bc':y,'\u60e0':h,'\u7504':z,'\u66f2':q,'\u5bb6':j,'\u5c01':f,'\u82ae':r,'\u7fbf':y,'\u50a8':c,'\u9773':j,'\u6c72':j,'\u90b4':b,'\u7cdc':m,'\u677e':s,'\u4e95':j,'\u6bb5':d,'\u5bcc':f,'\u5deb':w,'\u4e4c':w,'\u7126':j,'\u5df4':b,'\u5f13':g,'\u7267':m,'\u9697':k,'\u5c71':s,'\u8c37':g,'\u8f66':c,'\u4faf':h,'\u5b93':m,'\u84ec':p,'\u5168':q,'\u90d7':x,'\u73ed':b,'\u4ef0':y,'\u79cb':q,'\u4ef2':z,'\u4f0a':y,'\u5bab':g,'\u5b81':n,'\u4ec7':q,'\u683e':l,'\u66b4':b,'\u7518':g,'\u94ad':t,'\u5389':l,'\u620e':r,'\u7956':z,'\u6b66':w,'\u7b26':f,'\u5218':l,'\u666f':j,'\u8a79':z,'\u675f':s,'\u9f99':l,'\u53f6':y,'\u5e78':x,'\u53f8':s,'\u97f6':s,'\u90dc':g,'\u9ece':l,'\u84df':j,'\u8584':b,'\u5370':y,'\u5bbf':s,'\u767d':b,'\u6000':h,'\u84b2':p,'\u90b0':t,'\u4ece':c,'\u9102':e,'\u7d22':s,'\u54b8':x,'\u7c4d':j,'\u8d56':l,'\u5353':z,'\u853a':l,'\u5c60':t,'\u8499':m,'\u6c60':c,'\u4e54':q,'\u9634':y,'\u9b31':y,'\u80e5':x,'\u80fd':n,'\u82cd':c,'\u53cc':s,'\u95fb':w,'\u8398':s,'\u515a':d,'\u7fdf':z,'\u8c2d':t,'\u8d21':g,'\u52b3':l,'\u9004':p,'\u59ec':j,'\u7533':s,'\u6276':f,'\u5835':d,'\u5189':r,'\u5bb0':z,'\u90e6':l,'\u96cd':y,'\u90e4':x,'\u74a9':q,'\u6851':s,'\u6842':g,'\u6fee':p,'\u725b':n,'\u5bff':s,'\u901a':t,'\u8fb9':b,'\u6248':h,'\u71d5':y,'\u5180':j,'\u90cf':j,'\u6d66':p,'\u5c1a':s,'\u519c':n,'\u6e29':w,'\u522b':b,'\u5e84':z,'\u664f':y,'\u67f4':c,'\u77bf':q,'\u960e':y,'\u5145':c,'\u6155':m,'\u8fde':l,'\u8339':r,'\u4e60':x,'\u5ba6':h,'\u827e':a,'\u9c7c':y,'\u5bb9':r,'\u5411':x,'\u53e4':g,'\u6613':y,'\u614e':s,'\u6208':g,'\u5ed6':l,'\u5ebe':y,'\u7ec8':z,'\u66a8':j,'\u5c45':j,'\u8861':h,'\u6b65':b,'\u90fd':d,'\u803f':g,'\u6ee1':m,'\u5f18':h,'\u5321':k,'\u56fd':g,'\u6587':w,'\u5bc7':k,'\u5e7f':g,'\u7984':l,'\u9619':q,'\u4e1c':d,'\u6b27':o,'\u6bb3':s,'\u6c83':w,'\u5229':l,'\u851a':w,'\u8d8a':y,'\u5914':k,'\u9686':l,'\u5e08':s,'\u5de9':g,'\u538d':s,'\u8042':n,'\u6641':c,'\u52fe':g,'\u6556':a,'\u878d':r,'\u51b7':l,'\u8a3e':z,'\u8f9b':x,'\u961a':k,'\u90a3':n,'\u7b80':j,'\u9976':r,'\u7a7a':k,'\u66fe':z,'\u6bcd':m,'\u6c99':s,'\u4e5c':n,'\u517b':y,'\u97a0':j,'\u987b':x,'\u4e30':f,'\u5de2':c,'\u5173':g,'\u84af':k,'\u76f8':x,'\u67e5':z,'\u540e':h,'\u8346':j,'\u7ea2':h,'\u6e38':y,'\u7afa':z,'\u6743':q,'\u902f':l}");
		try {

			MyUtil.Log("Status", "begin updateWorks...");
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// A null list changes nothing and returns 0. Otherwise the delete and all inserts
			// share one transaction.
			if (workerlist != null) {
				SQLiteDatabase db = dbHelper.getDataBase();
				db.beginTransaction();
				String sql = "delete from " + usingTable;
				db.execSQL(sql);

				for (int i = 0; i < workerlist.size(); i++) {
					Worker worker = workerlist.get(i);
					// An empty name makes substring(0, 1) throw. Since this method doesn't catch,
					// the exception propagates and the transaction is ended without being marked
					// successful, which undoes the delete.
					String fullName = worker.getName().replaceAll(" ", "");

					String xing = fullName.substring(0, 1);
					String ming = fullName.substring(1, fullName.length());

					StringBuffer sb = new StringBuffer();
					StringBuffer buffer = new StringBuffer();
					MyUtil.Log("Status", "fullname:" + fullName);
					// isNull is true when the first character is not a key. In that case every
					// character, including the first, goes through pinyin4j.
					if (xings.isNull(xing)) {
						// 转换汉字为拼音测试开始
						char[] chars = fullName.toCharArray(); // 把字符中转换为字符数组
						for (int j = 0; j < chars.length; j++) {// 循环读取fullName中的每个汉字
							if (chars[j] > 128) { // 如果该字符的ASC码大于128，说明是汉字；否则不是汉字
								try {
									String[] pyStrings = PinyinHelper.toHanyuPinyinStringArray(
											chars[j], pinyinFormat);
									if (pyStrings != null && pyStrings.length > 0) {// 转换出来结果不为空
										// Only the first letter of the first reading is kept, so a
										// character with several readings always gets the letter
										// of its first one. A character above 128 with no reading
										// adds nothing.
										sb.append(pyStrings[0].charAt(0));
									}
								} catch (BadHanyuPinyinOutputFormatCombination e) {
									e.printStackTrace();
								}
							} else {
								sb.append(chars[j]);
							}
						}
						// Characters at or below 128 are copied as they are, with case kept, and
						// \W turns any that are not letters, digits or underscore into "#". For
						// example, "A.B" becomes "A#B".
						buffer.append(sb.toString().replaceAll("\\W", "#").trim());
						// 转换汉字为拼音结束
					} else {
						// 转换汉字为拼音测试开始
						char[] chars = ming.toCharArray(); // 把字符中转换为字符数组
						for (int j = 0; j < chars.length; j++) {// 循环读取ming中的每个汉字
							if (chars[j] > 128) { // 如果该字符的ASC码大于128，说明是汉字；否则不是汉字
								try {
									String[] pyStrings = PinyinHelper.toHanyuPinyinStringArray(
											chars[j], pinyinFormat);
									if (pyStrings != null && pyStrings.length > 0) {// 转换出来结果不为空
										sb.append(pyStrings[0].charAt(0));
									}
								} catch (BadHanyuPinyinOutputFormatCombination e) {
									e.printStackTrace();
								}
							} else {
								sb.append(chars[j]);
							}
						}
						// Example: a first character that the table maps to "z", followed by two
						// characters whose first readings start with s and f, gives "zsf".
						buffer.append(xings.get(xing) + sb.toString().replaceAll("\\W", "#").trim());
						// 转换汉字为拼音结束
					}

					sql = "insert into "
							+ usingTable
							+ " (workername,department,mobile,shortphone,namepinyin,searchcounts,email)values(?,?,?,?,?,?,?)";
					MyUtil.Log("Status", sql + "");
					// String.valueOf stores a null field as the text "null". searchcounts is taken
					// from the worker, so a list built with counts keeps them after the reload.
					db.execSQL(sql, new Object[] { String.valueOf(worker.getName()),
							String.valueOf(worker.getDepartment()), String.valueOf(worker.getMobile()),
							String.valueOf(worker.getShortphonnumber()),
							buffer.toString().replaceAll("\\W", "#").trim(), worker.getSearchcounts(),
							String.valueOf(worker.getEmail()) });
					count++;
				}
				// Without this call, endTransaction in finally rolls back both the delete and
				// every insert.
				db.setTransactionSuccessful();
			}
		} finally {
			// The checks let finally run even when opening failed before beginTransaction, in
			// which case there is no transaction to end.
			if (dbHelper.getDataBase() != null && dbHelper.getDataBase().isOpen()
					&& dbHelper.getDataBase().inTransaction()) {
				dbHelper.getDataBase().endTransaction();
			}
			dbHelper.close();
		}
		return count;
	}

	/**
	 * 通过手机号码查询员工信息
	 * 
	 * @param mobile
	 * @return
	 */
	public Worker getWorker(String mobile) {
		Cursor cursor = null;
		Worker worker = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");
		String sql = "SELECT workername,department,mobile,shortphone,email FROM " + usingTable
				+ " where mobile = ?";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// Only an exact mobile match counts, and only the first row is read. Any exception
			// resets the result to null, so callers see null both for no match and for failure.
			cursor = dbHelper.getDataBase().rawQuery(sql, new String[] { String.valueOf(mobile) });

			if (cursor.moveToFirst()) {
				worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
				worker.setEmail(cursor.getString(4));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			worker = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}

		return worker;
	}

	/**
	 * 通过员工编号查询员工信息(手机号码或短号--返回第一条)
	 * 
	 * @param number
	 * @return
	 */
	public Worker searchWorker(String number) {
		Cursor cursor = null;
		Worker worker = null;

		SharedPreferences prefs = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
		String usingTable = prefs.getString("currentTable", "contacttable");

		// Matches the number against either the mobile or the short number, without normalizing
		// it. With several matches, the first row the database returns is used.
		String sql = "SELECT workername,department,mobile,shortphone FROM  " + usingTable
				+ " where mobile=? or shortphone=?";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql,
					new String[] { String.valueOf(number), String.valueOf(number) });

			if (cursor.moveToNext()) {
				worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setShortphonnumber(cursor.getString(3));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}

		return worker;
	}

	/**
	 * 通过号码查询联系人信息(手机号码或第二号码--返回第一条)
	 * 
	 * @param number
	 * @return
	 */
	public Contacter searchContacter(String number) {
		Cursor cursor = null;
		Contacter contacter = null;
		if (number != null) {

			// "+86" is removed before "-", so "+86138-0000-0000" becomes "13800000000". A null
			// number returns null without opening the database.
			number = number.replace("+86", "").replace("-", "");
			String usingTable = "pcontacttable";
			String sql = "SELECT contactername,department,mobile,mobile2 FROM  " + usingTable
					+ " where mobile=? or mobile2=?";
			try {
				dbHelper.createDataBase();
				dbHelper.openDataBase();
				MyUtil.Log("Status", sql);
				cursor = dbHelper.getDataBase().rawQuery(sql, new String[] { number, number });

				if (cursor.moveToNext()) {
					contacter = new Contacter();
					contacter.setName(cursor.getString(0).replace("\n", ""));
					contacter.setDepartment(cursor.getString(1));
					// The stored mobile is normalized the same way, while mobile2 is returned as
					// stored.
					String number1 = cursor.getString(2).replace("-", "").replace("+86", "");

					contacter.setMobile(number1);
					contacter.setMobile2(cursor.getString(3));
					MyUtil.Log("Status", contacter.getName());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
		}
		return contacter;
	}

	/**
	 * 添加时段使用频率
	 * 
	 * @param currentTimeMillis
	 * @param currentTimeMillis2
	 */
	public void addUserData(long currentTimeMillis, final long currentTimeMillis2) {

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// Both values are longs, so inlining them in the SQL text yields plain numeric
			// literals.
			String sql = "insert into userdatatable(starttime,stoptime) values (" + currentTimeMillis + ","
					+ currentTimeMillis2 + ")";
			SQLiteDatabase db = dbHelper.getDataBase();

			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 获取用户数据
	 * 
	 * @return
	 */
	public JSONArray getUserData() {
		JSONArray jsonArray = new JSONArray();

		Cursor cursor = null;
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			String sql = "select starttime, stoptime from userdatatable";
			cursor = dbHelper.query(sql);
			// Each row becomes an object with "starttime" and "stoptime". Errors are ignored
			// without printing, and the array keeps the rows added before the failure.
			while (cursor.moveToNext()) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("starttime", cursor.getLong(0));
				jsonObject.put("stoptime", cursor.getLong(1));
				jsonArray.put(jsonObject);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}

		return jsonArray;
	}

	/**
	 * 清除用户数据
	 */
	public void clearUserData() {

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// Deletes every stored usage row. getUserData returns an empty array afterwards.
			String sql = "delete from userdatatable";
			SQLiteDatabase db = dbHelper.getDataBase();

			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 获取用户的邮件服务器配置
	 * 
	 * @return
	 */
	public String getMailServers(String username) {
		// The username is appended to the query string as given, without URL encoding.
		String path = "http://www.contacts.example/econtact/getServers.do?username=" + username;
		MyUtil.Log("Status", path);
		JSONArray jsonArray = new JSONArray();
		try {
			String jsonText = request(path);
			if (jsonText == null) {
				return "";
			}
			// The reply is treated as bracketed records separated by ";", each with
			// comma-separated fields. Field 0 is skipped, and fields 1 to 4 become pop3, pop3port,
			// smtp and smtpport, all as strings. For example, "[x,pop.a,110,smtp.a,25]" gives one
			// object with pop3 "pop.a" and smtpport "25".
			jsonText = jsonText.replace("[", "").replace("]", "");
			String[] jsonItems = jsonText.split(";");
			if (jsonItems != null && !"".equals(jsonItems)) {
				for (int i = 0; i < jsonItems.length; i++) {
					// A record with fewer than five fields throws ArrayIndexOutOfBoundsException.
					// The catch then returns the records parsed so far, and a non-2xx reply from
					// request likewise gives "[]".
					String[] splits = jsonItems[i].split(",");
					JSONObject jObject = new JSONObject();
					jObject.put("pop3", splits[1]);
					jObject.put("pop3port", splits[2]);
					jObject.put("smtp", splits[3]);
					jObject.put("smtpport", splits[4]);
					jsonArray.put(jObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}
}
