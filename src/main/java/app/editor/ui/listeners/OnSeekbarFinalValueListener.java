/*
 * Callback interface whose single method takes a final value as a Number.
 */
package app.editor.ui.listeners;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
