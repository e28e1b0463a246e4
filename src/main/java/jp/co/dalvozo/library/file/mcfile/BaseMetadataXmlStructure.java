/*
 * Defines three small mutable value holders that metadata structures embed: a notice and details
 * pair, a name and ruby pair, and a cover src and type pair. They are non-static inner classes, so
 * each instance needs an enclosing BaseMetadataXmlStructure. Subclasses meet that by creating them
 * inside their own instance code. Every getter routes the stored string through
 * MrswTextUtils.getBlankIfEmpty, while setters store the argument unchanged.
 */
package jp.co.dalvozo.library.file.mcfile;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public abstract class BaseMetadataXmlStructure extends BaseXmlStructure {

	/**
	 * MC FileのMetadataのDescription
	 */
	public class MrswDescription {
		private String notice = null;
		private String details = null;

		public String getDetails() {
			return MrswTextUtils.getBlankIfEmpty(details);
		}

		public String getNotice() {
			return MrswTextUtils.getBlankIfEmpty(notice);
		}

		public void setDetails(String details) {
			this.details = details;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}

		@Override
		public String toString() {
			return "{ notice=" + getNotice() +
					", details=" + getDetails() +
					" }";
		}
	}

	/**
	 * MC FileのMetadataのNameAndRuby
	 */
	public class MrswNameAndRuby {
		private String name = null;
		private String ruby = null;

		public String getName() {
			return MrswTextUtils.getBlankIfEmpty(name);
		}

		public String getRuby() {
			return MrswTextUtils.getBlankIfEmpty(ruby);
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setRuby(String ruby) {
			this.ruby = ruby;
		}

		@Override
		public String toString() {
			return "{ name=" + getName() +
					", ruby=" + getRuby() +
					" }";
		}
	}

	/**
	 * MC FileのMetadataのCover(表紙画像)
	 */
	public class MrswCover {
		/**
		 * toString in each holder reads through the getters, not the raw fields, so it shows what
		 * callers would get back.
		 */
		private String src = null;
		// 初期値は"unknown"
		private String type = "unknown";

		public String getSrc() {
			return MrswTextUtils.getBlankIfEmpty(src);
		}

		/**
		 * Unlike src, type starts as "unknown", so a cover whose type was never set still reports
		 * that value here.
		 */
		public String getType() {
			return MrswTextUtils.getBlankIfEmpty(type);
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "{ src=" + getSrc() +
					", type=" + getType() +
					" }";
		}
	}
}
