/*
 * Shows one alarm, received as the serializable "alarm" extra, as a marker with an info window on
 * a map. onCreate reads the extra, converts its coordinates with gpsConversion and fills the
 * address text, geocoding it when it is missing, then creates the map. onMapReady adds the marker,
 * zooms to level 18 and sets the marker click handler; onMapLoaded then opens the info window
 * without animation. Pause, resume and destroy are passed on to the Map wrapper.
 */
package com.fennovel.app.modules.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AlarmDetailActivity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback {
    private Map mMap;
    private View mMapView;
    private Bitmap mBitmapCar;
    
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.track_hint_device_name)
    TextView mLocateAndAddr;
    
    private MyMarker mAlarmMarker;
    private AlarmInfo mAlarm;
    private MyLatLng mLatlng;
    private MyBitmapDescriptor mDeviceDescriptor;
    /**
     * The marker bitmap height in pixels, used to lift the info window above the marker.
     */
    private int mMarkerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and getIntentDatas runs only after it because
        // it writes to the injected address view.
        setContentView(R.layout.message_alarm_detail_activity);
        super.onCreate(savedInstanceState);
        getIntentDatas();
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                BuryingPointUtils.onEvent(AlarmDetailActivity.this,"c_app_tqzx_xx_sbxx_gjxqrcqh");
                mMap.location(mLatlng);
            }
        });
    }

    private void getIntentDatas() {
        mAlarm = (AlarmInfo) getIntent().getExtras().getSerializable("alarm");
        if(mAlarm != null){
            String addr = mAlarm.addr == null ? "" : mAlarm.addr;
            mLocateAndAddr.setText(addr);
            // AlarmActivity opens this screen only for alarms with non-empty coordinates that are
            // not "0", so both strings are parsed here.
            mLatlng = new MyLatLng(Double.valueOf(mAlarm.lat), Double.valueOf(mAlarm.lng));
            // Only the converted point is shown on the map; geocoding below still uses the raw lat
            // and lng strings.
            mLatlng = mLatlng.gpsConversion(mLatlng);
            if(mAlarm.addr == null || mAlarm.addr.isEmpty()){
                // The callback writes whatever address it gets, empty included, and ignores
                // errReason.
                ConnectServiceImpl.geocoderForGoogle(mAlarm.lat + "," + mAlarm.lng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String address, String errReason) {
                        mLocateAndAddr.setText(address);
                    }
                });
            }
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_alarm_detail_text"));//报警详情
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMap.onDestroy();
        mMap = null;
        if (mBitmapCar != null)
            mBitmapCar.recycle();
        super.onDestroy();
    }

    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
            mMapControlView.setMap(mMap);
        }
        //未传入来源时默认为2
        mMapControlView.setBuryingSource(getIntent().getIntExtra("source", 2));
        mMap.setOnMapLoadedCallback(this);
        // The bitmap is decoded only to measure its height and is recycled in onDestroy.
        mBitmapCar = BitmapFactory.decodeResource(getResources(), R.drawable.device_alarm_marker);
        mMarkerHeight = mBitmapCar.getHeight();
        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_alarm_marker);
        // A point at exactly 0,0 is treated as no position, so no marker is added and the camera
        // does not move.
        if (mLatlng.latitude != 0 || mLatlng.longitude != 0) {
            MyMarkerOptions myMarkerOptions = new MyMarkerOptions().position(mLatlng).icon(mDeviceDescriptor);
            mAlarmMarker = mMap.addMarker(myMarkerOptions);
            MyCameraUpdate camera = new MyCameraUpdate();
            camera.newLatLngZoom(mLatlng, 18.0f);
            mMap.animateCamera(camera);
        }

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker myMarker) {
                BuryingPointUtils.onEvent(AlarmDetailActivity.this,"c_app_tqzx_xx_sbxx_gjxqtb");
                showInfoWindow(true);
                return false;
            }
        });
    }

    private void showInfoWindow(boolean isAnimation) {
        View view = getWindowInfoView();
        // The negative marker height moves the window up by the marker's height, so it sits above
        // the icon.
        mMap.showWindowInfo(mLatlng, view, -mMarkerHeight);
        MapUtil.moveAnimateMapWindowCenter(mMap, mLatlng, view, mMarkerHeight, isAnimation);
    }

    public View getWindowInfoView() {
        View view = getLayout(R.layout.common_info_window);

        TextView type = (TextView)view.findViewById(R.id.device_command_title_tv);
        TextView device = (TextView)view.findViewById(R.id.common_gt_tv);
        TextView imei = (TextView)view.findViewById(R.id.common_imei_tv2);
        TextView pushTime = (TextView)view.findViewById(R.id.common_date_tv);
        TextView warn = (TextView)view.findViewById(R.id.warn_title);

        warn.setText(mLanguageUtil.getString("common_imei_i"));
        type.setText(mAlarm.statusName);
        device.setText(mAlarm.devName);
        imei.setText(mAlarm.imei);
        pushTime.setText(mAlarm.pushTime);
        return view;
    }

    @Override
    public void onMapLoaded() {
        // Without a projection, or with a latitude of 90 or more, the window is not shown.
        if(mMap.getProjection() == null){
            return;
        }

        if(mLatlng == null || mLatlng.latitude >= 90){
            return;
        }

        if (mLatlng.latitude != 0 || mLatlng.longitude != 0) {
            showInfoWindow(false);
        }
    }
}
