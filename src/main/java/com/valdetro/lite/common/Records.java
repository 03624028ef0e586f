/*
 * Keeps a short history of opened files in the tab_files table of history.db, behind a lazily
 * created singleton. insert(TreeNode) scans existing rows for the same path: a match is refreshed
 * in place with a new timestamp. Otherwise a row is added, and once the table holds more than
 * RECORD_COUNT rows, the row with the lowest id is removed. queryTabs returns the ten oldest
 * entries as TreeNodes carrying their open flag, and query returns the ten newest as FileInfo path
 * and name pairs.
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

public class Records {

	private static Records _instance = null;

	private final String db = "history.db";
	private final String table = "tab_files";
	private SQLiteDatabase mDb;
	private Context mContext;
	/**
	 * Upper bound on stored rows. Inserting a 21st row triggers one deleteOldRow call, which
	 * brings the table back to 20.
	 */
	private static final int RECORD_COUNT = 20;
	private final String createSQL = "create table if not exists " + table
			+ " (id integer primary key autoincrement, filepath  varchar(1000),isopen integer(2) not null,timestamp long not null)";

	private Records(Context c) {
		mContext = c;
		mDb = mContext.openOrCreateDatabase(db, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		createTable(createSQL);
	}

	public static Records getInstance(Context c) {

		if (_instance == null) {
			_instance = new Records(c);
		}
		return _instance;
	}

	private void createTable(String createSQL) {
		try {
			mDb.execSQL(createSQL);
		} catch (SQLException e) {

		}
	}

	public void clearHistory() {

		String sql = "delete from " + table + " where id>0 ";
		try {
			mDb.execSQL(sql);
			mDb.close();
			_instance = null;
		} catch (SQLException e) {

		}
	}

	public boolean insert(String filePath) {
		boolean isSuccess = false;

		return isSuccess;
	}

	public boolean insert(TreeNode tNode) {
		boolean isSuccess = false;
		// Duplicate detection is a linear scan that compares each row's filepath with the node's
		// path, so even refreshing an existing entry reads the table.
		Cursor cursor = mDb.rawQuery("select * from " + table, null);
		boolean isInsert = true;

		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex("filepath"));
			if (tNode.getFilePath().equals(path)) {
				isInsert = false;
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				update(id + "", tNode);
				break;
			}
		}
		cursor.close();
		if (isInsert) {
			ContentValues values = new ContentValues();

			values.put("filepath", tNode.getFilePath());
			values.put("isopen", tNode.isOpen() ? 1 : 0);
			values.put("timestamp", System.currentTimeMillis());
			try {

				mDb.insert(table, null, values);

				// The count is taken after the insert, so the limit check includes the new row.
				Cursor c = mDb.rawQuery("select count(*) from " + table, null);
				int count = 0;
				while (c.moveToNext()) {
					count = c.getInt(0);
				}
				c.close();

				// Keep only the most recent records
				if (count > RECORD_COUNT) {
					deleteOldRow();
				}
			} catch (SQLException e) {
				// A thrown SQLException is the only path that returns false; refreshing an
				// existing row always reports true.
				return isSuccess;
			}
		}

		return true;
	}

	public void update(String id, TreeNode tNode) {
		try {
			ContentValues values = new ContentValues();
			values.put("filepath", tNode.getFilePath());

			values.put("isopen", tNode.isOpen() ? 1 : 0);
			values.put("timestamp", System.currentTimeMillis());
			String where = "id=?";
			String[] whereValue = { id };
			mDb.update(table, values, where, whereValue);
		} catch (SQLException e) {
		}
	}

	private boolean deleteOldRow() {
		boolean isDelete = false;
		// The lowest autoincrement id is the earliest inserted row, even if update has since given
		// it a newer timestamp; column 0 of select * is id.
		Cursor c = mDb.rawQuery("select * from " + table
				+ " order by id asc limit 1", null);
		while (c.moveToNext()) {
			int rowId = c.getInt(0);
			String where = "id=?";
			String[] whereValue = { rowId + "" };

			try {
				mDb.delete(table, where, whereValue);
			} catch (SQLException e) {
				c.close();
				return isDelete;
			}
			break;
		}
		c.close();
		return true;
	}

	/**
	 * 删除最新的记录行
	 * 
	 * @return
	 */
	boolean deleteLastRow() {
		boolean isDelete = false;
		// last_insert_rowid() yields the rowid of this connection's most recent insert, repeated
		// once per table row. moveToLast reads that id, and the matching row is deleted.
		Cursor c = mDb.rawQuery("select last_insert_rowid() from " + table,
				null);
		while (c.moveToLast()) {
			int rowId = c.getInt(0);
			String where = "id=?";
			String[] whereValue = { rowId + "" };

			try {
				mDb.delete(table, where, whereValue);
			} catch (SQLException e) {
				c.close();
				return isDelete;
			}
			break;
		}
		c.close();
		return true;
	}

	public List<TreeNode> queryTabs() {
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			Cursor c = mDb
					.rawQuery(
							"select id,filepath,isopen,timestamp from " + table
									+ " order by timestamp asc limit 10", null);
			TreeNode t = null;
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("filepath"));
				int open = c.getInt(c.getColumnIndex("isopen"));
				File f = new File(name);
				t = new TreeNode(f);
				t.setOpen(open != 0);
				list.add(t);
			}
			c.close();
			return list;
		} catch (SQLException e) {
		}
		return list;
	}

	public List<FileInfo> query() {
		try {
			List<FileInfo> list = new ArrayList<FileInfo>();
			Cursor c = mDb
					.rawQuery(
							"select id,filepath,timestamp from "
									+ table + " order by timestamp desc limit 10",
							null);
			FileInfo info = null;
			while (c.moveToNext()) {
				info = new FileInfo();
				String filePath = c.getString(c.getColumnIndex("filepath"));
				// The name is the text after the last slash; for example, /sdcard/a.txt gives
				// a.txt. A path with no slash gives lastIndexOf -1, so the whole path becomes the
				// name.
				String fileName = filePath
						.substring(filePath.lastIndexOf("/") + 1, filePath
								.length());

				info.setPath(filePath);
				info.setName(fileName);
				list.add(info);
			}
			c.close();
			return list;
		} catch (SQLException e) {
		}
		return null;
	}

	public void close() {
		mDb.close();
	}
}
