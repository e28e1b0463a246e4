/*
 * Mutable holder for six MECL table file names, each starting as an empty string, with clone
 * giving an independent copy whose names can be set without touching the original.
 */
package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の設定ファイル名（テーブル）を保持するクラスです。<br>
 */
public class MeCLTables implements Cloneable {

	/** ビューア設定ファイル名 */
	private String viewerSetting = "";

	/** 書式設定ファイル名 */
	private String formSetting = "";

	/** 組版設定ファイル名 */
	private String compSetting = "";

	/** 段落スタイルファイル名 */
	private String paragStyle = "";

	/** 文字スタイルファイル名 */
	private String charStyle = "";

	/** フォント一覧ファイル名 */
	private String font = "";

	/**
	 * コンストラクタ
	 */
	public MeCLTables() {
	}

	/**
	 * Object.clone copies every field, which suffices because all fields are immutable Strings;
	 * the narrowed return type spares callers a cast.
	 */
	@Override
	public MeCLTables clone() {
		try {
			return (MeCLTables) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable, so it becomes an error instead of
			// a checked exception.
			throw new InternalError(e.toString());
		}
	}

	public String getCharStyle() {
		return charStyle;
	}

	public String getCompSetting() {
		return compSetting;
	}

	public String getFont() {
		return font;
	}

	public String getFormSetting() {
		return formSetting;
	}

	public String getParagStyle() {
		return paragStyle;
	}

	public String getViewerSetting() {
		return viewerSetting;
	}

	public void setCharStyle(String charStyle) {
		this.charStyle = charStyle;
	}

	public void setCompSetting(String compSetting) {
		this.compSetting = compSetting;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setFormSetting(String formSetting) {
		this.formSetting = formSetting;
	}

	public void setParagStyle(String paragStyle) {
		this.paragStyle = paragStyle;
	}

	public void setViewerSetting(String viewerSetting) {
		this.viewerSetting = viewerSetting;
	}
}
