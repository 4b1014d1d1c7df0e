/*
 * Base fragment for showing one content entry inside a GenericActivity. initContent stores the
 * item, its position, sort category and tab, then picks how to load the full entry: a non-video
 * item is fetched by entry, a video item needs no fetch, and a search result is fetched again by
 * its share link. Each successful load ends in initTheRestOfContent, and a failed load shows an
 * error popup. While the fragment is resumed, both side menus are locked and the keyboard is
 * hidden. On destroy it restores portrait orientation, the top bar (outside search) and the right
 * menu.
 */
package com.talrimex.playboynow.content;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.profile.ProfileActivity;

import org.json.JSONObject;

public abstract class ContentFragment extends Fragment {
    /**
     * Starts true and stays so until the base initTheRestOfContent runs after the content is
     * loaded.
     */
    protected boolean isHearting = true;
    /**
     * Set together with the fields below only by initContent.
     */
    protected int position;
    protected ResultsDTO result;
    protected int sortCategory;
    protected int sortTab;

    @Override
    public void onResume() {
        super.onResume();
        ((GenericActivity) getActivity()).lockLeftMenu();
        ((GenericActivity) getActivity()).lockRightMenu();
        // A window token is needed to hide the keyboard, so this runs only when some view holds
        // focus.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the method checks for a detached activity itself.
        setOrientationPortraitOnly();
        if (getActivity() != null) {
            if (this.sortCategory != Sort.SORT_CATEGORY_SEARCH) {
                ((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.VISIBLE);
            }
            ((GenericActivity) getActivity()).unlockRightMenu();
        }
    }

    /**
     * result must be non-null, and for search its links.share.href must be set. For example, a
     * type of "Video" in any case matches, so initTheRestOfContent runs at once with no request,
     * while the search category skips this block and goes to getSingleItem.
     */
    public void initContent(ResultsDTO result, int itemPosition, int sortCategory, int sortTab) {
        this.result = result;
        this.position = itemPosition;
        this.sortCategory = sortCategory;
        this.sortTab = sortTab;
        if (sortCategory != Sort.SORT_CATEGORY_SEARCH) {
            if (!this.result.type.equalsIgnoreCase("video")) {
                // The callback's sortCategory and sortTab arguments are ignored; the fields set
                // above are used.
                ContentManager.getInstance(getActivity()).getEntryContent(this.result, new ContentManager.ContentListener() {
                    @Override
                    public void success(JSONObject json, int sortCategory, int sortTab) {
                        try {
                            // The full entry sits under "results"; if this throws, the error
                            // popup shows, unless the fragment has already left.
                            ContentFragment.this.result = new Gson().fromJson(json.get("results").toString(), ResultsDTO.class);
                            Log.d("ContentFragment", "result normal = " + json.toString());
                            ContentFragment.this.initTheRestOfContent();
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                ContentFragment.this.showContentErrorPopup();
                            }
                        }
                    }

                    @Override
                    public void failed(VolleyError error) {
                        Log.d("ContentFragment", "result normal failed = " + error.toString());
                        ContentFragment.this.showContentErrorPopup();
                    }
                });
                // Each non-search path returns here so the search request below is not also sent.
                return;
            } else {
                initTheRestOfContent();
                return;
            }
        }
        // Search results are loaded again through their share link
        ContentManager.getInstance(getActivity()).getSingleItem(this.result.links.share.href, new ContentManager.ContentListener() {
            @Override
            public void success(JSONObject json, int sortCategory, int sortTab) {
                // The whole response is parsed as the entry, unlike the entry path, which reads it
                // from "results".
                ContentFragment.this.result = new Gson().fromJson(json.toString(), ResultsDTO.class);
                Log.d("ContentFragment", "result isFromSearch = " + json.toString());
                ContentFragment.this.initTheRestOfContent();
            }

            @Override
            public void failed(VolleyError error) {
                Log.d("ContentFragment", "result isFromSearch failed = " + error.toString());
                ContentFragment.this.showContentErrorPopup();
            }
        });
    }

    /**
     * The argument keys must match what PopupMessageFragment reads. It is shown through the child
     * fragment manager, so it belongs to this fragment.
     */
    protected void showContentErrorPopup() {
        final PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ProfilePopupMessageFragmentTITLE", "Oops!");
        bundle.putString("ProfilePopupMessageFragmentMESSAGE", "Something went wrong. Try again later!");
        bundle.putString("ProfilePopupMessageFragmentOK", "Okay");
        bundle.putString("ProfilePopupMessageFragmentSECOND", "Go Back");
        popupMessageFragment.setArguments(bundle);
        popupMessageFragment.show(getChildFragmentManager(), "deletePopupFragment");
        popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {
            @Override
            public void onCreate() {
                // The buttons are wired in the listener's onCreate callback rather than right
                // after show.
                popupMessageFragment.getOKButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMessageFragment.dismiss();
                        // The popup is dismissed first, then the back press leaves the content
                        // screen.
                        ContentFragment.this.getActivity().onBackPressed();
                    }
                });
                // Only the OK button is shown.
                popupMessageFragment.getSecondButton().setVisibility(View.GONE);
                popupMessageFragment.getSecondButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Hook that every successful load path calls once result holds the full entry.
     */
    protected void initTheRestOfContent() {
        this.isHearting = false;
    }

    /**
     * FULL_SENSOR allows all four orientations; nothing happens while detached.
     */
    public void setOrientationLandscapeEnable() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    public void setOrientationPortraitOnly() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // API 16+ resets system UI flags to show the bars again; older versions drop
            // FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                return;
            }
            // Reached only below API 16, since the branch above returns.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showLoginPage() {
        Intent it = new Intent();
        it.setClass(getActivity(), ProfileActivity.class);
        startActivity(it);
        // Must follow startActivity to replace the default transition with these animations.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_transition);
    }
}
