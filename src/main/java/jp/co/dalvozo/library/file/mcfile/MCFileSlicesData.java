/*
 * Holds image-slice data: overall width and height, tile width and height, and an ordered list of
 * layers, each with a numeric level, a type and an ordered list of image sources. Callers fill it
 * through the setters and add methods, then read one layer's sources with getImgSrcs. getImgSrcs
 * scans the levels gathered by getLayerLevels and resolves the layer through findLayerByLevel.
 * Both rely on list position i holding the layer whose level is levels[i].
 */
package jp.co.dalvozo.library.file.mcfile;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class MCFileSlicesData extends BaseXmlStructure implements Cloneable {

    private int width = 0;
    private int height = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    /**
     * Layers in insertion order; a layer's index here is the position getLayerLevels and
     * findLayerByLevel use to pair a level with its layer.
     */
    private ArrayList<MrswSlicesLayer> layerList = new ArrayList<MrswSlicesLayer>();

    public static class MrswSlicesLayer implements Cloneable {

        public static class MrswSlicesImg implements Cloneable {

            private String src = null;

            public MrswSlicesImg() {
            }

            @Override
            public MrswSlicesImg clone() {
                try {
                    // The only field is an immutable String, so this field-by-field copy shares
                    // nothing that can change.
                    return (MrswSlicesImg)super.clone();

                } catch (CloneNotSupportedException e) {
                    // Cannot be reached because the class implements Cloneable; wrapping it as an
                    // InternalError spares callers a checked exception.
                    throw new InternalError(e.toString());
                }
            }

            public String getSrc() {
                // The outer getImgSrcs reads the src field directly and so skips this
                // getBlankIfEmpty step.
                return MrswTextUtils.getBlankIfEmpty(this.src);
            }

            public void setSrc(String src) {
                this.src = src;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder("{ ");
                sb.append("src=").append(getSrc());
                sb.append(" }");
                return sb.toString();
            }
        }

        private int level = 0;
        /**
         * Starts as "unknown"; getType passes it through getBlankIfEmpty, while the outer
         * getImgType reads the field raw.
         */
        private String type = "unknown";
        private ArrayList<MrswSlicesImg> imgList = new ArrayList<MrswSlicesImg>();

        public MrswSlicesLayer() {
        }

        public void addImgListElement(MrswSlicesImg mrswSlicesImg) {
            this.imgList.add(mrswSlicesImg);
        }

        @Override
        public MrswSlicesLayer clone() {
            try {
                // Shallow copy: the clone holds the same imgList object, so adding an image
                // through either layer adds it to both.
                return (MrswSlicesLayer)super.clone();

            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        public ArrayList<MrswSlicesImg> getImgList() {
            return this.imgList;
        }

        public MrswSlicesImg getImgListElement(int index) {
            // An index at or past the end yields null, but a negative index passes this check and
            // reaches ArrayList.get, which throws.
            if (this.imgList.size() > index) {
                return this.imgList.get(index);

            } else {
                return null;
            }
        }

        public int getLevel() {
            return this.level;
        }

        public String getType() {
            return MrswTextUtils.getBlankIfEmpty(this.type);
        }

        /**
         * Stores the caller's list object itself, so the caller's later changes to that list show
         * up in this layer.
         */
        public void setImgList(ArrayList<MrswSlicesImg> imgList) {
            this.imgList = imgList;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{ ");
            sb.append("level=").append(getLevel()).append(", ");
            sb.append("type=").append(getType()).append(", ");
            sb.append("imgList.size=").append(getImgList().size());
            sb.append(" }");
            return sb.toString();
        }
    }

    /**
     * Returns the first layer whose level matches, so with duplicate levels the later layers are
     * never found this way.
     */
    private MrswSlicesLayer findLayerByLevel(int level) {
        int[] levels = getLayerLevels();
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i] == level) {
                return getLayerListElement(i);
            }
        }
        return null;
    }

    private int[] getLayerLevels() {
        int size = this.layerList.size();
        // An empty list yields {-1}, not an empty array. For level -1, index 0 then matches,
        // getLayerListElement(0) returns null because the list is empty, and the lookup still ends
        // in null.
        if (size == 0) {
            return new int[]{-1};
        }
        int[] levels = new int[size];
        for (int i = 0; i < size; ++i) {
            levels[i] = getLayerListElement(i).getLevel();
        }
        return levels;
    }

    public void addLayerListElement(MrswSlicesLayer mrswSlicesLayer) {
        this.layerList.add(mrswSlicesLayer);
    }

    @Override
    public MCFileSlicesData clone() {
        try {
            return (MCFileSlicesData)super.clone();

        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Returns the image sources of the first layer at the given level, in list order, or null when
     * no layer has that level. Example: layers at levels 0 and 2, called with 2. levels is {0, 2},
     * so i = 1 matches, findLayerByLevel(2) returns the second layer, and that layer's sources are
     * copied out.
     */
    public String[] getImgSrcs(int level) {
        int[] levels = getLayerLevels();
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i] == level) {
                // Looks the layer up again by level rather than by index i; both reach the same
                // first match.
                MrswSlicesLayer layer = findLayerByLevel(level);
                if (layer == null) {
                    return null;
                }
                int size = layer.getImgList().size();
                String[] srcs = new String[size];
                for (int j = 0; j < size; ++j) {
                    // Reads the raw src field, so an image whose source was never set contributes
                    // null here rather than what getSrc would return.
                    srcs[j] = layer.getImgList().get(j).src;
                }
                return srcs;
            }
        }
        return null;
    }

    public String getImgType() {
        if (this.layerList.size() > 0) {
            // Only the first layer's type is reported, and it is taken raw from the field, not
            // through getType.
            return this.layerList.get(0).type;
        }

        return "unknown";
    }

    public ArrayList<MrswSlicesLayer> getLayerList() {
        return this.layerList;
    }

    public MrswSlicesLayer getLayerListElement(int index) {
        if (this.layerList.size() > index) {
            return this.layerList.get(index);

        } else {
            return null;
        }
    }

    public int getTileHeight() {
        return this.tileHeight;
    }

    public int getTileWidth() {
        return this.tileWidth;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLayerList(ArrayList<MrswSlicesLayer> layerList) {
        this.layerList = layerList;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{ ");
        sb.append("width=").append(getWidth()).append(", ");
        sb.append("height=").append(getHeight()).append(", ");
        sb.append("tileWidth=").append(getTileWidth()).append(", ");
        sb.append("tileHeight=").append(getTileHeight()).append(", ");
        sb.append("layerList.size=").append(getLayerList().size());
        sb.append(" }");
        return sb.toString();
    }
}
