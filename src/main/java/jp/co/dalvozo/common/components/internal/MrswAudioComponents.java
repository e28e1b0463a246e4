/*
 * Describes one audio file by its order, name and path, with a duration set later. Instances
 * compare by order, so lower orders sort first, and compareTo puts a null argument before this
 * object.
 */
package jp.co.dalvozo.common.components.internal;

public class MrswAudioComponents implements Comparable<Object> {

    protected final String filePath;
    protected final String name;
    protected final int order;

    protected int duration;

    public MrswAudioComponents(int order, String name, String filePath) {
        this.order = order;
        this.name = name;
        this.filePath = filePath;
    }

    @Override
    public int compareTo(Object other) {
        if (other == null) {
            return 1;
        }

        return order - ((MrswAudioComponents) other).order;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

}
