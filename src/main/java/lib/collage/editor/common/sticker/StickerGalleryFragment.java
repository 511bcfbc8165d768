/*
 * Shows the sticker drawables in a grid and keeps the picked ids in selected, in the order they
 * were tapped. The adapter colours each cell by whether its id is in selected, so every change to
 * that list is followed by notifyDataSetChanged. OK copies the list into an int array, clears it
 * and passes the array to the listener; cancel and back clear it and call onCancel. The limit
 * check adds the picks to stickerCount, which the host sets.
 */
package lib.collage.editor.common.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.wrongturn.magicphotolab.R;

import java.util.ArrayList;

/**
 * A grid of stickers: a tap selects or unselects one, OK hands the selected drawable ids over
 * in the order picked, cancel gives up. At most MAX_STICKERS stickers, counting those already
 * placed, may be on the picture.
 */
public class StickerGalleryFragment extends Fragment
{
    public interface StickerGalleryListener
    {
        void onStickersSelected( int[] stickers );
        void onCancel();
    }

    static final int MAX_STICKERS = 10;
    static final int[] STICKER_IDS = { R.drawable.lib_sticker_1, R.drawable.lib_sticker_2, R.drawable.lib_sticker_3,
            R.drawable.lib_sticker_4, R.drawable.lib_sticker_5, R.drawable.lib_sticker_6, R.drawable.lib_sticker_7,
            R.drawable.lib_sticker_8 };
    private StickerGalleryListener listener;
    /**
     * Set by the host; it stays zero until then, so the limit then counts only the current picks.
     */
    private int stickerCount;
    private final ArrayList<Integer> selected = new ArrayList<Integer>();
    private BaseAdapter adapter;

    public void setGalleryListener( StickerGalleryListener listener )
    {
        this.listener = listener;
    }

    /**
     * How many stickers are already placed.
     */
    public void setStickerCount( int count )
    {
        stickerCount = count;
    }

    public void handleBackPress()
    {
        clearSelection();
        if( listener != null )
            listener.onCancel();
    }

    private void clearSelection()
    {
        selected.clear();
        // adapter is null before onCreateView, so a clear before the view exists only empties the
        // list.
        if( adapter != null )
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.lib_fragment_sticker_gallery, container, false );
        // Cells are 72 dp square with an eighth of that as padding on each side; at density 2 a
        // cell is 144 px with 18 px of padding.
        final int size = Math.round( 72 * getResources().getDisplayMetrics().density );
        adapter = new BaseAdapter()
        {
            @Override
            public int getCount() { return STICKER_IDS.length; }

            @Override
            public Object getItem( int position ) { return STICKER_IDS[position]; }

            @Override
            public long getItemId( int position ) { return position; }

            @Override
            public View getView( int position, View convertView, ViewGroup parent )
            {
                // A recycled cell is reused as it is; only a new ImageView needs its size and
                // padding set.
                ImageView image = (ImageView) convertView;
                if( image == null )
                {
                    image = new ImageView( parent.getContext() );
                    image.setLayoutParams( new AbsListView.LayoutParams( size, size ) );
                    image.setPadding( size / 8, size / 8, size / 8, size / 8 );
                }
                image.setImageResource( STICKER_IDS[position] );
                // The background must be set on every call, because a recycled cell may still show
                // the highlight of another sticker.
                image.setBackgroundResource( selected.contains( STICKER_IDS[position] ) ? R.color.selected_color : android.R.color.transparent );
                return image;
            }
        };
        GridView grid = (GridView) view.findViewById( R.id.lib_sticker_grid );
        grid.setAdapter( adapter );
        grid.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View v, int position, long id )
            {
                // Kept boxed: selected.remove with an Integer removes that value, while an int
                // would be taken as an index.
                Integer resId = STICKER_IDS[position];
                // A tap on a picked sticker always unselects it, even at the limit. A new pick
                // needs the total below MAX_STICKERS: with 3 placed and 7 picked, 3 + 7 = 10, so a
                // further tap only shows the toast.
                if( selected.contains( resId ) )
                    selected.remove( resId );
                else if( stickerCount + selected.size() >= MAX_STICKERS )
                    Toast.makeText( getContext(), "You can add up to " + MAX_STICKERS + " stickers", Toast.LENGTH_SHORT ).show();
                else
                    selected.add( resId );
                adapter.notifyDataSetChanged();
            }
        } );
        view.findViewById( R.id.lib_sticker_ok ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The array is built before clearSelection, which empties the list it is read
                // from.
                int[] stickers = new int[selected.size()];
                for( int i = 0; i < stickers.length; i++ )
                    stickers[i] = selected.get( i );
                clearSelection();
                if( listener != null )
                    listener.onStickersSelected( stickers );
            }
        } );
        view.findViewById( R.id.lib_sticker_cancel ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Cancel takes the same path as back: the selection is cleared, then onCancel is
                // called.
                handleBackPress();
            }
        } );
        return view;
    }
}
