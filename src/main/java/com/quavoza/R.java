package com.quavoza;

public final class R {
    public static final class anim {
        public static final int out_down = 2131034128;
        public static final int out_up = 2131034129;
        public static final int slide_down = 2131034131;
        public static final int slide_up = 2131034132;
    }

    public static final class color {
        public static final int app_green_color = 2131623951;
        public static final int app_orange_color = 2131623952;
        public static final int app_primary_color = 2131623953;
        public static final int app_primary_color_dark = 2131623954;

        public static final int dialog_bg_border = 2131624010;
        public static final int dialog_bg_color = 2131624011;
        public static final int dialog_bg_color_dark = 2131624012;
        public static final int text_color_bright = 2131624073;
        public static final int text_color_dark = 2131624074;
        public static final int transparent = 2131624077;
    }

    public static final class dimen {
        public static final int empty_space = 2131361956;

        public static final int font_large = 2131361969;
        public static final int font_medium = 2131361970;
        public static final int font_small = 2131361971;
        public static final int font_x_large = 2131361972;
        public static final int large_space = 2131361985;
        public static final int line_space = 2131361986;
        public static final int medium_space = 2131361987;
        public static final int small_space = 2131362012;

        public static final int xlarge_space = 2131362030;
        public static final int xxlarge_space = 2131362031;
    }

    public static final class drawable {
        public static final int dialog_bg_cover = 2130837686;
        public static final int dialog_button_negative = 2130837688;
        public static final int dialog_button_positive = 2130837689;
        public static final int dialog_title_bg = 2130837692;
    }

    public static final class id {
        public static final int btn_negative = 2131755485;

        public static final int btn_positive = 2131755486;
        public static final int dialog_content = 2131755484;
        public static final int tv_message = 2131755483;
        public static final int tv_title = 2131755482;
    }

    public static final class layout {
        public static final int dialog_message_layout = 2130968648;

    }

    public static final class style {
        public static final int CustomDialog = 2131427551;
        public static final int DialogAnimationSlideDown = 2131427552;
        public static final int DialogAnimationSlideUp = 2131427553;

        public static final int SimpleDialog = 2131427559;
        public static final int app_setting_dialog = 2131427758;

        public static final int dialog_button_negative = 2131427760;

        public static final int dialog_button_positive = 2131427761;
        public static final int dialog_title = 2131427762;
        public static final int dialog_title_with_bg = 2131427763;
    }

}
