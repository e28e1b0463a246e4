/*
 * Holds a set of default styling values plus assets under string keys in insertion order. Each
 * asset has an id and an ordered list of sources. Each source carries a location, a type, six
 * styling strings and a list of ranges, each with an id, type, value and end value. The six
 * styling strings move to and from a MeCLTables object through getMeCLTables and setMeCLTables.
 * The nested types also offer a shallow clone.
 */
package jp.co.dalvozo.library.file.mcfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.mecl.MeCLTables;

public class MrswAssets implements Serializable {
	
	public static class MrswAsset implements Serializable, Cloneable {
		
		public static class MrswSource implements Serializable, Cloneable {

			private String src = null;
			private String type = "unknown";
			private String viewerSetting = "";
			private String formSetting = "";
			private String compSetting = "";
			private String paragStyle = "";
			private String charStyle = "";
			private String font = "";
			/**
			 * Ranges in insertion order; getRangeListElement indexes straight into this list.
			 */
			private ArrayList<MrswRange> rangeList = new ArrayList<MrswRange>();
			
			public MrswSource() {
			}

			/**
			 * Same defaults as the no-argument constructor, except that the type is replaced by
			 * the argument.
			 */
			public MrswSource(String type) {
				this();
				this.type = type;
			}
			
			public void addRangeListElement(MrswRange mrswRange) {
				this.rangeList.add(mrswRange);
			}
			
			@Override
			public MrswSource clone() {
				try {
					// Shallow copy: the clone holds the same rangeList object, so range changes
					// through either source affect both.
					return (MrswSource)super.clone();

				} catch (CloneNotSupportedException e) {
					throw new InternalError(e.toString());
				}
			}
			
			/**
			 * Builds a new MeCLTables on every call from the six styling fields. Setting values on
			 * the returned table does not change this source; setMeCLTables writes values back.
			 */
			public MeCLTables getMeCLTables() {
				MeCLTables meclTables = new MeCLTables();
				meclTables.setViewerSetting(this.viewerSetting);
				meclTables.setFormSetting(this.formSetting);
				meclTables.setCompSetting(this.compSetting);
				meclTables.setParagStyle(this.paragStyle);
				meclTables.setCharStyle(this.charStyle);
				meclTables.setFont(this.font);
				return meclTables;
			}

			public ArrayList<MrswRange> getRangeList() {
				return this.rangeList;
			}

			public MrswRange getRangeListElement(int index) {
				// No bounds check here, so an index outside the list throws from ArrayList.get
				// instead of returning null.
				return this.rangeList.get(index);
			}

			public String getSrc() {
				return MrswTextUtils.getBlankIfEmpty(this.src);
			}

			public String getType() {
				return MrswTextUtils.getBlankIfEmpty(this.type);
			}
			
			public boolean hasMail() {
				// Tests the raw src field, so src must be set first; the test is a case-sensitive
				// prefix match.
				return this.src.startsWith("mailto:");
			}
			
			public boolean hasTel() {
				return this.src.startsWith("tel:");
			}

			public void setMeCLTables(MeCLTables mrswMeCLTables) {
				// Copies all six values out of the given table; the table object itself is not
				// kept.
				this.viewerSetting = mrswMeCLTables.getViewerSetting();
				this.formSetting = mrswMeCLTables.getFormSetting();
				this.compSetting = mrswMeCLTables.getCompSetting();
				this.paragStyle = mrswMeCLTables.getParagStyle();
				this.charStyle = mrswMeCLTables.getCharStyle();
				this.font = mrswMeCLTables.getFont();
			}

			public void setRangeList(ArrayList<MrswRange> rangeList) {
				this.rangeList = rangeList;
			}

			public void setSrc(String src) {
				this.src = src;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String toString() {
				StringBuilder sb = new StringBuilder("{ ");
				sb.append("id=").append(getSrc()).append(", ");
				sb.append("type=").append(getType()).append(", ");
				sb.append("rangeList.size=").append(getRangeList().size());
				sb.append(" }");
				return sb.toString();
			}
		}
		
		private String id = null;
		private ArrayList<MrswSource> sourceList = new ArrayList<MrswSource>();
		
		public MrswAsset() {
		}
		
		public void addSourceListElement(MrswSource mrswSource) {
			this.sourceList.add(mrswSource);
		}

