/*
 * Blocking loading dialog shown over an Activity. It cannot be cancelled, and pressing back closes
 * the whole Activity instead of just the dialog.
 */
package com.lorretro.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.lorretro.app.R;

public class ActivityLoadDialog extends Dialog {

	public ActivityLoadDialog(final Activity context) {
		super(context, R.style.add_dialog);

		LayoutInflater inflater = LayoutInflater.from(context);
		View mView = inflater.inflate(R.layout.dialog_load, null);
		setContentView(mView);
		
		setCancelable(false);
		
		 setOnKeyListener(new DialogInterface.OnKeyListener() {   
	           @Override   
	           public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {   
	               // Returning true consumes the back key after ending the host Activity; other
	               // keys return false and fall through to normal dialog handling.
	               if (keyCode == KeyEvent.KEYCODE_BACK) { 
	            	   context.finish();
	            	   return true;
	               }
	               return false;   
	           }   
	       });  
	}

}
