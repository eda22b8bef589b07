/*
 * Changes a teacher's password through ChangePwd, checks that the old password no longer signs in
 * and the new one does, then restores it. change fills the three fields and presses the button.
 * The first two messages are read at once, while every later answer is awaited.
 */
package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest extends TeacherSession {

    private static void change(ChangePwd screen, String old, String new1, String new2) {
        ((TextView) screen.findViewById(R.id.cp_old_pwd_et)).setText(old);
        ((TextView) screen.findViewById(R.id.cp_new_pwd_et_1)).setText(new1);
        ((TextView) screen.findViewById(R.id.cp_new_pwd_et_2)).setText(new2);
        screen.findViewById(R.id.cp_btn_change_pwd).performClick();
    }

    @Test
    public void teacherChangesPasswordAndSignsInWithIt() {
        ChangePwd screen = open(signIn("meena", "meena123"), R.id.so_btn_change_pwd, ChangePwd.class);
        change(screen, "meena123", "", "");
        assertEquals("Please enter password to change.", lastMessage());
        change(screen, "meena123", "new&pass 1", "new&pass 2");
        assertEquals("Entered new password does not match. Please re-enter", lastMessage());
        // A wrong old password is only reported in an awaited answer, unlike the two checks above.
        change(screen, "wrong", "new&pass 1", "new&pass 1");
        awaitMessage("Old password is wrong.");
        change(screen, "meena123", "new&pass 1", "new&pass 1");
        awaitMessage("Password changed successfully.");

        // Clears the running flag left by the earlier sign-in, the same state as after leaving the
        // app, before signing in again.
        MainActivity.is_running = false;
        typeAndLogin("meena", "meena123");
        // The old password is refused once the change has gone through.
        awaitMessage("Invalid username or password");
        MainActivity.is_running = false;
        screen = open(signIn("meena", "new&pass 1"), R.id.so_btn_change_pwd, ChangePwd.class);
        change(screen, "new&pass 1", "meena123", "meena123"); // as the seed has it, for the other tests
        awaitMessage("Password changed successfully.");
    }
}
