/*
 * Collects the viewer settings: cache directory, feature flags, tweet and advertisement
 * components, language codes, service URIs, a background colour and a watermark resource. Some
 * flags follow other fields. Setting tweet or advertisement components turns their flag on only
 * when the component has a non-empty issue id or URL, and setting a watermark resource enables
 * watermarking. decideWorkingLanguageCode chooses the working language from a one-shot specified
 * code or from the supported list. getScreenBackgroundColor falls back to a colour resource chosen
 * by product type when no colour is set.
 */
package jp.co.dalvozo.common.components.internal;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dalvozo.common.components.MrswAdvertisementComponents;
import jp.co.dalvozo.common.components.MrswTweetComponents;
import jp.co.dalvozo.library.R;

public class MrswViewerComponents implements Serializable, Cloneable {

    private String cacheRootDirectoryPath = null;

    private boolean enabledLogging = false;
    private boolean enabledAudioController = true;
    private boolean enabledEditor = false;
    private boolean enabledSpeech = false;
    private boolean enabledTweet = false;
    private boolean enabledAdvertisement = false;

    private MrswTweetComponents tweetComponents = null;
    private MrswAdvertisementComponents advertisementComponents = null;

    private ArrayList<String> languageCodeList = new ArrayList<>();
    private String specifiedLanguageCode = null;
    private String workingLanguageCode = null;

    private String serviceUriWebSearch = null;
    private String serviceUriDictionary = null;

    /**
     * Integer.MIN_VALUE means no colour is set and makes getScreenBackgroundColor use a resource
     * colour; setting MIN_VALUE again restores that fallback.
     */
    private int screenBackgroundColor = Integer.MIN_VALUE;

    private MrswResourceComponents watermarkingResource = null;
    private boolean enabledWatermarking = false;

    public MrswViewerComponents(String cacheRootDirectoryPath) {
        super();

        this.cacheRootDirectoryPath = cacheRootDirectoryPath;
    }

