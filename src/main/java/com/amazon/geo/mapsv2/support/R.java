package com.amazon.geo.mapsv2.support;

public final class R {
    
    public static final class attr {
        public static final int amzn_cameraBearing = 2130772013;
        public static final int amzn_cameraTargetLat = 2130772014;
        public static final int amzn_cameraTargetLng = 2130772015;
        public static final int amzn_cameraTilt = 2130772016;
        public static final int amzn_cameraZoom = 2130772017;
        public static final int amzn_liteMode = 2130772018;
        public static final int amzn_mapType = 2130772012;
        public static final int amzn_uiCompass = 2130772019;
        public static final int amzn_uiMapToolbar = 2130772027;
        public static final int amzn_uiRotateGestures = 2130772020;
        public static final int amzn_uiScrollGestures = 2130772021;
        public static final int amzn_uiTiltGestures = 2130772022;
        public static final int amzn_uiZoomControls = 2130772023;
        public static final int amzn_uiZoomGestures = 2130772024;
        public static final int amzn_useViewLifecycle = 2130772025;
        public static final int amzn_zOrderOnTop = 2130772026;
    }
    
    public static final class bool {
        public static final int amazon_maps_class_replacer = 2131230725;
    }
    
    public static final class id {
        public static final int amzn_hybrid = 2131427370;
        public static final int amzn_none = 2131427371;
        public static final int amzn_normal = 2131427372;
        public static final int amzn_satellite = 2131427373;
        public static final int amzn_terrain = 2131427374;
    }
    
    public static final class integer {
        public static final int amazon_maps_client_lib_version = 2131296259;
        public static final int amazon_maps_services_version = 2131296260;
    }
    
    public static final class string {
        public static final int amazon_maps_api_build = 2131034204;
        public static final int amazon_maps_service_missing_manual_message = 2131034181;
        public static final int amazon_maps_service_missing_message = 2131034182;
        public static final int amazon_maps_service_missing_title = 2131034183;
        public static final int amazon_maps_service_update_manual_message = 2131034184;
        public static final int amazon_maps_service_update_message = 2131034185;
        public static final int amazon_maps_service_update_title = 2131034186;
        public static final int amazon_maps_unhandled_title = 2131034187;
        public static final int amazon_maps_update = 2131034188;
    }
    
    public static final class styleable {
        public static final int[] AmznMapAttrs = {
            2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
            2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
            2130772024, 2130772025, 2130772026, 2130772027};
        public static final int AmznMapAttrs_amzn_cameraBearing = 1;
        public static final int AmznMapAttrs_amzn_cameraTargetLat = 2;
        public static final int AmznMapAttrs_amzn_cameraTargetLng = 3;
        public static final int AmznMapAttrs_amzn_cameraTilt = 4;
        public static final int AmznMapAttrs_amzn_cameraZoom = 5;
        public static final int AmznMapAttrs_amzn_liteMode = 6;
        public static final int AmznMapAttrs_amzn_mapType = 0;
        public static final int AmznMapAttrs_amzn_uiCompass = 7;
        public static final int AmznMapAttrs_amzn_uiMapToolbar = 15;
        public static final int AmznMapAttrs_amzn_uiRotateGestures = 8;
        public static final int AmznMapAttrs_amzn_uiScrollGestures = 9;
        public static final int AmznMapAttrs_amzn_uiTiltGestures = 10;
        public static final int AmznMapAttrs_amzn_uiZoomControls = 11;
        public static final int AmznMapAttrs_amzn_uiZoomGestures = 12;
        public static final int AmznMapAttrs_amzn_useViewLifecycle = 13;
        public static final int AmznMapAttrs_amzn_zOrderOnTop = 14;
    }
}
