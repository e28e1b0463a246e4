/*
 * Metadata that keeps title, keyword and description per language key in HashMaps, with languages,
 * cover, cover date and user id shared by all languages. The language-taking getters answer a
 * missing language with a new empty holder or an empty string, and MCFileMetaData's constructor
 * reads through them one language at a time. The per-language title and description setters update
 * one half of a pair without losing the other.
 */
package jp.co.dalvozo.library.file.mcfile;

import java.util.HashMap;
import java.util.Map;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class MCFileMultiLanguageMetaData extends BaseMetadataXmlStructure implements Cloneable {
	private String languages = null;
	private MrswCover cover = new MrswCover();
	private Map<String, MrswNameAndRuby> titles = new HashMap<String, MrswNameAndRuby>();
	private Map<String, String> keywords = new HashMap<String, String>();
	private String coverDate = null;
	private Map<String, MrswDescription> descriptions = new HashMap<String, MrswDescription>();
	private String userId = null;
	
	@Override
	public MCFileMultiLanguageMetaData clone() {
		try {
			return (MCFileMultiLanguageMetaData) super.clone();
		}
		catch(CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
	
	public MrswCover getCover() {
		return cover;
	}
	
	public String getCoverDate() {
		return MrswTextUtils.getBlankIfEmpty(coverDate);
	}
	
	public MrswDescription getDescription(String lang) {
		// The fresh holder returned for an absent language is not stored, so mutating it has no
		// effect on this object.
		return (descriptions.containsKey(lang)) ? descriptions.get(lang) : new MrswDescription();
	}
	
	public String getKeyword(String lang) {
		// A stored keyword goes through getBlankIfEmpty, while an absent language returns ""
		// without that call.
		return (keywords.containsKey(lang)) ? MrswTextUtils.getBlankIfEmpty(keywords.get(lang)) : "";
	}
	
	public String getLanguages() {
		return MrswTextUtils.getBlankIfEmpty(languages);
	}
	
	public MrswNameAndRuby getTitle(String lang) {
		return (titles.containsKey(lang)) ? titles.get(lang) : new MrswNameAndRuby();
	}
	
	public String getUserId() {
		return MrswTextUtils.getBlankIfEmpty(userId);
	}
	
	public void setCover(MrswCover cover) {
		this.cover = cover;
	}
	
	public void setCoverDate(String coverDate) {
		this.coverDate = coverDate;
	}
	
	public void setDescriptionDetails(String lang, String details) {
		// Reuses the stored holder when present, so an earlier notice survives; the put only
		// matters when the language was absent and a new holder was made. For example,
		// setDescriptionNotice("ja", n) then setDescriptionDetails("ja", d) leaves one holder with
		// both values.
		MrswDescription de = getDescription(lang);
		de.setDetails(details);
		descriptions.put(lang, de);
	}
	
	public void setDescriptionNotice(String lang, String notice) {
		MrswDescription de = getDescription(lang);
		de.setNotice(notice);
		descriptions.put(lang, de);
	}
	
	public void setKeyword(String lang, String keyword) {
		keywords.put(lang, keyword);
	}
	
	public void setLanguages(String languages) {
		this.languages = languages;
	}
	
	public void setTitleName(String lang, String name) {
		MrswNameAndRuby naar = getTitle(lang);
		naar.setName(name);
		titles.put(lang, naar);
	}
	
	public void setTitleRuby(String lang, String ruby) {
		MrswNameAndRuby naar = getTitle(lang);
		naar.setRuby(ruby);
		titles.put(lang, naar);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * An overload taking a language, not an override of Object.toString, which keeps its default
	 * behaviour.
	 */
	public String toString(String lang) {
		return "{ languages=" + getLanguages() +
				", cover=" + getCover() +
				", title=" + getTitle(lang) +
				", keyword=" + getKeyword(lang) +
				", coverDate=" + getCoverDate() +
				", description=" + getDescription(lang) + 
				", userId=" + getUserId() +
				" }";
	}
	
}
