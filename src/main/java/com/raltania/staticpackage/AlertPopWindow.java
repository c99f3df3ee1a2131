/*
 * Shows a full-screen, focusable popup with a message and a single confirm button; the layout's
 * cancel button is hidden. The popup appears as soon as it is constructed. Confirm dismisses it
 * and, when isfinish is true, also finishes the hosting Activity.
 */
package com.raltania.staticpackage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import raltania.com.myapplication.R;

public class AlertPopWindow extends PopupWindow{

	private TextView popoutTxt;
	private Button surebtn,cancelbtn;
	private LinearLayout popupbg;

	public AlertPopWindow(final Context mContext,View parent,String txt,final boolean isfinish) {
        super(parent);
        View view = View.inflate(mContext, R.layout.popup_back, null);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        // The popup is already showing before its child views are looked up, so the text and sizes
        // are applied to visible content.
        showAtLocation(parent, Gravity.TOP, 0, 0);
        update();
        
        popupbg=(LinearLayout) view.findViewById(R.id.popupbg);
        popoutTxt=(TextView) view.findViewById(R.id.popoutTxt);
        surebtn=(Button) view.findViewById(R.id.surebtn);
        cancelbtn=(Button) view.findViewById(R.id.cancelbtn);
        
        popoutTxt.setText(txt);
        
        
        StaticData.linearLayoutScale(popupbg, 560, 300, mContext);
        StaticData.buttonScale(surebtn, 240, 72, mContext);
        StaticData.buttonScale(cancelbtn, 240, 72, mContext);
        
        cancelbtn.setVisibility(View.GONE);
        
        surebtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertPopWindow.this.dismiss();
				if(isfinish){
					((Activity) mContext).finish();
				}
			}
		});
	}

}
