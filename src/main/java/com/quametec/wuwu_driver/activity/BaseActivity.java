package com.quametec.wuwu_driver.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quametec.wuwu_driver.bean.CityBean;
import com.quametec.wuwu_driver.bean.ProvinceBean;
import com.quametec.wuwu_driver.util.DialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared by the app's screens: the loading dialog, values kept in SharedPreferences, the soft
 * keyboard, toasts and the city lookup in the saved region list.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Created on the first showDialog and reused afterwards.
	 */
	private Dialog loadingDialog;
	private Toast toast;

	/**
	 * 显示加载框. Nothing is shown once the screen is finishing.
	 */
	public void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = DialogUtil.getLoadingDialog(this);
		}
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏加载框. Safe to call when no dialog was shown.
	 */
	public void hidDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Reads key from the preferences file named file; "" when it was never saved.
	 */
	public String getStringFromSP(String file, String key) {
		SharedPreferences sp = getSharedPreferences(file, MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public void saveStringToSp(String file, String key, String value) {
		SharedPreferences sp = getSharedPreferences(file, MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 关闭键盘 of the window that token belongs to.
	 */
	public void hideSoftInput(IBinder token, InputMethodManager im) {
		if (token != null && im != null) {
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * One toast per screen, so a new message replaces the one on screen.
	 */
	public void showTextToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Looks cityName up in the region list that LoginActivity saved to
	 * <external storage>/taxis_driver/driverdb/citydata and returns the city's region_id. A name
	 * from the location ("杭州市") also matches a shorter list name ("杭州"). Returns null when
	 * the name is blank, the file is missing or no city matches.
	 */
	public String initCity(String cityName) {
		if (cityName == null || cityName.trim().length() == 0) {
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/taxis_driver/driverdb/citydata");
		if (!file.exists()) {
			return null;
		}
		try {
			for (ProvinceBean province : readRegion(file)) {
				for (CityBean city : province.getCityBeans()) {
					if (city.region_name != null && city.region_name.length() > 0
							&& cityName.startsWith(city.region_name)) {
						return city.region_id;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The file holds the GetRegion answer: [{region_id, region_name, city_list:[{region_id,
	 * region_name}]}].
	 */
	private List<ProvinceBean> readRegion(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		List<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
		JSONArray array = new JSONArray(new String(out.toByteArray(), "UTF-8"));
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ProvinceBean provinceBean = new ProvinceBean();
			provinceBean.setRegion_id(object.optString("region_id"));
			provinceBean.setRegion_name(object.optString("region_name"));
			List<CityBean> cityList = new ArrayList<CityBean>();
			JSONArray jsonCity = object.optJSONArray("city_list");
			for (int j = 0; jsonCity != null && j < jsonCity.length(); j++) {
				JSONObject cityObject = jsonCity.getJSONObject(j);
				CityBean cityBean = new CityBean();
				cityBean.setRegion_id(cityObject.optString("region_id"));
				cityBean.setRegion_name(cityObject.optString("region_name"));
				cityList.add(cityBean);
			}
			provinceBean.setCityBeans(cityList);
			provinces.add(provinceBean);
		}
		return provinces;
	}
}
