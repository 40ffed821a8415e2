/*
 * Shows a table of workers passed in the launching intent, a department spinner filled from
 * DataManager, and a 26-letter index. onCreate builds the spinner and the index in initView, then
 * adds one table row per worker in fillMainLayout. Tapping a letter writes it to testView and
 * calls scroll, which shows the letter, the table's measured height, the tapped view's height and
 * an offset in a dialog. The lifecycle overrides only log their name and call the superclass.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixmevan.R;
import com.ixmevan.econtact.Worker;

import java.util.List;

public class SearchByZZJGActivity extends Activity {
	private TextView[] index;
	private View.OnClickListener indexlster;
	private ScrollView scroll;
	private Spinner departmentSp;
	private TextView testView;
	private TableLayout nameTableLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each lifecycle log uses the tag "method " followed by the callback name, so the order of
		// calls can be traced in logcat.
		Log.i("method ", "onCreate");
		setContentView(R.layout.pecontanct_search_by_zzjg_layout);
		initView();
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		// The intent must carry extras with a "workerlist" parcelable list; if the key is missing,
		// null is passed on and fillMainLayout fails on size().
		List<Worker> workerlist = bundle.getParcelableArrayList("workerlist");

		fillMainLayout(workerlist);
		
	}

	private void scroll(String alph, View v) {
		// Stores the ScrollView in the field each time; this method only reports values in a
		// dialog.
		scroll = (ScrollView) findViewById(R.id.scroll);

		// getMeasuredHeight reads nameTableLayout, which fillMainLayout has already set in
		// onCreate before any tap can arrive.
		String msg = "" + alph + " ; " + nameTableLayout.getMeasuredHeight()
				+ " ; " + v.getHeight();
		// Finds the tapped letter's slot in index by view id, defaulting to 0. index[i] holds
		// letter 'a' + i, so "c" gives 2 and an offset of 2 * 200 = 400.
		int index = 0;
		for (int i = 0; i < this.index.length; i++) {
			if (v.getId() == this.index[i].getId()) {
				index = i;
			}
		}
		index = index * 200;
		msg = msg + " ; " + index;
		new AlertDialog.Builder(this).setMessage(msg).show();
	}

	private void initView() {

		departmentSp = (Spinner) findViewById(R.id.departmentSpinner);
		testView = (TextView) findViewById(R.id.textView1);
		MyUtil u = new MyUtil();
		DataManager dm = new DataManager(this);
		List<String> department = dm.getDepartment();
		String[] departmentlist = u.list2StringArray(department,
				"--请选择部门--", null);

		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, departmentlist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// No selection listener is attached to the spinner here, so choosing a department changes
		// nothing else on screen.
		departmentSp.setAdapter(adapter);

		// One listener serves all 26 letters. Each case sets testView and calls scroll with the
		// lower-case letter; the v case does the two steps in the opposite order with the same
		// result.
		indexlster = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.aIndex:
					testView.setText("a");
					scroll("a", v);
					break;
				case R.id.bIndex:
					testView.setText("b");
					scroll("b", v);
					break;
				case R.id.cIndex:
					testView.setText("c");
					scroll("c", v);
					break;
				case R.id.dIndex:
					testView.setText("d");
					scroll("d", v);
					break;
				case R.id.eIndex:
					testView.setText("e");
					scroll("e", v);
					break;
				case R.id.fIndex:
					testView.setText("f");
					scroll("f", v);
					break;
				case R.id.gIndex:
					testView.setText("g");
					scroll("g", v);
					break;
				case R.id.hIndex:
					testView.setText("h");
					scroll("h", v);
					break;
				case R.id.iIndex:
					testView.setText("i");
					scroll("i", v);
					break;
				case R.id.jIndex:
					testView.setText("j");
					scroll("j", v);
					break;
				case R.id.kIndex:
					testView.setText("k");
					scroll("k", v);
					break;
				case R.id.lIndex:
					testView.setText("l");
					scroll("l", v);
					break;
				case R.id.mIndex:
					testView.setText("m");
					scroll("m", v);
					break;
				case R.id.nIndex:
					testView.setText("n");
					scroll("n", v);
					break;
				case R.id.oIndex:
					testView.setText("o");
					scroll("o", v);
					break;
				case R.id.pIndex:
					testView.setText("p");
					scroll("p", v);
					break;
				case R.id.qIndex:
					testView.setText("q");
					scroll("q", v);
					break;
				case R.id.rIndex:
					testView.setText("r");
					scroll("r", v);
					break;
				case R.id.sIndex:
					testView.setText("s");
					scroll("s", v);
					break;
				case R.id.tIndex:
					testView.setText("t");
					scroll("t", v);
					break;
				case R.id.uIndex:
					testView.setText("u");
					scroll("u", v);
					break;
				case R.id.vIndex:
					scroll("v", v);
					testView.setText("v");
					break;
				case R.id.wIndex:
					testView.setText("w");
					scroll("w", v);
					break;
				case R.id.xIndex:
					testView.setText("x");
					scroll("x", v);
					break;
				case R.id.yIndex:
					testView.setText("y");
					scroll("y", v);
					break;
				case R.id.zIndex:
					testView.setText("z");
					scroll("z", v);
					break;

				}

			}

		};
		// Slots follow alphabetical order, which scroll relies on to turn a view into an offset.
		// The layout must contain all 26 ids, or the loop below throws on a null entry.
		index = new TextView[26];
		index[0] = (TextView) findViewById(R.id.aIndex);
		index[1] = (TextView) findViewById(R.id.bIndex);
		index[2] = (TextView) findViewById(R.id.cIndex);
		index[3] = (TextView) findViewById(R.id.dIndex);
		index[4] = (TextView) findViewById(R.id.eIndex);
		index[5] = (TextView) findViewById(R.id.fIndex);
		index[6] = (TextView) findViewById(R.id.gIndex);
		index[7] = (TextView) findViewById(R.id.hIndex);
		index[8] = (TextView) findViewById(R.id.iIndex);
		index[9] = (TextView) findViewById(R.id.jIndex);
		index[10] = (TextView) findViewById(R.id.kIndex);
		index[11] = (TextView) findViewById(R.id.lIndex);
		index[12] = (TextView) findViewById(R.id.mIndex);
		index[13] = (TextView) findViewById(R.id.nIndex);
		index[14] = (TextView) findViewById(R.id.oIndex);
		index[15] = (TextView) findViewById(R.id.pIndex);
		index[16] = (TextView) findViewById(R.id.qIndex);
		index[17] = (TextView) findViewById(R.id.rIndex);
		index[18] = (TextView) findViewById(R.id.sIndex);
		index[19] = (TextView) findViewById(R.id.tIndex);
		index[20] = (TextView) findViewById(R.id.uIndex);
		index[21] = (TextView) findViewById(R.id.vIndex);
		index[22] = (TextView) findViewById(R.id.wIndex);
		index[23] = (TextView) findViewById(R.id.xIndex);
		index[24] = (TextView) findViewById(R.id.yIndex);
		index[25] = (TextView) findViewById(R.id.zIndex);

		for (int i = 0; i < 26; i++) {
			index[i].setOnClickListener(indexlster);
		}

	}

	private void fillMainLayout(List<Worker> workerlist) {
		nameTableLayout = (TableLayout) findViewById(R.id.contacttable);
		// Stretching all columns lets the four text columns share the full table width.
		nameTableLayout.setStretchAllColumns(true);
		int wc = LayoutParams.WRAP_CONTENT;
		int fp = LayoutParams.FILL_PARENT;

		// Rows follow workerlist order. Each row holds the name, department, mobile and short
		// number as plain TextViews and is added at full width with content height.
		for (int i = 0; i < workerlist.size(); i++) {
			Worker worker = workerlist.get(i);
			TableRow row = new TableRow(this);
			TextView nametext = new TextView(this);
			nametext.setText(worker.getName());
			TextView departtext = new TextView(this);
			departtext.setText(worker.getDepartment());
			TextView mobile = new TextView(this);
			mobile.setText(worker.getMobile());
			TextView shortphone = new TextView(this);
			shortphone.setText(worker.getShortphonnumber());
			row.addView(nametext);
			row.addView(departtext);
			row.addView(mobile);
			row.addView(shortphone);
			nameTableLayout.addView(row,
					new android.widget.TableLayout.LayoutParams(fp, wc));
		}
	}

	@Override
	protected void onDestroy() {
		// Only logs and calls super; nothing else is released here, including the table rows.
		Log.i("method ", "onDestroy");
		super.onDestroy();

	}

	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		Log.i("method ", "onPause");
		super.onPause();
	}

	/*
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		Log.i("method ", "onRestart");
		super.onRestart();
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Log.i("method ", "onResume");
		super.onResume();
	}

	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		Log.i("method ", "onStart");
		super.onStart();
	}

	/*
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		Log.i("method ", "onStop");
		super.onStop();
	}

	/*
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("method ", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only logs; nothing is saved into outState here, so on recreation the table is rebuilt
		// from the intent's worker list.
		Log.i("method ", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

}
