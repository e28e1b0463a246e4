/*
 * Static facade the app uses for stored contents records. Each call fetches the shared DAO from
 * DataBaseAdapter, which opens the database on demand, then runs one query or write and maps the
 * cursor rows into Contents or MCODocumentRoot objects. The read methods close their cursor in a
 * finally block, even when mapping throws. Inserts stamp the row with the current time in
 * DATE_FORMAT_LOG, and Contents.getDateTime parses that same pattern back, so the writer and the
 * reader must stay in step.
 */
package jp.co.dalvozo.mccomic.viewer.database;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.viewer.database.tables.Contents;

public class DataBaseManager
{
	/**
	 * Used both to write and to parse stored dates; because it is year first and zero padded, text
	 * order equals time order, which the DAO's DESC sort on the date column relies on.
	 */
	public static final String DATE_FORMAT_LOG = "yyyy/MM/dd-HH:mm:ss";
	
	public static void databaseClose()
	{
		DataBaseAdapter.close();
	}
	
	public static void databaseOpen(final Context context)
	{
		DataBaseAdapter.open(context);
	}
	
	public static void deleteContents(final Context context)
	{
		// Removes every row in the table.
		DataBaseAdapter.createContentsDao(context).delete();
	}
	
	/**
	 * Removes all rows stored under this content id.
	 */
	public static void deleteContents(final Context context, final String contentId)
	{
		DataBaseAdapter.createContentsDao(context).deleteByContent(contentId);
	}
	
	public static Contents getContent(final Context context, final String contentId)
	{
		Cursor cur = null;
		Contents contents = null;
		
		try
		{
			cur = DataBaseAdapter.createContentsDao(context).selectByContent(contentId);
			// Returns null when no row matches; if several rows share the id, the first in
			// newest-first order is used.
			if (cur.getCount() > 0)
			{
				String url, account, password, date;
				int portNo;

				cur.moveToFirst();
				
				url = cur.getString(cur.getColumnIndex(Contents.COLUMN_URL));
				portNo = cur.getInt(cur.getColumnIndex(Contents.COLUMN_SERVER_PORTNO));
				account = cur.getString(cur.getColumnIndex(Contents.COLUMN_SERVER_ACCOUNT));
				password = cur.getString(cur.getColumnIndex(Contents.COLUMN_SERVER_PASSWORD));
				date = cur.getString(cur.getColumnIndex(Contents.COLUMN_DATE));
				
				// The requested id is reused rather than read back, since the where clause
				// guarantees the row's id equals it.
				contents = new Contents(contentId, url, portNo, account, password, date);
			}
		}
		finally
		{
			if(cur != null)
				cur.close();
		}

		return contents;
	}
	
	public static ArrayList<Contents> getContentsList(final Context context)
	{
		ArrayList<Contents> list = new ArrayList<>();
		Cursor cur = null;
		
		try
		{
			cur = DataBaseAdapter.createContentsDao(context).select();
			
			// moveToFirst returns false on an empty cursor, so an empty table yields an empty
			// list, never null; rows arrive newest first.
			for(boolean ret = cur.moveToFirst(); ret == true; ret = cur.moveToNext())
			{
				String contentId;
				String url, account, password, date;
				int portNo;
				contentId = cur.getString(cur.getColumnIndex(Contents.COLUMN_CONTENT_ID));
				url = cur.getString(cur.getColumnIndex(Contents.COLUMN_URL));
				portNo = cur.getInt(cur.getColumnIndex(Contents.COLUMN_SERVER_PORTNO));
				account = cur.getString(cur.getColumnIndex(Contents.COLUMN_SERVER_ACCOUNT));
				password = cur.getString(cur.getColumnIndex(Contents.COLUMN_SERVER_PASSWORD));
				date = cur.getString(cur.getColumnIndex(Contents.COLUMN_DATE));
				
				list.add((new Contents(contentId, url, portNo, account, password, date)));
			}
		}
		finally
		{
			if(cur != null)
				cur.close();
		}

		return list;
	}
	
	/**
	 * Like getContent but builds only the connection parameters and skips the date; returns null
	 * when no row matches.
	 */
	public static MCODocumentRoot getDocumentRoot(final Context context, final String contentId)
	{
		Cursor cur = null;
		MCODocumentRoot documentRoot = null;
		
		try
		{
			cur = DataBaseAdapter.createContentsDao(context).selectByContent(contentId);
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				documentRoot = new MCODocumentRoot();
				documentRoot.setUrl(cur.getString(cur.getColumnIndex(Contents.COLUMN_URL)));
				documentRoot.setPortNo(cur.getInt(cur.getColumnIndex(Contents.COLUMN_SERVER_PORTNO)));
				documentRoot.setAccount(cur.getString(cur.getColumnIndex(Contents.COLUMN_SERVER_ACCOUNT)));
				documentRoot.setPassword(cur.getString(cur.getColumnIndex(Contents.COLUMN_SERVER_PASSWORD)));
			}
		}
		finally
		{
			if(cur != null)
				cur.close();
		}

		return documentRoot;
	}
	
	public static long insertContents(final Context context, final String contentsId, final MCODocumentRoot documentRoot)
	{
		// Captured in the device's current time zone at the moment of insertion.
		String strData = (String)DateFormat.format(DATE_FORMAT_LOG, Calendar.getInstance());
		Contents content = new Contents(contentsId, documentRoot.getUrl(), documentRoot.getPortNo(),
				documentRoot.getAccount(), documentRoot.getPassword(), strData);
		// The DAO first deletes earlier rows with this id, so the id keeps a single record; the
		// result is the new row id.
		return DataBaseAdapter.createContentsDao(context).insert(content);
	}
}
