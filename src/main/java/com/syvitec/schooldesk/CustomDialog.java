/*
 * Modal message box whose flags choose the icon, the buttons and what Yes does. Without
 * confirm_flag it shows a single OK button, with an info or error icon. With confirm_flag it shows
 * Yes/No and a question icon. When exit_check is also set, Yes clears the app's static running
 * flags, starts target_activity_class with CLEAR_TOP and finishes the source activity.
 */
package com.syvitec.schooldesk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomDialog extends Dialog implements View.OnClickListener
{
  private final Activity source_activity;
  private final Class target_activity_class;
  private final Context context;
  private final String msg;
  private final boolean confirm_flag;
  private final boolean exit_check;
  private final boolean error_flag;
  /**
   * The constructor takes exit_check before confirm_flag. For example, (activity, null, msg,
   * false, false, true, ctx) gives an OK-only error box.
   */
  public CustomDialog(Activity sa, Class ta, String msg, boolean exit_check, boolean confirm_flag, boolean error_flag, Context context)
  {
    super(sa);
    this.source_activity = sa;
    this.target_activity_class = ta;
    this.context = context;
    this.msg = msg;
    this.exit_check = exit_check;
    this.confirm_flag = confirm_flag;
    this.error_flag = error_flag;
  }
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.custom_dialog);
    Button yes = findViewById(R.id.cd_btn_yes);
    Button no = findViewById(R.id.cd_btn_no);
    TextView tv = findViewById(R.id.cd_msg_txt);
    ImageView img = findViewById(R.id.cd_img);

    tv.setText(msg);
    yes.setOnClickListener(this);
    no.setOnClickListener(this);
    // Without confirm_flag the No button is removed and Yes is relabelled OK, so the only action
    // left is dismissing.
    if(!confirm_flag) {
      if(!error_flag)
        img.setImageResource(R.drawable.ic_info);
      else
        img.setImageResource(R.drawable.ic_error);
      no.setVisibility(View.GONE);
      yes.setText("OK");
    } else
      img.setImageResource(R.drawable.ic_ques);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.cd_btn_yes:
        if(confirm_flag) {
          // exit_check has an effect only together with confirm_flag. The exit intent is built
          // only here, so target_activity_class must be non-null for this path.
          if(exit_check) {
            SpannableString ss1=  new SpannableString("Exiting. Please wait...");
            final ProgressDialog diag = Utility.getProgressDialog(ss1,context);
            diag.show();
            MsgNotificationService.app_exited = true;
            final Intent exit_intent = new Intent(context, target_activity_class);
            exit_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Clearing this flag makes ChangePwd's onStart finish that screen if it is started
            // later.
            MainActivity.is_running = false;
            context.startActivity(exit_intent);
            source_activity.finish();
            diag.dismiss();
          } else {
            dismiss();
          }
        } else {
          dismiss();
        }
        break;
      case R.id.cd_btn_no:
        dismiss();
        break;
    }
    // Every button path ends with the dialog dismissed, including the exit path after the source
    // activity is finished.
    dismiss();
  }
}
