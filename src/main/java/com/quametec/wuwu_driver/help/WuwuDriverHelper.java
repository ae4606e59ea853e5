/*
 * Sends the driver app's requests to the server's HTTP API through one shared asynchronous client.
 * Each instance method builds a fresh RequestParams with the form fields for one endpoint, appends
 * that endpoint's path to server(), and posts it. The result reaches the caller only through the
 * passed handler, so every method returns before its request completes. The static get and post
 * take a path relative to the Driver controller instead. All methods share the static client and
 * read the server address at call time, so setting the "wuwu.server" property before a call
 * redirects that call; instances keep no state of their own.
 */
package com.quametec.wuwu_driver.help;

import android.util.Log;

import com.quametec.wuwu_driver.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 封装HttpClient
 */
public class WuwuDriverHelper {
    /**
     * BASE_URL, BASE_URL1 and BACK_URL are full endpoint addresses on the same host as PREFIX; the
     * request methods below build their URLs from server() instead, so these constants do not
     * follow the wuwu.server property.
     */
    public static final String BASE_URL = "http://203.0.113.10/appapi.php/Driver";
    public static final String BASE_URL1 = "http://203.0.113.10/appapi.php/Customer/";
    public static final String BACK_URL = "http://203.0.113.10/appapi.php/Pay/notif_url";
    public static final String PREFIX = "http://203.0.113.10/";
    public static final String PHOTO_URL = "http://203.0.113.10/";
    /**
     * Because it is static, one client serves every call from every instance and from get and
     * post, and reassigning it changes the client used by all later requests.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    public static final boolean debug = false;

    /**
     * The path is resolved by getAbsoluteUrl, the library encodes params into the query string of
     * the GET, and res is called back once the response arrives.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler res) {
        client.get(getAbsoluteUrl(url), params, res);
    }

    /**
     * Works like get, except that the library sends params as the POST form body.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
        client.post(getAbsoluteUrl(url), params, res);
    }

    /**
     * Joins server(), the Driver controller path and relativeUrl with no separator, so relativeUrl
     * must start with a slash: "/Login" gives PREFIX + "appapi.php/Driver/Login", while "Login"
     * would give "...DriverLogin". A wuwu.server value must likewise end in a slash, as PREFIX
     * does.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return server() + "appapi.php/Driver" + relativeUrl;
    }

    /**
     * The server address: the system property "wuwu.server" when set, else PREFIX.
     */
    public static String server() {
        // The property is read on every call rather than cached, so changing it at runtime moves
        // all later requests to the new host.
        return System.getProperty("wuwu.server", PREFIX);
    }

    /**
     * physical interface for wuwudriver api
     **/
    public void getLogin(String mobile, String password, String sign, String device_num, String city_id, AsyncHttpResponseHandler res) {
        // sign_type is always sent as the integer 1, and sign is forwarded unchanged, because this
        // method computes no signature itself.
        RequestParams rp = new RequestParams();
        rp.put("mobile", mobile);
        rp.put("password", password);
        rp.put("sign_type", 1);
        rp.put("sign", sign);
        rp.put("device_num", device_num);
        rp.put("city_id", city_id);
        String url = server() + "appapi.php/Driver/Login";
        client.post(url, rp, res);
    }

    /**
     * All thirteen fields are forwarded as the caller gives them, and this method does not check
     * any of them.
     */
    public void getApplyDriver(String mobile, String name, String address, String idcard, String type, String car_model, String plate_number, String driving_licence, String license_validity, String city_id, String license_year, String bank_type, String bank_card, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("mobile", mobile);
        rp.put("name", name);
        rp.put("address", address);
        rp.put("idcard", idcard);
        rp.put("type", type);
        rp.put("car_model", car_model);
        rp.put("plate_number", plate_number);
        rp.put("driving_licence", driving_licence);
        rp.put("license_validity", license_validity);
        rp.put("city_id", city_id);
        rp.put("license_year", license_year);
        rp.put("bank_type", bank_type);
        rp.put("bank_card", bank_card);
        String url = server() + "appapi.php/Driver/ApplyDriver";
        // Only the URL is logged, not the submitted form fields.
        Log.e("getApplyDriver", url);
        client.post(url, rp, res);
    }

