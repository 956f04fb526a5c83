/*
 * Shows one gas station passed in the intent under "gas", lets the user choose an oil grade and
 * then a gun number, toggles the station's favourite state, and requests a gas order. The two
 * TagItem objects hold the labels and the selected index that the grade and gun adapters read.
 * initData fills them from the station before initView creates the adapters and click handlers.
 * Choosing a grade refills the gun list and resets the gun choice to the first gun. Requests go
 * out through mSProxy, and the replies come back through EventBus to onEventMainThread, so this
 * activity is registered from onCreate until onDestroy.
 */
package com.fennovel.app.modules.oil.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.entitys.gas.TagItem;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.oil.adapter.GasOilGunTagAdpt;
import com.fennovel.app.utils.GlideRoundTransform;
import com.fennovel.app.views.flowlayout.TagAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_gas_detail)
public class GasDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_gas)
    ImageView ivGas;                        //加油站logo

    @ViewInject(R.id.tv_gas_name)
    TextView tvGasName;                     //加油站名称

    @ViewInject(R.id.tv_gas_addr)
    TextView tvGasAddr;                     //加油站地址

    @ViewInject(R.id.iv_opr_collection)
    ImageView ivOprCollection;              //收藏/取消收藏

    @ViewInject(R.id.rv_oil_no)
    RecyclerView rvOilNo;                   //油号 列表

    @ViewInject(R.id.rv_gun_no)
    RecyclerView rvGunNo;                   //油枪 列表

    @ViewInject(R.id.tv_oil_price)
    TextView tvOilPrice;                    //油价

    @ViewInject(R.id.tv_reducePrice)
    TextView tvReducePrice;                //优惠价格

    @ViewInject(R.id.tv_create_order)
    TextView tvCreateOrder;                //创建订单

    private SharedPre sharedPre;

    /**
     * Replaced by the station's own list in initData. Positions from the grade adapter index into
     * it.
     */
    private List<GasStations.OilPriceListBean> mOilPriceListBean = new ArrayList<>();           //   加油站的油号 列表

    /**
     * Guns of the selected grade. updateGunData clears and refills it in place, and the order
     * button reads it at mGunNoIndex.
     */
    private List<GasStations.OilPriceListBean.GunNosBean> mGunNosBean = new ArrayList<>();      //当前油号对应的油枪列表
    private GasOilGunTagAdpt mGasOilTagAdpt;

    private TagAdapter<GasStations.OilPriceListBean.GunNosBean> mGunNotagAdapter;
    private GasOilGunTagAdpt mGasGunTagAdpt;

    /**
     * Holds the gun labels and the selected gun index that the gun adapter draws from. mGunNoList
     * is the label list it is given.
     */
    private TagItem mGunNoTagItem = new TagItem();
    private List<String> mGunNoList = new ArrayList<>();
    private int mGunNoIndex = 0;

    /**
     * Holds the grade names and the selected grade index that the grade adapter draws from.
     */
    private TagItem mOilNoTagItem = new TagItem();
    private List<String> mOilNoList = new ArrayList<>();
    private int mOilNoIndex = 0;

    private GasStations mGas;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.gas_station));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPre = SharedPre.getInstance(this);
        // Later code dereferences mGas without a null check, so the launching screen must supply
        // this extra.
        mGas = getIntent().getParcelableExtra("gas");
        // Registered before any request is sent, so that no reply is missed.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    private void initView() {

        mGasOilTagAdpt = new GasOilGunTagAdpt(getBaseContext(), mOilNoTagItem);
        GridLayoutManager oilManger = new GridLayoutManager(getBaseContext(),4);
        rvOilNo.setLayoutManager(oilManger);
        rvOilNo.setAdapter(mGasOilTagAdpt);
        mGasOilTagAdpt.setOnClick(new GasOilGunTagAdpt.OnClick() {
            @Override
            public void onItemClick(int position) {
                // Records the new grade, rebuilds that grade's gun list and shows its price. The
                // gun adapter is refreshed last, because updateGunData has just changed its labels
                // and index.
                GasDetailActivity.this.mOilNoIndex = position;
                mOilNoTagItem.setIndex(mOilNoIndex);
                mGasOilTagAdpt.notifyDataSetChanged();
                updateGunData(position);
                GasStations.OilPriceListBean oilPriceListBean = mOilPriceListBean.get(position);
                String priceYfq = oilPriceListBean.getPriceYfq();
                tvOilPrice.setText(priceYfq);
                mGasGunTagAdpt.notifyDataSetChanged();
            }
        });



        mGasGunTagAdpt = new GasOilGunTagAdpt(getBaseContext(), mGunNoTagItem);
        GridLayoutManager gunManger = new GridLayoutManager(getBaseContext(),4);
        rvGunNo.setLayoutManager(gunManger);
        rvGunNo.setAdapter(mGasGunTagAdpt);
        mGasGunTagAdpt.setOnClick(new GasOilGunTagAdpt.OnClick() {
            @Override
            public void onItemClick(int position) {
                GasDetailActivity.this.mGunNoIndex = position;
                mGunNoTagItem.setIndex(mGunNoIndex);
                mGasGunTagAdpt.notifyDataSetChanged();
            }
        });


        ivOprCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current state. The icon and mGas change only when the
                // server reply arrives.
                clickGasCollection(!mGas.isLove());
            }
        });

        tvCreateOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap in quick succession is ignored, so it does not create a duplicate
                // order.
                if (Functions.isFastClick()) {
                    return;
                }
                String userId = sharedPre.getUserID();
                String gasId = mGas.getGasId();
                // The selected grade must have at least one gun; with an empty gun list, get
                // throws. The int gun number is sent as a string.
                String gunNo = mGunNosBean.get(mGunNoIndex).getGunNo()+"" ;
                // The reply arrives in onEventMainThread under the CreateGasOrder success or
                // failure flag, and both paths close this dialog.
                mSProxy.Method("CreateGasOrder", userId, gasId, gunNo);
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
            }
        });

    }

    /**
     * Copies the guns of the grade at position and builds one label per gun. For example, gun
     * numbers 1 and 3 become "1号" and "3号". It does not notify any adapter; callers do that.
     */
    private void updateGunData(int position) {
        GasStations.OilPriceListBean oilPriceListBean = mOilPriceListBean.get(position);
        mGunNosBean.clear();
        mGunNosBean.addAll(oilPriceListBean.getGunNos());
        mGunNoList.clear();
        for (GasStations.OilPriceListBean.GunNosBean gunNosBean : mGunNosBean) {
            int gunNo = gunNosBean.getGunNo();
            String str = gunNo+"号";
            mGunNoList.add(str);
        }
        mGunNoIndex = 0;
        mGunNoTagItem.setIndex(0);
        mGunNoTagItem.setTagNameList(mGunNoList);
    }

    /**
     * 收藏/取消收藏
     */
    private void clickGasCollection(boolean isCollection) {
        String userId = sharedPre.getUserID();
        String merchantKey = sharedPre.getOilNo();
        // The desired state goes out as the string "true" or "false". The stored oil number is
        // sent along as the merchant key.
        mSProxy.Method("QueryIsLoveGas", userId, mGas.getGasId(), isCollection + "", merchantKey);
    }

    private void initData() {
        String gasAddress = mGas.getGasAddress();
        String gasLogoSmall = mGas.getGasLogoSmall();
        String priceYfq = mGas.getPriceYfq();
        tvReducePrice.setText("直降¥" + mGas.getReducePrice());
        String gasName = mGas.getGasName();
        boolean isLove = mGas.isLove();
        mOilPriceListBean = mGas.getOilPriceList();

        if (!TextUtils.isEmpty(gasLogoSmall)) {
            Glide.with(this)
                .load(gasLogoSmall)
                .transform(new CenterCrop(this), new GlideRoundTransform(this, 8))
                .into(ivGas);
        }
        tvGasName.setText(gasName);
        tvGasAddr.setText(gasAddress);
        tvOilPrice.setText(priceYfq);


        // Preselects the grade whose oil number matches the stored value. If several grades match,
        // the last one wins; if none match, the index stays 0. For example, a stored "92" against
        // grades 89, 92 and 95 gives index 1.
        String merchantKey = sharedPre.getOilNo();
        for (int i = 0; i < mOilPriceListBean.size(); i++) {
            GasStations.OilPriceListBean oilPriceListBean = mOilPriceListBean.get(i);
            int oilNo = oilPriceListBean.getOilNo();
            if (merchantKey.equals(oilNo+"")) {
                mOilNoIndex = i;
            }
            String oilName = oilPriceListBean.getOilName();
            mOilNoList.add(oilName);
        }
        mOilNoTagItem.setIndex(mOilNoIndex);
        mOilNoTagItem.setTagNameList(mOilNoList);

        // Fills the gun list for the preselected grade so that the order button has a gun to send.
        updateGunData(mOilNoIndex);

        setGasCollection(isLove);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the favourite icon for isCollection, and the non-favourite icon otherwise.
     */
    private void setGasCollection(boolean isCollection) {
        int iconId;
        if (isCollection) {
            iconId = R.drawable.ic_gas_station_collection;
        } else {
            iconId = R.drawable.ic_gas_station_cancel_collection;
        }
        ivOprCollection.setImageResource(iconId);
    }

    /**
     * Set in onPause and cleared in onResume. A favourite reply that arrives in the background
     * still updates the state but shows no toast.
     */
    private boolean isPause = false;
    /**
     * Flag of the events that notifyStationList posts with the updated station.
     */
    public static final String GAS_DATA_UPDATE = "gas_data_update";

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }
    /**
     * Dispatches server replies by flag. This activity's own GAS_DATA_UPDATE posts match no branch
     * and are ignored.
     */
    public void onEventMainThread(EventBusModel busModel) {
        if (busModel.flag.equals(C.message.getSuccessFlag("QueryIsLoveGas"))) {
            if (busModel.getCode() == 0) {
                PackageModel data = busModel.getData();
                // The payload must be a Boolean, or this cast throws.
                boolean isLove = (boolean) data.getData();
                setGasCollection(isLove);
                mGas.setLove(isLove);
                notifyStationList();
                if (isPause){
                    return;
                }
                if (isLove){
                    ToastUtil.showToastInCenter(GasDetailActivity.this,getString(R.string.collection_success));
                }else {
                    ToastUtil.showToastInCenter(GasDetailActivity.this,getString(R.string.cancel_collection_success));
                }
            }
        } else if (busModel.flag.equals(C.message.getSuccessFlag("CreateGasOrder"))) {
            closeProgressDialog();
            if (busModel.getCode() == 0) {
                PackageModel data = busModel.getData();
                // The payload is the order page URL, handed to GasOrderH5Activity under "mUrl".
                String h5Url = (String) data.getData();
                Intent intent = new Intent(GasDetailActivity.this, GasOrderH5Activity.class);
                intent.putExtra("mUrl",h5Url);
                startActivity(intent);
            }else {
                try {
                    // On a non-zero code, the toast text is the "msg" field of the raw reply. If
                    // that JSON does not parse, the error is only printed.
                    JSONObject jsonObject = new JSONObject(busModel.json);
                    ToastUtil.showToastInCenter(GasDetailActivity.this,jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else if (busModel.flag.equals(C.message.getFailureFlag("CreateGasOrder"))) {
            // 创建失败
            closeProgressDialog();
        }
    }

    /**
     * Posts the updated mGas to every EventBus subscriber, so that other screens can refresh this
     * station.
     */
    private void notifyStationList() {
        EventBusModel busModel = new EventBusModel<>();
        busModel.data = mGas;
        busModel.flag = GAS_DATA_UPDATE;
        EventBus.getDefault().post(busModel);
    }


}
