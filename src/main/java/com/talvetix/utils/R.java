package com.talvetix.utils;

/**
 * do not edits.
 */
public final class R {
    private R() {}
    public static final class style {
        private style() {}

        /**
         *  Platform Notification text style 
         */
        public static final int TextAppearance_Compat_Notification=0x7f100151;
        /**
         *  Platform Notification text style 
         */
        public static final int TextAppearance_Compat_Notification_Info=0x7f100152;

        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f100153;

        public static final int TextAppearance_Compat_Notification_Line2=0x7f100154;

        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f100155;

        public static final int TextAppearance_Compat_Notification_Media=0x7f100156;

        public static final int TextAppearance_Compat_Notification_Time=0x7f100157;

        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f100158;

        public static final int TextAppearance_Compat_Notification_Title=0x7f100159;

        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f10015a;

        public static final int Widget_Compat_NotificationActionContainer=0x7f10022a;

        public static final int Widget_Compat_NotificationActionText=0x7f10022b;

    }
    public static final class styleable {
        private styleable() {}

        public static final int[] AutoScaleTextView = {
            0x7f010221, 0x7f010261, 0x7f010297
        };

        public static final int AutoScaleTextView_minTextSize=0x00000000;

        public static final int AutoScaleTextView_precision=0x00000001;

        public static final int AutoScaleTextView_sizeToFit=0x00000002;

        public static final int[] CTextView = {
            0x7f010040, 0x7f0102d6, 0x7f0102ed, 0x7f0102f2
        };

        /**
         *         <p>TextView에 배경색을 삽입할 수 있도록 함
         */
        public static final int CTextView_backgroundColor=0x00000000;

        /**
         *         <p>TextView에 표시될 문자열
         */
        public static final int CTextView_text=0x00000001;

        /**
         *         <p>TextView에 표시될 문자열의 색상
         */
        public static final int CTextView_textColor=0x00000002;

        /**
         *         <p>TextView에 표시될 문자열 크기, dp 사용
         */
        public static final int CTextView_textSize=0x00000003;

        public static final int[] CircleImageView = {
            0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc
        };

        /**
         * Color of the circle border drawn around this view, in ARGB format. The
         *          default color is black.
         */
        public static final int CircleImageView_civ_border_color=0x00000000;

        /**
         * Draw the circle border on top of the filled color. Default is false.
         */
        public static final int CircleImageView_civ_border_overlay=0x00000001;

        /**
         * Width, in pixels, of the circle border drawn around this view. The
         *          default width is 0.
         */
        public static final int CircleImageView_civ_border_width=0x00000002;

        /**
         * Color, in ARGB format, to fill the interior of this view, or 0 to draw
         *          no fill color at all. The default color is 0.
         */
        public static final int CircleImageView_civ_fill_color=0x00000003;

        public static final int[] FlipViewController = {
            0x7f010030, 0x7f010240
        };

        /**
         *         <p>플리핑 애니메이션에서 사용할 비트맵 포맷, RGB_565, ARGB_4444, ARGB_8888 중 하나
         */
        public static final int FlipViewController_animationBitmapFormat=0x00000000;

        public static final int FlipViewController_orientation=0x00000001;

        public static final int[] FontFamily = {
            0x7f010156, 0x7f010157, 0x7f010158, 0x7f010159,
            0x7f01015a, 0x7f01015b
        };

        public static final int FontFamily_fontProviderAuthority=0x00000000;

        public static final int FontFamily_fontProviderCerts=0x00000001;

        public static final int FontFamily_fontProviderFetchStrategy=0x00000002;

        public static final int FontFamily_fontProviderFetchTimeout=0x00000003;

        public static final int FontFamily_fontProviderPackage=0x00000004;

        public static final int FontFamily_fontProviderQuery=0x00000005;

        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f010154, 0x7f01015c, 0x7f01015d,
            0x7f01015e, 0x7f01031f
        };

        public static final int FontFamilyFont_android_font=0x00000000;

        public static final int FontFamilyFont_android_fontStyle=0x00000002;

        public static final int FontFamilyFont_android_fontVariationSettings=0x00000004;

        public static final int FontFamilyFont_android_fontWeight=0x00000001;

