/*
 * Thin Dialog subclass whose three constructors pass their arguments straight to the matching
 * Dialog constructors and add no behaviour.
 */
package com.evtato.hqb.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class KDLoginResultDialog extends Dialog {
    public KDLoginResultDialog(Context context) {
        super(context);

    }

    public KDLoginResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected KDLoginResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
