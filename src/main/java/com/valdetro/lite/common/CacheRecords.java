/*
 * Persists a file-tree snapshot and a list of opened files in two tables of the history.db SQLite
 * database, behind a lazily created singleton. Inserts append rows stamped with the current time.
 * queryCache reads the rows back in time order and rebuilds a TreeNode list headed by a root node,
 * but only when the stored root matches the default directory from Settings. clearCache and
 * clearOpenFile empty a table, close the database and drop the singleton, so the next getInstance
 * call reopens it.
 */
package com.valdetro.lite.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valdetro.lite.treeview.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheRecords {

	/**
	 * Shared instance; the Context from the first getInstance call is kept for the life of the
	 * instance.
	 */
	private static CacheRecords _instance = null;

	private List<TreeNode> list;

	private final String db = "history.db";
	private final String cacheTable = "cache";
	private final String openFileTable = "tab_files";
	private SQLiteDatabase mDb;
	private Context mContext;
	private final String createSQL = "create table if not exists "
			+ cacheTable
			+ " (id integer primary key autoincrement, rootpath  varchar(1000),filepath  varchar(1000),expanded integer(2) not null,timestamp long not null)";
	private final String createOpenFileSQL = "create table if not exists "
			+ openFileTable
			+ " (id integer primary key autoincrement, filepath  varchar(1000),filename  varchar(1000),isopen integer(2) not null,timestamp long not null)";

	private CacheRecords(Context c) {
		list = new ArrayList<TreeNode>();
		mContext = c;
		mDb = mContext.openOrCreateDatabase(db, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Both schemas use create if not exists, so reopening an existing database leaves stored
		// rows untouched.
		createTable(createSQL);
		createTable(createOpenFileSQL);
	}

	public static CacheRecords getInstance(Context c) {

		if (_instance == null) {
			_instance = new CacheRecords(c);
		}
		return _instance;
	}

	private void createTable(String createSQL) {
		try {
			mDb.execSQL(createSQL);
		} catch (SQLException e) {
		}
	}

	public void clearCache() {

		// The id>0 condition matches every autoincrement row, so this empties the table. mDb is
		// then closed, and _instance is reset so that the next getInstance call builds a fresh,
		// open instance.
		String sql = "delete from " + cacheTable + " where id>0 ";
		try {
			mDb.execSQL(sql);
			mDb.close();
			_instance = null;
		} catch (SQLException e) {
		}
	}

	public void clearOpenFile() {
		String sql = "delete from " + openFileTable + " where id>0 ";
		try {
			mDb.execSQL(sql);
			mDb.close();
			_instance = null;
		} catch (SQLException e) {
		}
	}

	public boolean insertCache(String rootPath, String filePath) {

		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("rootpath", rootPath);
		values.put("filepath", filePath);
		// New cache rows always start with expanded set to 0, and no method in this class changes
		// that column.
		values.put("expanded", 0);
		values.put("timestamp", System.currentTimeMillis());
		try {

			// The row id returned by insert is not checked; only a thrown SQLException leaves
			// isSuccess false.
			mDb.insert(cacheTable, null, values);
			isSuccess = true;

		} catch (SQLException e) {
		}
		return isSuccess;
	}

	public boolean insertOpenFile(String openPath, String usingPath) {
		ContentValues values = new ContentValues();
		values.put("filepath", openPath);
		values.put("filename", usingPath);
		values.put("isopen", 1);
		values.put("timestamp", System.currentTimeMillis());
		boolean isSuccess = false;
		try {

			mDb.insert(openFileTable, null, values);
			isSuccess = true;

		} catch (SQLException e) {
		}
		return isSuccess;
	}

	public void update(String id, String filePath) {
		try {
			ContentValues values = new ContentValues();
			values.put("filepath", filePath);
			values.put("timestamp", System.currentTimeMillis());
			String where = "id=?";
			String[] whereValue = { id };
			mDb.update(cacheTable, values, where, whereValue);
		} catch (SQLException e) {
		}
	}

	public List<TreeNode> queryCache() {
		list = new ArrayList<TreeNode>();
		try {
			Cursor c = mDb
					.rawQuery(
							"select id,rootpath,filepath,expanded,timestamp from "
									+ cacheTable + " order by timestamp asc",
							null);
			// Each row overwrites rootPath, so the root of the newest row, last in ascending
			// timestamp order, is the one compared below.
			String rootPath = "";
			List<String> ls = new ArrayList<String>();
			while (c.moveToNext()) {
				rootPath = c
						.getString(c.getColumnIndex("rootpath"));
				String filePath = c
						.getString(c.getColumnIndex("filepath"));
				ls.add(filePath);
			}
			c.close();
			// The cached tree is only restored when it belongs to the current default directory
			if (rootPath.equals(Settings.getDefaultDir(mContext))) {
				TreeNode rootNode = new TreeNode(new File(rootPath));
				rootNode.setDirectory(true);
				rootNode.setExpanded(true);
				rootNode.setCache(true);
				rootNode.setLevel(0);
				list.add(rootNode);
				int len = ls.size();
				String[] nodes = new String[len];
				for (int i = 0; i < len; i++) {
					nodes[i] = ls.get(i);
				}
				// getHistoryChild receives the file paths in insertion-time order and builds the
				// child nodes that are appended after the root.
				List<TreeNode> child = rootNode
						.getHistoryChild(rootNode, nodes);

				list.addAll(child);
			} else {
				list.clear();
				// A mismatched root discards the stored snapshot. Because clearCache closes mDb
				// and resets the singleton, callers must fetch a new instance before using the
				// database again.
				clearCache();
			}
			return list;
		} catch (SQLException e) {
		}
		return null;
	}

	public List<TreeNode> queryOpenFile() {
		try {
			Cursor c = mDb
					.rawQuery(
							"select id,filepath,filename,timestamp from "
									+ openFileTable + " order by timestamp asc",
							null);
			List<TreeNode> ls = new ArrayList<TreeNode>();
			while (c.moveToNext()) {
				String filePath = c
						.getString(c.getColumnIndex("filepath"));
				// Only the filepath column is read; filename and isopen are not restored onto the
				// nodes.
				TreeNode t = new TreeNode(new File(filePath));
				ls.add(t);
			}
			c.close();
			return ls;
		} catch (SQLException e) {
		}
		return null;
	}

	public void close() {
		mDb.close();
	}
}
