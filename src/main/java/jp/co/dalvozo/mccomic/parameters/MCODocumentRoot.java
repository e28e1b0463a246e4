/*
 * Serializable root descriptor whose constructors only forward to the parent: empty, or root URL,
 * port, account and password.
 */
package jp.co.dalvozo.mccomic.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentRoot;

public class MCODocumentRoot extends MrswDocumentRoot implements Serializable
{
	public MCODocumentRoot()
	{
		super();
	}
	
	public MCODocumentRoot(String rootUrl, int rootPort, String account, String password)
	{
		super(rootUrl, rootPort, account, password);
	}
}
