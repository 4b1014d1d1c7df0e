/*
 * A message dialog whose title, message and button labels come from its arguments Bundle, keyed by
 * the four public constants. Labels are replaced only when given and non-empty, so the layout's
 * defaults stay otherwise. Only the OK button gets a click handler here (dismiss); callers reach
 * the second button and the progress overlay through the getters. An optional FragmentListener is
 * told when the views are ready and when dismiss() runs.
 */
package com.talrimex.playboynow.generic;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrimex.playboynow.R;

public class PopupMessageFragment extends DialogFragment {

    /**
     * Argument keys that callers put in the Bundle passed to setArguments.
     */
    public static final String TITLE = "ProfilePopupMessageFragmentTITLE";
    public static final String MESSAGE = "ProfilePopupMessageFragmentMESSAGE";
    public static final String OK_MESSAGE = "ProfilePopupMessageFragmentOK";
    public static final String SECOND_MESSAGE = "ProfilePopupMessageFragmentSECOND";

    private View contentView;
    private TextView title;
    private TextView message;
    private TextView okButton;
    private TextView secondButton;
    private FrameLayout progressBar;

    private FragmentListener listener;

    public PopupMessageFragment()
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.popup_message_fragment, container);

        title = (TextView)contentView.findViewById(R.id.title);
        message = (TextView)contentView.findViewById(R.id.message);
        okButton = (TextView)contentView.findViewById(R.id.okButton);
        secondButton = (TextView)contentView.findViewById(R.id.secondButton);
        progressBar = (FrameLayout)contentView.findViewById(R.id.progressBar);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Arguments must be set before the dialog is shown; without them getArguments() returns
        // null and this line throws. A missing title or message shows as empty text.
        title.setText(getArguments().getString(TITLE,""));
        message.setText(getArguments().getString(MESSAGE,""));

        // An empty or missing label keeps the button text from the layout.
        if(getArguments().getString(OK_MESSAGE,"").length() > 0) {
            okButton.setText(getArguments().getString(OK_MESSAGE,""));
        }
        if(getArguments().getString(SECOND_MESSAGE,"").length() > 0) {
            secondButton.setText(getArguments().getString(SECOND_MESSAGE,""));
        }


        // The second button has no handler here; callers attach one through getSecondButton.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Runs after all views are bound, so the listener can use the getters at this point.
        if(listener != null){
            listener.onCreate();
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        // The listener is notified only when dismiss() itself is called, as by the OK button;
        // cancelling with Back or an outside touch closes the dialog without going through this
        // method.
        super.dismiss();
        if(listener != null){
            listener.onDismiss();
        }
    }

    /**
     * These getters return null until onCreateView has run.
     */
    public TextView getOKButton(){
        return okButton;
    }

    public TextView getSecondButton(){
        return secondButton;
    }

    public FrameLayout getProgressBar() {return progressBar;}

    public void setFragmentListener(FragmentListener listener){
        this.listener = listener;
    }

    public interface FragmentListener {
        public abstract void onCreate();
        public abstract void onDismiss();
    }
}
