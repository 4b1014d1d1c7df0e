/*
 * Builds the slide-out right-hand menu: it inflates the menu layout, looks up every row, indicator
 * arrow and social icon, and wires click listeners that either act inside the current host
 * activity or start another activity. Category rows swap the middle content in place when the host
 * is MainActivity and otherwise restart MainActivity with the chosen category; each such tap moves
 * the single visible indicator arrow and logs an analytics event. The isSettingsItemClicked flag
 * blocks repeat opens of the settings screen and the social links until onResume,
 * resetRightMenuToRoot or the settings fragment's destroy callback clears it.
 * Constants.RIGHT_MENU_INDICATOR and the application's ProfileDTO are shared state read back in
 * onResume, which needs onCreateView to have run first because it uses the view fields.
 */
package com.talrimex.playboynow.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ProfileDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.PlayboyApplication;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.main.MainContentFragment;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.network.API;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.theDaily.DailyActivity;
import com.talrimex.playboynow.util.Constants;

import org.json.JSONObject;

public class GenericRightFragment extends Fragment {

    /**
     * Set by the host through setFragmentListener and consulted only when The Daily is tapped
     * while the host already is DailyActivity; it may be null, so it is checked before use.
     */
    private FragmentListener listener;

    private View contentView;
    private ImageView backButton;
    private ImageView settingsButton;
    private TextView theDailyButton;
    private ImageView theDailyButtonRedDot;
    private TextView myLikesButton;
    private TextView allButton;
    private TextView articlesButton;
    private TextView videosButton;
    private TextView galleriesButton;
    private TextView signInButton;
    private ImageView signInBowTie;
    /**
     * One arrow per menu row, in the order Daily, My Likes, All, Articles, Videos, Galleries.
     * updateIndicator matches arrows by view id rather than by index, so this order has no effect
     * on which arrow is shown.
     */
    private ImageView indicatorArrows[];

    /**
     * Kept in a field so the anonymous listener created in setMiddleContentFragment can reach the
     * fragment and call makeAPICall on it once its view exists.
     */
    private MainContentFragment contentFragment;

