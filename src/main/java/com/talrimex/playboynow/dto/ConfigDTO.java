/*
 * Holds the app's remote configuration as Gson decodes it. Each JSON key fills the field whose
 * @SerializedName carries it, and nested JSON objects become the inner classes Ooyala, Strings
 * (with Share, Update and EmailSignUp), Links (with Accounts) and SpecialEvent. Nothing here
 * computes or checks anything. When a key is absent, a number reads 0, a flag reads false, and a
 * text or a group reads null.
 */
package com.talrimex.playboynow.dto;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Although it extends JSONObject, the decoded values are read from these public fields. It has
 * only the implicit no-argument constructor.
 */
public class ConfigDTO extends JSONObject {
    /**
     * A whole number. A fractional JSON value such as 2.5 cannot be held exactly by an int and
     * makes decoding fail.
     */
    @SerializedName("adGalleryPeriod")
    public int adGalleryPeriod;
    /**
     * False unless the JSON sends true, so an absent key reads as not disabled.
     */
    @SerializedName("disableApp")
    public boolean disableApp;
    /**
     * Null when absent, even when disableApp is true, so any display of it must allow for a
     * missing message.
     */
    @SerializedName("appDisableMessage")
    public String appDisableMessage;
    /**
     * Decoded independently of promptUpdate. Both can arrive true together, and nothing here ranks
     * one above the other.
     */
    @SerializedName("forceUpdate")
    public boolean forceUpdate;
    @SerializedName("promptUpdate")
    public boolean promptUpdate;
    /**
     * Null if the JSON has no "strings" object, so every path through it, such as
     * strings.share.settings_sms, needs a guard at each step.
     */
    @SerializedName("strings")
    public Strings strings;
    /**
     * Kept as the raw server text, so comparing it with a version number means parsing it first.
     */
    @SerializedName("latestVersion")
    public String latestVersion;
    /**
     * Each member is a LinkObjectDTO holding its address in href, except accounts, which nests one
     * level deeper.
     */
    @SerializedName("links")
    public Links links;
    @SerializedName("dailyTimeCheck")
    public int dailyTimeCheck;
    @SerializedName("currentHostAddress")
    public String currentHostAddress;
    @SerializedName("ooyala")
    public Ooyala ooyala;
    @SerializedName("adPeriod")
    public int adPeriod;
    @SerializedName("adSlot")
    public String adSlot;
    /**
     * These three counts have no bounds applied here, so zero or negative values pass through
     * unchanged.
     */
    @SerializedName("searchAmount")
    public int searchAmount;
    @SerializedName("relatedContentDisplayAmount")
    public int relatedContentDisplayAmount;
    @SerializedName("relatedContentAdPosition")
    public int relatedContentAdPosition;
    @SerializedName("enableLogin")
    public boolean enableLogin;
    /**
     * Null when the JSON has no "specialEvent" object, which is how the absence of an event shows
     * up.
     */
    @SerializedName("specialEvent")
    public SpecialEvent specialEvent;

    public class Ooyala {
        @SerializedName("ooyalaDomain")
        public String ooyalaDomain;
        @SerializedName("ooyalaPublisherCode")
        public String ooyalaPublisherCode;
        @SerializedName("ooyalaVastAd")
        public String ooyalaVastAd;
    }

    /**
     * Text grouped into three nested objects. article_css sits at this level as a plain string,
     * not as a nested object.
     */
    public class Strings {
        @SerializedName("share")
        public Share share;
        @SerializedName("update")
        public Update update;
        @SerializedName("emailSignUp")
        public EmailSignUp emailSignUp;
        @SerializedName("article_css")
        public String article_css;

        /**
         * A flat set of share texts. Each Java name equals its JSON key, so renaming a field means
         * changing its annotation value too.
         */
        public class Share {
            @SerializedName("setting_facebook_fallback")
            public String setting_facebook_fallback;
            @SerializedName("setting_facebook_caption")
            public String setting_facebook_caption;
            @SerializedName("setting_facebook_link")
            public String setting_facebook_link;
            @SerializedName("video_facebook_caption")
            public String video_facebook_caption;
            @SerializedName("setting_twitter_fallback")
            public String setting_twitter_fallback;
            @SerializedName("setting_twitter_url")
            public String setting_twitter_url;
            @SerializedName("setting_twitter_title")
            public String setting_twitter_title;
            @SerializedName("setting_google_fallback")
            public String setting_google_fallback;
            @SerializedName("setting_google_url")
            public String setting_google_url;
            @SerializedName("setting_google_title")
            public String setting_google_title;
            @SerializedName("setting_email_body")
            public String setting_email_body;
            @SerializedName("setting_email_subject")
            public String setting_email_subject;
            @SerializedName("video_email_body")
            public String video_email_body;
            @SerializedName("video_email_subject")
            public String video_email_subject;
            @SerializedName("settings_sms")
            public String settings_sms;
        }