    public void getRecommendDriver(String driver_id, String mobile, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("mobile", mobile);
        String url = server() + "appapi.php/Driver/RecommendDriver";
        client.post(url, rp, res);
    }

    public void getDriverInfo(String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/DriverInfo";
        client.post(url, rp, res);
    }

    /**
     * loc_x and loc_y are sent as strings in whatever format the caller uses. These are the same
     * keys that getFinishOrder fills from its longitude and latitude arguments, in that order.
     */
    public void getUploadDriverLocation(String driver_id, String loc_x, String loc_y, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("loc_x", loc_x);
        rp.put("loc_y", loc_y);
        String url = server() + "appapi.php/Driver/UploadDriverLocation";
        client.post(url, rp, res);
    }

    public void getIgnoreOrder(String order_id, String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/IgnoreOrder";
        client.post(url, rp, res);
    }

    /**
     * Posts to the Customer controller rather than Driver, although the caller is the driver
     * helper.
     */
    public void getDriverList(String loc_x, String loc_y, String type, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("loc_x", loc_x);
        rp.put("loc_y", loc_y);
        rp.put("type", type);
        String url = server() + "appapi.php/Customer//DriverList";
        client.post(url, rp, res);
        // This is logged after the post is queued, and the client is asynchronous, so the log line
        // can appear before the response arrives.
        Log.i("getDriverList", url + "?" + rp);
    }

    public void getOrder(String order_id, String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/GetOrder";
        client.post(url, rp, res);
    }

    public void getDriverArrive(String order_id, String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/DriverArrive";
        client.post(url, rp, res);
    }

    /**
     * phone_time is the caller's string and is sent alongside the position; no clock value is read
     * here.
     */
    public void getStartCharging(String order_id, String driver_id, String loc_x, String loc_y, String phone_time, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        rp.put("loc_x", loc_x);
        rp.put("loc_y", loc_y);
        rp.put("phone_time", phone_time);
        String url = server() + "appapi.php/Driver/StartCharging";
        Log.i("tag", url + rp.toString());
        client.post(url, rp, res);
    }

    /**
     * start_price is forwarded as a string. This method computes no fare, so the caller supplies
     * every value.
     */
    public void getCharging(String order_id, String driver_id, String loc_x, String loc_y, String start_price, String phone_time, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        rp.put("loc_x", loc_x);
        rp.put("loc_y", loc_y);
        rp.put("start_price", start_price);
        rp.put("phone_time", phone_time);
        String url = server() + "appapi.php/Driver/Charging";
        Log.e("Charging", url + "?" + rp.toString());
        client.post(url, rp, res);
    }

    /**
     * The argument order differs from the order of the keys sent. The first two arguments,
     * longitude and latitude, go out as loc_x and loc_y, so getFinishOrder("116.3", "39.9", ...)
     * sends loc_x=116.3 and loc_y=39.9.
     */
    public void getFinishOrder(String longitude, String latitude, String order_id, String driver_id, String kim, String current_fee, String minute_fee, String kim_fee, String minute, String extra_fee, String up_fee, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();


        // The distance, time and fee fields are passed through untouched; no totals are computed
        // in this method.
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        rp.put("kim", kim);
        rp.put("current_fee", current_fee);
        rp.put("minute_fee", minute_fee);
        rp.put("kim_fee", kim_fee);
        rp.put("minute", minute);
        rp.put("extra_fee", extra_fee);
        rp.put("up_fee", up_fee);
        rp.put("loc_x", longitude);
        rp.put("loc_y", latitude);
        String url = server() + "appapi.php/Driver/FinishOrder";
        Log.i("getorderfinish", "finishorder:" + url + "?" + rp.toString());
        client.post(url, rp, res);
    }

