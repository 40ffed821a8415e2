/*
 * Keeps a local contact table in SQLite through DataBaseHelper, and moves contacts between that
 * table, the phone's Contacts provider and an HTTP server. Each database method calls
 * createDataBase, then openDataBase, runs its SQL and closes the helper in a finally block, so no
 * connection is held between calls. Groups are only values of the department column: the empty
 * department is shown under a fixed placeholder label, and getWorkerlist maps that label back to
 * the empty string. Phone contacts get a pinyin-initials string from getContacterList, are written
 * wholesale by writeContacterToDB, and are later sorted by that string's first character. Three
 * readers take the table name from SharedPreferences, updateWorks takes it as an argument, and the
 * rest use pcontacttable directly.
 */
package com.ixmevan.pecontact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.ixmevan.util.HttpUtil;
import com.ixmevan.econtact.CipherUtils;
import com.ixmevan.econtact.Worker;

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
	 * Shared by every database method; each method opens it on entry and calls close on it before
	 * returning.
	 */
	private DataBaseHelper dbHelper;
	/**
	 * Supplies the SharedPreferences files and the ContentResolver for the phone's contacts.
	 */
	private Context context;

	public DataManager(Context _context) {
		dbHelper = new DataBaseHelper(_context);
		context = _context;
	}

	/**
	 * Removes every key in the econtactPref2 file, currentTable included, so getDepartment falls
	 * back to pcontacttable afterwards; commit writes synchronously.
	 */
	public void cleanAllVar() {
		SharedPreferences pref = context.getSharedPreferences(
				"econtactPref2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Leaves dbHelper and context null, so an instance made here can only use methods that touch
	 * neither, such as request, requestWithDecompress, post and downLoadContacterList.
	 */
	public DataManager() {
	}

	/**
	 * 读取本地数据库组清单
	 * 
	 * @return
	 */
	public List<String> getDepartment() {

		List<String> department = new ArrayList<String>();
		Cursor cursor = null;
		SharedPreferences pref = context.getSharedPreferences(
				"econtactPref2", Context.MODE_PRIVATE);

		// Reads econtactPref2, the file cleanAllVar clears; getWorkerlist2 and
		// getWorkerlistByPinyin read currentTable from econtactPref instead.
		String usingTable = pref
				.getString("currentTable", "pcontacttable");
		// The table name is concatenated into the SQL text, so it must name a real table; distinct
		// departments come back in _id order, and embedded newlines are stripped before each is
		// added.
		String sql = "SELECT distinct(department) FROM " + usingTable
				+ " order by _id";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				department.add(cursor.getString(0).replace("\n", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			dbHelper.close();
		}

		return department;
	}

	/**
	 * 通过group的名称,获取所属的手机清单
	 * 
	 * @param groupName
	 * @return
	 */
	public List<String> getMobile(String groupName) {

		List<String> mobiles = new ArrayList<String>();
		// Always reads pcontacttable; the department match is exact, so the ungrouped set must be
		// passed as "" rather than the placeholder label.
		String tableName = "pcontacttable";
		Cursor cursor = null;
		String sql = "select mobile from " + tableName
				+ " where department=?";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			// groupName is bound as a parameter; String.valueOf turns a null into the text "null",
			// which then matches only a department literally named so.
			cursor = dbHelper.getDataBase().rawQuery(sql,
					new String[] { String.valueOf(groupName) });
			while (cursor.moveToNext()) {
				mobiles.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			dbHelper.close();
		}

		return mobiles;
	}

	
	/**
	 * 清空指定的group,再将给定手机号的联系人设为该group成员
	 * 
	 * @param mobiles
	 * @param groupName
	 */
	public void updateGroupMember(List<String> mobiles, String groupName) {
		String whereStr = "(";
		String sql = "update pcontacttable set department=?"
				+ " where mobile in " ;
		List<Object> args = new ArrayList<Object>();
		args.add(String.valueOf(groupName));

		// Worked: for mobiles ["a","b"] the loop builds "(?,?," and the trim below gives "(?,?)",
		// with args [groupName, "a", "b"]; groupName stays first to match the SET placeholder.
		for (String t : mobiles) {
			whereStr += "?,";
			args.add(String.valueOf(t));
		}
		whereStr = whereStr.substring(0, whereStr.length() - 1) + ")";
		
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			SQLiteDatabase db = dbHelper.getDataBase();
			// Both updates share one transaction: the group is emptied, then refilled, so if
			// either throws, the finally block ends the transaction without
			// setTransactionSuccessful and both are rolled back.
			db.beginTransaction();
			String sql2 = "update pcontacttable set department=''"
					+ " where department=?";
			MyUtil.Log("Status", sql2);
			db.execSQL(sql2, new Object[] { String.valueOf(groupName) });
			// For an empty list whereStr has collapsed to ")", leaving an IN clause with nothing
			// valid after it, which is why the member update below is guarded.
			sql = sql + whereStr;
			// An empty member list only empties the group.
			if (!mobiles.isEmpty()) {
				db.execSQL(sql, args.toArray());
			}
			MyUtil.Log("Status", sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs only while the database is open and inside a transaction; a
			// failure in createDataBase or openDataBase never started one.
			if (dbHelper.getDataBase() != null && dbHelper.getDataBase().isOpen()
					&& dbHelper.getDataBase().inTransaction()) {
				dbHelper.getDataBase().endTransaction();
			}
			dbHelper.close();
		}

	}
	

	/**
	 * 读取本地数据库 获取部门清单
	 * 
	 * @return
	 */
	public List<String> getDepartmentDesp(List department) {

		List<String> departmentDesp = new ArrayList<String>();
		Cursor cursor = null;
		String usingTable = "pcontacttable";
		// Fills the caller's list with group names and returns display strings at the same
		// indexes. Worked: three rows with department "" add the placeholder label to department
		// and the label followed by "(3" and the unit suffix to the result; ordering by department
		// puts "" before other text values.
		String sql = "select distinct(department) ,count(*) from " + usingTable
				+ " group by department order by department";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				String departName = cursor.getString(0).replace("\n", "");
				// The empty department is renamed to the placeholder label, the same label
				// getWorkerlist turns back into "".
				if ("".equals(departName)) {
					departName = "我的联系人";
				}
				department.add(departName);
				departmentDesp
						.add(departName + "(" + cursor.getInt(1) + "人)");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			dbHelper.close();
		}

		return departmentDesp;
	}
	
	/**
	 * 获得所有的联系人
	 * 
	 * @return
	 */
	public List<Map<String, Contacter>> getContacterMap() {
		// Returns two lookup maps in fixed order: index 0 keyed by mobile, index 1 keyed by
		// mobile2 after MyUtil.resolveShortNumber. The same Contacter object goes into both.
		List<Map<String, Contacter>> contacterlist = new ArrayList<Map<String, Contacter>>();

		Map<String, Contacter> mapMobile = new HashMap<String, Contacter>();
		Map<String, Contacter> mapMobile2 = new HashMap<String, Contacter>();
		contacterlist.add(mapMobile);
		contacterlist.add(mapMobile2);

		Cursor cursor = null;

		String usingTable = "pcontacttable";
		String sql = "SELECT contactername,department,mobile,mobile2,namepinyin FROM "
				+ usingTable;
		sql += " order by department ";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				Contacter contacter = new Contacter();
				contacter.setName(cursor.getString(0).replace("\n", ""));
				contacter.setDepartment(cursor.getString(1));
				contacter.setMobile(cursor.getString(2));
				contacter.setMobile2(cursor.getString(3));
				contacter.setPinyin(cursor.getString(4));
				// HashMap.put replaces on a duplicate key, so when two rows share a number the row
				// later in department order is the one kept.
				mapMobile.put(contacter.getMobile(), contacter);
				String mobile2 = contacter.getMobile2();
				mobile2 = MyUtil.resolveShortNumber(mobile2);
				mapMobile2.put(mobile2, contacter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return contacterlist;
	}
	
	/**
	 * 读取部门成员清单
	 * 
	 * @param department
	 * @return
	 */
	public List<Contacter> getWorkerlist(String department) {
		List<Contacter> workerlist = new ArrayList<Contacter>();

		Cursor cursor = null;

		String usingTable = "pcontacttable";
		String sql = "SELECT contactername,department,mobile,mobile2 FROM "
				+ usingTable;
		String[] args = null;
		// A null department adds no where clause and returns every row; the placeholder label
		// selects department ""; any other value is an exact bound match. args stays null when the
		// SQL has no placeholder, which rawQuery accepts.
		if (department != null) {
			if (!"我的联系人".equals(department)) {
				sql += " where department=?";
				args = new String[] { department };
			} else {
				sql += " where department=''";
			}
		}
		sql += " order by department ";
		MyUtil.Log("Status", sql + " ; " + department);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Contacter worker = new Contacter();
				String name = cursor.getString(0).replace("\n", "");
				name = new String(name.getBytes(), "utf8");
				worker.setName(name);
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(cursor.getString(2));
				worker.setMobile2(cursor.getString(3));
				
				workerlist.add(worker);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			dbHelper.close();
		}
		return workerlist;
	}
	
	public List<Worker> getWorkerlist2() {

		// Builds Worker entries from the table named in econtactPref, decrypting mobile with
		// CipherUtils.decryptPhone, and can emit several entries per row so one name is found
		// under each of its initials.
		List<Worker> workerlist = new ArrayList<Worker>();
		Cursor cursor = null;
		SharedPreferences pref = context.getSharedPreferences(
				"econtactPref", Context.MODE_PRIVATE);

		String usingTable = pref.getString("currentTable",
				"pcontacttable");
		String sql = "SELECT contactername,department,mobile,shortphone,namepinyin FROM "
				+ usingTable;
		sql += " order by contactername";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));
				worker.setMobile(CipherUtils.decryptPhone(cursor.getString(2)));
				worker.setShortphonnumber(cursor.getString(3));
				
				String pinyin = cursor.getString(4);
				// several readings separated by '|': one entry per distinct initial
				if(pinyin.indexOf("|")!=-1){
					 String[] ss = pinyin.split("\\|");
					 // Keyed by first letter, so readings sharing an initial collapse to one
					 // entry, the last put. Worked: "zs|cs" yields two copies with pinyin "zs" and
					 // "cs"; "zs|zx" yields one with "zx"; the empty piece in "|zs" is skipped.
					 Map<Character,Worker> wws = new HashMap<Character, Worker>();
					 for(String s : ss){
						 if (s.trim().length()>0){
							 Worker w = new Worker(worker);
							 w.setPinyin(s.trim());
							 wws.put(w.getPinyin().charAt(0),w);
						 }
					 }
					 workerlist.addAll(wws.values());
				}else{
					worker.setPinyin(pinyin);
					workerlist.add(worker);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		// Compares only the first pinyin character; Collections.sort is stable, so entries with
		// the same initial keep the contactername order from the query. Subtracting two chars
		// cannot overflow an int.
		Collections.sort(workerlist,new Comparator<Worker>(){
			@Override
			public int compare(Worker w1, Worker w2) {
				return (int)(w1.getPinyin().charAt(0) - w2.getPinyin().charAt(0));
			}
		});
		return workerlist;
	}
	
	/**
	 * 获取所有的联系人
	 * @return
	 */
	public List<Contacter> getContacterlist() {

		List<Contacter> contacterlist = new ArrayList<Contacter>();
		Cursor cursor = null;
		String usingTable = "pcontacttable";
		// Returns rows as stored, in department order: the empty department stays "", and id,
		// mobile2 and namepinyin are all filled, unlike getContacterListFromDB.
		String sql = "SELECT id,contactername,department,mobile,mobile2,namepinyin FROM "
				+ usingTable;
		sql += " order by department ";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);

			while (cursor.moveToNext()) {
				Contacter contacter = new Contacter();
				contacter.setId(cursor.getString(0));
				contacter.setName(cursor.getString(1).replace("\n", ""));
				contacter.setDepartment(cursor.getString(2));
				contacter.setMobile(cursor.getString(3));
				contacter.setMobile2(cursor.getString(4));
				contacter.setPinyin(cursor.getString(5));

				contacterlist.add(contacter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return contacterlist;
	}
	
	
	/**
	 * 通过拼音 查找通讯录里所有联系人
	 * 
	 * @param py
	 * @return
	 */
	public List<Worker> getWorkerlistByPinyin(String py) {

		List<Worker> workerlist = new ArrayList<Worker>();
		Cursor cursor = null;
		SharedPreferences pref = context.getSharedPreferences(
				"econtactPref", Context.MODE_PRIVATE);

		String usingTable = pref.getString("currentTable",
				"pcontacttable");
		String sql = "SELECT contactername,department,mobile,shortphone FROM  "
				+ usingTable;
		String[] args = null;

		// py becomes a prefix pattern, so "zs" matches any namepinyin starting with zs; SQLite
		// LIKE ignores ASCII case, and a % or _ inside py acts as a wildcard. A null py selects
		// every row.
		if (py != null) {
			sql += " where namepinyin like ?";
			args = new String[] { py + "%" };
		}
		sql += " order by contactername";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql, args);

			while (cursor.moveToNext()) {
				Worker worker = new Worker();
				worker.setName(cursor.getString(0).replace("\n", ""));
				worker.setDepartment(cursor.getString(1));

				// Stored mobiles are decrypted as in getWorkerlist2; shortphone is passed through
				// unchanged.
				worker.setMobile(CipherUtils.decryptPhone(cursor.getString(2)));
				worker.setShortphonnumber(cursor.getString(3));

				workerlist.add(worker);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			dbHelper.close();
		}
		return workerlist;
	}
	
	/**
	 * 打开数据库
	 */
	public void openDataBase() {
		// Uses the same create-then-open order as every data method; an IOException is only
		// printed. Each data method calls dbHelper.close when it finishes, so a caller pairing
		// this with closeDataBase must not rely on the helper staying open across those calls.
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
	 * 从服务器上获得数据文件
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public String request(String url) throws ClientProtocolException,
			IOException, URISyntaxException {
		// BasicResponseHandler returns the body as a string and throws HttpResponseException for a
		// status of 300 or above; a new DefaultHttpClient is created per call.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		return httpClient.execute(get, responseHandler);

	}

	/**
	 * 从服务器上获得压缩的数据并解压为文本
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public String requestWithDecompress(String url)
			throws ClientProtocolException, IOException, URISyntaxException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		// The raw body stream goes to DataCompress.decompressData, and the bytes it returns are
		// decoded as UTF-8.
		HttpResponse response = httpClient.execute(get);
		HttpEntity entity = response.getEntity();
		DataCompress dedata = new DataCompress();
		InputStream stream = entity.getContent();
		byte[] debyte = dedata.decompressData(stream);
		return new String(debyte, "utf-8");
	}

	public void removeAllWorkers() {
		// Deletes every row of pcontacttable outside any transaction; errors are only printed.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			String sql = "delete from pcontacttable";
			SQLiteDatabase db = dbHelper.getDataBase();
			db.execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}
	
	/**
	 * 当联系人发生变化时、重新将通讯录导入数据库中
	 * 
	 * @return
	 */
	public boolean onContacterChange() {
		boolean flag = false;
		// Returns true only when reading the phone contacts and replacing the table both succeed;
		// writeContacterToDB has already closed the helper, so the close in finally repeats it.
		try {
			List<Contacter> contacterList = getContacterList(context);
			writeContacterToDB(contacterList);
			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return flag;
	}

	/**
	 * 将联系人清单更新到本地
	 * 
	 * @param workerlist
	 * @return
	 * @throws Exception
	 */
	public int updateWorks(List<Worker> workerlist, String usingTable)
			throws Exception {
		String sql;
		int counter = 0;
		// Replaces the named table's contents in one transaction: the delete and every insert
		// commit together. A null list leaves the table untouched, and exceptions reach the caller
		// after the helper is closed.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			if (workerlist != null) {
				SQLiteDatabase db = dbHelper.getDataBase();
				db.beginTransaction();
				// 删除本地数据库
				sql = "delete from " + usingTable;
				db.execSQL(sql);
				// 写入数据库中
				for (int i = 0; i < workerlist.size(); i++) {
					Worker worker = workerlist.get(i);
					sql = "insert into " + usingTable
							+ " "
							+ "(workername,department,mobile,shortphone,namepinyin)"
							+ "values(?,?,?,?,?)";
					db.execSQL(sql, new Object[] {
							String.valueOf(worker.getName()),
							String.valueOf(worker.getDepartment()),
							String.valueOf(worker.getMobile()),
							String.valueOf(worker.getShortphonnumber()),
							String.valueOf(worker.getPinyin()) });
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} finally {
			dbHelper.close();
		}
		return counter;
	}

	public Contacter getContacter(String mobile) {
		Cursor cursor = null;

		String usingTable = "pcontacttable";
		String sql = "SELECT contactername,department,mobile,mobile2 FROM "
				+ usingTable;
		// Exact match on mobile; only the first matching row is returned, and null when none
		// matches or an error is printed.
		sql += " where mobile = ?";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.getDataBase().rawQuery(sql,
					new String[] { String.valueOf(mobile) });
			MyUtil.Log("Status", sql);
			if (cursor.moveToFirst()) {
				MyUtil.Log("Status", "find...");
				Contacter contacter = new Contacter();
				contacter.setName(cursor.getString(0).replace("\n", ""));
				contacter.setDepartment(cursor.getString(1));
				contacter.setMobile(cursor.getString(2));
				contacter.setMobile2(cursor.getString(3));

				return contacter;
			} else
				return null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return null;
	}

	/**
	 * 通过电话号码查询 联系人
	 * 
	 * @param number
	 *            电话号码
	 * @return
	 */
	public Contacter searchContacter(String number) {
		Contacter contactor = null;
		if (number == null)
			return null;
		Cursor cursor = null;

		String usingTable = "pcontacttable";
		String sql = "SELECT contactername,department,mobile,mobile2 FROM  "
				+ usingTable;
		// replace removes every "+86", not only a leading one, so "+86123" becomes "123". Every
		// row is then scanned in Java, and the first whose mobile equals the stripped number is
		// returned.
		String s = number.replace("+86", "");
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);

			while (cursor.moveToNext()) {
				Contacter contacter = new Contacter();
				contacter.setName(cursor.getString(0).replace("\n", ""));
				contacter.setDepartment(cursor.getString(1));
				contacter.setMobile(cursor.getString(2));
				contacter.setMobile2(cursor.getString(3));
				if (contacter.getMobile().equals(s)) {
					return contacter;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return contactor;
	}
	
	/**
	 * 根据联系人ID获取该联系人多个电话号码
	 * 
	 * @param id
	 * @return
	 */
	public List<String> getPhoneNumber(String id) {
		MyUtil.Log("Status", "id " + id);
		List<String> phones = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { id }, null);
		while (pCur.moveToNext()) {
			String phoneNumber = pCur.getString(pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Dashes and every "+86" are removed; worked: "+86-123-45" becomes "+8612345", then
			// "12345".
			phoneNumber = phoneNumber.replace("-", "");
			phoneNumber = phoneNumber.replace("+86", "");
			phones.add(phoneNumber);
		}
		// A single "" is added when the contact has no phone rows, so callers such as
		// getContacterList can always read get(0).
		if (phones.size() == 0) {
			phones.add("");
		}
		pCur.close();
		return phones;
	}

	/**
	 * 根据最新的ID获取通讯录中的联系人
	 * 
	 * @param context
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Contacter getContacter(Context context, String id) throws Exception {
		Contacter contacter = null;
		// Uses the context argument, not the field, for the ContentResolver.
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts._ID + " = ?", new String[] { id }, ContactsContract.Contacts.DISPLAY_NAME);
		String fullname = "";
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				fullname = cursor.getString(cursor
						.getColumnIndex(
								ContactsContract.Contacts.DISPLAY_NAME));
				// A Contacter is created only when the contact is flagged with a phone number;
				// otherwise null is returned.
				if (cursor.getInt(cursor
						.getColumnIndex(
								ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					contacter = new Contacter();
					contacter.setPinyin("");
					contacter.setName(fullname);
					contacter.setId(id);
					contacter.setDepartment("");
					contacter.setMobile2("");
				}

				if (cursor.getInt(cursor
						.getColumnIndex(
								ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					while (pCur.moveToNext()) {
						String phoneNumber = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneNumber = phoneNumber.replace("-", "");
						phoneNumber = phoneNumber.replace("+86", "");
						// Each phone row overwrites the last, so the mobile kept is the final row
						// the query returns, cleaned as in getPhoneNumber.
						contacter.setMobile(phoneNumber);
					}
					pCur.close();
				}
			}
		}
		return contacter;
	}
	
	/**
	 * 获取手机通讯录中的联系人
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public List<Contacter> getContacterList(Context context) throws Exception {
		List<Contacter> arrayList = new ArrayList<Contacter>();
		// surname -> initial of its reading
		JSONObject obj = new JSONObject("{'\u8d75':z,'\u94b1':q,'\u5b59':s,'\u674e':l,'\u5468':z,'\u5434':w,'\u90d1':z,'\u738b':w,'\u51af':f,'\u9648':c,'\u891a':c,'\u536b':w,'\u848b':j,'\u6c88':s,'\u97e9':h,'\u6768':y,'\u6731':z,'\u79e6':q,'\u5c24':y,'\u8bb8':x,'\u4f55':h,'\u5415':l,'\u65bd':s,'\u5f20':z,'\u5b54':k,'\u66f9':c,'\u4e25':y,'\u534e':h,'\u91d1':j,'\u9b4f':w,'\u9676':t,'\u59dc':j,'\u621a':q,'\u8c22':x,'\u90b9':z,'\u55bb':y,'\u67cf':b,'\u6c34':s,'\u7aa6':d,'\u7ae0':z,'\u4e91':y,'\u82cf':s,'\u6f58':p,'\u845b':g,'\u595a':x,'\u8303':f,'\u5f6d':p,'\u90ce':l,'\u9c81':l,'\u97e6':w,'\u660c':c,'\u9a6c':m,'\u82d7':m,'\u51e4':f,'\u82b1':h,'\u65b9':f,'\u4fde':y,'\u4efb':r,'\u8881':y,'\u67f3':l,'\u9146':f,'\u9c8d':b,'\u53f2':s,'\u5510':t,'\u8d39':f,'\u5ec9':l,'\u5c91':c,'\u859b':x,'\u96f7':l,'\u8d3a':h,'\u502a':n,'\u6c64':t,'\u6ed5':t,'\u6bb7':y,'\u7f57':l,'\u6bd5':b,'\u90dd':h,'\u90ac':w,'\u5b89':a,'\u5e38':c,'\u4e50':y,'\u4e8e':y,'\u65f6':s,'\u5085':f,'\u76ae':p,'\u535e':b,'\u9f50':q,'\u5eb7':k,'\u4f0d':w,'\u4f59':y,'\u5143':y,'\u535c':b,'\u987e':g,'\u5b5f':m,'\u5e73':p,'\u9ec4':h,'\u548c':h,'\u7a46':m,'\u8427':x,'\u5c39':y,'\u59da':y,'\u90b5':s,'\u6e5b':z,'\u6c6a':w,'\u7941':q,'\u6bdb':m,'\u79b9':y,'\u72c4':d,'\u7c73':m,'\u8d1d':b,'\u660e':m,'\u81e7':z,'\u8ba1':j,'\u4f0f':f,'\u6210':c,'\u6234':d,'\u8c08':t,'\u5b8b':s,'\u8305':m,'\u5e9e':p,'\u718a':x,'\u7eaa':j,'\u8212':s,'\u5c48':q,'\u9879':x,'\u795d':z,'\u8463':d,'\u6881':l,'\u675c':d,'\u962e':r,'\u84dd':l,'\u95f5':m,'\u5e2d':x,'\u5b63':j,'\u9ebb':m,'\u5f3a':q,'\u8d3e':j,'\u8def':l,'\u5a04':l,'\u5371':w,'\u6c5f':j,'\u7ae5':t,'\u989c':y,'\u90ed':g,'\u6885':m,'\u76db':s,'\u6797':l,'\u5201':d,'\u949f':z,'\u5f90':x,'\u90b1':q,'\u9a86':l,'\u9ad8':g,'\u590f':x,'\u8521':c,'\u7530':t,'\u6a0a':f,'\u80e1':h,'\u51cc':l,'\u970d':h,'\u865e':y,'\u4e07':w,'\u652f':z,'\u67ef':k,'\u661d':z,'\u7ba1':g,'\u5362':l,'\u83ab':m,'\u7ecf':j,'\u623f':f,'\u88d8':q,'\u7f2a':m,'\u5e72':g,'\u89e3':x,'\u5e94':y,'\u5b97':z,'\u4e01':d,'\u5ba3':x,'\u8d32':b,'\u9093':d,'\u90c1':y,'\u5355':s,'\u676d':h,'\u6d2a':h,'\u5305':b,'\u8bf8':z,'\u5de6':z,'\u77f3':s,'\u5d14':c,'\u5409':j,'\u94ae':n,'\u9f9a':g,'\u7a0b':c,'\u5d47':j,'\u90a2':x,'\u6ed1':h,'\u88f4':p,'\u9646':l,'\u8363':r,'\u7fc1':w,'\u8340':x,'\u7f8a':y,'\u65bc':y,'\u60e0':h,'\u7504':z,'\u66f2':q,'\u5bb6':j,'\u5c01':f,'\u82ae':r,'\u7fbf':y,'\u50a8':c,'\u9773':j,'\u6c72':j,'\u90b4':b,'\u7cdc':m,'\u677e':s,'\u4e95':j,'\u6bb5':d,'\u5bcc':f,'\u5deb':w,'\u4e4c':w,'\u7126':j,'\u5df4':b,'\u5f13':g,'\u7267':m,'\u9697':k,'\u5c71':s,'\u8c37':g,'\u8f66':c,'\u4faf':h,'\u5b93':m,'\u84ec':p,'\u5168':q,'\u90d7':x,'\u73ed':b,'\u4ef0':y,'\u79cb':q,'\u4ef2':z,'\u4f0a':y,'\u5bab':g,'\u5b81':n,'\u4ec7':q,'\u683e':l,'\u66b4':b,'\u7518':g,'\u94ad':t,'\u5389':l,'\u620e':r,'\u7956':z,'\u6b66':w,'\u7b26':f,'\u5218':l,'\u666f':j,'\u8a79':z,'\u675f':s,'\u9f99':l,'\u53f6':y,'\u5e78':x,'\u53f8':s,'\u97f6':s,'\u90dc':g,'\u9ece':l,'\u84df':j,'\u8584':b,'\u5370':y,'\u5bbf':s,'\u767d':b,'\u6000':h,'\u84b2':p,'\u90b0':t,'\u4ece':c,'\u9102':e,'\u7d22':s,'\u54b8':x,'\u7c4d':j,'\u8d56':l,'\u5353':z,'\u853a':l,'\u5c60':t,'\u8499':m,'\u6c60':c,'\u4e54':q,'\u9634':y,'\u9b31':y,'\u80e5':x,'\u80fd':n,'\u82cd':c,'\u53cc':s,'\u95fb':w,'\u8398':s,'\u515a':d,'\u7fdf':z,'\u8c2d':t,'\u8d21':g,'\u52b3':l,'\u9004':p,'\u59ec':j,'\u7533':s,'\u6276':f,'\u5835':d,'\u5189':r,'\u5bb0':z,'\u90e6':l,'\u96cd':y,'\u90e4':x,'\u74a9':q,'\u6851':s,'\u6842':g,'\u6fee':p,'\u725b':n,'\u5bff':s,'\u901a':t,'\u8fb9':b,'\u6248':h,'\u71d5':y,'\u5180':j,'\u90cf':j,'\u6d66':p,'\u5c1a':s,'\u519c':n,'\u6e29':w,'\u522b':b,'\u5e84':z,'\u664f':y,'\u67f4':c,'\u77bf':q,'\u960e':y,'\u5145':c,'\u6155':m,'\u8fde':l,'\u8339':r,'\u4e60':x,'\u5ba6':h,'\u827e':a,'\u9c7c':y,'\u5bb9':r,'\u5411':x,'\u53e4':g,'\u6613':y,'\u614e':s,'\u6208':g,'\u5ed6':l,'\u5ebe':y,'\u7ec8':z,'\u66a8':j,'\u5c45':j,'\u8861':h,'\u6b65':b,'\u90fd':d,'\u803f':g,'\u6ee1':m,'\u5f18':h,'\u5321':k,'\u56fd':g,'\u6587':w,'\u5bc7':k,'\u5e7f':g,'\u7984':l,'\u9619':q,'\u4e1c':d,'\u6b27':o,'\u6bb3':s,'\u6c83':w,'\u5229':l,'\u851a':w,'\u8d8a':y,'\u5914':k,'\u9686':l,'\u5e08':s,'\u5de9':g,'\u538d':s,'\u8042':n,'\u6641':c,'\u52fe':g,'\u6556':a,'\u878d':r,'\u51b7':l,'\u8a3e':z,'\u8f9b':x,'\u961a':k,'\u90a3':n,'\u7b80':j,'\u9976':r,'\u7a7a':k,'\u66fe':z,'\u6bcd':m,'\u6c99':s,'\u4e5c':n,'\u517b':y,'\u97a0':j,'\u987b':x,'\u4e30':f,'\u5de2':c,'\u5173':g,'\u84af':k,'\u76f8':x,'\u67e5':z,'\u540e':h,'\u8346':j,'\u7ea2':h,'\u6e38':y,'\u7afa':z,'\u6743':q,'\u902f':l}");
		// Lowercase, toneless output, so each converted character contributes one lowercase
		// letter, the first of its first reading; a character with several readings always uses
		// the first.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, ContactsContract.Contacts.DISPLAY_NAME);
		String fullname = "";
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				fullname = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// Contacts without a display name are skipped before any pinyin work.
				if (fullname == null || "".equals(fullname)) {
					continue;
				}
				String chinese = fullname;
				// xin is the first character and name the rest; for a one-character name, name is
				// empty and only xin counts.
				String xin = fullname.substring(0, 1);
				String name = fullname.substring(1, fullname.length());
				StringBuffer pybf = new StringBuffer();
				StringBuffer pybf2 = new StringBuffer();

				// isNull is true when xin is not a key of the table, so the whole name is
				// converted character by character and then lowercased.
				if (obj.isNull(xin)) {// 第一个字不是字典中的姓氏
					char[] arr = chinese.toCharArray();
					for (int j = 0; j < arr.length; j++) {
						// Worked: a char above 128 goes through PinyinHelper and adds one letter,
						// or nothing if it has no reading; ASCII letters are kept; digits, spaces
						// and punctuation become '#'. "Ann Lee" gives "Ann#Lee", lowercased to
						// "ann#lee".
						if (arr[j] > 128) {
							try {
								String[] pinyinArray = PinyinHelper
										.toHanyuPinyinStringArray(arr[j],
												defaultFormat);
								if (pinyinArray != null && pinyinArray.length > 0) {
									pybf2.append(pinyinArray[0].charAt(0));
								}
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						} else if (Character.isLetter(arr[j])) {
							pybf2.append(arr[j]);
						} else {
							pybf2.append("#");
						}
					}
					pybf.append(pybf2.toString().replaceAll("\\W", "#").trim()
							.toLowerCase());
				} else {// 字典中有姓氏
					// Here the surname's letter comes from the table and only the rest of the name
					// is converted; this branch does not lowercase, so ASCII capitals in the given
					// name stay uppercase.
					char[] arr = name.toCharArray();
					for (int j = 0; j < arr.length; j++) {
						if (arr[j] > 128) {
							try {
								String[] pinyinArray = PinyinHelper
										.toHanyuPinyinStringArray(arr[j],
												defaultFormat);
								if (pinyinArray != null && pinyinArray.length > 0) {
									pybf2.append(pinyinArray[0].charAt(0));
								}
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						} else if (Character.isLetter(arr[j])) {
							pybf2.append(arr[j]);
						} else {
							pybf2.append("#");
						}
					}
					// obj.get returns the letter stored for xin, so the result is that letter
					// followed by the initials of the rest of the name.
					pybf.append(obj.get(xin)
							+ pybf2.toString().replaceAll("\\W", "#").trim());
				}

				// Pinyin is built for every named contact, but only those flagged with a phone
				// number become entries. Their mobile is getPhoneNumber's first number, "" when
				// none exist; department and mobile2 start empty, placing new entries in the
				// ungrouped set.
				if (cursor.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					Contacter contacter = new Contacter();
					contacter.setPinyin(pybf.toString()
							.replaceAll("\\W", "#").trim());
					contacter.setName(fullname);
					contacter.setId(id);
					contacter.setMobile(getPhoneNumber(id).get(0));
					contacter.setDepartment("");
					contacter.setMobile2("");
					arrayList.add(contacter);
					MyUtil.Log("Status", "fullname..." + fullname + ","
							+ contacter.getPinyin());
				}

			}
		}
		return arrayList;
	}
	
	/**
	 * 从数据库中获取所有的联系人
	 * 
	 * @return
	 */
	public ArrayList<Contacter> getContacterListFromDB() {
		String tableName = "pcontacttable";

		ArrayList<Contacter> contacterList = new ArrayList<Contacter>();

		// Returns contacts for display in initial order: empty groups become the placeholder
		// label, mobile2 is blanked, empty pinyin becomes "#", and unnamed rows are dropped.
		String sql = "SELECT id, contactername,department,mobile,mobile2,namepinyin FROM  "
				+ tableName;

		sql += " order by contactername";
		Cursor cursor = null;
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);

			while (cursor.moveToNext()) {
				Contacter contacter = new Contacter();
				contacter.setName(cursor.getString(1));
				String groupName = cursor.getString(2);
				// The placeholder label replaces "" here, so these objects carry the label rather
				// than the stored value.
				if ("".equals(groupName)) {
					groupName = "我的联系人";
				}
				contacter.setId(cursor.getString(0));
				contacter.setDepartment(groupName);
				contacter.setMobile(cursor.getString(3));
				contacter.setMobile2("");
				// A name without initials is listed under '#', the index's first entry.
				String pinyin = cursor.getString(5);
				contacter.setPinyin(pinyin == null || "".equals(pinyin) ? "#" : pinyin);
				// Rows with an empty or null name are skipped after being built, so they never
				// reach the list.
				if (contacter.getName() == null
						|| "".equals(contacter.getName())) {
					continue;
				}

				contacterList.add(contacter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();

		}

		Collections.sort(contacterList, new Comparator<Contacter>() {
			@Override
			public int compare(Contacter w1, Contacter w2) {
				MyUtil.Log(
						"Status",
						"w1.name:" + w1.getName() + "," + w1.getPinyin()
								+ "...w2.name:" + w2.getName() + ","
								+ w2.getPinyin());
				// Worked: '#' is 35 and 'a' is 97, so "#" entries sort before lowercase initials
				// (35 - 97 = -62); uppercase initials, 65 to 90, fall between. Each comparison
				// also writes a log line.
				return w1.getPinyin().charAt(0) - w2.getPinyin().charAt(0);
			}
		});
		return contacterList;
	}

	/**
	 * 将通讯录写入本地数据库
	 * 
	 * @param contacterList
	 * @return
	 * @throws Exception
	 */
	public int writeContacterToDB(List<Contacter> contacterList)
			throws Exception {
		String sql;
		int counter = 0;
		String tableName = "pcontacttable";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			// A null list deletes nothing and returns 0.
			if (contacterList != null) {
				SQLiteDatabase db = dbHelper.getDataBase();
				db.beginTransaction();
				// 删除本地数据库
				sql = "delete from " + tableName;
				db.execSQL(sql);
				// 写入数据库中
				for (int i = 0; i < contacterList.size(); i++) {
					Contacter contacter = contacterList.get(i);
					sql = "insert into "
							+ tableName
							+ " "
							+ "(id,contactername,department,mobile,mobile2,namepinyin)"
							+ "values(?,?,?,?,?,?)";
					// counter is the return value, one per inserted row; the id written is the
					// provider contact id set by getContacterList.
					counter++;
					db.execSQL(sql, new Object[] {
							String.valueOf(contacter.getId()),
							String.valueOf(contacter.getName()),
							String.valueOf(contacter.getDepartment()),
							String.valueOf(contacter.getMobile()),
							String.valueOf(contacter.getMobile2()),
							String.valueOf(contacter.getPinyin()) });
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} finally {
			dbHelper.close();
		}
		return counter;
	}

	/**
	 * 重命名组名称
	 * 
	 * @param oldName
	 * @param newName
	 */
	public void renameGroup(String oldName, String newName) {
		// Moves every row of oldName to newName; renaming onto an existing group merges the two,
		// since groups are only department values.
		String sql = "update pcontacttable set department=?"
				+ " where department=?";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			SQLiteDatabase db = dbHelper.getDataBase();
			MyUtil.Log("Status", sql);
			db.execSQL(sql, new Object[] { String.valueOf(newName),
					String.valueOf(oldName) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 删除组
	 * 
	 * @param groupName
	 */
	public void deleteGroup(String groupName) {
		// Rows are kept and only lose their group; they then show under the placeholder label in
		// getDepartmentDesp and getContacterListFromDB.
		String sql = "update pcontacttable set department=''"
				+ " where department=?";
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			SQLiteDatabase db = dbHelper.getDataBase();
			MyUtil.Log("Status", sql);
			db.execSQL(sql, new Object[] { String.valueOf(groupName) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 编辑联系人
	 * 
	 * @param oldContacter
	 * @param newContacter
	 * @return
	 */
	public boolean editContacter(Contacter oldContacter, Contacter newContacter) {
		// Rows are found by the old mobile, so every row sharing that number takes the new values;
		// id and mobile2 are left unchanged. Returns false only when opening or execSQL throws; an
		// update matching no row still returns true.
		String sql = "update pcontacttable set department=?"
				+ ",contactername=?"
				+ ",mobile=?"
				+ ", namepinyin=?"
				+ " where mobile=?";

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			SQLiteDatabase db = dbHelper.getDataBase();
			MyUtil.Log("Status", sql);
			db.execSQL(sql, new Object[] {
					String.valueOf(newContacter.getDepartment()),
					String.valueOf(newContacter.getName()),
					String.valueOf(newContacter.getMobile()),
					String.valueOf(newContacter.getPinyin()),
					String.valueOf(oldContacter.getMobile()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.close();
		}
		return true;
	}

	/**
	 * 删除指定的联系人
	 * 
	 * @param contacter
	 * @return
	 */
	public boolean deleteContacter(Contacter contacter) {
		// Deletes every row with this mobile; returns true even when none matched.
		String sql = "delete from pcontacttable " + " where mobile=?";
		boolean flag = true;
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			SQLiteDatabase db = dbHelper.getDataBase();
			MyUtil.Log("Status", sql);
			db.execSQL(sql, new Object[] { String.valueOf(contacter.getMobile()) });
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			dbHelper.close();
		}
		return flag;
	}

	/**
	 * 新增一联系人
	 * 
	 * @param contacter
	 * @return
	 */
	public boolean newContacter(Contacter contacter) {
		String tableName = "pcontacttable";
		// The id column is not set by this insert, unlike writeContacterToDB.
		String sql = "insert into " + tableName + " "
				+ "(contactername,department,mobile,mobile2,namepinyin)"
				+ "values(?,?,?,?,?)";
		boolean flag = true;
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			SQLiteDatabase db = dbHelper.getDataBase();
			MyUtil.Log("Status", sql);
			db.execSQL(sql, new Object[] {
					String.valueOf(contacter.getName()),
					String.valueOf(contacter.getDepartment()),
					String.valueOf(contacter.getMobile()),
					String.valueOf(contacter.getMobile2()),
					String.valueOf(contacter.getPinyin()) });
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			dbHelper.close();
		}
		return flag;
	}

	/**
	 * 远程将本地更新的数据发回服务器
	 * 
	 * @param url
	 * @return
	 */
	public boolean post(String url) {
		// Sends a GET to url and discards the body; returns false when execute throws, which
		// BasicResponseHandler does for a status of 300 or above.
		boolean flag = true;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			client.execute(get, responseHandler);
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 上传本地通讯录
	 * 
	 * @param userID
	 * @return
	 */
	public boolean uploadContacter(String userID) {
		boolean flag = true;
		String tableName = "pcontacttable";
		String sql = "SELECT contactername,department,mobile,mobile2,namepinyin FROM  "
				+ tableName;

		sql += " order by contactername";
		Cursor cursor = null;
		StringBuffer jsonStr = new StringBuffer();

		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cursor = dbHelper.query(sql);
			// Each row becomes an object with u, g, c and p: user id, department, name and mobile;
			// mobile2 and pinyin are read into the Contacter but not sent.
			jsonStr.append("{'acount':" + userID + "," + "'contacterlist':{");
			JSONArray jArray = new JSONArray();
			while (cursor.moveToNext()) {
				Contacter contacter = new Contacter();
				contacter.setName(cursor.getString(0));
				String groupName = cursor.getString(1);

				contacter.setDepartment(groupName);
				contacter.setMobile(cursor.getString(2));
				contacter.setMobile2("");
				contacter.setPinyin(cursor.getString(4));

				JSONObject jObj = new JSONObject();
				jObj.put("u", userID);
				jObj.put("g", contacter.getDepartment());
				jObj.put("c", contacter.getName());
				jObj.put("p", contacter.getMobile());

				jArray.put(jObj);
			}
			// Nothing is sent for an empty table and flag stays true; otherwise the posted object
			// carries acount and the contacterlist array.
			if (jArray.length() != 0) {
				String url = "https://contacts.example/pcontact/upload.jsp";
				HttpUtil util = new HttpUtil();
				util.postJSONObj(new JSONObject().put("acount", userID).put("contacterlist", jArray), url);
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();

		}
		return flag;
	}

	/**
	 * 从远程下载联系人名单
	 * 
	 * @param url
	 * @return
	 */
	public List<Contacter> downLoadContacterList(String url) {
		List<Contacter> list = new ArrayList<Contacter>();
		try {
			// Expects a JSON array of objects with name, mobile, groupName and namepinyin;
			// getString throws on a missing key, and the catch then returns the entries parsed
			// before that item.
			String content = request(url);
			MyUtil.Log("Status", content);
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobject = (JSONObject) jsonArray.get(i);
				Contacter contacter = new Contacter();
				contacter.setName(jobject.getString("name"));
				contacter.setMobile(jobject.getString("mobile"));
				contacter.setMobile2("");
				contacter.setDepartment(jobject.getString("groupName"));
				contacter.setPinyin(jobject.getString("namepinyin"));
				list.add(contacter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将联系人写入本地手机通讯录中
	 * 
	 * @param contacters
	 * @return
	 */
	public boolean insertContacter(List<Contacter> contacters) {
		boolean flag = false;
		ContentResolver contentResolver = context.getContentResolver();

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Each contact adds three operations to one batch: a raw contact with null account, a
		// structured name and a mobile number. rawContactInsertIndex is reset to the raw contact's
		// position so both data rows back-reference it; worked: the second contact's raw contact
		// sits at index 3.
		int rawContactInsertIndex = ops.size();
		int i = rawContactInsertIndex;
		try {
			for (Contacter c : contacters) {
				i++;
				// name and phone rows refer back to this contact's raw contact insert
				rawContactInsertIndex = ops.size();
				ops.add(ContentProviderOperation
						.newInsert(
								ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
								null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
						.build());
				MyUtil.Log("Status",
						String.valueOf(rawContactInsertIndex));

				String fullname = c.getName();
				// The first character becomes the family name and the rest the given name; an
				// empty name makes substring throw, which the catch turns into false before any
				// operation is applied.
				String xin = fullname.substring(0, 1);
				String name = fullname.substring(1, fullname.length());

				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								xin)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								name).build());
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								c.getMobile()).build());
				MyUtil.Log("Status",
						String.valueOf(rawContactInsertIndex));

			}
			// applyBatch runs all queued operations in one call; true is returned only after it
			// completes.
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 用联系人清单覆盖本地数据库中的联系人
	 * 
	 * @param contacterList
	 * @return
	 */
	public boolean updateContacter(List<Contacter> contacterList) {
		String sql;
		boolean flag = true;
		String tableName = "pcontacttable";
		// Same replace-in-one-transaction as writeContacterToDB but without the id column; any
		// exception is swallowed and reported only as false.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();

			if (contacterList != null) {
				SQLiteDatabase db = dbHelper.getDataBase();
				db.beginTransaction();
				// 删除本地数据库
				sql = "delete from " + tableName;
				db.execSQL(sql);
				// 写入数据库中
				for (int i = 0; i < contacterList.size(); i++) {
					Contacter contacter = contacterList.get(i);
					sql = "insert into "
							+ tableName
							+ " "
							+ "(contactername,department,mobile,mobile2,namepinyin)"
							+ "values(?,?,?,?,?)";
					db.execSQL(sql, new Object[] {
							String.valueOf(contacter.getName()),
							String.valueOf(contacter.getDepartment()),
							String.valueOf(contacter.getMobile()),
							String.valueOf(contacter.getMobile2()),
							String.valueOf(contacter.getPinyin()) });
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			flag = false;
		} finally {
			dbHelper.close();
		}
		return flag;
	}

}
