/*
 * Exposes the content metadata of MrswContentData under a type of the magazine package without
 * changing any value. Every override here returns the superclass result as is, so storage,
 * defaults and behavior all live in MrswContentData.
 */
package jp.co.dalvozo.mcmagazine.parameters;

import jp.co.dalvozo.common.parameters.MrswContentData;

/**
 * Adds no fields, so all instance state comes from MrswContentData. Removing an override here
 * would not change what callers get.
 */
public class MCMContentData extends MrswContentData {

	@Override
	public String getAuthor() {
		return super.getAuthor();
	}   // getAuthor

	@Override
	public String getAuthorRuby() {
		return super.getAuthorRuby();
	}   // getAuthorRuby

	@Override
	public String getCoverDate() {
		return super.getCoverDate();
	}

	@Override
	public String getCoverImagePath() {
		return super.getCoverImagePath();
	}   // getCoverImagePath

	@Override
	public String getDescriptionDetails() {
		return super.getDescriptionDetails();
	}   // getDescriptionDetails

	@Override
	public String getDescriptionNotice() {
		return super.getDescriptionNotice();
	}   // getDescriptionNotice

	/**
	 * The two file counts are the only int values here; the other getters return strings.
	 */
	@Override
	public int getFileCountMax() {
		return super.getFileCountMax();
    }   // getFileCountMax

	@Override
	public int getFileCountProgress() {
		return super.getFileCountProgress();
	}   // getFileCountProgress

	@Override
	public String getGenre1() {
		return super.getGenre1();
	}   // getGenre1

	@Override
	public String getGenre2() {
		return super.getGenre2();
	}   // getGenre2

	@Override
	public String getKeyword() {
		return super.getKeyword();
	}   // getKeyword

	@Override
	public String getNumber() {
		return super.getNumber();
	}   // getNumber

	@Override
	public String getPublisher() {
		return super.getPublisher();
	}   // getPublisher

	@Override
	public String getPublisherRuby() {
		return super.getPublisherRuby();
	}   // getPublisherRuby

	@Override
	public String getRating() {
		return super.getRating();
	}   // getRating

	@Override
	public String getTitle() {
		return super.getTitle();
	}   // getTitle

	@Override
	public String getTitle2() {
		return super.getTitle2();
	}   // getTitle2

	@Override
	public String getTitleRuby() {
		return super.getTitleRuby();
	}   // getTitleRuby

	@Override
	public String getUserId() {
		return super.getUserId();
	}   // getUserId

	@Override
	public String getVolume() {
		return super.getVolume();
	}

}
