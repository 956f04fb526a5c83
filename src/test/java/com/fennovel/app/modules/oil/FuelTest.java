/*
 * Runs the fuel screens end to end against the base test case's backend data: the station list
 * with its sort and grade popups, the station detail with grades, guns and favourites, orders and
 * their pay page, the hand-off to navigation, the favourites list and the promotion banner. Most
 * tests begin with openStations, which signs in, fixes the location and waits until the screen's
 * station list is filled. Later steps read that same list object and poll it as the screen changes
 * it in place. Helpers reach popups, adapters and lists through fields named as strings, so
 * renaming those fields or view ids breaks the tests. Several tests edit backend.data before a
 * screen opens so that its first request already sees the change.
 */
package com.fennovel.app.modules.oil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.AppTestCase;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.gas.GasOrder;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.modules.device.BaiduNavigationActivity;
import com.fennovel.app.modules.oil.adapter.GasCollectionAdpt;
import com.fennovel.app.modules.oil.view.GasActivityH5Activity;
import com.fennovel.app.modules.oil.view.GasCollectionActivity;
import com.fennovel.app.modules.oil.view.GasDetailActivity;
import com.fennovel.app.modules.oil.view.GasOrderActivity;
import com.fennovel.app.modules.oil.view.GasOrderDetailActivity;
import com.fennovel.app.modules.oil.view.GasOrderH5Activity;
import com.fennovel.app.modules.oil.view.GasStationsActivity;
import com.fennovel.map.MyLatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FuelTest extends AppTestCase {
    /**
     * The four station names, listed in the order the list first shows them; the tests compare
     * lists of names, not station objects.
     */
    private static final String NANSHAN = "中石油南山加油站";
    private static final String FUTIAN = "中石化福田加油站";
    private static final String LUOHU = "壳牌罗湖加油站";
    private static final String LONGHUA = "道达尔龙华加油站";

    /** Signs in beside the Nanshan station and opens the station list. */
    private GasStationsActivity openStations() {
        login();
        // This position is the one navigation later reports as the route start (latitude 22.53),
        // and the distance order is measured from it.
        GlobalData.setLatLng(new MyLatLng(22.53, 114.02));
        GasStationsActivity stations = launch(GasStationsActivity.class);
        // Waiting on the list's contents instead of a view lets callers keep this list instance;
        // an empty list means the reply has not been handled yet.
        waitUntil("the stations", () -> !names(field(stations, "mGasStationsList")).isEmpty());
        return stations;
    }

    /**
     * Keeps list order and duplicates, so equals checks test both the order and the length; an
     * empty input gives an empty list.
     */
    private static List<String> names(List<GasStations> stations) {
        List<String> names = new ArrayList<>();
        for (GasStations station : stations) {
            names.add(station.getGasName());
        }
        return names;
    }

    private static void choose(GasStationsActivity stations, int position) {
        // The choices live in a popup kept in a field, so ll_gas_station_type or ll_oil_no_type
        // must be clicked first to open it; position counts from 0 in rv_choose_type.
        PopupWindow popup = field(stations, "mPopupWindow");
        row((RecyclerView) popup.getContentView().findViewById(R.id.rv_choose_type), position).performClick();
    }

    /** Taps the navigation of the favourite at index of the favourites list. */
    private static void navigate(ListView favourites, int index) {
        // Adapter positions include the header views, so index is shifted by their count; a null
        // convertView makes getView build a fresh row, and the click goes to that row's navigation
        // area.
        favourites.getAdapter().getView(favourites.getHeaderViewsCount() + index, null, favourites)
                .findViewById(R.id.ll_gas_nav).performClick();
    }

    /** Opens the detail of the station at position of the list. */
    private GasDetailActivity detail(GasStationsActivity stations, int position) {
        // The row click only asks for the detail screen; waitForStart returns that intent, and
        // launch builds the detail from it so its extras match what the list sent.
        row((RecyclerView) stations.findViewById(R.id.rv_gas_station), position).performClick();
        return launch(GasDetailActivity.class, waitForStart(GasDetailActivity.class));
    }

    @Test
    public void stationsComeNearestOrCheapestFirstForTheChosenGrade() {
        // The first order is by distance; sort choice 1 reorders the same list in place, and grade
        // choice 2 keeps only the stations that sell 98#, which here leaves one.
        GasStationsActivity stations = openStations();
        List<GasStations> shown = field(stations, "mGasStationsList");
        assertEquals(asList(NANSHAN, FUTIAN, LUOHU, LONGHUA), names(shown));
        click(stations, R.id.ll_gas_station_type);
        choose(stations, 1);
        // Under price order LONGHUA moves to the front and the other three keep their earlier
        // order.
        waitUntil("cheapest first", () -> names(shown).equals(asList(LONGHUA, NANSHAN, FUTIAN, LUOHU)));
        assertEquals("价格最低", text(stations, R.id.tv_gas_type));
        click(stations, R.id.ll_oil_no_type);
        choose(stations, 2);
        waitUntil("the 98 stations", () -> names(shown).equals(asList(LUOHU)));
        assertEquals("98#", text(stations, R.id.tv_oil_no));
    }

    @Test
    public void theDetailShowsGradesAndGunsAndAFavouriteJoinsTheFavourites() {
        GasStationsActivity stations = openStations();
        // Position 1 is FUTIAN in the default order, as the name check below confirms.
        GasDetailActivity detail = detail(stations, 1);
        assertEquals(FUTIAN, text(detail, R.id.tv_gas_name));
        assertEquals(asList("92#", "95#", "0#"), field(detail, "mOilNoList"));
        assertEquals(asList("1号", "2号"), field(detail, "mGunNoList"));
        // Grade index 1 is 95#; picking it swaps the guns to those of that grade and shows its
        // price.
        row((RecyclerView) detail.findViewById(R.id.rv_oil_no), 1).performClick();
        assertEquals(asList("3号", "4号"), field(detail, "mGunNoList"));
        assertEquals("7.58", text(detail, R.id.tv_oil_price));

        // The favourite also changes the station object the list holds, so isLove is true there
        // without a reload.
        click(detail, R.id.iv_opr_collection);
        waitForToast("收藏成功");
        List<GasStations> shown = field(stations, "mGasStationsList");
        assertTrue(shown.get(1).isLove());
        GasCollectionActivity favourites = launch(GasCollectionActivity.class);
        // The favourites end with FUTIAN ahead of NANSHAN, so NANSHAN was already a favourite in
        // the backend data; getList can be null before the first reply, hence the null check.
        waitUntil("the favourites", () -> {
            List<GasStations> kept = ((GasCollectionAdpt) field(favourites, "mAdapter")).getList();
            return kept != null && names(kept).equals(asList(FUTIAN, NANSHAN));
        });
        // A second tap in the same detail screen removes the favourite again.
        click(detail, R.id.iv_opr_collection);
        waitForToast("已取消收藏");
    }

    @Test
    public void anOrderOpensItsPayPageAndThenListsAndShowsItsDetail() {
        GasStationsActivity stations = openStations();
        GasDetailActivity detail = detail(stations, 0);
        // Gun index 2 of the first station; creating the order opens the pay page, whose mUrl
        // carries the order id.
        row((RecyclerView) detail.findViewById(R.id.rv_gun_no), 2).performClick();
        click(detail, R.id.tv_create_order);
        String payPage = waitForStart(GasOrderH5Activity.class).getStringExtra("mUrl");
        // Takes everything after "orderId=", skipping its 8 characters, so a url ending in
        // orderId=G42 gives G42; this needs orderId to be the last parameter.
        String orderId = payPage.substring(payPage.indexOf("orderId=") + 8);

        GasOrderActivity orders = launch(GasOrderActivity.class);
        ListView list = list(orders);
        // More than three rows is taken as the sign the new order has arrived; it is then expected
        // first, right after the header views.
        waitUntil("the new order", () -> list.getAdapter().getCount() > 3);
        int position = list.getHeaderViewsCount();
        GasOrder order = (GasOrder) list.getItemAtPosition(position);
        assertEquals(orderId, order.getOrderId());
        assertEquals("中石油南山加油站", order.getGasName());
        // Clicking the item opens the order detail, launched here from the intent the list sent.
        list.performItemClick(null, position, 0);
        GasOrderDetailActivity shown = launch(GasOrderDetailActivity.class, waitForStart(GasOrderDetailActivity.class));
        // Copying puts the order id on the clipboard as the first item of the primary clip.
        click(shown, R.id.iv_copy_order_no);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void navigationHandsTheRouteToTheNavigationScreen() {
        GasStationsActivity stations = openStations();
        // Row 1 is FUTIAN; its navigation button sends the station's coordinates as lat and lng
        // extras and the set position as a LatLng under START_LOCATION.
        row((RecyclerView) stations.findViewById(R.id.rv_gas_station), 1).findViewById(R.id.ll_gas_nav).performClick();
        Intent route = waitForStart(BaiduNavigationActivity.class);
        assertEquals(22.54, route.getDoubleExtra("lat", 0), 1e-5);
        assertEquals(114.06, route.getDoubleExtra("lng", 0), 1e-5);
        LatLng start = route.getParcelableExtra(GasStationsActivity.START_LOCATION);
        assertEquals(22.53, start.latitude, 1e-6);
        // The navigation screen built from the same intent shows its extras as text, including the
        // latitude.
        BaiduNavigationActivity navigation = launch(BaiduNavigationActivity.class, route);
        assertTrue(text(navigation, R.id.extras_text).contains("lat: 22.54"));
    }

    @Test
    public void afterComingBackFromOneNavigationASecondOneStarts() throws Exception {
        GasStationsActivity stations = openStations();
        RecyclerView list = stations.findViewById(R.id.rv_gas_station);
        row(list, 1).findViewById(R.id.ll_gas_nav).performClick();
        // Creating and then destroying the first navigation screen plays out coming back from it
        // before the second tap.
        Robolectric.buildActivity(BaiduNavigationActivity.class, waitForStart(BaiduNavigationActivity.class)).setup().destroy();
        forgetLastTap();
        row(list, 2).findViewById(R.id.ll_gas_nav).performClick();
        // Latitude 22.56 belongs to the row 2 station, so the second start carries the new
        // station, not the first one.
        assertEquals(22.56, waitForStart(BaiduNavigationActivity.class).getDoubleExtra("lat", 0), 1e-5);
    }

    @Test
    public void afterFailedRoutePlanningsTheNextTapNavigates() throws Exception {
        JsonObject futian = backend.data.getAsJsonArray("gasStations").get(0).getAsJsonObject();
        // Latitude 91 lies outside the valid range of -90 to 90, so route planning for this
        // station fails.
        futian.addProperty("lat", "91");
        // Adding G001 to the favourites list keyed 1001 makes the broken station the second
        // favourite the screen waits for.
        backend.data.getAsJsonObject("gasFavourites").getAsJsonArray("1001").add("G001");
        GasStationsActivity stations = openStations();
        // The index is looked up, not assumed, since the changed latitude can move the station in
        // the distance order.
        int broken = names(field(stations, "mGasStationsList")).indexOf(FUTIAN);
        row((RecyclerView) stations.findViewById(R.id.rv_gas_station), broken).findViewById(R.id.ll_gas_nav).performClick();
        waitForToast("路线规划失败");

        forgetLastTap();
        // Clearing the shown toasts lets the next waitForToast match only a new failure message.
        ShadowToast.reset();
        GasCollectionActivity favourites = launch(GasCollectionActivity.class);
        waitUntil("the favourites", () -> rows(favourites) == 2);
        ListView list = list(favourites);
        List<GasStations> kept = ((GasCollectionAdpt) field(favourites, "mAdapter")).getList();
        // A failure on the favourites screen as well must not stop the next tap: navigating
        // NANSHAN then brings its latitude 22.53.
        navigate(list, names(kept).indexOf(FUTIAN));
        waitForToast("路线规划失败");
        forgetLastTap();
        navigate(list, names(kept).indexOf(NANSHAN));
        assertEquals(22.53, waitForStart(BaiduNavigationActivity.class).getDoubleExtra("lat", 0), 1e-5);
    }

    @Test
    public void aRowBoundAgainToAStationWithoutALogoLosesTheOldLogo() {
        // Only backend station 0 gets a logo url, so of the two stations bound below only FUTIAN
        // has one.
        backend.data.getAsJsonArray("gasStations").get(0).getAsJsonObject()
                .addProperty("gasLogoSmall", "http://gas.tracker.example/new_gas_online_1.png");
        GasStationsActivity stations = openStations();
        List<String> shown = names(field(stations, "mGasStationsList"));
        RecyclerView list = stations.findViewById(R.id.rv_gas_station);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A holder made directly with view type 0, outside the list's own layout, can be bound
        // twice by the test.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        ImageView logo = holder.itemView.findViewById(R.id.iv_gas);
        adapter.bindViewHolder(holder, shown.indexOf(FUTIAN));
        // Glide fades the loaded logo in over the placeholder.
        waitUntil("the logo", () -> logo.getDrawable() instanceof TransitionDrawable);
        adapter.bindViewHolder(holder, shown.indexOf(NANSHAN));
        // getCreatedFromResId tells which resource the drawable came from, so this proves the old
        // logo was replaced by the placeholder.
        assertEquals(R.drawable.ic_gas_station_placeholder, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFavouriteOnPageOneNavigatesToItsOwnStationAfterPageTwoCame() {
        JsonArray stations = backend.data.getAsJsonArray("gasStations");
        // Ten copies of backend station 2 get the ids G10 to G19 and are all made favourites, so
        // with the one favourite already there the list has eleven rows: a page of ten, then one
        // more.
        for (int i = 0; i < 10; i++) {
            JsonObject luohu = stations.get(2).getAsJsonObject().deepCopy();
            luohu.addProperty("gasId", "G1" + i);
            stations.add(luohu);
            backend.data.getAsJsonObject("gasFavourites").getAsJsonArray("1001").add("G1" + i);
        }
        login();
        // These are the coordinates the navigation test reads for FUTIAN.
        GlobalData.setLatLng(new MyLatLng(22.54, 114.06));
        GasCollectionActivity favourites = launch(GasCollectionActivity.class);
        waitUntil("page 1", () -> rows(favourites) == 10);
        pullUp(favourites);
        waitUntil("page 2", () -> rows(favourites) == 11);
        ListView list = list(favourites);
        // Index 0 after page two arrived must still lead to the first page's first station,
        // NANSHAN at latitude 22.53.
        navigate(list, 0);
        assertEquals(22.53, waitForStart(BaiduNavigationActivity.class).getDoubleExtra("lat", 0), 1e-5);
    }

    @Test
    public void thePromotionBannerOpensItsPage() {
        login();
        MainActivity main = launch(MainActivity.class);
        View banner = main.findViewById(R.id.main_home_oil_activity);
        // The banner is waited for until it is visible before it is clicked.
        waitUntil("the promotion banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent page = waitForStart(GasActivityH5Activity.class);
        // The promotion screen is built from the intent the banner sent, and its WebView must have
        // loaded the promotion page.
        GasActivityH5Activity promotion = launch(GasActivityH5Activity.class, page);
        WebView web = promotion.findViewById(R.id.mall_fragment_webview);
        assertEquals("http://gas.tracker.example/h5/activity.html", shadowOf(web).getLastLoadedUrl());
    }
}
