/*
 * A borderless dialog that hosts any fragment in its fragmentHolder, with a close button that
 * dismisses it. An optional listener runs at the end of onCreateView, once the views are bound,
 * which makes it the point where callers can run replaceFragment and setPopupLayoutParams. Both of
 * those need fragmentHolder, which is null until onCreateView has run.
 */
package com.talrimex.playboynow.generic;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrimex.playboynow.R;

public class PopupFragment extends DialogFragment {

    private FrameLayout fragmentHolder;
    private ImageView closeButton;
    private PopupFragment.OnPopupCreatedListener onPopupCreatedListener;

    public PopupFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_fragment, container);

        closeButton = (ImageView)view.findViewById(R.id.closeButton);
        fragmentHolder = (FrameLayout) view.findViewById(R.id.fragmentHolder);


        // Removes the title and makes the window background transparent so only the layout's own
        // shape shows; requestFeature must happen before the dialog's content is shown, which
        // holds here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        // Set the listener before the dialog is shown, or this hook is missed.
        if(onPopupCreatedListener != null) {
            onPopupCreatedListener.onPopupCreated();
        }
        return view;
    }

    public void setPopupLayoutParams(int x, int y){
        // The holder's parent must be a LinearLayout for these params to apply; x is the width and
        // y the height, either in pixels or as MATCH_PARENT/WRAP_CONTENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x,y);
        fragmentHolder.setLayoutParams(params);
    }

    public void replaceFragment(Fragment newFragment){
        // The child fragment manager ties the hosted fragment to this dialog's lifecycle;
        // setCustomAnimations(0, 0) swaps it without animation.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0);
        fragmentTransaction.replace(fragmentHolder.getId(), newFragment);
        fragmentTransaction.commit();
    }

    public void setOnPopupCreatedListener(PopupFragment.OnPopupCreatedListener onPopupCreatedListener){
        this.onPopupCreatedListener = onPopupCreatedListener;
    }

    public interface OnPopupCreatedListener {
        public abstract void onPopupCreated();
    }
}
