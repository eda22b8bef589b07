package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TeacherSession {

    @Test
    public void teacherSignsInAndIsRemembered() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TextView) main.findViewById(R.id.et_username)).setText("asha");
        ((TextView) main.findViewById(R.id.et_password)).setText("asha123");
        main.findViewById(R.id.loginButton).performClick();
        waitUntil(main::isFinishing);

        Intent dashboard = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectOptions.class.getName(), dashboard.getComponent().getClassName());
        employee empInfo = dashboard.getParcelableExtra("EMPINFO");
        assertEquals("Asha Rao", empInfo.getEmp_name());
        assertEquals("VI - A", empInfo.getCt_class_sec());
        File logos = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "_LOGO");
        assertTrue(new File(logos, "big_logo.png").exists());
        assertTrue(new File(logos, "small_logo.png").exists());
        assertNotNull(((ImageView) main.findViewById(R.id.client_logo)).getDrawable());

        controller.pause().stop().destroy();
        MainActivity.is_running = false; // the next start of the app
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertEquals("asha", ((TextView) next.findViewById(R.id.et_username)).getText().toString());
        assertNotNull(((ImageView) next.findViewById(R.id.client_logo)).getDrawable());
    }

    @Test
    public void refusals() throws Exception {
        throughGateway(502, "Bad Gateway", () -> {
            typeAndLogin("asha", "asha123");
            awaitMessage("Error code 502: Invalid response from the server. Logout and try again");
        });

        MainActivity.is_running = false;
        typeAndLogin("asha", "");
        assertEquals("Please enter username and password", lastMessage());

        MainActivity.is_running = false;
        typeAndLogin("asha", "wrong");
        awaitMessage("Invalid username or password");

        MainActivity.is_running = false;
        MainActivity teacherEnded = typeAndLogin("ravi", "ravi123");
        awaitMessage("Your subscription ended. Please contact the school");

        MainActivity.is_running = false;
        MainActivity schoolEnded = typeAndLogin("john", "john123");
        awaitMessage("Subscription ended. Please contact the school");
        assertFalse(teacherEnded.isFinishing() || schoolEnded.isFinishing());
        assertNull(shadowOf(schoolEnded).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        MainActivity.is_running = false;
        typeAndLogin("asha", "asha123");
        assertEquals("Please enable Internet Connection!", lastMessage());
    }

    @Test
    public void endAndBackLeaveTheApp() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.endButton).performClick();
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.is_running);

        main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.is_running);
    }

    @Test
    public void eyeIconShowsAndHidesPasswords() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEyeToggles(main.findViewById(R.id.pwd_eye), main.findViewById(R.id.et_password));

        MainActivity.is_running = false;
        ChangePwd changePwd = open(signIn("asha", "asha123"), R.id.so_btn_change_pwd, ChangePwd.class);
        assertEyeToggles(changePwd.findViewById(R.id.cp_old_pwd_eye), changePwd.findViewById(R.id.cp_old_pwd_et));
        assertEyeToggles(changePwd.findViewById(R.id.cp_new_pwd1_eye), changePwd.findViewById(R.id.cp_new_pwd_et_1));
        assertEyeToggles(changePwd.findViewById(R.id.cp_new_pwd2_eye), changePwd.findViewById(R.id.cp_new_pwd_et_2));
    }

    private static void assertEyeToggles(ImageView eye, EditText password) {
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
