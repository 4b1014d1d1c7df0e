package com.welmelio.sdk;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130772295;
        public static final int cameraBearing = 2130772280;
        public static final int cameraTargetLat = 2130772281;
        public static final int cameraTargetLng = 2130772282;
        public static final int cameraTilt = 2130772283;
        public static final int cameraZoom = 2130772284;
        public static final int circleCrop = 2130772278;
        public static final int imageAspectRatio = 2130772277;
        public static final int imageAspectRatioAdjust = 2130772276;
        public static final int liteMode = 2130772285;
        public static final int mapType = 2130772279;
        public static final int uiCompass = 2130772286;
        public static final int uiMapToolbar = 2130772294;
        public static final int uiRotateGestures = 2130772287;
        public static final int uiScrollGestures = 2130772288;
        public static final int uiTiltGestures = 2130772289;
        public static final int uiZoomControls = 2130772290;
        public static final int uiZoomGestures = 2130772291;
        public static final int useViewLifecycle = 2130772292;
        public static final int zOrderOnTop = 2130772293;
    }

    public static final class color {
        public static final int welmelio_inapp_full_screen_msg = 2131492957;
        public static final int welmelio_inapp_modal_msg = 2131492958;
        public static final int welmelio_inapp_slider_msg = 2131492959;
        public static final int welmelio_inapp_title = 2131492960;
    }

    public static final class dimen {
        public static final int welmelio_inapp_button_text_size = 2131296277;
        public static final int welmelio_inapp_fullscreen_center_image_top_margin = 2131296395;
        public static final int welmelio_inapp_fullscreen_message_text_size = 2131296278;
        public static final int welmelio_inapp_fullscreen_single_image_height = 2131296279;
        public static final int welmelio_inapp_fullscreen_title_text_bottom_margin = 2131296280;
        public static final int welmelio_inapp_fullscreen_title_text_size = 2131296281;
        public static final int welmelio_inapp_fullscreen_two_images_height = 2131296282;
        public static final int welmelio_inapp_modal_button_margin = 2131296396;
        public static final int welmelio_inapp_modal_image_size = 2131296283;
        public static final int welmelio_inapp_modal_message_text_size = 2131296397;
        public static final int welmelio_inapp_modal_title_text_size = 2131296398;
        public static final int welmelio_inapp_slider_close_box_text_size = 2131296399;
        public static final int welmelio_inapp_slider_image_size = 2131296284;
        public static final int welmelio_inapp_slider_message_text_size = 2131296285;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837691;
        public static final int powered_by_google_dark = 2130837971;
        public static final int powered_by_google_light = 2130837972;
    }

    public static final class id {
        public static final int adjust_height = 2131623997;
        public static final int adjust_width = 2131623998;
        public static final int buttonsLayout = 2131624253;
        public static final int closeTextView = 2131624258;
        public static final int hybrid = 2131623999;
        public static final int image = 2131624072;
        public static final int image2 = 2131624256;
        public static final int leftButton = 2131624254;
        public static final int message = 2131624215;
        public static final int none = 2131623966;
        public static final int normal = 2131623962;
        public static final int rightButton = 2131624255;
        public static final int satellite = 2131624000;
        public static final int sliderLayout = 2131624257;
        public static final int terrain = 2131624001;
        public static final int title = 2131624076;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131689479;
        public static final int welmelio_inapp_message_fullscreen_text_max_lines = 2131689480;
        public static final int welmelio_inapp_message_modal_text_max_lines = 2131689481;
        public static final int welmelio_inapp_message_slider_text_max_lines = 2131689482;
    }

    public static final class layout {
        public static final int welmelio_inapp_activity_main = 2130903099;
        public static final int welmelio_inapp_fullscreen_1 = 2130903100;
        public static final int welmelio_inapp_fullscreen_2 = 2130903101;
        public static final int welmelio_inapp_fullscreen_3 = 2130903102;
        public static final int welmelio_inapp_modal_1 = 2130903103;
        public static final int welmelio_inapp_slider_1 = 2130903104;
    }

    public static final class string {
        public static final int app_name = 2131230868;
        public static final int common_google_play_services_enable_button = 2131230797;
        public static final int common_google_play_services_enable_text = 2131230798;
        public static final int common_google_play_services_enable_title = 2131230799;
        public static final int common_google_play_services_install_button = 2131230800;
        public static final int common_google_play_services_install_title = 2131230802;
        public static final int common_google_play_services_notification_ticker = 2131230803;
        public static final int common_google_play_services_unknown_issue = 2131230804;
        public static final int common_google_play_services_unsupported_text = 2131230805;
        public static final int common_google_play_services_update_button = 2131230806;
        public static final int common_google_play_services_update_text = 2131230807;
        public static final int common_google_play_services_update_title = 2131230808;
        public static final int common_google_play_services_updating_text = 2131230809;
        public static final int common_open_on_phone = 2131230811;
        public static final int common_signin_button_text = 2131230812;
        public static final int common_signin_button_text_long = 2131230813;
        public static final int resetAllLabel = 2131230887;
        public static final int resetUserLabel = 2131230888;
        public static final int trackEventLabel = 2131230892;
        public static final int updateUserLabel = 2131230893;
        public static final int userEmailHint = 2131230894;
        public static final int userNameHint = 2131230895;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] LoadingImageView = {2130772276, 2130772277, 2130772278};
        public static final int[] MapAttrs = {2130772279, 2130772280, 2130772281, 2130772282, 2130772283, 2130772284,
                2130772285, 2130772286, 2130772287, 2130772288, 2130772289, 2130772290, 2130772291, 2130772292,
                2130772293, 2130772294, 2130772295, 2130772296, 2130772297, 2130772298, 2130772299, 2130772300,
                2130772301};
    }
}
