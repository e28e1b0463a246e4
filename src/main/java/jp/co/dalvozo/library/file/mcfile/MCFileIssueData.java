/*
 * Mutable in-memory model of an issue: variables by key in MrswVars, headings in MrswToc, bundles
 * in MrswBundles, text-to-speech settings in MrswTts and composition flags in MrswComposition. It
 * also holds a metadata string and MrswAssets and MrswSheets objects, on top of the xmlns, type
 * and version from BaseXmlStructure. Every part is created in a field initializer, so a new
 * instance exposes empty, usable parts. Callers fill it through the element put and set methods,
 * or by changing the maps the getters return, which are the live fields. Nested element classes
 * copy themselves fully through clone, while the top-level clone shares every part.
 */
package jp.co.dalvozo.library.file.mcfile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class MCFileIssueData extends BaseXmlStructure implements Serializable, Cloneable {

    /**
     * Wraps a HashMap of MrswVar, so iterating its entries gives no set order, unlike the
     * LinkedHashMap used by MrswToc and MrswBundles.
     */
    public static class MrswVars implements Serializable {

        public static class MrswVar implements Serializable, Cloneable {

            private String id = null;
            private String src = null;

            @Override
            public MrswVar clone() {
                try {
                    // Object.clone copies each field, and both are Strings, so the copy is
                    // independent of this one. CloneNotSupportedException cannot occur because the
                    // class is Cloneable; the catch only satisfies the checked signature.
                    return (MrswVar) super.clone();
                }
                catch(CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getId() {
                return MrswTextUtils.getBlankIfEmpty(id);
            }

            public String getSrc() {
                return MrswTextUtils.getBlankIfEmpty(src);
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setSrc(String src) {
                this.src = src;
            }

            @Override
            public String toString() {
                return "{ id=" + getId() +
                        ", src=" + getSrc() +
                        " }";
            }
        }

        /**
         * Each key is chosen by the caller and is not checked against the id of the MrswVar it
         * maps to.
         */
        private HashMap<String, MrswVar> varMap = new HashMap<>();

        public HashMap<String, MrswVar> getVarMap() {
            // Returns the live map, not a copy, so changes made through it alter this object.
            return varMap;
        }

        public MrswVar getVarMapElement(String key) {
            // Yields null for an absent key, unlike the String getters that go through
            // getBlankIfEmpty.
            return varMap.get(key);
        }

        public void setVarMapElement(String key, MrswVar var) {
            // A repeated key replaces the earlier MrswVar.
            varMap.put(key, var);
        }
    }

    /**
     * Created with the instance, so getVars on a new object returns an empty container rather than
     * null.
     */
    private MrswVars vars = new MrswVars();
    private String metadata = null;

    public static class MrswToc implements Serializable {

        public static class MrswHeading implements Serializable, Cloneable {

            private String id = null;
            private String title = null;
            private String color = null;
            private String backgroundColor = null;
            private String page = null;
            /**
             * parentId and depth are set independently. Nothing here derives depth from the parent
             * or checks that parentId is a key in headingMap.
             */
            private String parentId = null;
            /**
             * A plain int, returned as is by getDepth, so a heading whose depth was never set
             * reports 0.
             */
            private int depth = 0;

            @Override
            public MrswHeading clone() {
                try {
                    // All fields are Strings or an int, so this shallow copy shares nothing
                    // mutable with the source.
                    return (MrswHeading) super.clone();
                }
                catch(CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getBackgroundColor() {
                return MrswTextUtils.getBlankIfEmpty(backgroundColor);
            }

            public String getColor() {
                return MrswTextUtils.getBlankIfEmpty(color);
            }

            public int getDepth() {
                return depth;
            }

            public String getId() {
                return MrswTextUtils.getBlankIfEmpty(id);
            }

            public String getPage() {
                return MrswTextUtils.getBlankIfEmpty(page);
            }

            public String getParentId() {
                return MrswTextUtils.getBlankIfEmpty(parentId);
            }

            public String getTitle() {
                return MrswTextUtils.getBlankIfEmpty(title);
            }

            public void setBackgroundColor(String backgroundColor) {
                this.backgroundColor = backgroundColor;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public void setDepth(int depth) {
                this.depth = depth;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPage(String page) {
                this.page = page;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            @Override
            public String toString() {
                // Reads through the getters, so unset String fields show the getBlankIfEmpty
                // result and depth shows 0.
                return "{ id=" + getId() +
                        ", title=" + getTitle() +
                        ", color=" + getColor() +
                        ", backgroundColor=" + getBackgroundColor() +
                        ", page=" + getPage() +
                        ", parentId=" + getParentId() +
                        ", depth=" + getDepth() +
                        " }";
            }
        }

        /**
         * Insertion-ordered, so iterating yields headings in the order their keys were first put.
         */
        private LinkedHashMap<String, MrswHeading> headingMap = new LinkedHashMap<>();

        public LinkedHashMap<String, MrswHeading> getHeadingMap() {
            return headingMap;
        }

        public MrswHeading getHeadingMapElement(String key) {
            return headingMap.get(key);
        }

        public void putHeadingMapElement(String key, MrswHeading heading) {
            // Putting an existing key replaces the heading but keeps its first position. For
            // example, put a, then b, then a again, and iteration still gives a then b.
            headingMap.put(key, heading);
        }
    }

    private MrswToc toc = new MrswToc();

    public static class MrswBundles implements Serializable {
        public static class MrswBundle implements Serializable, Cloneable {

            /**
             * src and alias are stored apart from the key used in bundleMap, and nothing here ties
             * them together.
             */
            private String src = null;
            private String alias = null;

            @Override
            public MrswBundle clone() {
                try {
                    // Both fields are Strings, so the copy is independent of the source.
                    return (MrswBundle) super.clone();
                }
                catch(CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getAlias() {
                return MrswTextUtils.getBlankIfEmpty(alias);
            }

            public String getSrc() {
                return MrswTextUtils.getBlankIfEmpty(src);
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            public void setSrc(String src) {
                this.src = src;
            }

            @Override
            public String toString() {
                return "{ src=" + getSrc() +
                        ", alias=" + getAlias() +
                        " }";
            }
        }

        /**
         * Insertion-ordered like headingMap, with the same rule for repeated keys.
         */
        private LinkedHashMap<String, MrswBundle> bundleMap = new LinkedHashMap<>();

        public LinkedHashMap<String, MrswBundle> getBundleMap() {
            return bundleMap;
        }

        public MrswBundle getBundleMapElement(String key) {
            // Returns null for an absent key.
            return bundleMap.get(key);
        }

        public void putBundleMapElement(String key, MrswBundle bundle) {
            bundleMap.put(key, bundle);
        }
    }

    private MrswBundles bundles = new MrswBundles();

    public static class MrswTts implements Serializable, Cloneable {

        /**
         * A new MrswTts starts with every flag false and with the string defaults below.
         */
        private boolean enabled = false;
        private boolean changeableSpeaker = false;
        /**
         * Numeric settings are kept as strings. Nothing here parses or range-checks them, so a
         * malformed value is stored and returned unchanged.
         */
        private String speed = "1.0";
        private String pitch = "1.0";
        private String volume = "1.0";
        private String commaPause = "300";
        private String endPause = "800";
        /**
         * Unlike most getters in this file, the MrswTts String getters return the raw field, so
         * userDictionary and ttsTextPtr read as null until set.
         */
        private String userDictionary = null;
        private String defaultSpeaker = "0";
        private String ttsTextPtr = null;
        private boolean supportHighlight = false;

        @Override
        public MrswTts clone() {
            try {
                // Every field is a primitive or a String, so the clone can be changed without
                // affecting the original.
                return (MrswTts) super.clone();
            }
            catch(CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        public String getCommaPause() {
            return commaPause;
        }

        public String getDefaultSpeaker() {
            return defaultSpeaker;
        }

        public String getEndPause() {
            return endPause;
        }

        public String getPitch() {
            return pitch;
        }

        public String getSpeed() {
            return speed;
        }

        public String getTtsTextPtr() {
            return ttsTextPtr;
        }

        public String getUserDictionary() {
            return userDictionary;
        }

        public String getVolume() {
            return volume;
        }

        public boolean isChangeableSpeaker() {
            return changeableSpeaker;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isSupportHighlight() {
            return supportHighlight;
        }

        public void setChangeableSpeaker(boolean changeableSpeaker) {
            this.changeableSpeaker = changeableSpeaker;
        }

        public void setCommaPause(String commaPause) {
            this.commaPause = commaPause;
        }

        public void setDefaultSpeaker(String defaultSpeaker) {
            this.defaultSpeaker = defaultSpeaker;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setEndPause(String endPause) {
            this.endPause = endPause;
        }

        public void setPitch(String pitch) {
            this.pitch = pitch;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public void setSupportHighlight(boolean supportHighlight) {
            this.supportHighlight = supportHighlight;
        }

        public void setTtsTextPtr(String ttsTextPtr) {
            this.ttsTextPtr = ttsTextPtr;
        }

        public void setUserDictionary(String userDictionary) {
            this.userDictionary = userDictionary;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        @Override
        public String toString() {
            // Built from the raw getters, so an unset userDictionary or ttsTextPtr is printed as
            // "null".
            return "{ enabled=" + isEnabled() +
                    ", speed=" + getSpeed() +
                    ", pitch=" + getPitch() +
                    ", volume=" + getVolume() +
                    ", commaPause=" + getCommaPause() +
                    ", endPause=" + getEndPause() +
                    ", userDictionary=" + getUserDictionary() +
                    ", changeableSpeaker=" + isChangeableSpeaker() +
                    ", defaultSpeaker=" + getDefaultSpeaker() +
                    ", ttsTextPtr=" + getTtsTextPtr() +
                    " }";
        }
    }

    private MrswTts tts = new MrswTts();

    public static class MrswComposition implements Serializable, Cloneable {

        private boolean existTag = false;
        private boolean enabled = false;
        private boolean changeableDirection = false;
        private boolean changeableRubyVisibility = false;

        @Override
        public MrswComposition clone() {
            try {
                // Four booleans only, so the copy is fully independent.
                return (MrswComposition) super.clone();
            }
            catch(CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        public boolean isChangeableDirection() {
            return changeableDirection;
        }

        public boolean isChangeableRubyVisibility() {
            return changeableRubyVisibility;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isExistTag() {
            return existTag;
        }

        public void setChangeableDirection(boolean changeableDirection) {
            this.changeableDirection = changeableDirection;
        }

        public void setChangeableRubyVisibility(boolean changeableRubyVisibility) {
            this.changeableRubyVisibility = changeableRubyVisibility;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * This is the setter for existTag despite its shorter name; isExistTag reads the same
         * field.
         */
        public void setExist(boolean existTag) {
            this.existTag = existTag;
        }

        @Override
        public String toString() {
            return "{ enabled=" + isEnabled() +
                    ", changeableDirection=" + isChangeableDirection() +
                    ", changeableRubyVisibility=" + isChangeableRubyVisibility() +
                    " }";
        }
    }

    private MrswComposition composition = new MrswComposition();

    private MrswAssets assets = new MrswAssets();
    private MrswSheets sheets = new MrswSheets();

    @Override
    public MCFileIssueData clone() {
        try {
            // Object.clone copies field references, so vars, toc, bundles, tts, composition,
            // assets and sheets are shared between the copy and this object; a heading put into
            // one is seen by both. The nested clone methods are not called here.
            return (MCFileIssueData) super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public MrswAssets getAssets() {
        // Each part getter returns the stored object itself, so changes made through it act on
        // this instance.
        return assets;
    }

    public MrswBundles getBundles() {
        return bundles;
    }

    public MrswComposition getComposition() {
        return composition;
    }

    public String getMetadata() {
        // Only the metadata string goes through getBlankIfEmpty. The part getters return their
        // fields unchanged, including a null stored through a setter.
        return MrswTextUtils.getBlankIfEmpty(metadata);
    }

    public MrswSheets getSheets() {
        return sheets;
    }

    public MrswToc getToc() {
        return toc;
    }

    public MrswTts getTts() {
        return tts;
    }

    public MrswVars getVars() {
        return vars;
    }

    /**
     * Setters store the reference as given, without copying, so the caller and this object then
     * share it. null is accepted and later returned by the matching getter.
     */
    public void setAssets(MrswAssets assets) {
        this.assets = assets;
    }

    public void setBundles(MrswBundles bundles) {
        this.bundles = bundles;
    }

    public void setComposition(MrswComposition composition) {
        this.composition = composition;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setToc(MrswToc toc) {
        this.toc = toc;
    }

    public void setTts(MrswTts tts) {
        this.tts = tts;
    }

    public void setVars(MrswVars vars) {
        this.vars = vars;
    }
}
