/*
 * Base for the mcfile structures: holds the xmlns, type and version strings every subclass shares,
 * stores setter input as given, and returns it through MrswTextUtils.getBlankIfEmpty.
 */
package jp.co.dalvozo.library.file.mcfile;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public abstract class BaseXmlStructure implements Serializable {
	private String xmlns = null;
	private String type = null;
	private String version = "0.0.0";
	
	public String getType() {
		return MrswTextUtils.getBlankIfEmpty(type);
	}
	
	public String getVersion() {
		return MrswTextUtils.getBlankIfEmpty(version);
	}
	
	public String getXmlns() {
		return MrswTextUtils.getBlankIfEmpty(xmlns);
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}
	
}
