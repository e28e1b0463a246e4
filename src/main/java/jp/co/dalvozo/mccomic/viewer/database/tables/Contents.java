/*
 * Row model and schema constants for the contents table; the column names are shared by the CREATE
 * statement, the DAO queries and the cursor reads in DataBaseManager. Fields are set only in the
 * constructor. The account, password and date getters turn null into an empty string, while url
 * and content id are returned as stored.
 */
package jp.co.dalvozo.mccomic.viewer.database.tables;

import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.viewer.database.DataBaseManager;

/**
 * BaseColumns supplies the _ID column, which the schema uses as the autoincrement primary key.
 */
public class Contents implements BaseColumns
{
	public static final String COLUMN_CONTENT_ID = "_content_id";
	public static final String COLUMN_DATE = "_date";
	public static final String COLUMN_SERVER_ACCOUNT = "_server_account";
	public static final String COLUMN_SERVER_PASSWORD = "_server_password";
	public static final String COLUMN_SERVER_PORTNO = "_server_port_no";
	public static final String COLUMN_URL = "_url";
	
	public static final String TABLE_NAME = "contents";
	
	private String contentId;	
	private String url;				
	private int portNo;			
	private String account;		
	private String password;		
	private String date;
	
	public Contents(final String contentId, final String url, final int portNo,
			final String account, final String password, final String date)
	{
		this.contentId = contentId;
		this.url = url;
		this.portNo = portNo;
		this.account = account;
		this.password = password;
		this.date = date;
	}
	
	public String getAccount()
	{
		return (this.account == null) ? "" : this.account;
	}
	
	public String getContentId()
	{
		return this.contentId;
	}
	
	public String getDate()
	{
		return (this.date == null) ? "" : this.date;
	}
	
	/**
	 * Returns 0 when no date is stored; otherwise parses with the same pattern used at insertion,
	 * in the default time zone, and throws ParseException when the text does not fit that pattern.
	 */
	public long getDateTime() throws ParseException
	{
		long dstDate = 0;
		
		if(this.date != null)
		{
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					DataBaseManager.DATE_FORMAT_LOG);
			dstDate = dateFormat.parse(this.date).getTime();
		}
		
		return dstDate;
	}
	
	/**
	 * Builds a new parameter object on each call from the null-normalizing getters, so account and
	 * password are never null in it.
	 */
	public MCODocumentRoot getDocumentRoot()
	{
		return new MCODocumentRoot(getUrl(), getPortNo(), getAccount(), getPassword());
	}
	
	public String getPassword()
	{
		return (this.password == null) ? "" : this.password;
	}
	
	public int getPortNo()
	{
		return this.portNo;
	}
	
	public String getUrl()
	{
		return this.url;
	}
}