    /**
     * Shallow copy from Object.clone: the clone shares the language list and the tweet,
     * advertisement and watermark objects with this one.
     */
    @Override
    public MrswViewerComponents clone() {
        MrswViewerComponents clone;

        try {
            clone = (MrswViewerComponents) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

        return clone;
    }

    /**
     * An empty or null input gives "" and clears the specified code. Otherwise a non-empty
     * specified code wins as it is, unchecked against the input or the list, and is then cleared
     * so it applies only once. Failing that, the supported list is walked in its own order, and
     * the first entry that matches any input code, ignoring case, wins in the list's spelling:
     * with the list [en, ja] and the input "JA,en", the result is "en". Input codes are not
     * trimmed, so "ja, en" offers " en". No match gives "" and clears the specified code.
     */
    public String decideWorkingLanguageCode(String providedLanguageCodeString) {
        if (TextUtils.isEmpty(providedLanguageCodeString)) {
            this.workingLanguageCode = "";
            this.setSpecifiedLanguageCode(null);
            return "";
        }

        String enabledLanguageCode = this.getSpecifiedLanguageCode();

        if (!TextUtils.isEmpty(enabledLanguageCode)) {
            this.workingLanguageCode = enabledLanguageCode;
            this.setSpecifiedLanguageCode(null);
            return enabledLanguageCode;
        }

        // "ja,en" -> "ja", "en"
        List<String> providedCodeList = Arrays.asList(providedLanguageCodeString.split(","));

        for (String code : this.getLanguageCodeList()) {

            for (String providedCode : providedCodeList) {
                if (code.equalsIgnoreCase(providedCode)) {
                    this.workingLanguageCode = code;
                    return code;
                }
            }

        }

        this.workingLanguageCode = "";
        this.setSpecifiedLanguageCode(null);
        return "";
    }

    public MrswAdvertisementComponents getAdvertisementComponents() {
        return advertisementComponents;
    }

    public String getCacheRootDirectoryPath() {
        return cacheRootDirectoryPath;
    }

    public ArrayList<String> getLanguageCodeList() {
        return languageCodeList;
    }

    /**
     * Uses the stored colour if one is set. Otherwise productType 1, 2 or 3 picks
     * mrsw_background_viewer_mcmagazine, _mccomic or _mccatalog, and any other value picks
     * mrsw_black; the context is used only for this fallback.
     */
    public int getScreenBackgroundColor(Context context, int productType) {
        int color;

        if (screenBackgroundColor == Integer.MIN_VALUE) {

            switch (productType) {
                case 1:
                    color = ContextCompat.getColor(context, R.color.mrsw_background_viewer_mcmagazine);
                    break;
                case 2:
                    color = ContextCompat.getColor(context, R.color.mrsw_background_viewer_mccomic);
                    break;
                case 3:
                    color = ContextCompat.getColor(context, R.color.mrsw_background_viewer_mccatalog);
                    break;
                default:
                    color = ContextCompat.getColor(context, R.color.mrsw_black);
                    break;
            }

        } else {
            color = screenBackgroundColor;
        }

        return color;
    }

    public String getServiceUriDictionary() {
        return serviceUriDictionary;
    }

    public String getServiceUriWebSearch() {
        return serviceUriWebSearch;
    }

    public String getSpecifiedLanguageCode() {
        return specifiedLanguageCode;
    }

    public MrswTweetComponents getTweetComponents() {
        return tweetComponents;
    }

    public MrswResourceComponents getWatermarkingResource() {
        return watermarkingResource;
    }

    public String getWorkingLanguageCode() {
        return workingLanguageCode;
    }

    public boolean isEnabledAdvertisement() {
        return enabledAdvertisement;
    }

    public boolean isEnabledAudioController() {
        return enabledAudioController;
    }

    public boolean isEnabledEditor() {
        return enabledEditor;
    }

    public boolean isEnabledLogging() {
        return enabledLogging;
    }

    public boolean isEnabledSpeech() {
        return enabledSpeech;
    }

    public boolean isEnabledTweet() {
        return enabledTweet;
    }

    public boolean isEnabledWatermarking() {
        return enabledWatermarking;
    }

    public void setAdvertisementComponents(MrswAdvertisementComponents advertisementComponents) {
        this.advertisementComponents = advertisementComponents;

        // Advertising is enabled only when both the component and its URL are present; passing
        // null clears the flag along with the component.
        if (advertisementComponents != null && !TextUtils.isEmpty(advertisementComponents.getUrl())) {
            this.enabledAdvertisement = true;
        } else {
            this.enabledAdvertisement = false;
        }

    }

    public void setEnabledAudioController(boolean enabledAudioController) {
        this.enabledAudioController = enabledAudioController;
    }

    public void setEnabledEditor(boolean enabledEditor) {
        this.enabledEditor = enabledEditor;
    }

    public void setEnabledLogging(boolean enabledLogging) {
        this.enabledLogging = enabledLogging;
    }

    public void setEnabledSpeech(boolean enabledSpeech) {
        this.enabledSpeech = enabledSpeech;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not affect matching; a null argument
     * throws NullPointerException.
     */
    public void setLanguageCodeList(ArrayList<String> languageCodeList) {
        this.languageCodeList = new ArrayList<>(languageCodeList);
    }

    public void setScreenBackgroundColor(int screenBackgroundColor) {
        this.screenBackgroundColor = screenBackgroundColor;
    }

    public void setServiceUriDictionary(String serviceUriDictionary) {
        this.serviceUriDictionary = serviceUriDictionary;
    }

    public void setServiceUriWebSearch(String serviceUriWebSearch) {
        this.serviceUriWebSearch = serviceUriWebSearch;
    }

    public void setSpecifiedLanguageCode(String specifiedLanguageCode) {
        this.specifiedLanguageCode = specifiedLanguageCode;
    }

    public void setTweetComponents(MrswTweetComponents tweetComponents) {
        this.tweetComponents = tweetComponents;

        if (tweetComponents != null && !TextUtils.isEmpty(tweetComponents.getIssueId())) {
            this.enabledTweet = true;
        } else {
            this.enabledTweet = false;
        }

    }

    /**
     * Both overloads replace any earlier watermark and set the flag; no method in this class turns
     * watermarking off again.
     */
    public void setWatermarkingResource(int resId) {
        this.watermarkingResource = new MrswResourceComponents(resId);
        this.enabledWatermarking = true;
    }

    public void setWatermarkingResource(String fullFilePath) {
        this.watermarkingResource = new MrswResourceComponents(fullFilePath);
        this.enabledWatermarking = true;
    }

    /**
     * Goes through the setters so that both flags drop to false along with the components; all
     * other settings stay as they are.
     */
    public void unset() {
        this.setTweetComponents(null);
        this.setAdvertisementComponents(null);
    }

}
