/*
 * Turns a named server call into a JSON POST to the API host's route/app path, with a body of
 * {"method": name, "params": [...]}. It sends the POST through the shared OkHttp client, so the
 * session cookies go along. The reply arrives on OkHttp's callback thread and is parsed into a
 * PackageModel. The model's data is read with the type DATA_TYPES lists for that method name, and
 * the result is published on the default EventBus. The model is null, and the flag is the failure
 * flag, when no reply came, the HTTP status wasn't successful or the body couldn't be parsed. The
 * raw body rides along whenever one was read.
 */
package com.fennovel.app.service;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.HotelRaiConfigInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RaiAlarmInfo;
import com.fennovel.app.entitys.RaiOrderInfo;
import com.fennovel.app.entitys.RaiShowPageInfo;
import com.fennovel.app.entitys.RaiUseStatusBean;
import com.fennovel.app.entitys.RiskManagementBean;
import com.fennovel.app.entitys.RiskRaiConfigInfo;
import com.fennovel.app.entitys.SimIsCardOperatorBean;
import com.fennovel.app.entitys.SuDaBean;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.entitys.gas.GasActivity;
import com.fennovel.app.entitys.gas.GasOrder;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a server method with its positional arguments to the API host and posts the reply on EventBus as
 * an EventBusModel: flag C.message.getSuccessFlag(name) when a reply came, getFailureFlag(name) when none
 * came; caller "SimpleClassName.methodName" of the code that called Method.
 */
public class ServiceProcessProxy {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** The type each method's reply data is read as, the type its callers cast to. */
    private static final Map<String, Type> DATA_TYPES = new HashMap<>();
    private static ServiceProcessProxy sInstance;

    static {
        DATA_TYPES.put("reg_login", UserInfo.class);
        DATA_TYPES.put("GetCarList", new TypeToken<List<Device>>() { }.getType());
        DATA_TYPES.put("GetCarDetail", DeviceDetail.class);
        DATA_TYPES.put("GetDeviceinfoDes", String.class);
        DATA_TYPES.put("IsShowGas", GasActivity.class);
        DATA_TYPES.put("raiShowPage", RaiShowPageInfo.class);
        DATA_TYPES.put("GetOrganizeForDevList", DevListData.class);
        DATA_TYPES.put("GetLocation", DeviceLocation.class);
        DATA_TYPES.put("GetAlarmInfo", new TypeToken<List<AlarmInfo>>() { }.getType());
        DATA_TYPES.put("getSimIsCardOperator", SimIsCardOperatorBean.class);
        DATA_TYPES.put("QueryGasStationList", new TypeToken<List<GasStations>>() { }.getType());
        DATA_TYPES.put("QueryLoveGasList", new TypeToken<List<GasStations>>() { }.getType());
        DATA_TYPES.put("QueryIsLoveGas", Boolean.class);
        DATA_TYPES.put("CreateGasOrder", String.class);
        DATA_TYPES.put("QueryGasOrder", new TypeToken<List<GasOrder>>() { }.getType());
        DATA_TYPES.put("introduce", new TypeToken<List<RiskManagementBean>>() { }.getType());
        DATA_TYPES.put("creatOrder", String.class);
        DATA_TYPES.put("getRaiUseStatus", new TypeToken<List<RaiUseStatusBean>>() { }.getType());
        DATA_TYPES.put("raiAlarmInfoList", new TypeToken<List<RaiAlarmInfo>>() { }.getType());
        DATA_TYPES.put("getRiskRaiConfig", RiskRaiConfigInfo.class);
        DATA_TYPES.put("editRiskRaiConfig", RiskRaiConfigInfo.class);
        DATA_TYPES.put("getHotelRaiConfig", HotelRaiConfigInfo.class);
        // One list-of-SuDaBean type is shared by the hotel-type lookup and the three area lookups.
        Type areas = new TypeToken<List<SuDaBean>>() { }.getType();
        DATA_TYPES.put("HotelType", areas);
        DATA_TYPES.put("AreaProvince", areas);
        DATA_TYPES.put("AreaCity", areas);
        DATA_TYPES.put("AreaDistrict", areas);
        DATA_TYPES.put("queryRaiOrder", new TypeToken<List<RaiOrderInfo>>() { }.getType());
    }