        public static final int FontFamilyFont_android_ttcIndex=0x00000003;

        public static final int FontFamilyFont_font=0x00000005;

        public static final int FontFamilyFont_fontStyle=0x00000006;

        public static final int FontFamilyFont_fontVariationSettings=0x00000007;

        public static final int FontFamilyFont_fontWeight=0x00000008;

        public static final int FontFamilyFont_ttcIndex=0x00000009;

        public static final int[] HorizontalListView = {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f010115
        };

        public static final int HorizontalListView_android_divider=0x00000001;

        public static final int HorizontalListView_android_fadingEdgeLength=0x00000000;

        public static final int HorizontalListView_android_requiresFadingEdge=0x00000002;

        public static final int HorizontalListView_dividerWidth=0x00000003;

        public static final int[] JustifyTextView = {
            0x7f0101fd
        };

        /**
         * max lines
         */
        public static final int JustifyTextView_maxLines=0x00000000;

        public static final int[] ParallaxScrollView = {
            0x7f010045, 0x7f01024b, 0x7f01024c, 0x7f01027d
        };

        /**
         * To support this view in the Layout Editor, it is necessary to provide a scrollView reference. This reference is provided using "backgroundView" attribute
         */
        public static final int ParallaxScrollView_backgroundView=0x00000000;

        public static final int ParallaxScrollView_parallaxView=0x00000001;

        /**
         *         <p>백그라운드를 위에 띄울 경우 보정하기 위한 유저 값(어떤 화면에서는 viewport가 아니라 전체 화면크기에 대한 scale값이 필요하다.
         */
        public static final int ParallaxScrollView_parallexOffset=0x00000002;

