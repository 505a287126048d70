/*
 * Shows a loading animation as a dialog. Each constructor applies the LoadingDialog style and
 * calls init. init inflates the loading layout, starts the animation on its image, sets back-key
 * cancelling and blocks outside-touch cancelling. Cancelling finishes the activity only when one
 * was given as the context, and hide dismisses the dialog.
 */
package org.velnetro.event.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.velnetro.elfa2016.R;

public class LoadingDialog extends Dialog {

    /**
     * Null unless the context passed in is an Activity; while null, cancelling finishes nothing.
     */
    private Activity activity = null;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        init(context, "", false);
    }

    public LoadingDialog(Context context, String loadingText) {
        super(context, R.style.LoadingDialog);
        init(context, loadingText, false);
    }

    public LoadingDialog(Context context, String loadingText, boolean cancelable) {
        super(context, R.style.LoadingDialog);
        init(context, loadingText, cancelable);
    }

    @SuppressLint("InflateParams")
    public void init(Context context, String loadingText, boolean cancelable) {

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        View view_lyt = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
        ImageView loading = (ImageView) view_lyt.findViewById(R.id.loading_iv);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        loading.startAnimation(animation);

        this.setContentView(view_lyt);
        // With cancelable false, as in the first two constructors, the back key cannot cancel, so
        // onCancel runs only if code calls cancel().
        this.setCancelable(cancelable);

        this.setCanceledOnTouchOutside(false);
        // Cancelling the dialog also closes the hosting activity.
        this.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void hide() {
        // Guarded by isShowing so a call on a dialog that is not showing does nothing; otherwise
        // it dismisses rather than hides.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}