    private final Gson gson = new Gson();

    /**
     * Created lazily once; the instance holds only a Gson, so all callers share it.
     */
    public static synchronized ServiceProcessProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceProcessProxy();
        }
        return sInstance;
    }

    public void Method(final String name, Object... args) {
        // Captured here, on the calling thread, because the callback runs later on another thread
        // whose stack no longer shows the caller.
        final String caller = callerOf(new Throwable().getStackTrace());
        JsonObject body = new JsonObject();
        body.addProperty("method", name);
        JsonArray params = new JsonArray();
        for (Object arg : args) {
            // Each argument is sent as its String.valueOf text, so 5 and true go as "5" and
            // "true", and a null goes as JSON null.
            params.add(arg == null ? null : String.valueOf(arg));
        }
        body.add("params", params);
        Request request = new Request.Builder()
                .url(GlobalData.getApiHost() + "route/app")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Asynchronous: Method returns at once, and the event is posted later from OkHttp's
        // thread, so subscribers pick their own thread mode.
        OkHttp3Utils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(name + " got no reply: " + e);
                post(name, caller, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so even an error reply's text
                // reaches the event.
                String json = response.body().string();
                PackageModel model = null;
                try {
                    // Only 2xx statuses are parsed; any other status leaves model null and so
                    // posts the failure flag.
                    if (response.isSuccessful()) {
                        model = parse(name, json);
                    }
                } catch (RuntimeException e) {
                    LogUtil.e(name + " reply unreadable: " + e);
                }
                post(name, caller, json, model);
            }
        });
    }

    private PackageModel parse(String name, String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        PackageModel<Object> model = new PackageModel<>();
        // code is required: without it, root.get returns null and getAsInt throws, which Method
        // treats as an unreadable reply.
        model.code = root.get("code").getAsInt();
        model.msg = text(root, "msg");
        model.dataTotalRows = text(root, "dataTotalRows");
        // An absent isNullRecord counts as false.
        model.isNullRecord = root.has("isNullRecord") && root.get("isNullRecord").getAsBoolean();
        JsonElement data = root.get("data");
        Type type = DATA_TYPES.get(name);
        // data stays null when the reply has none, when it is JSON null, or when the method isn't
        // in DATA_TYPES. The model still posts under the success flag.
        if (data != null && !data.isJsonNull() && type != null) {
            model.data = gson.fromJson(data, type);
        }
        return model;
    }

    private static String text(JsonObject root, String key) {
        JsonElement value = root.get(key);
        // A missing key and a JSON-null key both give null; a number comes back as text, so 12
        // gives "12".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void post(String name, String caller, String json, PackageModel model) {
        EventBusModel event = new EventBusModel();
        // Success here means only that a reply parsed, not that the server accepted the call; the
        // server's verdict is in model.code.
        event.flag = model != null ? C.message.getSuccessFlag(name) : C.message.getFailureFlag(name);
        event.caller = caller;
        event.json = json;
        event.setPackageModel(model);
        EventBus.getDefault().post(event);
    }

    /**
     * Frame 0 is Method itself, so the first frame from another class is the caller. Its
     * nested-class suffix is cut off: a frame in a.b.Screen$2 running onClick gives
     * "Screen.onClick". The result is an empty string if no frame outside this class exists.
     */
    private static String callerOf(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String className = frame.getClassName();
            if (!className.equals(ServiceProcessProxy.class.getName())) {
                String simple = className.substring(className.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                return (inner < 0 ? simple : simple.substring(0, inner)) + "." + frame.getMethodName();
            }
        }
        return "";
    }
}
