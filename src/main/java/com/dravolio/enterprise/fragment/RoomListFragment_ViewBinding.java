/*
 * Binds the two views of RoomListFragment from the inflated layout by id and clears them on
 * unbind; findRequiredViewAsType fails at binding time if a view is missing or of another type.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;

public class RoomListFragment_ViewBinding implements Unbinder {
    private RoomListFragment target;

    public RoomListFragment_ViewBinding ( RoomListFragment target , View source ) {
        this.target = target;

        target.rv_rooms = Utils.findRequiredViewAsType( source , R.id.rv_rooms , "field 'rv_rooms'" , EmptyRecyclerView.class );
        target.mEmpty = Utils.findRequiredViewAsType( source , R.id.mEmpty , "field 'mEmpty'" , EmptyStatusView.class );
    }

    @Override
    public void unbind ( ) {
        RoomListFragment target = this.target;
        // A second unbind throws, since the first one already cleared target.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.rv_rooms = null;
        target.mEmpty = null;
    }
}
