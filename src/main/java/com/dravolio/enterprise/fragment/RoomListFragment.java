/*
 * Shows building rows that span a full three-column grid row and, on tap, expands a building into
 * its rooms, one per cell. The host fills the list through setHouses, which also passes the
 * current filter type and the room-state filters. These are kept in fields and reused whenever
 * rooms are fetched. Tapping a room opens its detail screen and saves its row in clickPos. Later
 * RxBus events edit that row and its parent building's statistics, then post event 316 with the
 * count and area changes in a ParamInfo. Rows use node id 0 for buildings, 1 for floors and 2 for
 * rooms.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.room.RoomDetailActivity;
import com.dravolio.enterprise.adapter.RoomHAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseRoomsBean;
import com.dravolio.enterprise.model.LeaseBean;
import com.dravolio.enterprise.model.ParamInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.house.GetHouseStatistics;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoomListFragment extends LazyLoadFragment {
    @BindView(R.id.rv_rooms)
    public EmptyRecyclerView rv_rooms;
    @BindView(R.id.mEmpty)
    public EmptyStatusView mEmpty;
    private RoomHAdapter mAdapter;
    /**
     * Current filter type. It is passed to setCurrCount and getRooms, and its values 0, 1 and 2
     * pick which area total roomInfoChange edits.
     */
    private int currType;
    /**
     * When 0, getGroupCount sums each building's current count instead of its area, and the
     * adapter is told so.
     */
    private int roomCount;
    private List<RoomInfo> houses;
    /**
     * Together with the int filter fields below, copied in setHouses and passed to getRooms each
     * time a building is expanded.
     */
    List<Integer> layoutIds = new ArrayList<>();
    private int    dirty;// 脏
    private int    remodel;// 重修
    private int    noCheckIn;// 禁入
    private int    noRenew;// 禁续
    private int    reserve;// 预定租期
    private int    rent;// 出租租期
    private int    due;// 到期租期
    private int    uncollectedBill;// 未收租期
    /**
     * Adapter position of the last tapped room; every RxBus handler below edits the row at this
     * position.
     */
    private int    clickPos;
    /**
     * Row last picked by a handler; the statistics callback in roomStatusChange writes into
     * whatever this field holds when the response arrives.
     */
    RoomInfo  room         = null;
    private List<RoomInfo> rooms;

    @Override
    protected int setLayoutId ( ) {
        return R.layout.fragment_room_list;
    }

    @Override
    protected void initView ( ) {
        houses = new ArrayList<>( );
        rooms = new ArrayList<>( );
        GridLayoutManager manager = new GridLayoutManager( mContext , 3 );
        // Item view type 2 (a room) takes one of the three columns; building and floor rows take
        // the whole width, so rooms line up three per line beneath them.
        manager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup( ) {
            //用于判断条目所占列数size
            @Override
            public int getSpanSize ( int position ) {
                //当然是group需要占满3列
                return mAdapter.getItemViewType( position ) == 2 ? 1 : manager.getSpanCount( );
            }
        } );
        rv_rooms.setLayoutManager( manager );
        rv_rooms.setEmptyView( mEmpty );
    }

    @Override
    protected void initData ( ) {

    }

    private void initAdapter ( ) {
        // A new adapter is built on every setHouses call over the shared houses list; the last
        // argument tells it whether counts or areas are shown.
        mAdapter = new RoomHAdapter( mContext , houses , currType , roomCount == 0 );
        mAdapter.setOnItemClickListener( ( view , holder , position ) -> {
            RoomInfo info = houses.get( position );
            // 判断选中的item类型
            if ( info.getNodeId( ) == 0 ) {// 0就是楼栋分组，展开或收起
                info.getHouseStatisticsBean( ).setCurrCount( currType );
                if ( info.getHouseStatisticsBean( ).getCurrCount( ) == 0 ) {
                    return;
                }
                addRooms( info , position );
            } else if ( info.getNodeId( ) == 2 ) {// 每个子项都是独立的
                // Saved so the events sent back from the detail screen can find this row again.
                clickPos = position;
                Intent intent = new Intent( mContext , RoomDetailActivity.class );
                intent.putExtra( "roomId" , info.getRoomId( ) );
                intent.putExtra( "houseId" , info.getHouseId( ) );
                intent.putExtra( "houseName" , info.getHouseName( ) );
                startActivity( intent );
            }
        } );
    }

    public void setHouses ( List<GetHouseStatistics> newrooms , List<Integer> layoutIds , int dirty , int remodel , int noCheckIn , int noRenew , int reserve , int rent , int due , int uncollectedBill , int currType , int roomCount ) {
        // houses is null until initView has run; in that case nothing is stored and event 545 is
        // posted instead.
        if ( houses != null ) {
            houses.clear( );
            this.layoutIds = layoutIds;
            this.dirty = dirty;
            this.remodel = remodel;
            this.noCheckIn = noCheckIn;
            this.noRenew = noRenew;
            this.reserve = reserve;
            this.rent = rent;
            this.due = due;
            this.uncollectedBill = uncollectedBill;
            this.currType = currType;
            this.roomCount = roomCount;
            // The list was cleared above, so any expanded rooms are dropped; each statistics
            // record is wrapped in a new row whose count is set for the current filter.
            for ( GetHouseStatistics info : newrooms ) {
                RoomInfo room = new RoomInfo( );
                room.setHouseStatisticsBean( info );
                room.getHouseStatisticsBean( ).setCurrCount( currType );
                houses.add( room );
            }
            initAdapter( );
            rv_rooms.setAdapter( mAdapter );
        } else {
            RxBus.getDefault( ).post( new RxBusEvent( 545 , null ) );
        }
    }

    /**
     * Sums over building rows only: with roomCount 0 it adds each current count, otherwise each
     * area, e.g. two buildings with areas 120.5 and 80 give 200.5. When houses is null it posts
     * event 545 and returns 0.
     */
    public double getGroupCount ( ) {
        double     count      = 0;
        if ( houses != null ) {
            for ( RoomInfo info : houses ) {
                if ( info.getNodeId( ) == 0 ) {
                    count += roomCount == 0 ? info.getHouseStatisticsBean( ).getCurrCount( ) : info.getHouseStatisticsBean( ).getArea( );
                }
            }
        }else{
            RxBus.getDefault( ).post( new RxBusEvent( 545 , null ) );
        }
        return count;
    }

    private void addRooms ( RoomInfo house , int position ) {
        // An expanded building is collapsed without a request; a collapsed one always fetches its
        // rooms again, so each expansion reloads them.
        if ( house.isExpend( ) ) {
            mAdapter.onExpandOrHide( house , position );
        } else {
            showLoading( getActivity( ) );
            // Bound to the fragment's DESTROY event, so the result is not delivered after the
            // fragment is destroyed.
            HouseApi.getInstance( ).getHouseRooms( house.getHouseStatisticsBean( ).getHouseId( ) )
                    .compose( RxSchedulers.io_main( ) )
                    .compose( bindUntilEvent( FragmentEvent.DESTROY ) )
                    .subscribe( new BaseObserver<String>( mContext , "GET_HOUSE_ROOMS" ) {
                        @Override
                        protected void onHandleSuccess ( Object o ) {
                            HouseRoomsBean data = ( HouseRoomsBean ) o;
                            rooms.clear( );
                            // getRooms applies the stored filters to the response; groupList must
                            // set the building's children before onExpandOrHide shows them.
                            groupList( data.getRooms( currType , layoutIds , dirty , remodel , noCheckIn , noRenew , reserve , rent , due , uncollectedBill ) , house );
                            mAdapter.onExpandOrHide( house , position );
                            hideLoading( );
                        }
                    } );


        }
    }

    // 按楼层分组
    private void groupList ( List<RoomInfo> sourceData , RoomInfo house ) {
        // Every room becomes node 2 and gets the building's id. For concentrated buildings, rooms
        // are grouped under floor nodes (node 1) keyed by floor number, and the LinkedHashMap plus
        // the items list keep floors in first-seen order. For example, rooms on floors 3, 5, 3
        // give floor 3 with two rooms, then floor 5 with one. Other buildings take rooms as direct
        // children, and each call replaces the building's children.
        List<RoomInfo> items   = new ArrayList<>( );
        Map<String, RoomInfo> map     = new LinkedHashMap<>( );
        for ( RoomInfo info : sourceData ) {
            info.setNodeId( 2 );
            info.setHouseId( house.getHouseStatisticsBean( ).getHouseId( ) );
            if ( house.getHouseStatisticsBean( ).getManageType( ) == HouseApi.HOUSE_CONCENTRATE ) {
                RoomInfo item = map.get( "" + info.getFloor( ) );
                if ( item == null ) {
                    item = new RoomInfo( );
                    item.setNodeId( 1 );// 楼层为分组
                    item.setFloor( info.getFloor( ) );
                    item.setFloorName( info.getFloorName( ) );
                    map.put( "" + info.getFloor( ) , item );
                    items.add( item );
                }
                item.getChildren( ).add( info );// 房间挂到所在楼层下
            } else {
                items.add( info );
            }
        }
        house.setChildren( items );
    }

    public void filterRoom ( ) {
        // Collapses every expanded building.
        mAdapter.onHideAll( );
    }

    // 房间信息更改后去刷新界面
    private void roomInfoChange ( GetRoomInfo info ) {
        // Handles event 307 for the saved room; a position past the list end is ignored.
        if ( clickPos < houses.size( ) ) {
            room = houses.get( clickPos );
            // The difference is taken before setArea below overwrites the old area; a zero
            // difference skips the statistics update and the event.
            double fieldArea = info.getArea( ) - room.getArea( );
            if ( fieldArea != 0 ) {
                RoomInfo pos  = ( RoomInfo ) mAdapter.findParentItem( clickPos );
                double oldRemarkArea = pos.getHouseStatisticsBean( ).getIdleRoomArea( );
                double newRemarkArea = pos.getHouseStatisticsBean( ).getRentalRoomArea( );
                ParamInfo param = new ParamInfo( );
                // Filter 1 adds the difference to idle area, filter 2 to rental area, and filter 0
                // chooses by rental status (0 means idle). For example, 30 to 35 m² under filter 1
                // raises idle area by 5 and posts param4 = param5 = 5. Any other filter value
                // changes neither total but still posts param4.
                switch( currType ) {
                    case 0:
                        if ( info.getRentalStatus( ) == 0 ) {
                            pos.getHouseStatisticsBean( ).setIdleRoomArea( oldRemarkArea + fieldArea );
                            param.param5 = fieldArea;
                        } else {
                            pos.getHouseStatisticsBean( ).setRentalRoomArea( newRemarkArea + fieldArea );
                            param.param6 = fieldArea;
                        }
                        break;
                    case 1:
                        pos.getHouseStatisticsBean( ).setIdleRoomArea( oldRemarkArea + fieldArea );
                        param.param5 = fieldArea;
                        break;
                    case 2:
                        pos.getHouseStatisticsBean( ).setRentalRoomArea( newRemarkArea + fieldArea );
                        param.param6 = fieldArea;
                        break;
                }
                pos.getHouseStatisticsBean( ).setNewCurrArea( );
                param.param4 = fieldArea;
                RxBus.getDefault( ).post( new RxBusEvent( 316 , param ) );
            }
            // The displayed name is rebuilt from prefix, name and suffix.
            room.setRoomName( info.getPrefixed( ) + info.getRoomName( ) + info.getSuffix( ) );
            room.setLayoutId( info.getLayoutId( ) );
            room.setBedroom( info.getBedroom( ) );
            room.setLivingroom( info.getLivingroom( ) );
            room.setLayoutName( info.getLayoutName( ) );
            room.setDirtyStatus( info.getDirtyStatus( ) );
            room.setRemodelStatus( info.getRemodelStatus( ) );
            room.setNoCheckinStatus( info.getNoCheckinStatus( ) );
            room.setNoRenewStatus( info.getNoRenewStatus( ) );
            room.setArea( info.getArea( ) );
            mAdapter.notifyDataSetChanged( );
        }
    }

    //改变房间的出租/空置状态
    private void roomStatusChange ( int key ) {
        // Position 0 and positions past the list end are skipped.
        if ( clickPos != 0 && clickPos < houses.size( ) ) {
            room = houses.get( clickPos );
            RoomInfo pos  = ( RoomInfo ) mAdapter.findParentItem( clickPos );
            ParamInfo param = new ParamInfo( );
            double                 newRemarkArea = pos.getHouseStatisticsBean( ).getRentalRoomArea( );
            double                 oldRemarkArea = pos.getHouseStatisticsBean( ).getIdleRoomArea( );
            // Only 405 and 803 move counts and areas; for 809 and 404 the room is just refreshed
            // below.
            if ( key == 405 || key == 803 ) {
                // The source bucket's count is decremented and the target bucket's count is
                // raised. Areas also move both ways, e.g. 405 on a 20 m² room sends param5 =
                // +20 and param6 = −20.
                int fieldcunt = -1;
                switch( key ) {
                    case 405:// 出租转空置
                        int    oldRoomCount    = pos.getHouseStatisticsBean( ).getRentalRoomCount( );
                        pos.getHouseStatisticsBean( ).setRentalRoomCount( oldRoomCount + fieldcunt );
                        pos.getHouseStatisticsBean( ).setIdleRoomCount( pos.getHouseStatisticsBean( ).getIdleRoomCount( ) - fieldcunt );
                        pos.getHouseStatisticsBean( ).setRentalRoomArea( newRemarkArea - room.getArea( ) );
                        pos.getHouseStatisticsBean( ).setIdleRoomArea( oldRemarkArea + room.getArea( ) );
                        param.param5 = room.getArea( );
                        param.param6 = -room.getArea( );
                        break;
                    case 803:// 空置转出租
                        int    roomCount = pos.getHouseStatisticsBean( ).getIdleRoomCount( );
                        pos.getHouseStatisticsBean( ).setIdleRoomCount( roomCount + fieldcunt );
                        pos.getHouseStatisticsBean( ).setRentalRoomCount( pos.getHouseStatisticsBean( ).getRentalRoomCount( ) - fieldcunt );
                        pos.getHouseStatisticsBean( ).setRentalRoomArea( newRemarkArea + room.getArea( ) );
                        pos.getHouseStatisticsBean( ).setIdleRoomArea( oldRemarkArea - room.getArea( ) );
                        param.param5 = -room.getArea( );
                        param.param6 = room.getArea( );
                        break;
                }
                // As in delRoom and roomInfoChange, param1 and param4 carry the total count and
                // area changes (none here), param2 and param5 the idle ones, and param3 and param6
                // the rental ones.
                param.param1 = 0;
                param.param2 = key == 405 ? 1 : -1;
                param.param3 = key == 405 ? -1 : 1;
                param.param4 = 0;
                RxBus.getDefault( ).post( new RxBusEvent( 316 , param ) );
            }
            // For all four keys, the room's customer, rental, reservation, lease, bill and binding
            // fields are then reloaded and the grid redrawn.
            RoomApi.getInstance( ).getRoomStatistics( room.getRoomId( ) )
                   .compose( RxSchedulers.io_main( ) ).compose( bindUntilEvent( FragmentEvent.DESTROY ) )
                   .subscribe( new BaseObserver<String>( mContext ) {
                       @Override
                       protected void onHandleSuccess ( Object o ) {
                           RoomInfo info = RoomInfo.objectFromData( o.toString( ) );
                           room.setCustomerName( info.getCustomerName( ) );
                           room.setRentalStatus( info.getRentalStatus( ) );
                           room.setReserveStatus( info.getReserveStatus( ) );
                           room.setLeaseStatus( info.getLeaseStatus( ) );
                           room.setBillStatus( info.getBillStatus( ) );
                           room.setWxBind( info.getWxBind( ) );
                           room.setUncollectedBill( info.getUncollectedBill( ) );
                           mAdapter.notifyDataSetChanged( );
                       }
                   } );
        }
    }

    // 预约房间
    private void reserveChange ( int status ) {
        // These handlers run only on the visible page and only when clickPos still points at a
        // room row inside the list.
        if ( !mIsVisible || clickPos >= houses.size( ) || houses.get( clickPos ).getNodeId( ) != 2 ) return;
        room = houses.get( clickPos );
        // Event 301 passes 1 and event 302 passes 0.
        room.setReserveStatus( status );
        mAdapter.notifyDataSetChanged( );
    }

    // 签约/解除签约/修改合同
    private void LeaseChange ( LeaseBean data ) {
        if ( !mIsVisible || clickPos >= houses.size( ) || houses.get( clickPos ).getNodeId( ) != 2 ) return;
        room = houses.get( clickPos );
        // Only the customer name is taken from the contract data.
        room.setCustomerName( data.getCustomer( ).getCustomerName( ) );
        mAdapter.notifyDataSetChanged( );
    }

    // 微信绑定状态变更
    private void bindChange ( int customerId ) {
        if ( !mIsVisible || clickPos >= houses.size( ) || houses.get( clickPos ).getNodeId( ) != 2 ) return;
        room = houses.get( clickPos );
        // The customer id carried by event 541 is stored as the binding value.
        room.setWxBind( customerId );
        mAdapter.notifyDataSetChanged( );
    }

    // 删除房间
    private void delRoom ( ) {
        // Handles event 310: the room is taken off its building's total count, idle count and idle
        // area, and the same amounts go out in event 316.
        room = houses.get( clickPos );
        RoomInfo  item      = ( RoomInfo ) mAdapter.findParentItem( clickPos );
        int     remarkCount = item.getHouseStatisticsBean( ).getIdleRoomCount( );
        int     roomCount   = item.getHouseStatisticsBean( ).getRoomCount( );
        double oldRemarkArea = item.getHouseStatisticsBean( ).getIdleRoomArea( );
        item.getHouseStatisticsBean( ).setRoomCount( roomCount - 1 );
        item.getHouseStatisticsBean( ).setIdleRoomCount( remarkCount - 1 );
        item.getHouseStatisticsBean( ).setIdleRoomArea( oldRemarkArea - room.getArea( ) );
        ParamInfo param = new ParamInfo( );
        param.param1 = -1;
        param.param2 = -1;
        param.param3 = 0;
        param.param4 = -room.getArea( );
        param.param5 = -room.getArea( );
        param.param6 = 0;
        RxBus.getDefault( ).post( new RxBusEvent( 316 , param ) );
        // The break after each remove stops iterating that list, which a for-each loop cannot
        // safely continue after removing from it. For concentrated buildings, every floor's list
        // is searched.
        if ( item.getHouseStatisticsBean( ).getManageType( ) == HouseApi.HOUSE_CONCENTRATE ) {
            List<RoomInfo> floors = item.getChildren( );
            for ( int i = 0 ; i < floors.size( ) ; i++ ) {
                List<RoomInfo> children = floors.get( i ).getChildren( );
                for ( RoomInfo info : children ) {
                    if ( info.getRoomId( ) == room.getRoomId( ) ) {
                        children.remove( info );
                        break;
                    }
                }
            }
        } else {
            List<RoomInfo> children = item.getChildren( );
            for ( RoomInfo info : children ) {
                if ( info.getRoomId( ) == room.getRoomId( ) ) {
                    children.remove( info );
                    break;
                }
            }
        }
        // The flat row is removed by object last, after its parent building was found by position.
        houses.remove( room );
        mAdapter.notifyDataSetChanged( );
    }

    @Override
    protected void acceptRxBus ( RxBusEvent event ) {
        super.acceptRxBus( event );
        // Events 310, 307 and the status keys are handled only while the page is visible; 301,
        // 302, 804 and 541 check visibility inside their handlers.
        switch( event.getRxBusKey( ) ) {
            case 301:// 预约房间
                reserveChange( 1 );
                break;
            case 302:// 解除预约
                reserveChange( 0 );
                break;
            case 310:// 删除房间
                if ( !mIsVisible ) return;
                delRoom( );
                break;
            case 809:
            case 404:
            case 405:
            case 803:
                if ( !mIsVisible ) return;
                roomStatusChange( event.getRxBusKey( ) );
                break;
            case 307:
                if ( !mIsVisible ) return;
                roomInfoChange( ( GetRoomInfo ) event.getRxBusData( ) );
                break;
            case 804: // 签约/解除签约/修改合同
                LeaseChange( ( LeaseBean ) event.getRxBusData( ) );
                break;
            case 541: // 微信绑定状态变更
                bindChange( ( Integer ) event.getRxBusData( ) );
                break;
            case 101:
            case 102:
                // Events 101 and 102 only hide the loading indicator, including one shown by
                // addRooms.
                hideLoading( );
                break;
        }
    }

    @Override
    protected void fragmentStatus ( boolean status ) {

    }
}
