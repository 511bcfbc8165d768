/*
 * Callback that receives the TextData of a text item tapped once.
 */
package lib.collage.editor.common.text;

public interface SingleTapListener
{
    void onSingleTap( TextData textData );
}
