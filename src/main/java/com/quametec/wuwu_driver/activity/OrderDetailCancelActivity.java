/*
 * Shows a cancelled order, loaded by the "order_id" intent extra: the customer's phone, a call
 * button and a text for the cancel reason. getOrderInfo parses the response twice, once into
 * CommentOrderBean for the phone and message, and once with org.json to read data.cancel_reason.
 * The customer number is saved in the tel field, which the phone button dials.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.CommentOrderBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.Tools;
import com.quametec.wuwu_driver.view.RoundImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderDetailCancelActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private String TAG = "OrderDetailActivity";

    private TextView tvTitle;
    private Button btnLeft;

    private RoundImageView ivImage;
    private TextView tvTel;
    private Button btnPhone;

    private TextView tvReason;

    private String order_id;
    /**
     * Set from the order response; btnPhone dials whatever it holds when tapped.
     */
    String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds views before the request so the callback can fill them.
        setContentView(R.layout.oder_detail_cancel);
        this.context = this;
        order_id = getIntent().getStringExtra("order_id");
        findView();
        getOrderInfo();

    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("订单详情");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_left);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);

        ivImage = (RoundImageView) findViewById(R.id.ivImage);

        tvTel = (TextView) findViewById(R.id.tvTel);
        btnPhone = (Button) findViewById(R.id.btnPhone);
        btnPhone.setOnClickListener(this);

        tvReason = (TextView) findViewById(R.id.tv_reason);




    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLeft:
                finish();
                break;

            case R.id.btnPhone:

                // ACTION_CALL dials immediately and needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(intent);
                break;

        }
    }

    private void getOrderInfo() {
        showDialog();
        WuwuDriverHelper dao = new WuwuDriverHelper();
        dao.getOrderInfo(order_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                hidDialog();
                String json = new String(arg2);
                CommentOrderBean bean = JSON.parseObject(json,CommentOrderBean.class);
                // The phone and reason are filled only when ok() is true; the toast below runs in
                // both cases.
                if (bean.ok()){

                    tel = bean.data.user_mobile;
                    tvTel.setText(bean.data.user_mobile);
                    // Stays empty if the raw JSON lacks data or cancel_reason, or if parsing
                    // throws, in which case no reason text is set.
                    String reason ="";
                    try {
                        // cancel_reason is read from the raw JSON, not from the bean, so the text
                        // never depends on CommentOrderBean carrying that field.
                        JSONObject jsonObj = new JSONObject(json);
                        JSONObject data = jsonObj.getJSONObject("data");
                        reason= data.getString("cancel_reason");
                    }catch (Exception e){}

                    // Only codes "0" to "3" set a text; any other value leaves tvReason at its
                    // layout default.
                    if("1".equals(reason)){
                        tvReason.setText("与客户协商一致取消");
                    }else if("2".equals(reason)){
                        tvReason.setText("因客户的原因，不用车了");
                    }else if("3".equals(reason)){
                        tvReason.setText("因我的原因，客户无法上车");
                    }else if("0".equals(reason)){
                        tvReason.setText("无人接单取消");
                    }



                }
                // Toasts the server message after both outcomes, so a successful load also shows a
                // message.
                Tools.toast(context,bean.msg);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Failure only closes the dialog; the screen keeps its layout defaults.
                hidDialog();
            }
        });

    }


}
