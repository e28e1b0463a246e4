/*
 * Holds text strings under string keys, each entry carrying a page, a region and the text, kept in
 * the order their keys were first added. Entries go in with putStringMapElement and come out one
 * at a time by key. getStringMap returns the live map rather than a copy.
 */
package jp.co.dalvozo.library.file.mcfile;

import java.util.LinkedHashMap;

public class MCFileStringsData extends BaseXmlStructure implements Cloneable {

    public static class MrswString implements Cloneable {

        /**
         * All three fields start null, and the getters return them as stored, without the
         * getBlankIfEmpty step used by the other data classes.
         */
        private String page = null;
        private String region = null;
        private String text = null;

        public MrswString() {
        }

        @Override
        public MrswString clone() {
            try {
                // Copies three references to immutable Strings, so the copy and the original
                // cannot affect each other.
                return (MrswString)super.clone();

            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        public String getPage() {
            return this.page;
        }

        public String getRegion() {
            return this.region;
        }

        public String getText() {
            return this.text;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{ ");
            sb.append("page=").append(getPage()).append(", ");
            sb.append("region=").append(getRegion()).append(", ");
            sb.append("text=").append(getText());
            sb.append(" }");
            return sb.toString();
        }
    }

    /**
     * LinkedHashMap keeps first-insertion order; putting an existing key replaces its value but
     * keeps its original position.
     */
    private LinkedHashMap<String, MrswString> stringMap = new LinkedHashMap<String, MrswString>();

    public MCFileStringsData() {
    }

    @Override
    public MCFileStringsData clone() {
        try {
            // Shallow copy: the clone holds the same stringMap, so a put through either object is
            // visible through both.
            return (MCFileStringsData)super.clone();

        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public LinkedHashMap<String, MrswString> getStringMap() {
        return this.stringMap;
    }

    public MrswString getStringMapElement(String key) {
        // Returns null both when the key is absent and when null was stored under it.
        return this.stringMap.get(key);
    }

    public boolean hasStrings() {
        // True once any key is present, even if its stored value is null.
        return !this.stringMap.isEmpty();
    }

    public void putStringMapElement(String key, MrswString mrswString) {
        this.stringMap.put(key, mrswString);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{ ");
        sb.append("stringMap.size=").append(getStringMap().size());
        sb.append(" }");
        return sb.toString();
    }
}