    /**
     * Targets the Pay controller rather than Driver, and forwards all four fields as given, with
     * money as a string.
     */
    public void getrecharge(String user_id, String user_type, String money, String pay_type, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("user_id", user_id);
        rp.put("user_type", user_type);
        rp.put("money", money);
        rp.put("pay_type", pay_type);
        String url = server() + "appapi.php/Pay/recharge?";
        client.post(url, rp, res);
    }

    public void getOrderSettlement(String order_id, String driver_id, String pay_type, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        rp.put("driver_id", driver_id);
        rp.put("pay_type", pay_type);
        String url = server() + "appapi.php/Driver/OrderSettlement";
        client.post(url, rp, res);
    }

    /**
     * pagesize is always Constants.PAGE_SIZE, unlike getMyAccountList, which takes it from the
     * caller; page is sent as the Integer given.
     */
    public void getMyOrderList(String driver_id, String type, Integer page, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("type", type);
        rp.put("page", page);
        rp.put("pagesize", Constants.PAGE_SIZE);
        String url = server() + "appapi.php/Driver/MyOrderList";
        client.post(url, rp, res);
    }

    public void getDeleteOrder(String driver_id, String order_id, Integer page, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("order_id", order_id);
        String url = server() + "appapi.php/Driver/DeleteOrder";
        client.post(url, rp, res);
    }

    /**
     * Sends only order_id, the same single field that getNewOrder sends; the two differ only in
     * their endpoint.
     */
    public void getOrderInfo(String order_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        String url = server() + "appapi.php/Driver/OrderInfo";
        client.post(url, rp, res);
    }

    public void getNewOrder(String order_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        String url = server() + "appapi.php/Driver/NewOrder";
        client.post(url, rp, res);
    }

    /**
     * Both paging values come from the caller, as boxed Integers.
     */
    public void getMyAccountList(String driver_id, Integer page, Integer pagesize, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("page", page);
        rp.put("pagesize", pagesize);
        String url = server() + "appapi.php/Driver/MyAccountList";
        client.post(url, rp, res);
    }

    /**
     * getForgetPwd posts the same two fields to the same ForgetPassword endpoint and also logs the
     * URL.
     */
    public void getForgetPassword(String mobile, String password, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("mobile", mobile);
        rp.put("password", password);
        String url = server() + "appapi.php/Driver/ForgetPassword";
        client.post(url, rp, res);
    }

    /**
     * The old and new passwords travel together in a single request.
     */
    public void getEditPassword(String driver_id, String old_password, String new_password, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("old_password", old_password);
        rp.put("new_password", new_password);
        String url = server() + "appapi.php/Driver/EditPassword";
        client.post(url, rp, res);
    }

    public void getLogout(String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/Logout";
        client.post(url, rp, res);
    }

    public void getRemind(String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/Remind";
        client.post(url, rp, res);
    }

    public void getMyAccount(String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/MyAccount";
        client.post(url, rp, res);
    }

    /**
     * Posts driver_id and time to the WithdrawList endpoint.
     */
    public void getCashListByTime(String driver_id, String time, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("time", time);
        String url = server() + "appapi.php/Driver/WithdrawList";
        client.post(url, rp, res);
    }

    /**
     * The parameters take loc_y before loc_x, but each value is stored under its own key, so
     * swapping the arguments at a call site would swap the coordinates sent.
     */
    public void getFillOrder(String driver_id, String user_mobile, String start_address, String loc_y, String loc_x, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("user_mobile", user_mobile);
        rp.put("start_address", start_address);
        rp.put("loc_y", loc_y);
        rp.put("loc_x", loc_x);
        String url = server() + "appapi.php/Driver/FillOrder";
        client.post(url, rp, res);
    }

