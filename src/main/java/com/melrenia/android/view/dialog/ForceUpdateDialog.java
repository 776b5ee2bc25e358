/*
 * Shows a blocking update prompt as an AlertDialog with a custom layout holding the given title
 * and content. Its one confirm button dismisses the dialog and then calls onUpdate. Back presses
 * and touches outside are both disabled, so the button is the only way to close it.
 */
package com.melrenia.android.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

public class ForceUpdateDialog {

    public static void show(Context context, String title, String content, OnViewClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_force_update, null);

        TextView tvTitle = contentView.findViewById(R.id.tv_update_title);
        TextView tvContent = contentView.findViewById(R.id.tv_update_content);

        tvTitle.setText(title);
        tvContent.setText(content);

        AlertDialog dialog = builder.create();
        dialog.show();
        // This call comes after show(), so the AlertDialog has already installed its own layout
        // and this replaces it with the inflated view.
        dialog.setContentView(contentView);
        dialog.setCancelable(false); //back
        dialog.setCanceledOnTouchOutside(false); //点外面不要取消dialog

        TextView tvConfirm = contentView.findViewById(R.id.tv_update_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // listener must be non-null. It is called after dismiss, so the dialog is already
                // closing when onUpdate runs.
                listener.onUpdate();
            }
        });
    }

    public interface OnViewClickListener {
        void onUpdate();
    }
}
