package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void emptyPasswordIsRefused() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TextView) main.findViewById(R.id.et_username)).setText("teacher");
        main.findViewById(R.id.loginButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enter username and password", ((TextView) dialog.findViewById(R.id.cd_msg_txt)).getText().toString());
    }
}