    private ImageView followFacebook;
    private ImageView followInstagram;
    private ImageView followTwitter;
    private ImageView followGoogle;
    private ImageView followYoutube;
    /**
     * Guard against opening settings or a social link more than once from rapid taps. It is set
     * when one of those opens and cleared by onResume, resetRightMenuToRoot and the
     * SettingsFragment destroy callback; while it is true, those taps skip opening.
     */
    private boolean isSettingsItemClicked;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base Fragment implementation returns null, so in practice the layout is always
        // inflated below; attachToRoot is false because the framework attaches the returned view
        // to the container itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.generic_right_fragment, container, false);
        }

        backButton = (ImageView) contentView.findViewById(R.id.backButton);
        settingsButton = (ImageView) contentView.findViewById(R.id.settingsButton);
        theDailyButton = (TextView) contentView.findViewById(R.id.theDailyButton);
        theDailyButtonRedDot = (ImageView) contentView.findViewById(R.id.theDailyButtonRedDot);
        myLikesButton = (TextView) contentView.findViewById(R.id.myLikesButton);
        allButton = (TextView) contentView.findViewById(R.id.allButton);
        articlesButton = (TextView) contentView.findViewById(R.id.articlesButton);
        videosButton = (TextView) contentView.findViewById(R.id.videosButton);
        galleriesButton = (TextView) contentView.findViewById(R.id.galleriesButton);
        signInButton = (TextView) contentView.findViewById(R.id.signInButton);
        signInBowTie = (ImageView) contentView.findViewById(R.id.signInBowTie);

        indicatorArrows = new ImageView[6];
        indicatorArrows[0] = (ImageView) contentView.findViewById(R.id.theDailyButtonIndicator);
        indicatorArrows[1] = (ImageView) contentView.findViewById(R.id.myLIkesButtonIndicator);
        indicatorArrows[2] = (ImageView) contentView.findViewById(R.id.allButtonIndicator);
        indicatorArrows[3] = (ImageView) contentView.findViewById(R.id.articlesButtonIndicator);
        indicatorArrows[4] = (ImageView) contentView.findViewById(R.id.videosButtonIndicator);
        indicatorArrows[5] = (ImageView) contentView.findViewById(R.id.galleriesButtonIndicator);

        followFacebook = (ImageView) contentView.findViewById(R.id.followFacebook);
        followInstagram = (ImageView) contentView.findViewById(R.id.followInstagram);
        followTwitter = (ImageView) contentView.findViewById(R.id.followTwitter);
        followGoogle = (ImageView) contentView.findViewById(R.id.followGoogle);
        followYoutube = (ImageView) contentView.findViewById(R.id.followYoutube);

        // A fresh view starts with the guard open, so the first tap on settings or a social icon
        // always goes through.
        isSettingsItemClicked = false;

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null when the fragment is detached. The cast assumes the host
                // extends GenericActivity, which owns the menu drawer.
                if (getActivity() != null) {
                    ((GenericActivity) getActivity()).closeRightMenu();
                }
            }

        });

        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap adds a SettingsFragment; later taps are ignored until the
                // fragment's onDestroy callback clears the guard. Without the callback, the
                // settings button would stay dead after the settings screen closes.
                if (getActivity() != null && isSettingsItemClicked == false) {
                    isSettingsItemClicked = true;
                    SettingsFragment settingsFragment = new SettingsFragment();
                    settingsFragment.setFragmentListener(new SettingsFragment.FragmentListener() {
                        public void onDestroy() {
                            isSettingsItemClicked = false;
                        }
                    });
                    ((GenericActivity) getActivity()).setAddRightFragmentBackStack(settingsFragment);
                }
                // The analytics event is sent on every tap, including taps the guard blocked.
                if (getActivity() != null && getActivity().getApplication() != null) {
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Settings").setLabel("Open Settings").build());
                }
            }
        });


        theDailyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // When the host already is DailyActivity, no activity is started; the menu
                    // closes and the host is told through the listener. Otherwise DailyActivity is
                    // started with CLEAR_TOP, so an existing instance in the task is reused and
                    // the activities above it are finished.
                    if (getActivity() instanceof DailyActivity) {
                        ((GenericActivity) getActivity()).closeRightMenu();
                        if (listener != null) {
                            listener.theDailyClicked();
                        }
                    } else {
                        ((GenericActivity) getActivity()).closeRightMenu();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DailyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // getActivity is checked again after startActivity. The analytics event is
                        // logged only on this path, not when the host already is DailyActivity.
                        if (getActivity() != null && getActivity().getApplication() != null) {
                            Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                            t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Menu").setLabel("The Daily").build());
                        }
                    }
                }
            }
        });


        myLikesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only moves the indicator arrow; it neither navigates nor logs an event.
                updateIndicator(R.id.myLIkesButtonIndicator);
            }
        });

        allButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside MainActivity the middle fragment is replaced in place. From any other
                // activity, starstMainActivity finishes that activity and reopens MainActivity
                // with the category passed as an extra.
                if (getActivity() != null) {
                    if(getActivity() instanceof MainActivity) {
                        // The order of these sort categories differs from the order of indicatorArrows.
                        setMiddleContentFragment(Sort.SORT_CATEGORY_ALL);
                    }
                    else{
                        starstMainActivity(Sort.SORT_CATEGORY_ALL);
                    }

                }
                // updateIndicator also records the id in Constants.RIGHT_MENU_INDICATOR, so
                // onResume of any menu instance shows the same arrow again.
                updateIndicator(R.id.allButtonIndicator);
                if (getActivity() != null && getActivity().getApplication() != null) {
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Menu").setLabel("All").build());
                }
            }
        });

        // Same flow as the All row, using the articles category, the articles arrow and the
        // Articles label.
        articlesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if(getActivity() instanceof MainActivity) {
                        setMiddleContentFragment(Sort.SORT_CATEGORY_ARTICLES);
                    }
                    else{
                        starstMainActivity(Sort.SORT_CATEGORY_ARTICLES);
                    }

                }
                updateIndicator(R.id.articlesButtonIndicator);
                if (getActivity() != null && getActivity().getApplication() != null) {
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Menu").setLabel("Articles").build());
                }
            }
        });

        // Same flow as the All row, using the videos category, the videos arrow and the Videos
        // label.
        videosButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if(getActivity() instanceof MainActivity) {
                        setMiddleContentFragment(Sort.SORT_CATEGORY_VIDEOS);
                    }
                    else{
                        starstMainActivity(Sort.SORT_CATEGORY_VIDEOS);
                    }
                }
                updateIndicator(R.id.videosButtonIndicator);
                if (getActivity() != null && getActivity().getApplication() != null) {
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Menu").setLabel("Videos").build());
                }
            }
        });


        // Same flow as the All row, using the galleries category, the galleries arrow and the
        // Galleries label.
        galleriesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if(getActivity() instanceof MainActivity) {
                        setMiddleContentFragment(Sort.SORT_CATEGORY_GALLERIES);
                    }
                    else{
                       starstMainActivity(Sort.SORT_CATEGORY_GALLERIES);
                    }
                }
                updateIndicator(R.id.galleriesButtonIndicator);
                if (getActivity() != null && getActivity().getApplication() != null) {
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction("Menu").setLabel("Galleries").build());
                }
            }
        });

        signInButton.setOnClickListener(new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v) {
                                                // There are three outcomes: with no profile loaded,
                                                // or with a verified profile, ProfileActivity is
                                                // opened; with an unverified profile, a confirmation
                                                // popup is shown instead.
                                                if (getActivity() != null && getActivity().getApplication() != null) {
                                                    if (((PlayboyApplication) getActivity().getApplication()).getProfileDTO() != null) {
                                                        final ProfileDTO profileDTO = ((PlayboyApplication) getActivity().getApplication()).getProfileDTO();
                                                        // For a verified account, ProfileActivity slides in
                                                        // from the bottom while the menu's activity fades
                                                        // out.
                                                        if (profileDTO.account_verified == true) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(getActivity(), ProfileActivity.class);
                                                            startActivity(intent);
                                                            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_transition);
                                                        } else {
                                                            // The bundle keys are the ones PopupMessageFragment
                                                            // reads for its title, message and two button
                                                            // labels. The message embeds the profile's email
                                                            // address so the user can see where the link will
                                                            // go.
                                                            final PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("ProfilePopupMessageFragmentTITLE", "CONFIRM YOUR EMAIL");
                                                            bundle.putString("ProfilePopupMessageFragmentMESSAGE", "An email will be sent to " + profileDTO.email + " with a link to verify your address.");
                                                            bundle.putString("ProfilePopupMessageFragmentOK", "RESEND CONFIRMATION");
                                                            bundle.putString("ProfilePopupMessageFragmentSECOND", "SIGNOUT");
                                                            popupMessageFragment.setArguments(bundle);
                                                            // The popup's buttons are wired inside its onCreate
                                                            // callback, where getOKButton and getSecondButton
                                                            // are available.
                                                            popupMessageFragment.show(getChildFragmentManager(), "popupMessageFragment");
                                                            popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {
                                                                public void onCreate() {
                                                                    popupMessageFragment.getOKButton().setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // The popup is dismissed only on success. If the
                                                                            // call fails, the popup stays open with the progress
                                                                            // bar hidden.
                                                                            popupMessageFragment.getProgressBar().setVisibility(View.VISIBLE);
                                                                            if (getActivity() != null && getActivity().getApplication() != null) {
                                                                                // The email is read from the application again at
                                                                                // click time rather than from the profileDTO
                                                                                // captured when the popup opened.
                                                                                String stringEmail = ((PlayboyApplication) getActivity().getApplication()).getProfileDTO().email;
                                                                                API api = new API(getActivity());
                                                                                api.setAPIListener(new API.APIListener() {
                                                                                    @Override
                                                                                    public void success(JSONObject response, int sortCategory) {
                                                                                        popupMessageFragment.dismiss();
                                                                                    }

                                                                                    @Override
                                                                                    public void failed(VolleyError error) {
                                                                                        popupMessageFragment.getProgressBar().setVisibility(View.GONE);
                                                                                    }

                                                                                });
                                                                                // Requests a new confirmation email. The listener
                                                                                // registered above either dismisses the popup or
                                                                                // hides the progress bar, depending on the result.
                                                                                api.makeAPICallProfileResendEmail(stringEmail);
                                                                            }
                                                                        }
                                                                    });
                                                                    // The second button is made visible here and serves
                                                                    // as sign-out.
                                                                    popupMessageFragment.getSecondButton().setVisibility(View.VISIBLE);
                                                                    popupMessageFragment.getSecondButton().setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // Sign-out clears the stored JWT and profile JSON by
                                                                            // writing empty strings, and commit writes them
                                                                            // synchronously. It then drops the in-memory
                                                                            // profile, dismisses the popup and calls onResume,
                                                                            // which now finds no profile and resets the label to
                                                                            // SIGN IN with the plain bow tie.
                                                                            SharedPreferences prefs = getActivity().getSharedPreferences("Playboy NOW", getActivity().MODE_PRIVATE);
                                                                            SharedPreferences.Editor editor = prefs.edit();
                                                                            editor.putString("SHARE_PREFERENCE_USER_PROFILE_JWT", "");
                                                                            editor.putString("SHARE_PREFERENCE_USER_PROFILE_JSON", "");
                                                                            editor.commit();

                                                                            ((PlayboyApplication) getActivity().getApplication()).setProfileDTO(null);
                                                                            popupMessageFragment.dismiss();
                                                                            onResume();
                                                                        }
                                                                    });
                                                                }

                                                                public void onDismiss() {
                                                                }
                                                            });

                                                        }

                                                    } else {
                                                        // With no profile loaded, ProfileActivity is opened
                                                        // with the same transition used for a verified
                                                        // account.
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity(), ProfileActivity.class);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_transition);
                                                    }
                                                }

                                            }
                                        }

        );


        // Social links share one pattern: the guard blocks repeat opens, and the URLs come from
        // the config's endPoints. When the matching app is installed, its app URL is opened in
        // that app; otherwise, the browser URL is opened through navigateToWebActiviy.
        followFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    if (!isSettingsItemClicked) {
                        isSettingsItemClicked = true;
                        Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Facebook").build());

                        // open in the facebook app if installed, otherwise in the browser
                        if (((GenericActivity) getActivity()).isPackageExists("com.facebook.katana")) {
                            // setPackage restricts the ACTION_VIEW intent to the Facebook app, so
                            // the app URL is not offered to other handlers.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setPackage("com.facebook.katana");
                            i.setData(Uri.parse(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followFacebookApp));
                            startActivity(i);
                        } else {
                            ((GenericActivity) getActivity()).navigateToWebActiviy(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followFacebookBrowser);
                        }
                    }
                    // This event is sent on every tap, including taps the guard blocked.
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Facebook").build());
                }
            }
        });

        followInstagram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    if (!isSettingsItemClicked) {
                        isSettingsItemClicked = true;
                        Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Instagram").build());
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, and that null result is the install check here. When the app
                        // is present, the launch intent is retargeted to the app's URL-handler
                        // component with the app URL as data.
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                        if (intent != null) {
                            intent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
                            intent.setData(Uri.parse(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followInstagramApp));
                            startActivity(intent);
                        } else {
                            ((GenericActivity) getActivity()).navigateToWebActiviy(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followInstagramBrowser);
                        }
                    }
                    // This event is sent on every tap, including taps the guard blocked.
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Instagram").build());
                }
            }
        });

        followTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    if (!isSettingsItemClicked) {
                        isSettingsItemClicked = true;
                        Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Twitter").build());

                        // check if twitter app is installed, if yes open, else go to the browser link
                        if (((GenericActivity) getActivity()).isPackageExists("com.twitter.android")) {
                            // Unlike the Facebook case, this intent names no package, so the
                            // system picks the handler for the app URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followTwitterApp));
                            startActivity(intent);
                        } else {
                            ((GenericActivity) getActivity()).navigateToWebActiviy(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followTwitterBrowser);
                        }
                    }
                    // This event is sent on every tap, including taps the guard blocked.
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Twiter").build());
                }
            }
        });

        followGoogle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    if (!isSettingsItemClicked) {
                        isSettingsItemClicked = true;
                        // No install check is made here; the configured URL goes straight to an
                        // implicit ACTION_VIEW intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followGoogleApp));
                        startActivity(intent);
                    }
                    // This event is sent on every tap, including taps the guard blocked.
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on GooglePlus").build());
                }
            }
        });

        followYoutube.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    if (!isSettingsItemClicked) {
                        isSettingsItemClicked = true;
                        // Same as the Google link: an implicit ACTION_VIEW intent on the
                        // configured URL, with no install check.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((PlayboyApplication) getActivity().getApplication()).getConfigDTO().endPoints.followYoutubeApp));
                        startActivity(intent);
                    }
                    // This event is sent on every tap, including taps the guard blocked.
                    Tracker t = ((PlayboyApplication)getActivity().getApplication()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Global Navigation").setLabel("Follow on Youtube").build());
                }
            }
        });

        return contentView;
    }


    /**
     * Each resume reopens the guard, restores the arrow stored in Constants.RIGHT_MENU_INDICATOR
     * and refreshes the sign-in row from the application's ProfileDTO. For example, initials "ab"
     * show as "HI, AB!". An unverified profile triggers a profile fetch whose result replaces the
     * stored and in-memory profile, so a later resume shows the plain bow tie once the account is
     * verified.
     */
    public void onResume() {
        super.onResume();
        isSettingsItemClicked = false;
        if (getActivity() != null) {
            updateIndicator(Constants.RIGHT_MENU_INDICATOR);
            if (getActivity().getApplication() != null) {
                if (((PlayboyApplication) getActivity().getApplication()).getProfileDTO() != null) {
                    ProfileDTO profileDTO = ((PlayboyApplication) getActivity().getApplication()).getProfileDTO();
                    signInButton.setText("HI, " + profileDTO.initials.toUpperCase() + "!");
                    if(profileDTO.account_verified == true){
                        signInBowTie.setImageResource(R.drawable.bow_tie);
                    }
                    else {
                        // The notification bow tie marks an unverified account.
                        signInBowTie.setImageResource(R.drawable.bow_tie_notification);
                        SharedPreferences prefs = getActivity().getSharedPreferences("Playboy NOW", getActivity().MODE_PRIVATE);
                        // The editor is created before the request and captured by the success
                        // callback, which runs later.
                        final SharedPreferences.Editor editor = prefs.edit();

                        API api = new API(getActivity());
                        api.setAPIListener(new API.APIListener() {
                            @Override
                            public void success(JSONObject response, int sortCategory) {
                                // The fresh profile JSON is saved to preferences before the
                                // in-memory ProfileDTO is replaced, so both hold the same
                                // response. A failed fetch leaves both unchanged.
                                editor.putString("SHARE_PREFERENCE_USER_PROFILE_JSON", response.toString());
                                editor.commit();
                                if (getActivity() != null && getActivity().getApplication() != null) {
                                    Gson gson = new Gson();
                                    ((PlayboyApplication) getActivity().getApplication()).setProfileDTO(gson.fromJson(response.toString(), ProfileDTO.class));
                                }
                            }

                            @Override
                            public void failed(VolleyError error) {
                            }

                        });
                        // An empty string is sent when no JWT is stored.
                        api.makeAPICallProfileGet(prefs.getString("SHARE_PREFERENCE_USER_PROFILE_JWT", ""));
                    }
                } else {
                    // With no profile loaded, the row shows SIGN IN with the plain bow tie.
                    signInBowTie.setImageResource(R.drawable.bow_tie);
                    signInButton.setText("SIGN IN");
                }
            }
        }
    }

    public void onPause() {
        super.onPause();
    }


    /**
     * Only clears the guard, so settings and the social links can be opened again without waiting
     * for onResume.
     */
    public void resetRightMenuToRoot(){
        isSettingsItemClicked = false;
    }

    /**
     * Creates a new MainContentFragment for the given category and holds back makeAPICall until
     * the fragment reports that its view exists; the other callbacks are left empty. The new
     * fragment then replaces the middle fragment, and the menu closes.
     */
    public void setMiddleContentFragment(final int sortCategory) {
        if (getActivity() != null) {
            contentFragment = new MainContentFragment();
            contentFragment.setMainPagerContentFragmentListener(new MainContentFragment.MainPagerContentFragmentListener() {
                public void onCreateView() {
                    contentFragment.makeAPICall(sortCategory);
                }

                public void onIdle() {
                }

                public void onScrollChange(int position) {
                }

                public void onScrollChangedYPixels(float yPixels) {
                }
            });
            ((GenericActivity) getActivity()).setReplaceMiddleFragment(contentFragment);
            ((GenericActivity) getActivity()).closeRightMenu();
        }
    }


    /**
     * Stores the id in the shared static field first, so it outlives this fragment, and then shows
     * the arrow whose view id matches while hiding the rest. For example, passing
     * allButtonIndicator shows indicatorArrows[2] and hides the other five. An id that matches no
     * arrow hides all six. INVISIBLE keeps each arrow's layout space, so rows do not shift. It
     * must run after onCreateView has filled indicatorArrows.
     */
    public void updateIndicator(int id) {
        Constants.RIGHT_MENU_INDICATOR = id;
        for (int i = 0; i < indicatorArrows.length; i++) {
            if (indicatorArrows[i].getId() == id) {
                indicatorArrows[i].setVisibility(View.VISIBLE);
            } else {
                indicatorArrows[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Mirrors Constants.SHOW_DAILY_RED_DOT onto the Daily row's dot. GONE is used here, so a
     * hidden dot takes no space.
     */
    public void updateRedDot() {
        if (Constants.SHOW_DAILY_RED_DOT) {
            theDailyButtonRedDot.setVisibility(View.VISIBLE);
        } else {
            theDailyButtonRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * The category travels as the BUNDLE_MAIN_ACTIVITY_SORT_CATEGORY int extra. The current
     * activity is finished before MainActivity starts with CLEAR_TOP, so it does not stay behind
     * the new screen; the left and right slide animations apply to this switch.
     */
    public void starstMainActivity(int sortCategory){
        if(getActivity() != null){
            Intent mainActivityIntent = new Intent();
            mainActivityIntent.putExtra("BUNDLE_MAIN_ACTIVITY_SORT_CATEGORY", sortCategory);
            mainActivityIntent.setClass( getActivity(), MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(mainActivityIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off the Daily callback.
     */
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host react when The Daily is tapped while DailyActivity is already showing.
     */
    public interface FragmentListener {
        abstract void theDailyClicked();
    }

}
