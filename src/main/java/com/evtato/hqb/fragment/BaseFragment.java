/*
 * Base fragment that gives touched views a press effect: a view shrinks on touch down, returns to
 * full size on up, move or cancel, and the release is forwarded to onClick, which subclasses
 * override to handle clicks by view id.
 */
package com.evtato.hqb.fragment;

import android.animation.ObjectAnimator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so the view's own click listener never fires from
        // touch and onClick here is the only click path.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                ObjectAnimator scale_1_1 = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.95f).setDuration(100);
                ObjectAnimator scale_1_2 = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.95f).setDuration(100);
                scale_1_1.start();scale_1_2.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Any move restores full size, so dragging after the press drops the shrink but still
            // calls onClick on release.
            case MotionEvent.ACTION_MOVE:
                ObjectAnimator scale_1_3 = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1f).setDuration(200);
                ObjectAnimator scale_1_4 = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1f).setDuration(200);
                scale_1_3.start();scale_1_4.start();
                break;
            case MotionEvent.ACTION_UP:
                ObjectAnimator scale_1_5 = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1f).setDuration(200);
                ObjectAnimator scale_1_6 = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1f).setDuration(200);
                scale_1_5.start();scale_1_6.start();
                onClick(v);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

}
