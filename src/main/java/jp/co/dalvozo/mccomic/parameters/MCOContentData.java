/*
 * Metadata record for one work that adds no fields: every getter is an override returning the
 * parent's value unchanged, so what a caller reads is exactly what the parent holds. The
 * no-argument constructor only runs the parent's, so any field the parent does not set stays at
 * the parent's default until filled.
 */
package jp.co.dalvozo.mccomic.parameters;

import jp.co.dalvozo.common.parameters.MrswContentData;

public class MCOContentData extends MrswContentData
{
    public MCOContentData()
    {
        super();
    }
    
    @Override
    public String getTitle()
    {
        return super.getTitle();
    }
    
    @Override
    public String getAuthor()
    {
        return super.getAuthor();
    }
    
    @Override
    public String getAuthorRuby()
    {
        return super.getAuthorRuby();
    }
    
    @Override
    public String getTitle2()
    {
        return super.getTitle2();
    }
    
    @Override
    public String getCoverImagePath()
    {
        return super.getCoverImagePath();
    }
    
    /**
     * Returned as the parent holds it, alongside getFileCountMax; a caller turning the two into a
     * percentage, e.g. 3 of 12 files giving 25, must itself guard against a max of 0.
     */
    @Override
    public int getFileCountProgress()
    {
        return super.getFileCountProgress();
    }
    
    @Override
    public int getFileCountMax()
    {
        return super.getFileCountMax();
    }
    
    @Override
    public String getCoverDate()
    {
        return super.getCoverDate();
    }
    
    @Override
    public String getGenre1()
    {
        return super.getGenre1();
    }
    
    @Override
    public String getGenre2()
    {
        return super.getGenre2();
    }
    
    @Override
    public String getRating()
    {
        return super.getRating();
    }
    
    @Override
    public String getNumber()
    {
        return super.getNumber();
    }
    
    @Override
    public String getVolume()
    {
        return super.getVolume();
    }
    
    @Override
    public String getPublisher()
    {
        return super.getPublisher();
    }
    
    @Override
    public String getPublisherRuby()
    {
        return super.getPublisherRuby();
    }
    
    @Override
    public String getKeyword()
    {
        return super.getKeyword();
    }
    
    @Override
    public String getDescriptionDetails()
    {
        return super.getDescriptionDetails();
    }
    
    @Override
    public String getDescriptionNotice()
    {
        return super.getDescriptionNotice();
    }
    
    @Override
    public String getTitleRuby()
    {
        return super.getTitleRuby();
    }
    
    /**
     * The user id comes from the parent's stored value; this method does not consult
     * AppPreferences.
     */
    @Override
    public String getUserId()
    {
        return super.getUserId();
    }
}
