/*
 * Represents one chat-message row as a RecyclerView holder. The row has two layouts, one for
 * messages sent by the user ("You") and one for messages from others. The constructor looks up
 * both sets of views once, so a binder can fill and show either set without repeating
 * findViewById. The plain fields hold the sender, the text, the date string and a base64 image
 * string, which are set and read through simple accessors.
 */
package com.syvitec.schooldesk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

public class message extends RecyclerView.ViewHolder{
     // Common fields
     String  sender;
     String msg;
     String msg_dt;
     String base64Img;
    // Sender alias "You"
     TextView tv_msg_row_msg_sender;
     TextView tv_msg_row_sender_msg;
     TextView tv_msg_row_sender_dt;
     LinearLayout   senderLayoutMain;
     ShapeableImageView img_msg_row_senderImg;
    // others
     TextView tv_msg_row_msg_other;  // s = sender
     TextView tv_msg_row_other_msg;  // m = message
     TextView tv_msg_row_other_dt;
     LinearLayout  otherLayoutMain;
     View view;
     ShapeableImageView img_msg_row_otherImg;
     /**
      * Every lookup searches the row's own itemView, so each holder keeps references only to its
      * own row.
      */
     public message(final View itemView) {
          super(itemView);
         this.img_msg_row_senderImg =  itemView.findViewById(R.id.msg_row_senderImg);
         this.tv_msg_row_msg_sender = itemView.findViewById(R.id.msg_row_msg_sender);
         this.tv_msg_row_sender_msg =  itemView.findViewById(R.id.msg_row_sender_msg);
         this.tv_msg_row_sender_dt =  itemView.findViewById(R.id.msg_row_sender_dt);
         this.senderLayoutMain =      itemView.findViewById(R.id.msg_sender_you_main);
         this.tv_msg_row_msg_other =   itemView.findViewById(R.id.msg_row_msg_other);
         this.tv_msg_row_other_msg =   itemView.findViewById(R.id.msg_row_other_msg);
         this.tv_msg_row_other_dt =    itemView.findViewById(R.id.msg_row_other_dt);
         this.img_msg_row_otherImg =   itemView.findViewById(R.id.msg_row_otherImg);
         this.otherLayoutMain=        itemView.findViewById(R.id.msg_sender_other_main);
         // Keeps the row root for code that must act on the whole row.
         view = itemView;
    }
    public void setMsg( String msg) {
          this.msg = msg;
     }
     public void setMsg_dt( String msg_dt) { this.msg_dt = msg_dt; }
     public void setSender( String sender) {
          this.sender = sender;
     }

     /**
      * Stores the string unchanged; no decoding happens here.
      */
     public void setBase64Image( String imageString) {
          this.base64Img = imageString;
     }
     public String getSender() { return sender;  }
     public String getMsg() { return msg; }
     public String getMsg_DT() { return  msg_dt;  }
     public String getBase64Img() { return base64Img; }
}
