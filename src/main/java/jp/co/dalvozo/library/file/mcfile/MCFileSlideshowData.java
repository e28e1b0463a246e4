/*
 * Holds slideshow data: a spine value, overall width and height, and an ordered list of images,
 * each with its own width, height, id, source and type. Callers build it with the setters and
 * addImgListElement. They then read every source in list order with getImgSrcs, or the first
 * image's type with getImgType.
 */
package jp.co.dalvozo.library.file.mcfile;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class MCFileSlideshowData extends BaseXmlStructure implements Cloneable {

    public static class MrswSlideshowImg implements Cloneable {

        private int width;
        private int height;
        private String id = null;
        private String src = null;
        /**
         * Starts as "unknown"; getType passes it through getBlankIfEmpty, while the outer
         * getImgType reads the field raw.
         */
        private String type = "unknown";

        /**
         * There is no no-argument constructor, so every image is created with its size.
         */
        public MrswSlideshowImg(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public MrswSlideshowImg clone() {
            try {
                // The fields are ints and immutable Strings, so this field-by-field copy shares
                // nothing that can change.
                return (MrswSlideshowImg)super.clone();

            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        public int getHeight() {
            return this.height;
        }

        public String getId() {
            return MrswTextUtils.getBlankIfEmpty(this.id);
        }

        public String getSrc() {
            return MrswTextUtils.getBlankIfEmpty(this.src);
        }

        public String getType() {
            return MrswTextUtils.getBlankIfEmpty(this.type);
        }

        public int getWidth() {
            return this.width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{ ");
            sb.append("id=").append(getId()).append(", ");
            sb.append("width=").append(getWidth()).append(", ");
            sb.append("height=").append(getHeight()).append(", ");
            sb.append("src=").append(getSrc()).append(", ");
            sb.append("type=").append(getType());
            sb.append(" }");
            return sb.toString();
        }
    }

    /**
     * Starts as "top" and getSpine returns it exactly as stored, with no blank substitution.
     */
    private String spine = "top";
    private int width = 0;
    private int height = 0;
    private ArrayList<MrswSlideshowImg> imgList = new ArrayList<MrswSlideshowImg>();

    public MCFileSlideshowData() {
    }

    public void addImgListElement(MrswSlideshowImg mrswSlideshowImg) {
        this.imgList.add(mrswSlideshowImg);
    }

    @Override
    public MCFileSlideshowData clone() {
        try {
            // Shallow copy: the clone holds the same imgList object, so adding or removing images
            // through either object shows in both.
            return (MCFileSlideshowData)super.clone();

        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getHeight() {
        return this.height;
    }

    public ArrayList<MrswSlideshowImg> getImgList() {
        return this.imgList;
    }

    public MrswSlideshowImg getImgListElement(int index) {
        // An index at or past the end yields null; a negative index passes this check and reaches
        // ArrayList.get, which throws.
        if (this.imgList.size() > index) {
            return this.imgList.get(index);

        } else {
            return null;
        }
    }

    /**
     * Returns sources in list order, or null rather than an empty array when there are no images.
     * Example: images with sources "a" and "b" give {"a", "b"}.
     */
    public String[] getImgSrcs() {
        int size = this.imgList.size();
        if (size == 0) {
            return null;
        }

        String[] srcs = new String[size];
        for (int i = 0; i < size; ++i) {
            // Reads the raw src field, so an image whose source was never set contributes null,
            // not the value getSrc would give.
            srcs[i] = this.imgList.get(i).src;
        }

        return srcs;
    }

    public String getImgType() {
        // Reports only the first image's type, raw from the field; "unknown" is returned when the
        // list is empty.
        if (this.imgList.size() > 0) {
            return this.imgList.get(0).type;
        }

        return "unknown";
    }

    public String getSpine() {
        return this.spine;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Stores the caller's list object itself; later changes the caller makes to it show up here.
     */
    public void setImgList(ArrayList<MrswSlideshowImg> imgList) {
        this.imgList = imgList;
    }

    public void setSpine(String spine) {
        this.spine = spine;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{ ");
        sb.append("spine=").append(getSpine()).append(", ");
        sb.append("width=").append(getWidth()).append(", ");
        sb.append("height=").append(getHeight()).append(", ");
        sb.append("imgList.size=").append(getImgList().size());
        sb.append(" }");
        return sb.toString();
    }
}
