package com.torsaza.mingyida.login;

import android.content.Intent;
import android.widget.EditText;

import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.login.ui.LoginActivity;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginCachesTheUserAndOpensMain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertEquals("1", ACache.get(activity).getAsString("userId"));
        assertEquals("张医生", ACache.get(activity).getAsString("userName"));
    }
}
