/*
 * Single-language metadata record: title, subtitle, publisher and author as name and ruby pairs, a
 * cover, a description, and plain strings such as volume, genres and rating. It is filled either
 * field by field through setters, or in one step by the constructor that projects an
 * MCFileMultiLanguageMetaData onto one language. String getters route through getBlankIfEmpty,
 * except getPrimaryLanguage, which returns the raw value.
 */
package jp.co.dalvozo.library.file.mcfile;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class MCFileMetaData extends BaseMetadataXmlStructure implements Cloneable {
	private String primaryLanguage = null;
	private String languages = null;
	/**
	 * The cover, name and ruby, and description holders are created in initializers, and as inner
	 * classes they take this object as their enclosing instance.
	 */
	private MrswCover cover = new MrswCover();
	private MrswNameAndRuby title = new MrswNameAndRuby();
	private MrswNameAndRuby title2 = new MrswNameAndRuby();
	private String volume = null;
	private String number = null;
	private MrswNameAndRuby publisher = new MrswNameAndRuby();
	private MrswNameAndRuby author = new MrswNameAndRuby();
	private String keyword = null;
	private String publicationName = null;
	private String genre1 = null;
	private String genre2 = null;
	private String rating = null;
	private String coverDate = null;
	private MrswDescription description = new MrswDescription();
	private String userId = null;
	private boolean mccomicNewsstand = false;

	public MCFileMetaData() {
		
	}
	
	/**
	 * Projects the multi-language data onto one language. The language-keyed title, keyword and
	 * description come from that language, shared values are copied across, and the remaining
	 * fields are reset. primaryLanguage is not assigned, so it stays null. mcFmlmd must be
	 * non-null, since its getters are called directly.
	 */
	public MCFileMetaData(MCFileMultiLanguageMetaData mcFmlmd, String language) {
		this.languages = mcFmlmd.getLanguages();
		// Taken by reference, so this object and mcFmlmd share one MrswCover.
		this.cover = mcFmlmd.getCover();
		// getTitle returns the stored holder when the language has one, so both objects then share
		// it; otherwise it returns a fresh empty holder that mcFmlmd does not keep. The
		// description lookup below follows the same rule.
		this.title = mcFmlmd.getTitle(language);
		// Fields with no multi-language counterpart get fresh empty holders, null or false,
		// replacing the initializer values.
		this.title2 = new MrswNameAndRuby();
		this.volume = null;
		this.number = null;
		this.publisher = new MrswNameAndRuby();
		this.author = new MrswNameAndRuby();
		this.keyword = mcFmlmd.getKeyword(language);
		this.publicationName = null;
		this.genre1 = null;
		this.genre2 = null;
		this.rating = null;
		this.coverDate = mcFmlmd.getCoverDate();
		this.description = mcFmlmd.getDescription(language);
		this.userId = mcFmlmd.getUserId();
		this.mccomicNewsstand = false;
	}

	@Override
	public MCFileMetaData clone() {
		try {
			// Shallow copy: title, cover, description and the other holders are shared with the
			// source.
			return (MCFileMetaData) super.clone();
		}
		catch(CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public MrswNameAndRuby getAuthor() {
		return author;
	}
	
	public MrswCover getCover() {
		return cover;
	}
	
	public String getCoverDate() {
		return MrswTextUtils.getBlankIfEmpty(coverDate);
	}
	
	public MrswDescription getDescription() {
		return description;
	}
	
	public String getGenre1() {
		return MrswTextUtils.getBlankIfEmpty(genre1);
	}
	
	public String getGenre2() {
		return MrswTextUtils.getBlankIfEmpty(genre2);
	}
	
	public String getKeyword() {
		return MrswTextUtils.getBlankIfEmpty(keyword);
	}
	
	public String getLanguages() {
		return MrswTextUtils.getBlankIfEmpty(languages);
	}
	
	public String getNumber() {
		return MrswTextUtils.getBlankIfEmpty(number);
	}

	public String getPrimaryLanguage() {
		// Returned without getBlankIfEmpty, so it can be null, and toString then prints "null" for
		// it.
		return primaryLanguage;
	}
	
	public String getPublicationName() {
		return MrswTextUtils.getBlankIfEmpty(publicationName);
	}
	
	public MrswNameAndRuby getPublisher() {
		return publisher;
	}
	
	public String getRating() {
		return MrswTextUtils.getBlankIfEmpty(rating);
	}
	
	public MrswNameAndRuby getTitle() {
		return title;
	}
	
	public MrswNameAndRuby getTitle2() {
		return title2;
	}
	
	public String getUserId() {
		return MrswTextUtils.getBlankIfEmpty(userId);
	}
	
	public String getVolume() {
		return MrswTextUtils.getBlankIfEmpty(volume);
	}

	public boolean isMccomicNewsstand() {
		return mccomicNewsstand;
	}

	public void setAuthor(MrswNameAndRuby author) {
		this.author = author;
	}

	public void setCover(MrswCover cover) {
		this.cover = cover;
	}

	public void setCoverDate(String coverDate) {
		this.coverDate = coverDate;
	}

	public void setDescription(MrswDescription description) {
		this.description = description;
	}

	public void setGenre1(String genre1) {
		this.genre1 = genre1;
	}

	public void setGenre2(String genre2) {
		this.genre2 = genre2;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public void setMccomicNewsstand(boolean mccomicNewsstand) {
		this.mccomicNewsstand = mccomicNewsstand;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPrimaryLanguage(String primaryLanguage) {
		this.primaryLanguage = primaryLanguage;
	}

	public void setPublicationName(String publicationName) {
		this.publicationName = publicationName;
	}

	public void setPublisher(MrswNameAndRuby publisher) {
		this.publisher = publisher;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setTitle(MrswNameAndRuby title) {
		this.title = title;
	}

	public void setTitle2(MrswNameAndRuby title2) {
		this.title2 = title2;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	@Override
	public String toString() {
		return "{ primaryLanguage=" + getPrimaryLanguage() +
				", languages=" + getLanguages() +
				", cover=" + getCover() +
				", title=" + getTitle() +
				", title2=" + getTitle2() +
				", volume=" + getVolume() +
				", number=" + getNumber() +
				", publisher=" + getPublisher() +
				", author=" + getAuthor() +
				", keyword=" + getKeyword() +
				", publicationName=" + getPublicationName() +
				", genre1=" + getGenre1() +
				", genre2=" + getGenre2() +
				", rating=" + getRating() +
				", coverDate=" + getCoverDate() +
				", description=" + getDescription() +
				", userId=" + getUserId() +
				", mccomicNewsstand=" + isMccomicNewsstand() +
				" }";
	}
}
