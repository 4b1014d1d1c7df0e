/*
 * Builds the side navigation menu and wires each of its buttons. A tap either pushes a right-panel
 * fragment onto the host's back stack, swaps the middle pane, starts another activity, or opens an
 * external app or web page. Section taps swap the middle pane when the host is MainActivity and
 * otherwise restart MainActivity with a category extra. The isSettingsItemClicked flag is shared
 * by most handlers to stop a second panel or launch. MenuManager keeps the selected indicator id
 * and the current series, and updateIndicator keeps the six arrow images in step with them.
 */
package com.talrimex.playboynow.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ProfileDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.main.MainPagerFragment;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.search.SearchFragment;

import org.json.JSONObject;

/**
 * Every handler casts the host activity to GenericActivity, so this fragment must only be attached
 * to activities of that type.
 */
public class GenericMenuFragment extends Fragment {

    /**
     * Callback type a host can register through setFragmentListener; the registered instance is
     * kept in the listener field.
     */
    public interface FragmentListener {
        public void theDailyClicked();
    }

    private View contentView;

    private FragmentListener listener;

    /**
     * Menu entries looked up in onCreateView; they stay null until the view has been created, so
     * no method that touches them may run earlier.
     */
    private TextView settingsButton, searchButton, seriesButton,
            allButton, articlesButton, videosButton, galleriesButton,
            signInButton, subMagazineButton, shopButton;
    /**
     * Icon beside the sign-in label; verifyAccount switches it between the plain and the
     * notification drawable according to the profile's verified state.
     */
    private ImageView signInBowTie;
    /**
     * Held in a field so the anonymous creation callback in setMiddleContentFragment can reach the
     * pager it belongs to.
     */
    private MainPagerFragment pagerFragment;
    /**
     * Arrows in the fixed order search, series, all, articles, videos, galleries; settings,
     * sign-in, subscribe and shop have no arrow. updateIndicator matches entries by view id, not
     * by position.
     */
    private ImageView[] indicatorArrows;
    /**
     * Last indicator id chosen while no series was current, used by shouldIndicateSeries as the
     * fallback. It starts at 0, which matches no arrow id, so that fallback hides all six arrows
     * until a section has been picked.
     */
    private int menuIndicatorBeforeSeries;
    private ImageView followFacebook, followInstagram, followGoogle,
            followTwitter, followYoutube;
    /**
     * Guard against opening a second right panel or external page while one is pending. Child
     * panels clear it in their onDestroy callback, and onResume and resetMenuToRoot also clear it;
     * the social buttons set it and rely on onResume to clear it when the user comes back.
     */
    private boolean isSettingsItemClicked;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The base Fragment returns null here, so in practice the layout is always inflated below.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.generic_menu_fragment, container, false);
        }

        settingsButton = (TextView) contentView.findViewById(R.id.settingsButton);
        searchButton = (TextView) contentView.findViewById(R.id.searchButton);
        seriesButton = (TextView) contentView.findViewById(R.id.seriesButton);
        allButton = (TextView) contentView.findViewById(R.id.allButton);
        articlesButton = (TextView) contentView.findViewById(R.id.articlesButton);
        videosButton = (TextView) contentView.findViewById(R.id.videosButton);
        galleriesButton = (TextView) contentView.findViewById(R.id.galleriesButton);
        signInButton = (TextView) contentView.findViewById(R.id.signInButton);
        signInBowTie = (ImageView) contentView.findViewById(R.id.signInBowTie);
        subMagazineButton = (TextView) contentView.findViewById(R.id.subMagazineButton);
        shopButton = (TextView) contentView.findViewById(R.id.shopButton);

        // The array size must match the six lookups that follow, since updateIndicator walks the
        // entire array and calls getId on every entry.
        indicatorArrows = new ImageView[6];
        indicatorArrows[0] = (ImageView) contentView.findViewById(R.id.searchButtonIndicator);
        indicatorArrows[1] = (ImageView) contentView.findViewById(R.id.seriesButtonIndicator);
        indicatorArrows[2] = (ImageView) contentView.findViewById(R.id.allButtonIndicator);
        indicatorArrows[3] = (ImageView) contentView.findViewById(R.id.articlesButtonIndicator);
        indicatorArrows[4] = (ImageView) contentView.findViewById(R.id.videosButtonIndicator);
        indicatorArrows[5] = (ImageView) contentView.findViewById(R.id.galleriesButtonIndicator);
        followFacebook = (ImageView) contentView.findViewById(R.id.followFacebook);
        followInstagram = (ImageView) contentView.findViewById(R.id.followInstagram);
        followTwitter = (ImageView) contentView.findViewById(R.id.followTwitter);
        followGoogle = (ImageView) contentView.findViewById(R.id.followGoogle);
        followYoutube = (ImageView) contentView.findViewById(R.id.followYoutube);

        // Reset for each new view, because a panel left open by an earlier view would otherwise
        // keep the menu blocked.
        isSettingsItemClicked = false;

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The panel only opens when the guard is clear, and the guard stays set until
                    // the panel reports its own destruction.
                    if (!isSettingsItemClicked) {
                        isSettingsItemClicked = true;

                        SettingsFragment fragment = new SettingsFragment();
                        // Clearing the flag when the settings panel is destroyed lets the menu
                        // open panels again after the user backs out.
                        fragment.setFragmentListener(new SettingsFragment.FragmentListener() {
                            @Override
                            public void onDestroy() {
                                isSettingsItemClicked = false;
                            }
                        });
                        ((GenericActivity)getActivity()).setAddRightFragmentBackStack(fragment);
                    }

                }

                // Analytics are sent on every tap, including taps that the guard blocked.
                if (getActivity() != null && getActivity().getApplication() != null) {
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Settings");
                }
            }

        });

        // Search always replaces the middle pane in the current host, without the MainActivity
        // check used by the section buttons.
        searchButton.setOnClickListener(v -> {
            SearchFragment searchFragment = new SearchFragment();
            ((GenericActivity) getActivity()).setReplaceMiddleFragment(searchFragment);
            ((GenericActivity) getActivity()).closeRightMenu();
            MenuManager.getInstance(getActivity()).setCurrentSeries(null);
            MenuManager.getInstance(getActivity()).setNextSeries(null);
            // The indicator is set after the series is cleared, so the search id is also
            // remembered as menuIndicatorBeforeSeries.
            updateIndicator(R.id.searchButtonIndicator);
        });

        // true asks the series panel to animate in; shouldIndicateSeries passes false when it
        // reopens the panel itself.
        seriesButton.setOnClickListener(v -> openSeriesMenu(true));

        // In MainActivity, setMiddleContentFragment clears the series before updateIndicator runs,
        // so this id is also saved as menuIndicatorBeforeSeries; the restart branch does not clear
        // the series here.
        allButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {

                    // Outside MainActivity the main screen is started instead of swapping the
                    // middle pane.
                    setMiddleContentFragment(Sort.SORT_CATEGORY_ALL);
                } else {
                    starstMainActivity(Sort.SORT_CATEGORY_ALL);
                }
            }

            updateIndicator(R.id.allButtonIndicator);

            if (getActivity() != null && getActivity().getApplication() != null) {
                ((GenericActivity) getActivity()).resetTopBar();
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "All");
            }
        });

        // Same flow as the all button, with the articles category and analytics label; the videos
        // and galleries buttons below follow it too.
        articlesButton.setOnClickListener(v -> {

            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    setMiddleContentFragment(Sort.SORT_CATEGORY_ARTICLES);
                } else {
                    starstMainActivity(Sort.SORT_CATEGORY_ARTICLES);
                }
            }

            updateIndicator(R.id.articlesButtonIndicator);

            if (getActivity() != null && getActivity().getApplication() != null) {
                ((GenericActivity) getActivity()).resetTopBar();
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Articles");
            }
        });

        videosButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    setMiddleContentFragment(Sort.SORT_CATEGORY_VIDEOS);
                } else {
                    starstMainActivity(Sort.SORT_CATEGORY_VIDEOS);
                }
            }

            updateIndicator(R.id.videosButtonIndicator);

            if (getActivity() != null && getActivity().getApplication() != null) {
                ((GenericActivity) getActivity()).resetTopBar();
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Videos");
            }
        });

        galleriesButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    setMiddleContentFragment(Sort.SORT_CATEGORY_GALLERIES);
                } else {
                    starstMainActivity(Sort.SORT_CATEGORY_GALLERIES);
                }
            }


            updateIndicator(R.id.galleriesButtonIndicator);

            if (getActivity() != null && getActivity().getApplication() != null) {
                ((GenericActivity) getActivity()).resetTopBar();
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Galleries");
            }
        });

        signInButton.setOnClickListener(v -> {

            if (getActivity() != null && getActivity().getApplication() != null) {
                // Three outcomes: a verified profile opens ProfileActivity, an unverified one is
                // re-checked with the server, and no profile also opens ProfileActivity.
                if (ProfileManager.getInstance(getActivity()).getProfileDTO() != null) {
                    ProfileDTO profileDTO = ProfileManager.getInstance(getActivity()).getProfileDTO();

                    if (profileDTO.verified) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ProfileActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_bottom,
                                R.anim.fade_out_transition);
                    } else {
                        // Passing true lets the server check show the resend-confirmation popup if
                        // the account is still unverified.
                        verifyAccount(true);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ProfileActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_bottom,
                            R.anim.fade_out_transition);
                }
            }

            if (getActivity() != null && getActivity().getApplication() != null) {
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Sign In");
            }
        });

        // Blocked while a panel is open, but unlike settings and series it does not set the flag
        // itself.
        subMagazineButton.setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() != null) {
                if (!isSettingsItemClicked) {
                    // Any exception while reading the configured subscribe link, for example a
                    // missing config or links entry, sends the user to the fixed address in the
                    // catch block instead.
                    try {

                        ((GenericActivity) getActivity()).navigateToWebActiviy(ConfigManager.getInstance(getActivity()).getConfigDTO().links.subscribe.href);
                    } catch (Exception e) {
                        ((GenericActivity) getActivity()).navigateToWebActiviy("https://secure.customersvc.com/servlet/Show?WESPAGE=pm/Pages/load_order.jsp&WESACTIVESESSION=TRUE&PAGE_ID=PYSP5862T2&MAGCODE=PY");
                    }
                }
            }
        });

        shopButton.setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() != null) {
                if (!isSettingsItemClicked) {
                    ((GenericActivity) getActivity()).navigateToWebActiviy(ConfigManager.getInstance(getActivity()).getConfigDTO().links.shop.href);
                }
            }
        });

        // Each social button records the same three analytics calls with its own network label,
        // then opens the native app when it is installed and the configured browser link
        // otherwise.
        followFacebook.setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() != null) {
                if (!isSettingsItemClicked) {
                    isSettingsItemClicked = true;
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Social", "Global Navigation", "Follow on Facebook");
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_social_media_clicked", ((GenericActivity) getActivity()).getCurrentDate(), "social_media_clicked_last", "Facebook");
                    AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("social_media_click");

                    // The intent is pinned to the installed package, so the app link opens in that
                    // app rather than going through an app chooser.
                    if (((GenericActivity) getActivity()).isPackageExists("com.facebook.katana")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setPackage("com.facebook.katana");
                        i.setData(Uri.parse(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followFacebookApp.href));
                        startActivity(i);
                    } else {
                        ((GenericActivity) getActivity()).navigateToWebActiviy(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followFacebookBrowser.href);
                    }
                }
            }
        });

        followInstagram.setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() != null) {
                if (!isSettingsItemClicked) {
                    isSettingsItemClicked = true;
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Social", "Global Navigation", "Follow on Instagram");
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_social_media_clicked", ((GenericActivity) getActivity()).getCurrentDate(), "social_media_clicked_last", "Instagram");
                    AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("social_media_click");
                    // A non-null launch intent means the app is installed; its component is then
                    // replaced with the app's URL-handling activity so that the configured link is
                    // opened directly.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    if (intent != null) {
                        intent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
                        intent.setData(Uri.parse(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followInstagramApp.href));
                        startActivity(intent);
                    } else {
                        ((GenericActivity) getActivity()).navigateToWebActiviy(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followInstagramBrowser.href);

                    }
                }
            }
        });

        followTwitter.setOnClickListener(v -> {

            if (getActivity() != null && getActivity().getApplication() != null) {

                if (!isSettingsItemClicked) {
                    isSettingsItemClicked = true;
                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Social", "Global Navigation", "Follow on Twitter");
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_social_media_clicked", ((GenericActivity) getActivity()).getCurrentDate(), "social_media_clicked_last", "Twitter");
                    AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("social_media_click");

                    // Here the installed-package check only chooses between the app link and the
                    // browser link; the intent is not pinned to the package, so the system
                    // resolves which app handles the link.
                    if (((GenericActivity) getActivity()).isPackageExists("com.twitter.android")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followTwitterApp.href));
                        startActivity(i);
                    } else {
                        ((GenericActivity) getActivity()).navigateToWebActiviy(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followTwitterBrowser.href);
                    }
                }

            }
        });

        // The launch is guarded, but the three analytics calls sit outside the guard and run on
        // every tap.
        followGoogle.setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() != null) {

                if (!isSettingsItemClicked) {
                    isSettingsItemClicked = true;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followGoogleApp.href)));
                }
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Social", "Global Navigation", "Follow on GooglePlus");
                AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_social_media_clicked", ((GenericActivity) getActivity()).getCurrentDate(), "social_media_clicked_last", "GooglePlus");
                AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("social_media_click");
            }
        });

        // Same structure as the previous button: a guarded launch of the configured link, then
        // unguarded analytics.
        followYoutube.setOnClickListener(v -> {
            if (getActivity() != null && getActivity().getApplication() != null) {

                if (!isSettingsItemClicked) {
                    isSettingsItemClicked = true;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance(getActivity()).getConfigDTO().links.followYoutubeApp.href)));
                }

                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Social", "Global Navigation", "Follow on Youtube");
                AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_social_media_clicked", ((GenericActivity) getActivity()).getCurrentDate(), "social_media_clicked_last", "Youtube");
                AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("social_media_click");
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from an external app or activity resumes the fragment, and this is what
        // clears the flag the social buttons set.
        isSettingsItemClicked = false;
        verifyAccount(false);

    }

    /**
     * Restores the arrow from MenuManager and then updates the sign-in label and icon from the
     * cached profile. For an unverified profile it asks the server again, and it shows the resend
     * popup only when shouldShowResendConfirmation is true. Everything after the arrow restore is
     * skipped when the activity or application is null.
     */
    public void verifyAccount(boolean shouldShowResendConfirmation) {
        if (getActivity() != null) {
            updateIndicator(MenuManager.getInstance(getActivity()).getMenuIndicator());

            if (getActivity().getApplication() != null) {
                if (ProfileManager.getInstance(getActivity()).getProfileDTO() != null) {
                    ProfileDTO profileDTO = ProfileManager.getInstance(getActivity()).getProfileDTO();

                    // A profile with null initials leaves the label and icon exactly as they were.
                    if (profileDTO.initials != null) {

                        // For example, initials "ab" produce the label "HI, AB!".
                        signInButton.setText("HI, " + profileDTO.initials.toUpperCase() + "!");
                        if (profileDTO.verified) {
                            signInBowTie.setImageResource(R.drawable.bow_tie);
                        } else {

                            signInBowTie.setImageResource(R.drawable.bow_tie_notification);

                            SharedPreferences prefs = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
                            prefs.edit();

                            // Re-check verification with the server; it may have changed since sign-in
                            ProfileManager.getInstance(getActivity()).getProfileStatus(new ProfileManager.ProfileListener() {

                                @Override
                                public void success(JSONObject response) {
                                    // The outcome is read back from the cached profile rather than
                                    // from the response object, so it depends on the manager
                                    // having refreshed that profile before calling success.
                                    if (ProfileManager.getInstance(getActivity()).getProfileDTO().verified) {
                                        signInBowTie.setImageResource(R.drawable.bow_tie);
                                    } else if (shouldShowResendConfirmation) {
                                        // onResume passes false, so the automatic check on resume
                                        // only updates the icon and never pops up a dialog.
                                        showResendConfimrationPopup();
                                    }
                                }

                                // On failure the notification icon stays, and the next resume
                                // tries the check again.
                                @Override
                                public void failed(VolleyError error) {

                                }
                            });
                        }
                    }

                } else {
                    // Without a profile the menu shows the signed-out state, and signOut runs on
                    // every such pass.
                    signInBowTie.setImageResource(R.drawable.bow_tie);
                    signInButton.setText("SIGN IN");

                    ProfileManager.getInstance(getActivity()).signOut();
                }
            }
        }
    }

    public void showResendConfimrationPopup() {
        // The profile is read once and captured; both the message text and the resend request use
        // that snapshot, so a profile must exist when this is called.
        ProfileDTO profileDTO = ProfileManager.getInstance(getActivity()).getProfileDTO();

        PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ProfilePopupMessageFragmentTITLE", "CONFIRM YOUR EMAIL");
        bundle.putString("ProfilePopupMessageFragmentMESSAGE", "An email will be sent to " + profileDTO.email + " with a link to verify your address.");
        bundle.putString("ProfilePopupMessageFragmentOK", "RESEND CONFIRMATION");
        bundle.putString("ProfilePopupMessageFragmentSECOND", "SIGNOUT");
        popupMessageFragment.setArguments(bundle);
        // The listener is attached right after show(); show() commits a fragment transaction that
        // runs later, so the listener is in place before the popup's own views exist.
        popupMessageFragment.show(getChildFragmentManager(), "popupMessageFragment");

        popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {

            @Override
            public void onCreate() {
                // The buttons are wired inside the popup's creation callback because getOKButton
                // and getSecondButton are only used once that callback has fired.
                popupMessageFragment.getOKButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The spinner stays visible until the resend request ends, and the popup
                        // is dismissed whether the request succeeds or fails.
                        popupMessageFragment.getProgressBar().setVisibility(View.VISIBLE);
                        if (getActivity() != null && getActivity().getApplication() != null) {
                            String email = profileDTO.email;
                            ProfileManager.getInstance(getActivity()).getProfileResendEmail(email, new ProfileManager.ProfileListener() {

                                @Override
                                public void success(JSONObject response) {
                                    popupMessageFragment.dismiss();
                                }

                                @Override
                                public void failed(VolleyError error) {
                                    popupMessageFragment.dismiss();
                                }
                            });
                        }
                    }
                });


                // The second button is made visible explicitly here and is used for sign-out.
                popupMessageFragment.getSecondButton().setVisibility(View.VISIBLE);
                popupMessageFragment.getSecondButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ProfileManager.getInstance(getActivity()).signOut();
                        popupMessageFragment.dismiss();
                        // onResume is called directly so that the flag reset and
                        // verifyAccount(false) run again and the menu reflects the sign-out
                        // without waiting for a lifecycle event.
                        onResume();
                    }
                });
            }

            @Override
            public void onDismiss() {
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Clears only the guard flag; panels that are already open are not closed.
     */
    public void resetMenuToRoot() {
        isSettingsItemClicked = false;
    }

    /**
     * Puts a new pager in the middle pane, closes the right menu, and clears the current and next
     * series. The sort category is applied through the pager's creation callback instead of being
     * passed in directly.
     */
    public void setMiddleContentFragment(final int sortCategory) {
        if (getActivity() != null) {
            pagerFragment = new MainPagerFragment();
            pagerFragment
                    .setFragmentListener(new MainPagerFragment.FragmentListener() {
                        @Override
                        public void onCreate() {
                            // Applied when the pager reports its creation, which happens after the
                            // replace transaction has run.
                            pagerFragment.setSortCategory(sortCategory);
                        }
                    });

            ((GenericActivity) getActivity()).setReplaceMiddleFragment(
                    pagerFragment);
            ((GenericActivity) getActivity()).closeRightMenu();
            // Clearing the series here, before callers run updateIndicator, is what makes the
            // chosen section id the new fallback for shouldIndicateSeries.
            MenuManager.getInstance(getActivity()).setCurrentSeries(null);
            MenuManager.getInstance(getActivity()).setNextSeries(null);
        }
    }

    /**
     * Stores id as the current indicator and shows only the arrow whose view id equals it. An id
     * that matches none of the six hides them all.
     */
    public void updateIndicator(int id) {
        MenuManager.getInstance(getActivity()).setMenuIndicator(id);

        // While a series is current the fallback is kept, so selecting the series arrow does not
        // overwrite the section to return to later.
        if (MenuManager.getInstance(getActivity()).getCurrentSeries() == null) {
            menuIndicatorBeforeSeries = id;
        }

        // For example, passing the all indicator id makes entry 2 visible and the other five
        // invisible.
        for (int i = 0; i < indicatorArrows.length; i++) {
            if (indicatorArrows[i].getId() == id) {
                indicatorArrows[i].setVisibility(View.VISIBLE);
            } else {
                indicatorArrows[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called from outside this class to bring the menu in line with series navigation: a current
     * series selects the series arrow and reopens its panel without animation, and no series
     * restores the remembered section.
     */
    public void shouldIndicateSeries() {
        if (MenuManager.getInstance(getActivity()).getCurrentSeries() != null) {
            updateIndicator(R.id.seriesButtonIndicator);
            openSeriesMenu(false);
        } else {
            // Example: the user picks videos, then a series, and the series is later cleared; this
            // restores the videos arrow, because the series selection did not overwrite
            // menuIndicatorBeforeSeries.
            updateIndicator(menuIndicatorBeforeSeries);
        }
    }

    /**
     * Opens the series panel behind the same guard as settings; the panel's onDestroy callback
     * clears the guard again.
     */
    public void openSeriesMenu(boolean shouldAnimate) {
        if (getActivity() != null) {
            if (!isSettingsItemClicked) {
                isSettingsItemClicked = true;
                SettingsSeriesFragment fragment = new SettingsSeriesFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean(SettingsSeriesFragment.SHOULD_ANIMATE, shouldAnimate);
                fragment.setArguments(bundle);
                fragment.setFragmentListener(new SettingsSeriesFragment.FragmentListener() {
                    @Override
                    public void onDestroy() {
                        isSettingsItemClicked = false;
                    }
                });

                ((GenericActivity) getActivity())
                        .setAddRightFragmentBackStack(fragment);
            }
        }

        // The "Series Open" event is sent even when the guard stopped the panel from opening.
        if (getActivity() != null && getActivity().getApplication() != null) {
            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Series Open");
        }
    }

    /**
     * Restarts MainActivity on a section chosen by sortCategory, finishing the current host first.
     */
    public void starstMainActivity(final int sortCategory) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);
            // sortCategory is used directly as an index into this four-entry array, so it must be
            // 0 to 3; for example, 1 gives "videos" and 3 gives "articles".
            intent.putExtra("url", new String[]{"all", "videos", "galleries", "articles"}[sortCategory]);
            // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing MainActivity are
            // removed; the current host is finished before the new start.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    /**
     * Stores the host's callback in the listener field.
     */
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

}
