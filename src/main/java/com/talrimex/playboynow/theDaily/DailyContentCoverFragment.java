/*
 * Shows one cover card of the daily: a square image, a title, an author or sponsor message, a
 * content-type icon, a share button and a bouncing button that opens the content. The owner sets a
 * listener, waits for its onCreateView callback, then passes a ResultsDTO to initFragment.
 * initFragment fills the views and keeps the DTO for sharing. Taps on the image or the access
 * button go to the listener, while sharing is handled here through a system chooser.
 */
package com.talrimex.playboynow.theDaily;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.view.PlayboyFuturaBoldCondensedTextView;
import com.talrimex.playboynow.view.PlayboyProximaSemiBoldTextView;

public class DailyContentCoverFragment extends Fragment {
    private View contentView;

    private ImageLoader imageLoader;

    private NetworkImageView displayImage;
    private ImageView contentTypeImage;
    private LinearLayout bottomContainer;
    private PlayboyFuturaBoldCondensedTextView title;
    private PlayboyProximaSemiBoldTextView author;
    private ImageView shareButton;
    private ImageView accessContentButton;

    private DailyDigesContentCoverFragmentListener listener;

    private ResultsDTO resultsDTO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.daily_content_cover_fragment, container, false);
        }

        displayImage = (NetworkImageView) contentView.findViewById(R.id.displayImage);
        contentTypeImage = (ImageView) contentView.findViewById(R.id.contentTypeImage);
        bottomContainer = (LinearLayout) contentView.findViewById(R.id.bottomContainer);
        title = (PlayboyFuturaBoldCondensedTextView) contentView.findViewById(R.id.title);
        author = (PlayboyProximaSemiBoldTextView) contentView.findViewById(R.id.author);
        shareButton = (ImageView) contentView.findViewById(R.id.shareButton);
        accessContentButton = (ImageView) contentView.findViewById(R.id.accessContentButton);

        // The loader is taken only while attached; initFragment hands it to the NetworkImageView,
        // which uses it to fetch the image.
        if (getActivity() != null) {
            imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
        }

        // Sends the title as the subject and the share URL as the text, both read from the
        // resultsDTO that initFragment stored.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, resultsDTO.title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, resultsDTO.shareURL);
                    getActivity().startActivity(Intent.createChooser(sendIntent, "Social Sharing"));
                }
            }
        });

        accessContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accessContentButtonPressed();
                }
            }
        });

        // A tap on the image does the same as the access button.
        displayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accessContentButtonPressed();
                }
            }
        });

        if (getActivity() != null) {
            // The bounce animation restarts each time the view is created.
            accessContentButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_vertical));
        }

        // Called last, so the owner can call initFragment knowing every view is bound.
        if (listener != null) {
            listener.onCreateView();
        }

        return contentView;
    }

    /**
     * Needs the views from onCreateView. The title, the author or ad message, and the type are
     * read directly, and text is upper-cased for display.
     */
    public void initFragment(ResultsDTO resultsDTO) {
        this.resultsDTO = resultsDTO;

        displayImage.setImageUrl(resultsDTO.squareImageURL, imageLoader);
        title.setText(resultsDTO.title.toUpperCase());

        // Sponsored items show the ad message in place of the author, on a tinted bottom bar. The
        // tint is set only here, so other items keep the layout's background.
        if (resultsDTO.hasAd) {
            author.setText(resultsDTO.adMessage.toUpperCase());
            bottomContainer.setBackgroundColor(Color.parseColor("#E6DECF"));
        }
        else {
            author.setText(resultsDTO.author.toUpperCase());
        }

        // Type is matched case-insensitively: "video", "gallery" or "listicle", and "article" each
        // pick an icon. Any other type leaves the icon from the layout.
        if (resultsDTO.type.equalsIgnoreCase("video")) {
            contentTypeImage.setImageResource(R.drawable.video_button);
        }
        else if (resultsDTO.type.equalsIgnoreCase("gallery") || resultsDTO.type.equalsIgnoreCase("listicle")) {
            contentTypeImage.setImageResource(R.drawable.gallery_button);
        }
        else if (resultsDTO.type.equalsIgnoreCase("article")) {
            contentTypeImage.setImageResource(R.drawable.article_button);
        }
    }

    public void setDailyDigesContentCoverFragmentListener(DailyDigesContentCoverFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * onCreateView reports that the views are bound; accessContentButtonPressed reports a tap on
     * the image or on the access button.
     */
    public interface DailyDigesContentCoverFragmentListener {
        void accessContentButtonPressed();
        void onCreateView();
    }
}
