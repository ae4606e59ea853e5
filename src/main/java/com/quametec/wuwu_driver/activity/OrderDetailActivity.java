/*
 * Loads one order, by the "order_id" intent extra, and shows its route, customer phone, booking
 * and finish times, distance, fee, payment method and, when order_status is "6", the customer's
 * evaluation. onCreate binds every view in findView before getOrderInfo starts the request,
 * because the response callback writes straight into those views. The customer number from the
 * response is kept in the tel field, which both btnTel and tvUserTel dial. A loading dialog is
 * shown before the request and hidden in both the success and failure callbacks.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.CommentOrderBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private String TAG = "OrderDetailActivity";

    private TextView tvTitle;
    private Button btnLeft;

    private ImageView ivCode;

    private TextView tvStartAddr;
    private TextView tvEndAddr;
    private TextView tvUserTel;
    private TextView tvAppTime;
    private TextView tvOverTime;
    private TextView tvDis;
    private TextView tvTotalFee;
    private TextView tvPayType;

    private String order_id;


    private TextView tvContent11,tvContxt;
    private ListView lvComment;
    /**
     * Customer number filled in by the order response; the call handlers ignore clicks while it is
     * still null or empty, so calls only work after the load.
     */
    String tel;
    private TextView tvTime,tvTel,tvContent;

    private RadioGroup rgoup;
    private RadioButton rbXian,rbPay;

    private String startprice,kimprice,minprice,totalprice,nightprice;
    private Button btnPay,btnTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        this.context = this;
        // May be null if the caller omitted the extra; it is passed to the request unchanged.
        order_id = getIntent().getStringExtra("order_id");
        // Must run before getOrderInfo so the callback never touches unbound views.
        findView();
        getOrderInfo();

    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("订单详情");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_left);
        btnLeft.setVisibility(View.VISIBLE);
        // Set last among the header steps so that a back tap finishes the screen even while the
        // request is still pending.
        btnLeft.setOnClickListener(this);



        tvStartAddr = (TextView) findViewById(R.id.tvStartAddr);
        tvEndAddr = (TextView) findViewById(R.id.tvEndAddr);
        tvUserTel = (TextView) findViewById(R.id.tvUserTel);
        // The phone text itself is clickable and behaves exactly like btnTel.
        tvUserTel.setOnClickListener(this);
        tvAppTime = (TextView) findViewById(R.id.tvApptime);
        tvOverTime = (TextView) findViewById(R.id.tvOverTime);

        tvDis = (TextView) findViewById(R.id.tvDis);
        tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
        tvPayType = (TextView) findViewById(R.id.tvPayType);

        lvComment = (ListView) findViewById(R.id.lvComment);
        tvContxt = (TextView) findViewById(R.id.tvContxt);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTel = (TextView) findViewById(R.id.tvTel);
        tvContent = (TextView) findViewById(R.id.tvContent);


        btnTel = (Button) findViewById(R.id.btnTel);
        btnTel.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnTel:
                if (!TextUtils.isEmpty(tel)) {
                    // ACTION_CALL places the call directly instead of opening the dialer, so the
                    // app needs the CALL_PHONE permission at runtime.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
                break;

            case R.id.btnLeft:
                finish();
                break;


            case R.id.tvUserTel:
                if (!TextUtils.isEmpty(tel)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Fetches the order asynchronously; the handler's callbacks run on the main thread, which is
     * why they can update views directly.
     */
    private void getOrderInfo() {
        showDialog();
        WuwuDriverHelper dao = new WuwuDriverHelper();
        dao.getOrderInfo(order_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                hidDialog();
                String json = new String(arg2);
                CommentOrderBean bean = JSON.parseObject(json,CommentOrderBean.class);
                // When ok() is false, no field is touched and only the server message is toasted.
                if (bean.ok()){
                       String sAddr = bean.data.start_address;
                    String sName = bean.data.start_building;
                    String eAddr = bean.data.end_address;
                    String eName = bean.data.end_building;
                    // Building name is preferred over street address, and the address is used only
                    // when the name is empty, e.g. address "1 Main St" with name "Tower A" shows
                    // "Tower A".
                    if (TextUtils.isEmpty(sAddr)) {
                        tvStartAddr.setText(sName);
                    } else if (TextUtils.isEmpty(sName)) {
                        tvStartAddr.setText(sAddr);
                    } else {
                        tvStartAddr.setText(sName);
                    }
                    if (TextUtils.isEmpty(eAddr)) {
                        tvEndAddr.setText(eName);
                    } else if (TextUtils.isEmpty(eName)) {
                        tvEndAddr.setText(eAddr);
                    } else {
                        tvEndAddr.setText(eName);
                    }
                    // Stored unmasked so calls dial the real number even though the evaluation
                    // area shows it masked.
                    tel = bean.data.user_mobile;
                    tvUserTel.setText(bean.data.user_mobile);
                    // The server sends times as millisecond strings, which DateUtil.millToDate
                    // turns into display text.
                    String subscriveTime=  DateUtil.millToDate(Long.parseLong(bean.data.subscribe_time));
                    String endTime=  DateUtil.millToDate(Long.parseLong(bean.data.end_time));
                    tvAppTime.setText(subscriveTime);
                    tvOverTime.setText(endTime);
                    tvDis.setText(bean.data.kim);
                    tvTotalFee.setText(bean.data.total_fee);
                    String paytype = bean.data.pay_type;
                    // Codes outside "1" to "4", and null, fall through to the same label as "0".
                    if ("0".equals(paytype)) tvPayType.setText("未支付");
                     else if ("1".equals(paytype))tvPayType.setText("现金支付");
                     else if ("2".equals(paytype))tvPayType.setText("支付宝支付");
                     else if ("3".equals(paytype))tvPayType.setText("微信支付");
                     else if ("4".equals(paytype))tvPayType.setText("余额支付");
                     else tvPayType.setText("未支付");

                    // Evaluation details are only shown for status "6"; INVISIBLE keeps the
                    // header's space in the layout.
                    if(!"6".equals(bean.data.order_status)){
                        tvContxt.setVisibility(View.INVISIBLE);
                    }else {
                        // A status "6" order with no evaluate_time shows only the
                        // not-yet-evaluated notice, leaving tvTime, tvContent and tvTel unchanged.
                        if (TextUtils.isEmpty(bean.data.evaluate_time)) {
                            tvContxt.setText("用户尚未评价");
                            tvContxt.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(bean.data.evaluate_time)){
                                tvContxt.setText("评价列表");
                                tvContxt.setVisibility(View.VISIBLE);
                                String evaluateTime = bean.data.evaluate_time;
                                if (!TextUtils.isEmpty(evaluateTime)) {
                                   long times = Long.parseLong(evaluateTime);
                                   tvTime.setText(DateUtil.millToDate(times));
                                }

                                tvContent.setText(bean.data.evaluate_content);
                                // This local shadows the tel field, so masking here never changes
                                // the number that the call buttons dial.
                                String tel = bean.data.user_mobile;
                                // mask the middle four digits of an 11-digit phone number
                                if (tel.length() == 11) {
                                    // Keeps the first 3 and last 4 digits, e.g. "12345678901"
                                    // becomes "123****8901"; numbers of any other length are shown
                                    // in full.
                                    String head = tel.substring(0, 3);
                                    String tail = tel.substring(7,11);
                                    String masked = head +"****"+ tail;

                                    tvTel.setText(masked);
                                } else {
                                    tvTel.setText(bean.data.user_mobile);
                                }
                            }

                        }

                    }


                }else{
                    Tools.toast(context,bean.msg);
                }

               
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Failure only dismisses the dialog, so the views keep their layout defaults and
                // tel stays unset.
                hidDialog();
            }
        });

    }


}
