/*
 * Holds one article component's attributes: a kind from the TYPE_ constants, page, asset, range
 * and region ids, two rectangles, a target and a numeric source type, each set and read separately
 * through setters and getters. A static table, built on first use, maps media type strings to
 * numeric source codes. convertTypeStringToCode turns a string into the code that callers store
 * with setSourceType, and toString maps the code back to a string. The is...SourceType checks test
 * the stored code against the same numbers that fill the table, so a new media type needs both the
 * table entry and a matching check.
 */
package jp.co.dalvozo.common.components.internal;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

import jp.co.dalvozo.common.utils.MrswTextUtils;

@SuppressWarnings({ "WeakerAccess", "BooleanMethodIsAlwaysInverted" })
public class MrswArticleComponents {

    public final static int TYPE_UNKNOWN = 0;
    public final static int TYPE_A = 1;
    public final static int TYPE_OBJECT = 2;
    public final static int TYPE_LINK = 3;
    public final static int TYPE_ZOOM = 4;
    public final static String TARGET_FULLSCREEN = "fullscreen";

    // Shared by all instances and null until the first lookup; every method that reads it calls
    // initMimeTypeCodes first.
    private static HashMap<String, Integer> mimeTypeCodes = null;

    private int type = TYPE_UNKNOWN;
    private String pageId = null;
    private String assetId = null;
    private String rangeId = null;
    private String regionId = null;
    private Rect regionRect = null;
    private Rect destinationRect = null;
    private String target = null;
    // 0 until set, and 0 is also what convertTypeStringToCode returns for an unlisted string, so
    // isUnknownSourceType is true in both cases.
    private int sourceType = 0;

    // Reverse lookup by a linear scan, because the map is keyed by string; the table's codes are
    // distinct, so at most one entry matches. For example, 514 yields "image/jpeg", while 0 or any
    // code not in the table yields "unknown".
    private static String convertTypeCodeToString(int code) {
        initMimeTypeCodes();
        String typeString = "unknown";

        for (Map.Entry<String, Integer> entry : mimeTypeCodes.entrySet()) {
            if (entry.getValue() == code) {
                typeString = entry.getKey();
                break;
            }
        }

        return typeString;
    }

    // Fills the map only while it is still null, so later calls return at once. The table groups
    // its codes by kind: 257 is the text entry, 513 to 515 are images, 769 to 771 are video, 1025
    // to 1028 are audio, and 1281 to 1283 are the three vendor application types.
    private static void initMimeTypeCodes() {
        if (mimeTypeCodes == null) {
            mimeTypeCodes = new HashMap<>();
            mimeTypeCodes.put("text/url", 257);
            mimeTypeCodes.put("image/bmp", 513);
            mimeTypeCodes.put("image/jpeg", 514);
            mimeTypeCodes.put("image/png", 515);
            mimeTypeCodes.put("video/m4v", 769);
            mimeTypeCodes.put("video/mp4", 770);
            mimeTypeCodes.put("video/hls", 771);
            mimeTypeCodes.put("audio/3gp", 1025);
            mimeTypeCodes.put("audio/m4a", 1026);
            mimeTypeCodes.put("audio/mp3", 1027);
            mimeTypeCodes.put("audio/wav", 1028);
            mimeTypeCodes.put("application/x-vnd.dalvozo.morissue.htmlpackage", 1281);
            mimeTypeCodes.put("application/x-vnd.dalvozo.morissue.mecl.text", 1282);
            mimeTypeCodes.put("application/x-vnd.dalvozo.morissue.slideshow", 1283);
        }
    }

    // Exact, case-sensitive map lookup: "video/mp4" gives 770, but "VIDEO/MP4", null or any
    // unlisted string gives 0.
    public static int convertTypeStringToCode(String typeString) {
        initMimeTypeCodes();
        Integer code = mimeTypeCodes.get(typeString);

        if (code != null) {
            return code;
        } else {
            return 0;
        }
    }

    // True only for 771, which is "video/hls" in the table; the video checks also accept 771, so
    // an HLS source passes both checks.
    public static boolean isHttpLiveStreamingSourceType(int type) {
        boolean result;

        switch (type) {

            case 771:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // 769 to 771: m4v, mp4 and hls. Keep this in step with the instance isVideoSourceType.
    public static boolean isVideoSourceType(int type) {
        boolean result;

        switch (type) {

            case 769:
            case 770:
            case 771:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // The string getters pass each field through MrswTextUtils.getBlankIfEmpty rather than
    // returning it raw.
    public String getAssetId() {
        return MrswTextUtils.getBlankIfEmpty(assetId);
    }

    // Returns the stored Rect object itself, so any changes a caller makes to it also change this
    // component.
    public Rect getDestinationRect() {
        return destinationRect;
    }

    public String getPageId() {
        return MrswTextUtils.getBlankIfEmpty(pageId);
    }

    public String getRangeId() {
        return MrswTextUtils.getBlankIfEmpty(rangeId);
    }

    public String getRegionId() {
        return MrswTextUtils.getBlankIfEmpty(regionId);
    }

    public Rect getRegionRect() {
        return regionRect;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTarget() {
        return MrswTextUtils.getBlankIfEmpty(target);

    }

    public int getType() {
        return type;
    }

    // 1025 to 1028 are the 3gp, m4a, mp3 and wav entries of the table.
    public boolean isAudioSourceType() {
        boolean result;

        switch (sourceType) {

            case 1025:
            case 1026:
            case 1027:
            case 1028:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    public boolean isHtmlPackageSourceType() {
        boolean result;

        switch (sourceType) {

            case 1281:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // 513 to 515 are the bmp, jpeg and png entries of the table.
    public boolean isImageSourceType() {
        boolean result;

        switch (sourceType) {

            case 513:
            case 514:
            case 515:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    public boolean isMeCLSourceType() {
        boolean result;

        switch (sourceType) {

            case 1282:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    public boolean isSlideshowSourceType() {
        boolean result;

        switch (sourceType) {

            case 1283:
                result = true;
                break;

            default:
                result = false;
                break;

            }

        return result;
    }

    public boolean isTextSourceType() {
        boolean result;

        switch (sourceType) {

            case 257:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // A nonzero code outside the table is not unknown here, and it matches none of the other
    // checks either.
    public boolean isUnknownSourceType() {
        boolean result;

        switch (sourceType) {

            case 0:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // Same codes as the static check, applied to this instance's stored sourceType.
    public boolean isVideoSourceType() {
        boolean result;

        switch (sourceType) {

            case 769:
            case 770:
            case 771:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDestinationRect(Rect destinationRect) {
        this.destinationRect = destinationRect;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setRangeId(String rangeId) {
        this.rangeId = rangeId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionRect(Rect regionRect) {
        this.regionRect = regionRect;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTarget(String targetString) {
        this.target = targetString;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Uses the getters, so the ids appear as getBlankIfEmpty returns them and the source type
    // appears as its table string; for example, sourceType 515 prints as "image/png".
    @Override
    public String toString() {
        String sb = "{ " + "type=" + getType() + ", pageId=" + getPageId() + ", assetId=" +
                getAssetId() + ", rangeId=" + getRangeId() + ", regionId=" + getRegionId() +
                ", regionRect=" + getRegionRect() + ", destinationRect=" + getDestinationRect() +
                ", target=" + getTarget() + ", sourceType=" +
                MrswArticleComponents.convertTypeCodeToString(getSourceType()) + " }";

        return sb;
    }

}
