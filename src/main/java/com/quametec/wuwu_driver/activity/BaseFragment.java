package com.quametec.wuwu_driver.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.quametec.wuwu_driver.util.DialogUtil;

/**
 * Shared by the list fragments: the loading dialog and values kept in SharedPreferences. Both
 * need the fragment to be attached to its activity.
 */
public class BaseFragment extends Fragment {

	private Dialog loadingDialog;

	/**
	 * 显示加载框. Does nothing while the fragment is detached.
	 */
	public void showDialog() {
		if (getActivity() == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = DialogUtil.getLoadingDialog(getActivity());
		}
		if (!loadingDialog.isShowing() && !getActivity().isFinishing()) {
			loadingDialog.show();
		}
	}

	public void hidDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Reads key from the preferences file named file; "" when it was never saved.
	 */
	public String getStringFromSP(String file, String key) {
		return getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}
}