    /**
     * Sends an empty parameter set, so this method adds no driver or order identifier to the
     * request.
     */
    public void getAppointSubscribeRoom( AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        String url = server() + "appapi.php/Driver/SubscribeRoom";
        client.post(url, rp, res);
    }

    /**
     * Posts to the Customer controller with order_id as the only field.
     */
    public void getIsAcceptOrder(String order_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("order_id", order_id);
        String url = server() + "appapi.php/Customer//GetIsAcceptOrder";
        client.post(url, rp, res);
    }
    public void getChangeDirection(String driver_id,String direction, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("direction", direction);
        String url = server() + "appapi.php/Driver/ChangeDirection";
        client.post(url, rp, res);
    }

    /**
     * special_type and has_seat are sent exactly as the caller formats them.
     */
    public void getChangeShuttleBusType(String driver_id, String special_type,String has_seat, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("special_type", special_type);
        rp.put("has_seat", has_seat);
        String url = server() + "appapi.php/Driver/ChangeShuttleBusType";
        client.post(url, rp, res);
    }
    //获取通知列表
    public void getNoticeList(String user_id, String user_type, int page, int pagesize,AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("user_id", user_id);
        rp.put("user_type", user_type);
        rp.put("page", page);
        rp.put("pagesize",pagesize);
        String url = server() + "appapi.php/Customer//NoticeList";
        Log.i("getNoticeList", url + "?" + rp.toString());
        client.post(url, rp, res);
    }

    //获取通知详情
    public void getNoticeContent(String user_id, String user_type, String news_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("user_id", user_id);
        rp.put("user_type", user_type);
        rp.put("news_id",news_id);
        String url = server() + "appapi.php/Customer/NoticeDetail";
        client.post(url, rp, res);
    }

    //司机评价列表
    public void getDriverEvaluateList(String driver_id, int page, int pagesize, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("page",page);
        rp.put("pagesize", pagesize);
        String url = server() + "appapi.php/Driver/DriverEvaluateList";
        client.post(url, rp, res);
    }

    //反馈
    public void getFeedback(String user_id, String user_type, String type, String content, AsyncHttpResponseHandler res){
        RequestParams rp = new RequestParams();
        rp.put("user_id", user_id);
        rp.put("user_type", user_type);
        rp.put("type", type);
        rp.put("content", content);
        String url = server() + "appapi.php/Customer//Feedback";
        client.post(url, rp, res);
    }

    /**
     * Posts only the mobile number to the Customer SendMs endpoint; any result reaches the caller
     * only through res.
     */
    public void getCheckCode(String mobile, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("mobile", mobile);
        String url = server() + "appapi.php/Customer//SendMs";
        client.post(url, rp, res);
    }

    public void getDriverMoney(String driver_id, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        String url = server() + "appapi.php/Driver/GetDriverMoney";
        client.post(url, rp, res);
    }

    /**
     * money is a string, so its formatting, such as the number of decimal places, is up to the
     * caller.
     */
    public void getWithDraw(String driver_id, String money, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("driver_id", driver_id);
        rp.put("money", money);
        String url = server() + "appapi.php/Driver/Withdraw";
        Log.i("getWithDraw",url+"?"+rp);
        client.post(url, rp, res);
    }

    public void getForgetPwd(String mobile, String password, AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        rp.put("mobile", mobile);
        rp.put("password", password);
        String url = server() + "appapi.php/Driver/ForgetPassword";
        Log.i("ForgetPassword",url);
        client.post(url, rp, res);
    }

    /**
     * Takes no request arguments and posts an empty parameter set to the Customer GetRegion
     * endpoint.
     */
    public void GetRegion(AsyncHttpResponseHandler res) {
        RequestParams rp = new RequestParams();
        String url = server() + "appapi.php/Customer//GetRegion";
        client.post(url, rp, res);
    }


}
