/*
 * Callback interface whose single method takes a changed value as a Number.
 */
package app.editor.ui.listeners;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