        /**
         * Texts whose keys parallel the outer forceUpdate and promptUpdate flags.
         */
        public class Update {
            @SerializedName("force_update")
            public String force_update;
            @SerializedName("prompt_update")
            public String prompt_update;
            @SerializedName("force_update_title")
            public String force_update_title;
            @SerializedName("prompt_update_title")
            public String prompt_update_title;
        }

        public class EmailSignUp {
            @SerializedName("header")
            public String header;
            @SerializedName("thankYou")
            public String thankYou;
        }
    }

    /**
     * A URL is read as, for example, links.shop.href, and any step in that chain can be null.
     */
    public class Links {
        @SerializedName("shop")
        public LinkObjectDTO shop;
        @SerializedName("store")
        public LinkObjectDTO store;
        @SerializedName("privacyPolicy")
        public LinkObjectDTO privacyPolicy;
        @SerializedName("followTwitterApp")
        public LinkObjectDTO followTwitterApp;
        @SerializedName("followTwitterBrowser")
        public LinkObjectDTO followTwitterBrowser;
        @SerializedName("followInstagramApp")
        public LinkObjectDTO followInstagramApp;
        @SerializedName("followInstagramBrowser")
        public LinkObjectDTO followInstagramBrowser;
        @SerializedName("followYoutubeApp")
        public LinkObjectDTO followYoutubeApp;
        @SerializedName("followYoutubeBrowser")
        public LinkObjectDTO followYoutubeBrowser;
        @SerializedName("followFacebookApp")
        public LinkObjectDTO followFacebookApp;
        @SerializedName("followFacebookBrowser")
        public LinkObjectDTO followFacebookBrowser;
        @SerializedName("followGoogleApp")
        public LinkObjectDTO followGoogleApp;
        @SerializedName("followGoogleBrowser")
        public LinkObjectDTO followGoogleBrowser;
        @SerializedName("subscribe")
        public LinkObjectDTO subscribe;
        /**
         * The only member that is not a link. Its own members are links, giving paths such as
         * links.accounts.show.href.
         */
        @SerializedName("accounts")
        public Accounts accounts;
        @SerializedName("articles")
        public LinkObjectDTO articles;
        @SerializedName("galleries")
        public LinkObjectDTO galleries;
        @SerializedName("videos")
        public LinkObjectDTO videos;
        @SerializedName("searchConfig")
        public LinkObjectDTO searchConfig;
        @SerializedName("entryForUrl")
        public LinkObjectDTO entryForUrl;
        @SerializedName("entries")
        public LinkObjectDTO entries;
        @SerializedName("emailSignupSubmit")
        public LinkObjectDTO emailSignupSubmit;
        @SerializedName("emailSignup")
        public LinkObjectDTO emailSignup;
        @SerializedName("upvoteEntry")
        public LinkObjectDTO upvoteEntry;
        @SerializedName("upvoteTrending")
        public LinkObjectDTO upvoteTrending;
        @SerializedName("upvoteTrendingArticles")
        public LinkObjectDTO upvoteTrendingArticles;
        @SerializedName("upvoteTrendingGalleries")
        public LinkObjectDTO upvoteTrendingGalleries;
        @SerializedName("upvoteTrendingVideos")
        public LinkObjectDTO upvoteTrendingVideos;
        @SerializedName("upvoteUser")
        public LinkObjectDTO upvoteUser;
        @SerializedName("seriesContent")
        public LinkObjectDTO seriesContent;
        @SerializedName("theDaily")
        public LinkObjectDTO theDaily;

        /**
         * All eight members are LinkObjectDTO. A missing key leaves that member null.
         */
        public class Accounts {
            @SerializedName("sendVerificationEmail")
            public LinkObjectDTO sendVerificationEmail;
            @SerializedName("createEmail")
            public LinkObjectDTO createEmail;
            @SerializedName("createSocial")
            public LinkObjectDTO createSocial;
            @SerializedName("authorize")
            public LinkObjectDTO authorize;
            @SerializedName("update")
            public LinkObjectDTO update;
            @SerializedName("show")
            public LinkObjectDTO show;
            @SerializedName("delete")
            public LinkObjectDTO delete;
            @SerializedName("forgotPassword")
            public LinkObjectDTO forgotPassword;
        }
    }

    /**
     * Every member is a string, including themeColor, so any colour or URL parsing happens outside
     * this class.
     */
    public class SpecialEvent {
        @SerializedName("eventName")
        public String eventName;
        @SerializedName("themeColor")
        public String themeColor;
        @SerializedName("topBarIcon")
        public String topBarIcon;
        @SerializedName("feedCardURL")
        public String feedCardURL;
        @SerializedName("coverPageURL")
        public String coverPageURL;
        @SerializedName("slug")
        public String slug;
        @SerializedName("endPoint")
        public String endPoint;
    }
}
