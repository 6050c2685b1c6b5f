package com.velvodor.fenster;

public final class R {
    public static final class attr {
        public static final int scaleType = 2130772015;
    }
    public static final class color {
        public static final int fen__default_bg = 2131492920;
    }
    public static final class dimen {
        public static final int fen__media_controller_bottom_margin = 2131230853;
        public static final int fen__media_controller_button_height = 2131230854;
        public static final int fen__media_controller_button_width = 2131230855;
        public static final int fen__media_controller_seekbar_height = 2131230856;
        public static final int fen__media_controller_seekbar_width = 2131230857;
        public static final int fen__media_controller_text_size = 2131230858;
        public static final int fen__media_controller_top_margin = 2131230859;
        public static final int fen__padding_extra_large = 2131230860;
        public static final int fen__padding_medium = 2131230861;
        public static final int fen__padding_none = 2131230862;
        public static final int fen__padding_small = 2131230863;
    }
    public static final class drawable {
        public static final int fen__ic_action_bulb = 2130837629;
        public static final int fen__ic_action_music_2 = 2130837630;
    }
    public static final class id {
        public static final int crop = 2131623961;
        public static final int fen__media_controller_bottom_area = 2131624261;
        public static final int fen__media_controller_brightness = 2131624266;
        public static final int fen__media_controller_controls = 2131624265;
        public static final int fen__media_controller_loading_view = 2131624257;
        public static final int fen__media_controller_next = 2131624269;
        public static final int fen__media_controller_pause = 2131624268;
        public static final int fen__media_controller_previous = 2131624267;
        public static final int fen__media_controller_progress = 2131624263;
        public static final int fen__media_controller_time = 2131624264;
        public static final int fen__media_controller_time_current = 2131624262;
        public static final int fen__media_controller_volume = 2131624270;
        public static final int fen__play_gesture_controller = 2131624251;
        public static final int fen__play_gesture_horizontal_seekbar = 2131624252;
        public static final int fen__play_gesture_vertical_seekbar = 2131624253;
        public static final int fen__play_video_controller = 2131624255;
        public static final int fen__play_video_loading = 2131624256;
        public static final int fen__play_video_texture = 2131624254;
        public static final int media_controller_bottom_root = 2131624260;
        public static final int media_controller_controls_root = 2131624272;
        public static final int media_controller_gestures_area = 2131624259;
        public static final int media_controller_root = 2131624258;
        public static final int media_controller_touch_root = 2131624271;
        public static final int scaleToFit = 2131623962;
    }
    public static final class layout {
        public static final int fen__fragment_fenster_gesture = 2130968654;
        public static final int fen__fragment_fenster_video = 2130968655;
        public static final int fen__view_loading = 2130968656;
        public static final int fen__view_media_controller = 2130968657;
        public static final int fen__view_simple_media_controller = 2130968658;
    }
    public static final class string {
        public static final int fen__app_name = 2131165272;
        public static final int fen__play_error_message = 2131165273;
        public static final int fen__play_progressive_error_message = 2131165274;
	}
    public static final class style {
        public static final int MediaButton = 2131296515;
        public static final int MediaButton_Next = 2131296516;
        public static final int MediaButton_Play = 2131296517;
        public static final int MediaButton_Previous = 2131296518;
        public static final int MediaText = 2131296519;
	}
    public static final class styleable {
        public static final int[] FensterVideoView = { 2130772015 };
        public static final int FensterVideoView_scaleType = 0;
	}
}
