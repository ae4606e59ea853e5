/*
 * Settlement screen for a finished order: it displays the price breakdown passed in as intent
 * extras, lets the driver pick a payment type with two radio buttons and submits the settlement.
 * onCheckedChanged keeps pay_type in step with the checked button and shows ivCode only for the
 * second option. Tapping btnPay sends order_id, the driver id from SharedPrefUtil and pay_type; on
 * success it opens MyOrder and finishes this screen.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class PayActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private Context context;
    private String TAG = "PayActivity";

    private TextView tvTitle;
    private Button btnLeft;

    private ImageView ivCode;
    /**
     * All read once from intent extras in onCreate; the keys, including "start_price_string", must
     * match the ones the caller sets.
     */
    private String order_id,startprice,kimprice,minprice,totalprice,nightprice;

    private TextView tvStartPrice,tvMinPrice,tvKimPrice,tvNightPrice,tvTotalPrice;
    private RadioGroup rgoup;
    private RadioButton rbXian,rbPay;
    private Button btnPay;
    /**
     * Used as sent if no radio callback has fired, so the cash code goes out by default.
     */
    private String pay_type="1";//0未支付 1现金 2 支付宝 3微信 4余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        this.context = this;
        order_id = getIntent().getStringExtra("order_id");
        startprice = getIntent().getStringExtra("start_price_string");
        kimprice = getIntent().getStringExtra("kim_price");
        minprice = getIntent().getStringExtra("min_price");
        totalprice = getIntent().getStringExtra("total_price");
        nightprice = getIntent().getStringExtra("night_price");
        findView();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("支付");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_left);
        // The back button is hidden, and onClick has no btnLeft case, so even a click on it would
        // do nothing.
        btnLeft.setVisibility(View.INVISIBLE);
        btnLeft.setOnClickListener(this);

        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);

        rgoup = (RadioGroup) findViewById(R.id.rgoup);
        rbXian = (RadioButton) findViewById(R.id.rbXian);
        rbXian.setOnCheckedChangeListener(this);
        rbPay = (RadioButton) findViewById(R.id.rbPay);
        rbPay.setOnCheckedChangeListener(this);
        ivCode = (ImageView) findViewById(R.id.ivCode);
        // Starts hidden to match the default cash selection.
        ivCode.setVisibility(View.GONE);
        tvStartPrice = (TextView) findViewById(R.id.tvStartPrice);
        tvMinPrice = (TextView) findViewById(R.id.tvMinPrice);
        tvKimPrice = (TextView) findViewById(R.id.tvKimPrice);
        tvNightPrice = (TextView) findViewById(R.id.tvNightPrice);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

        // Extras are shown as received plus the yuan suffix; a missing extra appears as "null元",
        // because Java string concatenation turns null into "null".
        tvStartPrice.setText(startprice+"元");
        tvMinPrice.setText(minprice+"元");
        tvKimPrice.setText(kimprice+"元");
        tvNightPrice.setText(nightprice+"元");
        tvTotalPrice.setText(totalprice+"元");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay://支付点击
                // Sends whatever pay_type the last checked radio button set.
                getOrderSettlement(pay_type);
                break;
        }


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other button in the group also fires this callback with false; acting
        // only on true handles each switch once.
        if(isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbXian:
                    pay_type = "1";
                    ivCode.setVisibility(View.GONE);
                    rbXian.setTextColor(Color.WHITE);
                    rbPay.setTextColor(Color.BLACK);
                    break;
                case R.id.rbPay:
                    // Option "2" also reveals ivCode, and switching back to cash hides it again.
                    pay_type = "2";
                    rbXian.setTextColor(Color.BLACK);
                    rbPay.setTextColor(Color.WHITE);
                    ivCode.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

    private void getOrderSettlement(String pay_type) {
        showDialog();
        WuwuDriverHelper helper = new WuwuDriverHelper();
        // The driver id comes from shared preferences, so a driver must have been stored before
        // this screen runs.
        helper.getOrderSettlement(order_id,SharedPrefUtil.getDriverId(context),pay_type,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                hidDialog();
                String json = new String(arg2);
                Log.i(TAG, "ordersettlement:" + json);
                CommonBean commonBean = JSON.parseObject(json, CommonBean.class);
                // Only on success does the screen open MyOrder and finish; otherwise it stays open
                // for another attempt.
                if (commonBean.ok()) {
                    Intent intent = new Intent(context,MyOrder.class);
                    startActivity(intent);
                    finish();

                }
                // The server message is toasted whether or not settlement succeeded.
                Tools.toast(context, commonBean.msg);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Failure just closes the dialog, leaving the screen open so the driver can tap
                // pay again.
                hidDialog();

            }
        });
    }



}