        /**
         *         <p>Define Offset for scrolling and large image resource Scaling, default = 0.25
         */
        public static final int ParallaxScrollView_scrollFactor=0x00000003;

        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010050, 0x7f010051, 0x7f0101da,
            0x7f0101db, 0x7f010241, 0x7f010271, 0x7f010272
        };

        public static final int RoundedImageView_android_scaleType=0x00000000;

        public static final int RoundedImageView_borderColor=0x00000001;

        public static final int RoundedImageView_borderWidth=0x00000002;

        public static final int RoundedImageView_leftBottomRadius=0x00000003;

        /**
         *         <p>위쪽 모서리의 둥근 정도
         */
        public static final int RoundedImageView_leftTopRadius=0x00000004;

        /**
         *         <p>이미지의 외곽선을 둥글게 둥글게 처리, 타원형
         */
        public static final int RoundedImageView_oval=0x00000005;

        /**
         *         <p>아래쪽 오른쪽 모서리의 둥근 정도
         */
        public static final int RoundedImageView_rightBottomRadius=0x00000006;

        public static final int RoundedImageView_rightTopRadius=0x00000007;

    }
    public static final class string {
        private string() {}

        /**
         * Content description for the notification text overflow ("+X") [CHAR LIMIT=NONE]
         */
        public static final int status_bar_notification_info_overflow=0x7f0f00e9;

    }
    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material=0x7f070e80;

        public static final int compat_button_inset_vertical_material=0x7f070e81;

        public static final int compat_button_padding_horizontal_material=0x7f070e82;

        public static final int compat_button_padding_vertical_material=0x7f070e83;

        public static final int compat_control_corner_material=0x7f070e84;

        public static final int imagefetcher_image_thumbnail_size=0x7f070ec0;

        public static final int imagefetcher_image_thumbnail_size_h=0x7f070ec1;

        public static final int imagefetcher_image_thumbnail_size_w=0x7f070ec2;

        public static final int imagefetcher_image_thumbnail_spacing=0x7f070ec3;

        public static final int notification_action_icon_size=0x7f071d0e;

        public static final int notification_action_text_size=0x7f071d0f;

        public static final int notification_big_circle_margin=0x7f071d10;

        public static final int notification_content_margin_start=0x7f071d11;

        public static final int notification_large_icon_height=0x7f071d12;

        public static final int notification_large_icon_width=0x7f071d13;

        public static final int notification_main_column_padding_top=0x7f071d14;

        public static final int notification_media_narrow_margin=0x7f071d15;

        public static final int notification_right_icon_size=0x7f071d16;

        public static final int notification_right_side_padding_top=0x7f071d17;

        public static final int notification_small_icon_background_padding=0x7f071d18;

        public static final int notification_small_icon_size_as_large=0x7f071d19;

        public static final int notification_subtext_size=0x7f071d1a;

        public static final int notification_top_pad=0x7f071d1b;

        public static final int notification_top_pad_large_text=0x7f071d1c;

    }
    public static final class color {
        private color() {}

        public static final int notification_action_color_filter=0x7f0600a2;

        public static final int notification_icon_bg_color=0x7f0600a3;

        public static final int notification_material_background_media_default_color=0x7f0600a4;

        public static final int primary_text_default_material_dark=0x7f0600af;

        public static final int ripple_material_light=0x7f0600b4;

        public static final int secondary_text_default_material_dark=0x7f0600b5;

        public static final int secondary_text_default_material_light=0x7f0600b6;

    }
    public static final class id {
        private id() {}

        public static final int ARGB_4444=0x7f0a0001;

        public static final int ARGB_8888=0x7f0a0002;

        public static final int RGB_565=0x7f0a0007;

        public static final int action0=0x7f0a0011;

        public static final int action_container=0x7f0a0019;

        public static final int action_divider=0x7f0a001b;

        public static final int action_image=0x7f0a001c;

        public static final int action_text=0x7f0a0022;

        public static final int actions=0x7f0a0023;

        public static final int async=0x7f0a003b;

        public static final int blocking=0x7f0a0048;

        public static final int cancel_action=0x7f0a00c4;

        public static final int chronometer=0x7f0a00dd;

        public static final int end_padder=0x7f0a0114;

        public static final int forever=0x7f0a0125;

        public static final int horizontal=0x7f0a013e;

        public static final int icon=0x7f0a0141;

        public static final int icon_group=0x7f0a0142;

        public static final int info=0x7f0a014f;

        public static final int italic=0x7f0a0157;

        public static final int line1=0x7f0a01d6;

        public static final int line3=0x7f0a01d7;

        public static final int media_actions=0x7f0a01f4;

        public static final int normal=0x7f0a021d;

        public static final int notification_background=0x7f0a021e;

        public static final int notification_main_column=0x7f0a021f;

        public static final int notification_main_column_container=0x7f0a0220;

        public static final int right_icon=0x7f0a024f;

        public static final int right_side=0x7f0a0250;

        public static final int status_bar_latest_event_content=0x7f0a028f;

        public static final int text=0x7f0a02a0;

        public static final int text2=0x7f0a02a2;

        public static final int time=0x7f0a02ad;

        public static final int title=0x7f0a02ae;

        public static final int vertical=0x7f0a0301;

    }
    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background=0x7f080374;

        public static final int notification_bg=0x7f080375;

        public static final int notification_bg_low=0x7f080376;

        public static final int notification_bg_low_normal=0x7f080377;

        public static final int notification_bg_low_pressed=0x7f080378;

        public static final int notification_bg_normal=0x7f080379;

        public static final int notification_bg_normal_pressed=0x7f08037a;

        public static final int notification_icon_background=0x7f08037b;

        public static final int notification_template_icon_bg=0x7f08037c;

        public static final int notification_template_icon_low_bg=0x7f08037d;

        public static final int notification_tile_bg=0x7f08037e;

        public static final int notify_panel_notification_icon_bg=0x7f08037f;

    }
    public static final class layout {
        private layout() {}

        public static final int notification_action=0x7f0d009c;

        public static final int notification_action_tombstone=0x7f0d009d;

        public static final int notification_media_action=0x7f0d009e;

        public static final int notification_media_cancel_action=0x7f0d009f;

        public static final int notification_template_big_media=0x7f0d00a0;

        public static final int notification_template_big_media_custom=0x7f0d00a1;

        public static final int notification_template_big_media_narrow=0x7f0d00a2;

        public static final int notification_template_big_media_narrow_custom=0x7f0d00a3;

        public static final int notification_template_custom_big=0x7f0d00a4;

        public static final int notification_template_icon_group=0x7f0d00a5;

        public static final int notification_template_lines_media=0x7f0d00a6;

        public static final int notification_template_media=0x7f0d00a7;

        public static final int notification_template_media_custom=0x7f0d00a8;

        public static final int notification_template_part_chronometer=0x7f0d00a9;

        public static final int notification_template_part_time=0x7f0d00aa;

    }
    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha=0x7f0b0004;

        public static final int status_bar_notification_info_maxnum=0x7f0b0014;

    }
    public static final class array {
        private array() {}

        public static final int str_distance_unknown=0x7f030009;

    }
    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs=0x7f050000;

    }
    public static final class attr {
        private attr() {}

        /**
         *         <p>Drawable의 이미지 포맷 지정, Drawable 두 개간에 애니메이션 구현시 사용할 이미지 포맷 지정, RGB_565, ARGB_4444, ARGB_8888 중 하나 설정
         */
        public static final int animationBitmapFormat=0x7f010030;

        public static final int autoScaleTextViewStyle=0x7f010038;

        /**
         *         <p>TextView에 배경색을 삽입할 수 있도록 함
         */
        public static final int backgroundColor=0x7f010040;

        /**
         * To support this view in the Layout Editor, it is necessary to provide a scrollView reference. This reference is provided using "backgroundView" attribute
         */
        public static final int backgroundView=0x7f010045;

        public static final int borderColor=0x7f010050;

        public static final int borderWidth=0x7f010051;

        /**
         * Color of the circle border drawn around this view, in ARGB format. The
         *          default color is black.
         */
        public static final int civ_border_color=0x7f0100b9;

        /**
         * Draw the circle border on top of the filled color. Default is false.
         */
        public static final int civ_border_overlay=0x7f0100ba;

        /**
         * Width, in pixels, of the circle border drawn around this view. The
         *          default width is 0.
         */
        public static final int civ_border_width=0x7f0100bb;

        /**
         * Color, in ARGB format, to fill the interior of this view, or 0 to draw
         *          no fill color at all. The default color is 0.
         */
        public static final int civ_fill_color=0x7f0100bc;

        /**
         *         <p>ListView 내부에 Divider를 사용시 Divider 간 간격 지정
         */
        public static final int dividerWidth=0x7f010115;

        public static final int font=0x7f010154;

        public static final int fontProviderAuthority=0x7f010156;

        public static final int fontProviderCerts=0x7f010157;

        public static final int fontProviderFetchStrategy=0x7f010158;

        public static final int fontProviderFetchTimeout=0x7f010159;

        public static final int fontProviderPackage=0x7f01015a;

        public static final int fontProviderQuery=0x7f01015b;

        public static final int fontStyle=0x7f01015c;

        public static final int fontWeight=0x7f01015e;

        public static final int leftBottomRadius=0x7f0101da;

        public static final int leftTopRadius=0x7f0101db;

        public static final int maxLines=0x7f0101fd;

        public static final int minTextSize=0x7f010221;

        /**
         *         <p>Drawable 두 개간에 애니메이션 구현시 사용할 방향 지정, horizontal 또는 vertical
         */
        public static final int orientation=0x7f010240;

        public static final int oval=0x7f010241;

        public static final int parallaxView=0x7f01024b;

        /**
         *         <p>백그라운드를 위에 띄울 경우 보정하기 위한 유저 값(어떤 화면에서는 viewport가 아니라 전체 화면크기에 대한 scale값이 필요하다.
         */
        public static final int parallexOffset=0x7f01024c;

        public static final int precision=0x7f010261;

        public static final int rightBottomRadius=0x7f010271;

        public static final int rightTopRadius=0x7f010272;

        /**
         *         <p>Define Offset for scrolling and large image resource Scaling, default = 0.25
         */
        public static final int scrollFactor=0x7f01027d;

        public static final int sizeToFit=0x7f010297;

        /**
         *         <p>TextView에 표시될 문자열
         */
        public static final int text=0x7f0102d6;

        /**
         *         <p>TextView에 표시될 문자열의 색상
         */
        public static final int textColor=0x7f0102ed;

        /**
         *         <p>TextView에 표시될 문자열 크기, dp 사용
         */
        public static final int textSize=0x7f0102f2;

    }
}
