/*
 * Axis along which the container measures the pull and moves its child.
 */
package jp.co.dalvozo.common.widgets;

/**
 * {@link MrswOverScrollContainer}の子Viewを引っ張る方向.
 */
public enum OverScrollDirection {
    Horizontal,
    Vertical
}
