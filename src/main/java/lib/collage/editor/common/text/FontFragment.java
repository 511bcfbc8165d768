/*
 * Builds the font picker: each row shows a font's file name without its extension, in that font,
 * and a tap sets the text field's typeface to match. The field and the checked row start from the
 * given TextData, or the first font for a new item. OK copies the given item, keeping its size,
 * colour and matrices, or makes a white one with 36 dp text, then sets the typed text and the
 * checked font and passes it on.
 */
package lib.collage.editor.common.text;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wrongturn.magicphotolab.R;

import java.util.Arrays;

/**
 * Text entry: a text field and the fonts of fonts_array, each shown in its own font. The
 * argument "text_data" is the item to edit (absent for a new one); OK hands a new TextData with
 * the text and font to the FontChoosedListener.
 */
public class FontFragment extends Fragment
{
    public interface FontChoosedListener
    {
        void onOk( TextData textData );
    }

    private FontChoosedListener listener;

    public void setFontChoosedListener( FontChoosedListener listener )
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.lib_fragment_font, container, false );
        final String[] fonts = getResources().getStringArray( R.array.fonts_array );
        final EditText editText = (EditText) view.findViewById( R.id.lib_font_text );
        final ListView list = (ListView) view.findViewById( R.id.lib_font_list );
        final TextData given = getArguments() == null ? null : (TextData) getArguments().getSerializable( "text_data" );

        list.setAdapter( new ArrayAdapter<String>( getContext(), android.R.layout.simple_list_item_single_choice, fonts )
        {
            @Override
            public View getView( int position, View convertView, ViewGroup parent )
            {
                TextView row = (TextView) super.getView( position, convertView, parent );
                // The pattern drops the last dot and what follows it, so "Serif.ttf" shows as
                // "Serif"; a name without a dot is unchanged.
                row.setText( fonts[position].replaceFirst( "\\.[^.]*$", "" ) );
                // TextData.font caches typefaces, so rows reuse fonts already loaded; a font that
                // fails to load shows in the default typeface.
                row.setTypeface( TextData.font( getContext(), fonts[position] ) );
                row.setTextColor( Color.WHITE );
                return row;
            }
        } );
        list.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View v, int position, long id )
            {
                editText.setTypeface( TextData.font( getContext(), fonts[position] ) );
            }
        } );
        int font = 0;
        if( given != null )
        {
            editText.setText( given.message );
            // indexOf gives -1 for a font not in fonts_array, and max turns that into the first
            // font.
            font = Math.max( 0, Arrays.asList( fonts ).indexOf( given.fontName ) );
        }
        // Checking a row in code fires no click, so the field's typeface is set by hand on the
        // next line.
        list.setItemChecked( font, true );
        editText.setTypeface( TextData.font( getContext(), fonts[font] ) );

        view.findViewById( R.id.lib_font_ok ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                TextData data;
                // The given item is copied, so it stays unchanged until the listener takes the
                // result.
                if( given != null )
                    data = new TextData( given );
                else
                {
                    data = new TextData();
                    data.paint.setColor( Color.WHITE );
                    data.paint.setTextSize( 36 * getResources().getDisplayMetrics().density );
                }
                data.message = editText.getText().toString();
                // getCheckedItemPosition gives -1 when no row is checked, and max then falls back
                // to the first font.
                data.setFont( getContext(), fonts[Math.max( 0, list.getCheckedItemPosition() )] );
                if( listener != null )
                    listener.onOk( data );
            }
        } );
        return view;
    }
}
