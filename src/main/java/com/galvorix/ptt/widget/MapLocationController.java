/*
 * Sets up the map screen and keeps its markers current. initMap configures the map view, centres
 * it on the cached fix or a fixed fallback point, creates the overlay and Handler, and starts a
 * tick that repeats every 5 seconds; when GPS is off it also prompts the user to open settings.
 * While autoRefresh is true, each tick runs run() on TaskExecutor. That queues NearbyRefreshTask
 * to load map items, stores the user's own position and sends a request naming the other stored
 * users. NearbyRefreshTask posts the items back as message 1 stamped from refreshCount, and
 * handleMessage draws them only if the stamp is still current.
 */
package com.galvorix.ptt.widget;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicMapActivity;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.location.LocationCache;
import com.galvorix.ptt.location.LocationOverlay;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MapLocationController implements Handler.Callback, Runnable {
    /**
     * Created in initMap, so it is null until then; NearbyRefreshTask checks it before posting.
     */
    Handler handler;
    /**
     * Generation stamp: each NearbyRefreshTask run increments it and tags its result, and
     * onDestroy increments it too; message 1 is applied only while its tag still equals this
     * value. Example: the count is 4, a task stamps 5, onDestroy makes it 6, so the stamp-5 result
     * is ignored.
     */
    int refreshCount;
    MessageDialog gpsDialog;
    /**
     * Counts the re-initialisations done after NullPointerExceptions in initMap; it stops at 2.
     */
    private int initRetries;
    GroupUserDao groupUserDao;
    BasicMapActivity activity;
    MapController mapController;
    private MapView mapView;
    private LocationOverlay locationOverlay;
    /**
     * Once true, a repeat call to initMap returns at once without touching the map.
     */
    private boolean started;
    /**
     * Read on each 5-second tick; the ticks keep running while it is false and only skip the
     * refresh.
     */
    private boolean autoRefresh;

    public MapLocationController(BasicMapActivity activity) {
        this.started = false;
        this.autoRefresh = false;
        this.initRetries = 0;
        this.mapController = null;
        this.activity = activity;
        // Location services start here, but the map is not usable until initMap runs; initMap
        // repeats this same initMap/start pair when it retries.
        LBSManager.getInstance().initMap();
        this.mapView = (MapView) activity.findViewById(R.id.map_view);
        LBSManager.getInstance().start();
    }

    public final void setAutoRefresh(boolean refresh) {
        // Recentres on the current items each time, whichever value is passed; this is skipped
        // until initMap has created the overlay.
        if (this.locationOverlay != null) {
            this.locationOverlay.centerOnItems();
        }
        this.autoRefresh = refresh;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Loops only to retry. Every pass returns except a NullPointerException while initRetries is
     * below 2, which re-inits LBS and tries again, so there are at most three attempts: NPE, NPE,
     * NPE leaves initRetries at 2 and started false. A null map view returns at once.
     */
    public final void initMap() {
        while (!this.started) {
            if (this.mapView == null) {
                return;
            }
            try {
                this.activity.initMapActivity(LBSManager.getInstance().getMapManager());
                LocationCache cache = LBSManager.getInstance().getLocationCache();
                double latitude = cache.getLatitude();
                double longitude = cache.getLongitude();
                this.mapController = this.mapView.getController();
                if (this.mapController != null) {
                    this.mapController.setZoom(12);
                    // Either coordinate being exactly 0.0 is treated as no fix yet, so the fixed
                    // fallback point is used.
                    if (latitude == 0.0d || longitude == 0.0d) {
                        this.mapController.animateTo(new GeoPoint(30663584, 104072331));
                    } else {
                        // GeoPoint takes integer microdegrees: a latitude of 30.5 becomes
                        // 30500000, and the cast truncates toward zero.
                        this.mapController.animateTo(new GeoPoint((int) (latitude * 1000000.0d),
                                (int) (longitude * 1000000.0d)));
                    }
                }
                this.mapView.setDrawOverlayWhenZooming(true);
                this.mapView.setDoubleClickZooming(true);
                this.mapView.removeViewAt(1);

                this.locationOverlay = new LocationOverlay(this.activity, this.mapView);
                this.handler = new Handler(this);
                this.groupUserDao = new GroupUserDao();
                // Posts the first tick of the 5-second loop in handleMessage, which re-posts it
                // from then on.
                this.handler.sendEmptyMessage(2);
                // Set only after locationOverlay and handler exist, which centerOnItems and
                // onDestroy rely on.
                this.started = true;

                LocationManager locationManager = (LocationManager) this.activity
                        .getSystemService(Context.LOCATION_SERVICE);
                // Checked after started is set, so a missing GPS provider only adds the prompt and
                // does not undo initialisation.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    this.gpsDialog = new MessageDialog(this.activity);
                    this.activity.getString(R.string.location_service_error);
                    this.gpsDialog.setTitle(this.activity.getString(R.string.reopen_gps_title));
                    this.gpsDialog.setConfirmText(this.activity
                            .getString(R.string.reopen_gps_confirm));
                    // Both listeners reach gpsDialog through this controller when clicked, so the
                    // field must stay set while the dialog shows.
                    this.gpsDialog.setConfirmListener(new OpenLocationSettingsListener(this));
                    this.gpsDialog.setCancelListener(new DismissDialogListener(this));
                    this.gpsDialog.show();
                }
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Only a NullPointerException is retried; any other exception ends initMap with
                // started as the failing step left it.
                if (ex instanceof NullPointerException) {
                    AppLog.error("ptt", "exception-->init again");
                    if (this.initRetries < 2) {
                        this.initRetries += 1;
                        LBSManager.getInstance().initMap();
                        LBSManager.getInstance().start();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    /**
     * Ignored before initMap succeeds, because locationOverlay is still null then.
     */
    public final void centerOnItems() {
        if (this.started) {
            this.locationOverlay.centerOnItems();
        }
    }

    public final void zoomIn() {
        if (this.locationOverlay != null) {
            this.locationOverlay.zoomIn();
        }
    }

    public final void zoomOut() {
        if (this.locationOverlay != null) {
            this.locationOverlay.zoomOut();
        }
    }

    /**
     * Works whether or not initMap succeeded: the LBS shutdown and message removal need started,
     * but refreshCount is bumped in every case, so a result already in flight from a worker is
     * dropped.
     */
    public final void onDestroy() {
        if (this.gpsDialog != null && this.gpsDialog.isShowing()) {
            this.gpsDialog.dismiss();
        }
        if (this.started) {
            LBSManager.getInstance().stop();
            LBSManager.getInstance().destroy();
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
        }
        this.refreshCount += 1;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Message 1 carries map items with their stamp in arg1; message 2 is the periodic tick.
        // Returning false lets Handler's own empty handleMessage run as well.
        switch (msg.what) {
            case 1:
                if (msg.obj != null && this.refreshCount == msg.arg1) {
                    // The overlay gets the new items first. The map then keeps this overlay as its
                    // only one, which clearing before adding ensures, and is redrawn.
                    this.locationOverlay.setItems((ArrayList) msg.obj);
                    if (this.mapView != null && this.mapView.getOverlays() != null) {
                        AppLog.error("ptt", "map refresh");
                        this.mapView.getOverlays().clear();
                        this.mapView.getOverlays().add(this.locationOverlay);
                        this.mapView.invalidate();
                    }
                }
                break;
            case 2:
                if (this.autoRefresh) {
                    TaskExecutor.getInstance().execute(this);
                }
                // Re-posted on every tick, whatever autoRefresh is, so turning auto-refresh back
                // on takes effect within 5 seconds; only onDestroy's removeMessages stops the
                // loop.
                this.handler.sendEmptyMessageDelayed(2, 5000);
                break;
        }
        return false;
    }

    @Override
    public final void run() {
        TaskExecutor.getInstance().execute(new NearbyRefreshTask(this));
        LocationCache cache = LBSManager.getInstance().getLocationCache();
        double latitude = cache.getLatitude();
        double longitude = cache.getLongitude();
        // Own position is saved only with a non-zero fix, by the same zero test as initMap.
        if (!(latitude == 0.0d || longitude == 0.0d)) {
            GroupUser record = new GroupUser();
            AccountManager.getInstance();
            record.uid = PrefsUtils.getString("uid");
            AccountManager.getInstance();
            record.nickname = PrefsUtils.getString("nickname");
            record.latitude = latitude;
            record.longitude = longitude;
            record.time = cache.getTime();
            AppLog.error("ptt", "updateMyLocation:" + new GroupUserDao().save(record));
        }
        // The request goes out only when both the stored uid and the other-uid string are
        // non-empty; otherwise success stays false and the false line is logged.
        String otherUids = new GroupUserDao().getOtherUids();
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        boolean success = false;
        if (!(uid == null || uid.length() == 0 || otherUids == null || otherUids.length() == 0)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("tids", otherUids);
            params.put("msg", "fent");
            HttpRequestData data = new HttpRequestData(0,
                    MyApplication.context.getString(R.string.imge_url), params, null);
            ApiRequest request = new ApiRequest(0, data, MyApplication.context);
            // The result is returned directly on this worker thread, and a null result counts as
            // failure.
            Object result = request.execute();
            if (result != null) {
                success = ((ApiResult) result).success;
            }
        }
        if (success) {
            AppLog.error("ptt", "sendAakPositionMessage: ture");
        } else {
            AppLog.error("ptt", "sendAakPositionMessage: false");
        }
    }
}
