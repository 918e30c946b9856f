/*
 * Popup of the given width and height that shows the popup_loading layout, and setMsg changes its
 * message text.
 */
package com.dalsavex.tester;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class LoadingPopupWindow extends PopupWindow {

    private TextView tv_msg;

    public LoadingPopupWindow(Context context, int width, int height) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_loading, null);
        tv_msg = contentView.findViewById(R.id.tv_msg);

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
    }

    public void setMsg(String msg) {
        // Guards against a layout without tv_msg, where the lookup returned null.
        if (null != tv_msg) {
            tv_msg.setText(msg);
        }
    }
}
