/*
 * Opens a single shared SQLite database through one SQLiteOpenHelper instance. When the database
 * is first created, it reads each asset file whose name contains ".sql" and feeds it line by line
 * to a small script splitter. The splitter executes each statement it finds once it reaches a ';'.
 * An upgrade reruns the same creation step. One static lock guards both creating the instance and
 * closing it.
 */
package com.mitera.waterdrop.lib.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mitera.waterdrop.lib.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaseDBManager extends SQLiteOpenHelper {

	/**
	 * File name of the database; changing it makes the helper create a new, empty file and run the
	 * scripts again.
	 */
	public static final String DB_NAME = "hpbr_client.db";
	private Context mContext;

	private static BaseDBManager instance = null;

	private static Lock lock = new ReentrantLock();

	private BaseDBManager(Context context) {
		// Schema version 1; onUpgrade runs only when this number is raised above the version
		// stored in an existing file.
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * 获取数据库对象
	 * 
	 * @return BaseDBManager的实例
	 */
	public static BaseDBManager getInstance(Context context) {
		try {
			lock.lock();
			if (instance == null) {
				// Only the context passed by the first caller is kept; contexts from later calls
				// are ignored.
				instance = new BaseDBManager(context);
			}
		} finally {
			lock.unlock();
		}
		return instance;
	}

	/**
	 * 是数据库创建时，执行的逻辑
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("Create Database......" + DB_NAME);

		BufferedReader in = null;
		InputStream input = null;
		try {
			// Lists the asset root; a name such as "a.sql.txt" also matches, because the test uses
			// contains rather than an ending check.
			String[] sqlFiles = mContext.getAssets().list("");
			for (String f : sqlFiles) {
				if (f.contains(".sql")) {
					long start = System.currentTimeMillis();
					input = mContext.getAssets().open(f);
					in = new BufferedReader(new InputStreamReader(input));
					executeSqlScript(db, in);
					in.close();
					input.close();
					long end = System.currentTimeMillis();
					Logger.d("create table " + f + " time: " + (end - start));
				}
			}
		} catch (SQLException e) {
			Logger.e(e.getMessage());
		} catch (IOException e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * 是数据库更新操作时，执行的逻辑
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns every script against the existing schema; a statement that fails, e.g. creating a
		// table that already exists, is logged by executeSqlScript and parsing goes on.
		onCreate(db);
	}

	@Override
	public void close() {
		try {
			lock.lock();
			Logger.d("Close Database.");
			super.close();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Logger.d("Open Database.");
		super.onOpen(db);
	}

	private void executeSqlScript(SQLiteDatabase db, BufferedReader in) throws IOException {
		String line;
		StringBuilder buffer = new StringBuilder();
		while ((line = in.readLine()) != null) {

			// Comment markers are tested before trimming, so an indented "--" line is not skipped
			// and goes into the statement text.
			if (TextUtils.isEmpty(line) || line.startsWith("#") || line.startsWith("--")) {
				continue;
			}
			Logger.d("###### line : ", line);

			line = line.trim();
			// Only the first ';' on a line ends a statement. For the line "A;B;", "A;" runs now
			// and "B;" stays in the buffer, to run with the next line that has a ';' or at end of
			// file.
			final int pos = line.indexOf(';');
			// 找到结束标志
			if (pos >= 0) {
				final String s = line.substring(0, pos + 1);
				buffer.append(s).append('\n');
				try {
					db.execSQL(buffer.toString());
				} catch (SQLException e) {
					// A failing statement is logged and parsing continues with the next one.
					Logger.exception(e);
				}
				buffer = new StringBuilder();
				// The text after ';' is empty when ';' ends the line; the isEmpty check then keeps
				// the fresh buffer empty.
				if (pos < line.length()) {
					final String s2 = line.substring(pos + 1);
					if (!TextUtils.isEmpty(s2)) {
						buffer.append(s2);
					}
				}
				continue;
			}
			buffer.append(line).append('\n');
		}
		// residue in buffer
		if (buffer.length() > 0) {
			try {
				db.execSQL(buffer.toString());
			} catch (SQLException e) {
				Logger.exception(e);
			}
		}
	}
}
