/*
 * Drives the settings screen, the about screen and the number-picker dialog in Robolectric. Rows
 * are clicked, then the result is checked in two places: the intents the activity started, and the
 * `SettingBean` that `SPUtil` reads back from storage. Dialogs are reached through
 * `ShadowDialog.getLatestDialog`, so each check must follow the click that opened its dialog.
 * Every test starts from `Run.readyPhone`, so the defaults it checks are those of a phone with
 * nothing stored.
 */
package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.AboutActivity;
import com.android.jyc.privatemsg.activity.FindPwdActivity;
import com.android.jyc.privatemsg.activity.SetCamouflageActivity;
import com.android.jyc.privatemsg.activity.SetingsActivity;
import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.util.SPUtil;
import com.android.jyc.privatemsg.view.NumPicker;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsRowsOpenTheirScreensAndStoreTheirChoices() {
		Context app = Run.readyPhone();
		ActivityController<SetingsActivity> controller = Robolectric.buildActivity(SetingsActivity.class,
				new Intent(app, SetingsActivity.class)).setup();
		SetingsActivity s = controller.get();
		// Each row's click must start its own screen; `opened` reads the intent started last.
		assertEquals(FindPwdActivity.class.getName(), opened(s, R.id.ll_setting_changePwd).getComponent().getClassName());
		assertEquals(SetCamouflageActivity.class.getName(), opened(s, R.id.ll_setting_pretended_pwd).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), opened(s, R.id.ll_setting_about).getComponent().getClassName());
		assertEquals("market://details?id=com.ixsanor.android.privatemsg", opened(s, R.id.ll_setting_rank).getDataString());
		// Robolectric now throws if no activity resolves an intent, as on a phone without an app
		// store, so this click passes only if the screen copes with that.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without an app store
		s.findViewById(R.id.ll_setting_rank).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		TextView autoExit = (TextView) s.findViewById(R.id.tv_setting_autoexit);
		assertTrue(autoExit.getText().toString().endsWith("30s"));
		s.findViewById(R.id.ll_setting_auto_exit).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker starts at the current 30: two deletes give "3" and then "0", a 4 replaces the
		// lone zero and a 5 makes "45", saved as 45000 milliseconds.
		picker.findViewById(R.id.ib_dlgnumpick_del).performClick();
		picker.findViewById(R.id.ib_dlgnumpick_del).performClick();
		picker.findViewById(R.id.btn_num4).performClick();
		picker.findViewById(R.id.btn_num5).performClick();
		picker.findViewById(R.id.btn_numpick_ok).performClick();
		assertEquals(45000, SPUtil.getSetting(app).getAutoExit());
		assertTrue(autoExit.getText().toString().endsWith("45s"));
		s.findViewById(R.id.ll_setting_auto_exit).performClick();
		// The "dont" button stores -1000 instead of a time, and the label then reads never.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_numpick_dont).performClick();
		assertEquals(-1000, SPUtil.getSetting(app).getAutoExit());
		assertTrue(autoExit.getText().toString().endsWith("never"));

		// Each row flips a setting that defaults to true, so one click stores false.
		s.findViewById(R.id.ll_setting_hasring).performClick();
		s.findViewById(R.id.ll_setting_recivenormal).performClick();
		s.findViewById(R.id.ll_setting_sendbug).performClick();
		SettingBean stored = SPUtil.getSetting(app);
		assertFalse(stored.isHasRing());
		assertFalse(stored.isReceiveNomarl());
		assertFalse(stored.isSendBug());
		// A second click flips the ring setting back.
		s.findViewById(R.id.ll_setting_hasring).performClick();
		assertTrue(SPUtil.getSetting(app).isHasRing());

		s.findViewById(R.id.ll_setting_ntficon).performClick();
		View choices = s.findViewById(R.id.ll_setting_ntficonSele);
		// The icon choices become visible only after queued looper work, so the test waits for
		// them.
		Run.idleUntil(() -> choices.getVisibility() == View.VISIBLE);
		s.findViewById(R.id.iv_setting_ntficon3).performClick();
		// The third choice stores index 2, and the preview shows that same entry of `iconBmpIds`.
		assertEquals(2, SPUtil.getSetting(app).getIcon());
		ImageView icon = (ImageView) s.findViewById(R.id.iv_setting_ntficon);
		assertEquals(SetingsActivity.iconBmpIds[2], shadowOf(icon.getDrawable()).getCreatedFromResId());

		((EditText) s.findViewById(R.id.et_setting_ntftext)).setText("Weather update");
		// The typed text is only checked after pause and stop have run, so it must be stored by
		// then.
		controller.pause().stop();
		assertEquals("Weather update", SPUtil.getSetting(app).getNtf_text());
	}

	@Test
	public void aboutShowsTheVersion() {
		Context app = Run.readyPhone();
		Activity about = Run.start(AboutActivity.class, new Intent(app, AboutActivity.class));
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
	}

	@Test
	public void numPickerCapsAtThreeDigitsReplacesALoneZeroAndDeletesDownToZero() {
		Context app = Run.readyPhone();
		// Starting at -2 lets the check tell a callback value of 0 apart from no callback.
		int[] result = { -2 };
		NumPicker picker = new NumPicker(app, value -> result[0] = value);
		picker.setValue(0);
		picker.show();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView value = (TextView) d.findViewById(R.id.tv_dlgnumpick_value);
		// A zero pressed on a lone zero leaves "0", and the next digit replaces it.
		d.findViewById(R.id.btn_num0).performClick();
		assertEquals("0", value.getText().toString());
		d.findViewById(R.id.btn_num7).performClick();
		assertEquals("7", value.getText().toString());
		d.findViewById(R.id.btn_num1).performClick();
		d.findViewById(R.id.btn_num2).performClick();
		d.findViewById(R.id.btn_num3).performClick();
		// The fourth digit, 3, is ignored, so the value stops at three digits.
		assertEquals("712", value.getText().toString());
		d.findViewById(R.id.ib_dlgnumpick_del).performClick();
		assertEquals("71", value.getText().toString());
		d.findViewById(R.id.ib_dlgnumpick_del).performClick();
		d.findViewById(R.id.ib_dlgnumpick_del).performClick();
		d.findViewById(R.id.ib_dlgnumpick_del).performClick();
		// Deleting past the last digit leaves "0" rather than an empty value.
		assertEquals("0", value.getText().toString());
		d.findViewById(R.id.btn_numpick_ok).performClick();
		assertEquals(0, result[0]);
	}

	@Test
	public void settingsHaveTheirDefaultsWhenNothingIsStored() {
		SettingBean s = SPUtil.getSetting(Run.readyPhone());
		assertTrue(s.isHasRing());
		assertTrue(s.isReceiveNomarl());
		assertTrue(s.isSendBug());
		assertEquals(0, s.getIcon());
		assertNull(s.getNtf_text());
		// 30000 milliseconds matches the "30s" label that the first settings test reads.
		assertEquals(30000, s.getAutoExit());
	}

	static Intent opened(Activity activity, int row) {
		activity.findViewById(row).performClick();
		// Gives null if the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}
}
