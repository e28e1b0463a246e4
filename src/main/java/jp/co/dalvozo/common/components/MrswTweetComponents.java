/*
 * Serializable holder of an issue ID, a scheme and an authority; each getter returns its field
 * passed through MrswTextUtils.getBlankIfEmpty rather than the raw value.
 */
package jp.co.dalvozo.common.components;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * MrswTweetComponents
 * 
 *
 */
public class MrswTweetComponents implements Serializable {
    /**
     * Stored as given, possibly null; only the getters apply getBlankIfEmpty.
     */
    private String issueId   = null;
	private String scheme    = null;
	private String authority = null;

    /**
     * コンストラクタ
     */
    public MrswTweetComponents(String issueId, String scheme, String authority) {
        this.issueId   = issueId;
		this.scheme    = scheme;
		this.authority = authority;
    }

	/**
	 * authority 取得
	 */
	public String getAuthority() {
		return MrswTextUtils.getBlankIfEmpty(this.authority);
	}

    /**
     * IssueId 取得
     */
    public String getIssueId() {
        return MrswTextUtils.getBlankIfEmpty(this.issueId);
    }

	/**
	 * scheme 取得
	 */
	public String getScheme() {
		return MrswTextUtils.getBlankIfEmpty(this.scheme);
	}

    @Override
    public String toString() {
        // Built from the getters, so it shows the getBlankIfEmpty results, not the stored fields.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(" issueId=");
		sb.append(this.getIssueId());
		sb.append(", scheme=");
		sb.append(this.getScheme());
        sb.append(", authority=");
        sb.append(this.getAuthority());
        sb.append(" }");
        return sb.toString();
    }
}
