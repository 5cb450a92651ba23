package com.minolor.datacontrolwidget;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int accent_blue=0x7f080003;
        public static final int active_color=0x7f080001;
        public static final int background_color=0x7f080000;
        public static final int primary=0x7f080002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int banner=0x7f020000;
        public static final int button_background_off=0x7f020001;
        public static final int button_background_on=0x7f020002;
        public static final int button_background_pressed=0x7f020003;
        public static final int button_off=0x7f020004;
        public static final int button_on=0x7f020005;
        public static final int ic_action_airplane_mode_off=0x7f020006;
        public static final int ic_action_airplane_mode_on=0x7f020007;
        public static final int ic_action_network_cell_off=0x7f020008;
        public static final int ic_action_network_cell_on=0x7f020009;
        public static final int ic_action_network_wifi_off=0x7f02000a;
        public static final int ic_action_network_wifi_on=0x7f02000b;
        public static final int ic_action_network_wifiap_off=0x7f02000c;
        public static final int ic_action_network_wifiap_on=0x7f02000d;
        public static final int ic_action_new=0x7f02000e;
        public static final int ic_action_phone=0x7f02000f;
        public static final int ic_action_settings_normal=0x7f020010;
        public static final int ic_action_settings_pressed=0x7f020011;
        public static final int ic_launcher=0x7f020012;
        public static final int settings_drw=0x7f020013;
        public static final int widget_preview=0x7f020014;
    }
    public static final class id {
        public static final int action_settings=0x7f0a001d;
        public static final int action_share=0x7f0a001e;
        public static final int appOnOffSwitch=0x7f0a0015;
        public static final int author_website=0x7f0a0021;
        public static final int buttonAddWidget=0x7f0a0011;
        public static final int buttonConnectedDevices=0x7f0a001b;
        public static final int buttonSetColorWidget=0x7f0a001c;
        public static final int cellDataFrame=0x7f0a0003;
        public static final int cellDataOnOffSwitch=0x7f0a0018;
        public static final int cellLineFrame=0x7f0a0006;
        public static final int checkBoxOnBootCompleted=0x7f0a0019;
        public static final int checkBoxShowSettingsButton=0x7f0a001a;
        public static final int container=0x7f0a0000;
        public static final int imageSettings=0x7f0a000f;
        public static final int imageViewAirplaneMode=0x7f0a000c;
        public static final int imageViewBack=0x7f0a0001;
        public static final int imageViewCell=0x7f0a0004;
        public static final int imageViewWiFi=0x7f0a0007;
        public static final int imageViewWiFiAp=0x7f0a0009;
        public static final int labelApSupported=0x7f0a0014;
        public static final int labelMobileDataSupport=0x7f0a0017;
        public static final int layoutAp=0x7f0a0013;
        public static final int layoutCellData=0x7f0a0016;
        public static final int other_apps=0x7f0a0020;
        public static final int rate_app=0x7f0a001f;
        public static final int scrollViewFragment=0x7f0a0010;
        public static final int settingsLineFrame=0x7f0a000e;
        public static final int textDevCounter=0x7f0a000a;
        public static final int textViewAirplaneModeState=0x7f0a000d;
        public static final int textViewApState=0x7f0a000b;
        public static final int textViewCellState=0x7f0a0005;
        public static final int textViewDeviceInfo=0x7f0a0012;
        public static final int textViewWiFiState=0x7f0a0008;
        public static final int widgetBaseFrame=0x7f0a0002;
    }
    public static final class layout {
        public static final int activity_log=0x7f030000;
        public static final int data_control_widget_layout=0x7f030001;
        public static final int device_address_item=0x7f030002;
        public static final int fragment_log=0x7f030003;
    }
    public static final class menu {
        public static final int act_menu=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f060008;
        public static final int app_name=0x7f060000;
        public static final int author_website=0x7f06000b;
        public static final int background_color=0x7f060004;
        public static final int connected_devices=0x7f06000e;
        public static final int none_paired=0x7f06000d;
        public static final int not_support_hotspot_label=0x7f060001;
        public static final int not_support_mobile_data=0x7f060002;
        public static final int not_supported=0x7f06000c;
        public static final int on_boot_completed=0x7f060005;
        public static final int other_apps=0x7f06000a;
        public static final int rate_app=0x7f060009;
        public static final int recommendation_for_social=0x7f060010;
        public static final int recommendation_for_social_subject=0x7f060011;
        public static final int set_background_color=0x7f060007;
        public static final int set_widget_label=0x7f060003;
        public static final int share=0x7f06000f;
        public static final int show_settings=0x7f060006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int bottom_state=0x7f070002;
        public static final int button_text_style=0x7f07000a;
        public static final int info_label_style=0x7f070009;
        public static final int single_line=0x7f070008;
        public static final int text_list_style=0x7f07000b;
        public static final int text_state=0x7f070004;
        public static final int text_top_state=0x7f070003;
        public static final int widget_frame_style=0x7f070006;
        public static final int widget_imageview_style=0x7f070007;
        public static final int widget_line_style=0x7f070005;
    }
    public static final class xml {
        public static final int data_control_widget=0x7f040000;
    }
}
