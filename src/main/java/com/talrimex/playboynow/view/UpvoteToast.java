/*
 * A Toast whose makeText inflates the upvote_toast layout, sets its message, spreads it across the
 * bottom edge, shows it and plays the upvote_toast animation. Each call inflates a fresh view and
 * shows the toast itself.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.playboynow.R;

public class UpvoteToast extends Toast {

    private Context context;

    public UpvoteToast(Context context) {
        super(context);
        this.context = context;
    }

    public void makeText(String message, int duration) {
        View upvoteToastView = LayoutInflater.from(context).inflate(R.layout.upvote_toast, null);

        FrameLayout toastHolder = (FrameLayout)upvoteToastView.findViewById(R.id.toastHolder);
        TextView messageTextView = (TextView) upvoteToastView.findViewById(R.id.messageTextView);

        // The message must not be null, and an empty one keeps the layout's own text.
        if (!message.isEmpty()) {
            messageTextView.setText(message);
        }

        setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        setDuration(duration);
        setView(upvoteToastView);
        show();
        // The animation plays only on the holder, not on the whole inflated view.
        toastHolder.startAnimation(AnimationUtils.loadAnimation(context, R.anim.upvote_toast));

    }

}
