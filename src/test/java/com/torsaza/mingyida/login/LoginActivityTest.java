/*
 * Runs LoginActivity against the stub backend. A correct login finishes the activity, starts
 * MainActivity and caches the user id, display name and QR code path in ACache, and a fresh
 * LoginActivity then pre-fills the last user name. The second test covers the clear buttons, the
 * toasts for an empty user name or password, and a wrong password. A wrong password shows the
 * server's reply in an AlertDialog and caches no user id.
 */
package com.torsaza.mingyida.login;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.login.ui.LoginActivity;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginCachesTheUserAndOpensMain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        // Login replies asynchronously, so the test waits for the activity to finish before
        // checking what it started and cached.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", ACache.get(activity).getAsString("userId"));
        assertEquals("张医生", ACache.get(activity).getAsString("userName"));
        assertEquals("/img/qrcode1.png", ACache.get(activity).getAsString("wgQrcode"));
        // the next start fills in the last user name
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.et_login_username)).getText().toString());
    }

    @Test
    public void clearedOrEmptyFieldsToastAndAWrongPasswordShowsTheReply() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_login_username);
        EditText password = activity.findViewById(R.id.et_login_password);
        View nameClear = activity.findViewById(R.id.iv_login_username_clear);
        name.setText("zhangsan");
        password.setText("000000");
        // The clear icon shows only while its field holds text, and clearing the field hides it
        // again.
        assertEquals(View.VISIBLE, nameClear.getVisibility());
        nameClear.performClick();
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, nameClear.getVisibility());
        // The password still holds "000000" here, so this toast can only be about the empty user
        // name.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("zhangsan");
        activity.findViewById(R.id.iv_login_password_clear).performClick();
        assertEquals("", password.getText().toString());
        // With the name restored and the password cleared, the toast now names the password.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        password.setText("000000");
        activity.findViewById(R.id.btn_login).performClick();
        // The wait accepts only an AlertDialog, so no other dialog that becomes the latest can end
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused login must leave no user id cached and must not open another screen.
        assertNull(ACache.get(activity).getAsString("userId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
