/*
 * Lets the user choose a house address with an AMap map and nearby points of interest, or type it
 * by hand when location permission is refused. onCreate reads any earlier HouseAddInfo from the
 * intent to seed city and coordinates, then the permission check picks map mode or manual mode. In
 * map mode each finished camera move reverse-geocodes the centre, and a successful result moves
 * the marker, updates city and runs doSearchPoi. The search result refills poiItems for the list.
 * Tapping a row or saving typed text returns through setResult(RESULT_OK) and finishes.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.SearchView;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class AddressMapActivity extends BaseActivity {

    private Context mContext = this;
    TextView tv_back, tv_city, tv_cancel;
    SearchView sv_search;
    private LinearLayout ll_hasMap, ll_noMap;
    private CleanEditText et_address;

    private HouseAddInfo addressInfo;

    private MapView mapView;
    private AMap aMap;
    /**
     * Last camera target, null until the first onCameraChangeFinish; showMarker places the marker
     * here.
     */
    private LatLng latLng;
    /**
     * Together with latitude, the centre of the POI search bound; doSearchPoi treats a latitude of
     * 0 as "no bound".
     */
    private double longitude = 0;
    private double latitude = 0;
    private MyLocationStyle myLocationStyle;
    private GeocodeSearch geocodeSearch;
    private PoiSearch poiSearch;
    RecyclerView rv_address;
    /**
     * Last search text; empty means the map is shown and results are taken around the map centre.
     */
    private String keyWords = "";
    /**
     * Shared by reference with the adapter, so onPoiSearched clears and refills this same list in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    /**
     * City constraint for the POI query, first from the intent and then from each reverse-geocode
     * result.
     */
    private String city;
    private RegeocodeAddress regeocodeAddress;
    /**
     * Created on the first showMarker and reused after that; hidden while the camera moves.
     */
    Marker marker;
    private BaseQuickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);

        // The extra may be absent; then city stays null and both coordinates stay 0, so the first
        // search has no bound.
        addressInfo = (HouseAddInfo) getIntent().getSerializableExtra("addressInfo");
        if (addressInfo != null) {
            city = addressInfo.getCity();
            longitude = addressInfo.getLongitude();
            latitude = addressInfo.getLatitude();
        }

        initView();
        checkContactsPermission();
        mapView.onCreate(savedInstanceState);
    }

    private void initView() {
        ll_hasMap = findViewById(R.id.ll_hasMap);
        ll_noMap = findViewById(R.id.ll_noMap);
        mapView = findViewById(R.id.map_view);
        tv_back = findViewById(R.id.tv_back);
        tv_city = findViewById(R.id.tv_city);
        tv_cancel = findViewById(R.id.tv_cancel);
        sv_search = findViewById(R.id.sv_search);
        rv_address = findViewById(R.id.rv_address);
        et_address = findViewById(R.id.et_address);

        rv_address.setLayoutManager(new LinearLayoutManager(mContext));
        // Each row joins the POI's area name and snippet with no separator.
        adapter = new BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_site, poiItems) {

            @Override
            protected void convert(BaseViewHolder helper, PoiItem item) {
                helper.setText(R.id.tv_site_name, item.getTitle());
                helper.setText(R.id.tv_site, item.getAdName() + item.getSnippet());
            }
        };
        rv_address.setAdapter(adapter);
        // Builds a new HouseAddInfo from the tapped POI. The address joins province, city, area
        // and snippet, e.g. "A" + "B" + "C" + "D" gives "ABCD", and the user can edit it in the
        // dialog before it is returned.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            PoiItem item = poiItems.get(position);
            HouseAddInfo addressInfo = new HouseAddInfo();
            addressInfo.setProvince(item.getProvinceName());
            addressInfo.setCity(item.getCityName());
            addressInfo.setCounty(item.getAdName());
            addressInfo.setAddress(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
            addressInfo.setLatitude(item.getLatLonPoint().getLatitude());
            addressInfo.setLongitude(item.getLatLonPoint().getLongitude());
            showAddressDialog(addressInfo);
        });

        // Searches only when the text has changed. Leaving the empty state caches the map centre
        // as the bound. Any change from non-empty text, including clearing it, zeroes the
        // coordinates so that doSearchPoi drops the 500 bound.
        sv_search.addSearchListener(keyWords -> {
            if (!this.keyWords.equals(keyWords)) {
                if (this.keyWords.equals("")) { // 用户开始进入搜索页面
                    // latLng is set only in onCameraChangeFinish. Before the first camera change
                    // the current latitude and longitude are kept.
                    if (latLng != null) {
                        latitude = latLng.latitude;// 缓存地图中心点经纬度
                        longitude = latLng.longitude;
                    }
                } else {
                    latitude = 0;
                    longitude = 0;
                }
                this.keyWords = keyWords;
                doSearchPoi();
            }
        });

        tv_back.setOnClickListener(view -> finish());
    }

    private void showAddressDialog(HouseAddInfo addInfo) {
        // On confirm the entered text replaces the composed address, and the whole HouseAddInfo is
        // returned under "addressInfo".
        DialogUtils.showInputDialog(mContext, "详细地址", addInfo.getAddress(), "请输入具体的地址", 1, 40, value -> {
            addInfo.setAddress(value.toString());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("addressInfo", addInfo);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void checkContactsPermission() {
        // Both fine and coarse location must already be granted to skip the prompt. In the prompt,
        // choice 0 requests both; any other choice, or a partial grant (all == false), falls back
        // to manual entry.
        boolean havePermission = XXPermissions.isGranted(mContext, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION);
        if (havePermission) {
            initMap();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房利聚需要使用定位权限快速定位房源位置", choice -> {
                if ((int) choice == 0) {
                    XXPermissions.with(mContext)
                            .permission(Permission.ACCESS_FINE_LOCATION)
                            .permission(Permission.ACCESS_COARSE_LOCATION)
                            .request(new PermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        initMap();
                                    } else {
                                        initNoMap();
                                    }
                                }
                            });
                } else {
                    initNoMap();
                }
            });
        }
    }

    private void initNoMap() {
        // Manual mode reuses tv_city as a save button and returns a plain String under "address",
        // not a HouseAddInfo, so the caller must handle either key.
        ll_hasMap.setVisibility(View.GONE);
        ll_noMap.setVisibility(View.VISIBLE);
        tv_city.setVisibility(View.VISIBLE);
        tv_city.setText("保存");
        tv_city.setOnClickListener(view -> {
            String address = et_address.getText().toString();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    //初始化地图并定位
    private void initMap() {
        ll_hasMap.setVisibility(View.VISIBLE);
        ll_noMap.setVisibility(View.GONE);
        tv_city.setVisibility(View.GONE);

        // The map object is fetched once and reused if initMap runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        CameraUpdate cu = CameraUpdateFactory.zoomTo(18f);
        aMap.moveCamera(cu);
        aMap.getUiSettings().setLogoBottomMargin(-60);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);//以地图中心点为中心进行缩放
        // Geocoder and location style are set up before the listener and setMyLocationStyle,
        // because the listener uses geocodeSearch and setMyLocationStyle reads myLocationStyle.
        initGeocodeSearch();
        initLocationStyle();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (marker != null) {//视图发生改变时隐藏之前的标记
                    marker.setVisible(false);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {//停止拖动后更新视图
                latLng = cameraPosition.target;
                latitude = latLng.latitude;//刷新经纬度
                longitude = latLng.longitude;

                // Reverse-geocodes the new centre with a radius of 200; the answer arrives in
                // onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);//开始逆地址编码
            }
        });
        aMap.setMyLocationStyle(myLocationStyle);//自定义显示当前位置
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//显示定位按钮
        aMap.setMyLocationEnabled(true);//可触发定位并显示当前位置

    }

    private void initLocationStyle() {//初始化定位蓝点Style
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.showMyLocation(true);
        // Transparent stroke and fill hide the accuracy circle, so only the location dot shows.
        myLocationStyle.strokeColor(CommonUtils.getColor(R.color.transparent));
        myLocationStyle.radiusFillColor(CommonUtils.getColor(R.color.transparent));
    }

    private void initGeocodeSearch() {//初始化逆地址编码
        try {
            geocodeSearch = new GeocodeSearch(this);
            // Registering here routes the queries sent from onCameraChangeFinish to
            // onRegeocodeSearched.
            geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Only a successful lookup that carries an address moves the marker and re-runs the
            // search.
            if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null) {
                return;
            }
            // Must be stored before showMarker reads it, and city must be updated before
            // doSearchPoi uses it.
            regeocodeAddress = result.getRegeocodeAddress();//逆地址编码结束后地址实例化
            showMarker();
            city = regeocodeAddress.getCity();
            doSearchPoi();
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };

    private void showMarker() {
        // The title joins district, township, street and number with no separators.
        String title = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng).title(title));
        } else {
            // Later calls show the marker that onCameraChange hid, move it to the new centre and
            // open its info window.
            marker.setVisible(true);
            marker.setPosition(latLng);
            marker.setTitle(title);
            marker.showInfoWindow();
        }
    }

    private void doSearchPoi() {
        showLoading();
        // The map is hidden while a keyword is set, leaving only the result list.
        mapView.setVisibility(keyWords.equals("") ? View.VISIBLE : View.GONE);
        // Page 1 with 20 results, limited to four categories and the current city.
        PoiSearch.Query query = new PoiSearch.Query(keyWords, "餐饮服务|商务住宅|生活服务|住宿服务", city);
        query.setPageSize(20);
        query.setPageNum(1);
        try {
            // A new PoiSearch is made for every call and kept in poiSearch, so onPoiSearched can
            // compare each result with the latest query.
            poiSearch = new PoiSearch(mContext, query);
            poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // Adds a 500 bound around the cached centre only when latitude is non-zero.
        if (latitude != 0) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 500));
        }
        poiSearch.searchPOIAsyn();
    }

    PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int code) {
            if (code == 1000) { // 搜索成功
                poiItems.clear();
                // A result whose query doesn't equal the latest one is dropped, so a slower
                // earlier search can't overwrite the list; the list is still cleared.
                if (result != null && result.getQuery() != null && result.getQuery().equals(poiSearch.getQuery())) {
                    poiItems.addAll(result.getPois());
                }
                // Notified even when nothing was added, so an emptied list shows as empty.
                adapter.notifyDataSetChanged();
            } else if (code == 1802) {
                ToolUtils.Toast_S("网络错误");
            } else {
                ToolUtils.Toast_S("未知错误" + code);
            }
            // Loading is hidden for every result code, so the spinner never stays up.
            hideLoading();
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // MapView needs the activity's lifecycle events passed on to it.
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            // The map is destroyed before the activity's own teardown.
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Passes the state bundle on to the map view.
        mapView.onSaveInstanceState(outState);
    }
}
