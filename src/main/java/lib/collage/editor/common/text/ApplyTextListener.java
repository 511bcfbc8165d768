/*
 * Callback for the text step: OK with the resulting text items, or cancel.
 */
package lib.collage.editor.common.text;

import java.util.ArrayList;

public interface ApplyTextListener
{
    void onOk( ArrayList<TextData> texts );
    void onCancel();
}
