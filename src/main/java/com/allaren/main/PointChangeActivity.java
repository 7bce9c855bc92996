/*
 * Edits one shipment detail for a points order, chosen by the integer preference "isPoint": 1 is
 * the shipment person, 2 the contact phone and 3 the shipment address. onCreate fills the single
 * text field from the matching preference key and sets its label. The back area and the hardware
 * back key run the same steps. They write the text back to that key, then close this screen and
 * start PointsGoodsActivity. In phone mode the text is saved first and checked afterwards, so a
 * number that fails the check is still stored, but the screen stays open and shows a toast.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;

public class PointChangeActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private sPreferences isPreferences;
	private TextView tv_set;
	private EditText et_nickName;
	private MessageErr messageErr;

	private boolean isCheckHeader = true;
	private String userLoginId = null, accessToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_change);
		comFunction.notification(this, R.color.zhu_zi);

		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		et_nickName = (EditText) findViewById(R.id.et_nickName);
		tv_set = (TextView) findViewById(R.id.tv_set);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		// A missing "isPoint" key reads as 1, so the screen edits the shipment person. Any value
		// other than 1, 2 or 3 leaves the field empty and the label unchanged.
		if (isPreferences.getSp().getInt("isPoint", 1) == 1) {
			et_nickName.setText(isPreferences.getSp().getString(
					"m_shipmentPerson", ""));
			tv_set.setText(getString(R.string.tv_tab_nickname));
		} else if (isPreferences.getSp().getInt("isPoint", 1) == 2) {
			// Phone mode switches the field to numeric input. The other modes keep the layout's
			// input type.
			et_nickName.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_nickName.setText(isPreferences.getSp().getString("m_contactTel",
					""));
			tv_set.setText(getString(R.string.tv_phone));
		} else if (isPreferences.getSp().getInt("isPoint", 1) == 3) {
			et_nickName.setText(isPreferences.getSp().getString(
					"m_shipmentAddress", ""));
			tv_set.setText(getString(R.string.tv_add));
		}
		// Puts the cursor after the prefilled text. Empty text gives position 0.
		et_nickName.setSelection(et_nickName.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// The save happens before the phone check below. Leaving with an invalid number
			// therefore still overwrites m_contactTel.
			if (isPreferences.getSp().getInt("isPoint", 1) == 1) {
				isPreferences.updateSp("m_shipmentPerson", et_nickName
						.getText() + "");
			} else if (isPreferences.getSp().getInt("isPoint", 1) == 2) {
				isPreferences.updateSp("m_contactTel", et_nickName.getText()
						+ "");
			} else if (isPreferences.getSp().getInt("isPoint", 1) == 3) {
				isPreferences.updateSp("m_shipmentAddress", et_nickName
						.getText() + "");
			}

			if (isPreferences.getSp().getInt("isPoint", 1) == 2) {
				// The number passes if either helper accepts it. Only when both reject it does the
				// screen stay open.
				if (comFunction.isphone(et_nickName.getText().toString())
						|| comFunction.isTel_Mobile(et_nickName.getText()
								.toString())) {
					// Closes this screen and starts a new PointsGoodsActivity rather than
					// returning to an existing one.
					finish();
					startActivity(new Intent(PointChangeActivity.this,
							PointsGoodsActivity.class));

				} else {
					comFunction.toastMsg(getString(R.string.tv_num_wrong),
							PointChangeActivity.this);

				}
			} else {
				finish();
				startActivity(new Intent(PointChangeActivity.this,
						PointsGoodsActivity.class));
			}

			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key acts only on its first press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isPreferences.getSp().getInt("isPoint", 1) == 1) {
				isPreferences.updateSp("m_shipmentPerson", et_nickName
						.getText() + "");
			} else if (isPreferences.getSp().getInt("isPoint", 1) == 2) {
				isPreferences.updateSp("m_contactTel", et_nickName.getText()
						+ "");
			} else if (isPreferences.getSp().getInt("isPoint", 1) == 3) {
				isPreferences.updateSp("m_shipmentAddress", et_nickName
						.getText() + "");
			}

			if (isPreferences.getSp().getInt("isPoint", 1) == 2) {
				if (comFunction.isphone(et_nickName.getText().toString())
						|| comFunction.isTel_Mobile(et_nickName.getText()
								.toString())) {
					finish();
					startActivity(new Intent(PointChangeActivity.this,
							PointsGoodsActivity.class));

				} else {
					comFunction.toastMsg(getString(R.string.tv_num_wrong),
							PointChangeActivity.this);

				}
			} else {
				finish();
				startActivity(new Intent(PointChangeActivity.this,
						PointsGoodsActivity.class));
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		// This path never calls super.onKeyDown for the back key, so the screen closes only
		// through the finish() calls above. An invalid phone number keeps it open.
		return false;
	}

}