		@Override
		public MrswAsset clone() {
			try {
				return (MrswAsset)super.clone();

			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
		
		public String getId() {
			return MrswTextUtils.getBlankIfEmpty(this.id);
		}

		public ArrayList<MrswSource> getSourceList() {
			return this.sourceList;
		}
		
		/**
		 * Builds a new list of the sources whose getType equals the argument, in source order. The
		 * result is empty, not null, when none match.
		 */
		public ArrayList<MrswSource> getSourceListByType(String type) {
			ArrayList<MrswSource> list = new ArrayList<MrswSource>();
			int size = this.sourceList.size();
			for (int i = 0; i < size; ++i) {
				MrswSource source = this.sourceList.get(i);
				if (source.getType().equals(type)) {
					list.add(source);
				}
			}
			return list;
		}

		public MrswSource getSourceListElement(int index) {
			// No bounds check, as with getRangeListElement: an out-of-range index throws.
			return this.sourceList.get(index);
		}
		
		public boolean hasMeCLText() {
			// Returns true at the first source whose type equals the fixed text type, and false
			// for an empty list.
			for (MrswSource source: this.sourceList) {
				if (source.getType().equals("application/x-vnd.dalvozo.morissue.mecl.text")) {
					return true;
				}
			}
			
			return false;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setSourceList(ArrayList<MrswSource> sourceList) {
			this.sourceList = sourceList;
		}
	}

	/**
	 * Collection-wide type and the same six styling fields a source carries, read out as a table
	 * by getMeCLTables.
	 */
	public static class MrswDefaults implements Serializable, Cloneable {

		private String type = "unknown";
		private String viewerSetting = "";
		private String formSetting = "";
		private String compSetting = "";
		private String paragStyle = "";
		private String charStyle = "";
		private String font = "";

		public MrswDefaults() {
		}

		@Override
		public MrswDefaults clone() {
			try {
				return (MrswDefaults)super.clone();

			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}
		
		/**
		 * Builds a fresh MeCLTables on each call, so toString and any caller each get their own
		 * table.
		 */
		public MeCLTables getMeCLTables() {
			MeCLTables meclTables = new MeCLTables();
			meclTables.setViewerSetting(this.viewerSetting);
			meclTables.setFormSetting(this.formSetting);
			meclTables.setCompSetting(this.compSetting);
			meclTables.setParagStyle(this.paragStyle);
			meclTables.setCharStyle(this.charStyle);
			meclTables.setFont(this.font);
			return meclTables;
		}

		public String getType() {
			return MrswTextUtils.getBlankIfEmpty(this.type);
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

		public void setType(String type) {
			this.type = type;
		}

		public void setViewerSetting(String viewerSetting) {
			this.viewerSetting = viewerSetting;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("{ ");
			sb.append("type=").append(getType()).append(", ");
			// Appends the table built by getMeCLTables, rendered by that object's own toString.
			sb.append("meclTables=").append(getMeCLTables());
			sb.append(" }");
			return sb.toString();
		}
	}

	public static class MrswRange implements Serializable, Cloneable {

		private String id = null;
		private String type = "unknown";
		private String value = null;
		private String valueEnd = null;

		public MrswRange() {
		}

		@Override
		public MrswRange clone() {
			try {
				return (MrswRange)super.clone();

			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		public String getId() {
			return MrswTextUtils.getBlankIfEmpty(this.id);
		}

		public String getType() {
			return MrswTextUtils.getBlankIfEmpty(this.type);
		}

		public String getValue() {
			return MrswTextUtils.getBlankIfEmpty(this.value);
		}

		public String getValueEnd() {
			return MrswTextUtils.getBlankIfEmpty(this.valueEnd);
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setValueEnd(String valueEnd) {
			this.valueEnd = valueEnd;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("{ ");
			sb.append("id=").append(getId()).append(", ");
			sb.append("type=").append(getType()).append(", ");
			sb.append("value=").append(getValue()).append(", ");
			sb.append("valueEnd=").append(getValueEnd());
			sb.append(" }");
			return sb.toString();
		}
	}

	/**
	 * Starts as a fresh MrswDefaults, so getDefaults is non-null unless setDefaults is given null.
	 */
	private MrswDefaults defaults = new MrswDefaults();
	private LinkedHashMap<String, MrswAsset> assetMap = new LinkedHashMap<String, MrswAsset>();
	
	public MrswAssets() {
	}
	
	public LinkedHashMap<String, MrswAsset> getAssetMap() {
		return this.assetMap;
	}

	public MrswDefaults getDefaults() {
		return this.defaults;
	}

	/**
	 * Stores the caller's map object itself, replacing the map and every asset in it at once.
	 */
	public void setAssetMap(LinkedHashMap<String, MrswAsset> assetMap) {
		this.assetMap = assetMap;
	}

	public void setDefaults(MrswDefaults defaults) {
		this.defaults = defaults;
	}
}
