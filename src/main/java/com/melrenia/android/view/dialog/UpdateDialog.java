/*
 * Shows an optional update prompt as an AlertDialog with a custom layout that holds the given
 * title and content and two buttons. Confirm dismisses the dialog and then calls onUpdate, while
 * cancel calls onCancel and then dismisses. Back closes the dialog, but touches outside do not.
 */
package com.melrenia.android.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

public class UpdateDialog {

    public static void show(Context context, String title, String content, OnViewClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

        TextView tvTitle = contentView.findViewById(R.id.tv_update_title);
        TextView tvContent = contentView.findViewById(R.id.tv_update_content);

        tvTitle.setText(title);
        tvContent.setText(content);

        AlertDialog dialog = builder.create();
        dialog.show();
        // This comes after show(), so the inflated view replaces the layout the AlertDialog
        // installed when shown.
        dialog.setContentView(contentView);
        // Back cancels the dialog directly, and no cancel listener is attached, so neither
        // onUpdate nor onCancel runs in that case.
        dialog.setCancelable(true); //back
        dialog.setCanceledOnTouchOutside(false); //点外面不要取消dialog

        TextView tvConfirm = contentView.findViewById(R.id.tv_update_confirm);
        TextView tvCancel = contentView.findViewById(R.id.tv_update_cancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onUpdate();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCancel runs while the dialog is still showing, the reverse of the confirm
                // order; listener must be non-null for either button.
                listener.onCancel();
                dialog.dismiss();
            }
        });
    }

    public interface OnViewClickListener {
        void onUpdate();

        void onCancel();
    }
}
