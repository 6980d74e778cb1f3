package androidx.core;

public final class R {

    public static final class id {
        public static final int action_container = 2131165203;
        public static final int action_divider = 2131165205;
        public static final int action_image = 2131165206;
        public static final int action_text = 2131165212;
        public static final int actions = 2131165213;
        public static final int async = 2131165221;
        public static final int blocking = 2131165225;
        public static final int chronometer = 2131165244;
        public static final int forever = 2131165282;
        public static final int icon = 2131165287;
        public static final int icon_group = 2131165288;
        public static final int info = 2131165297;
        public static final int italic = 2131165299;
        public static final int line1 = 2131165306;
        public static final int line3 = 2131165307;
        public static final int normal = 2131165320;
        public static final int notification_background = 2131165321;
        public static final int notification_main_column = 2131165322;
        public static final int notification_main_column_container = 2131165323;
        public static final int right_icon = 2131165333;
        public static final int right_side = 2131165334;
        public static final int tag_transition_group = 2131165380;
        public static final int tag_unhandled_key_event_manager = 2131165381;
        public static final int tag_unhandled_key_listeners = 2131165382;
        public static final int text = 2131165383;
        public static final int text2 = 2131165384;
        public static final int time = 2131165389;
        public static final int title = 2131165390;
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {android.R.attr.color, android.R.attr.alpha, attr.alpha};
        public static final int[] FontFamily = {attr.fontProviderAuthority, attr.fontProviderCerts, attr.fontProviderFetchStrategy, attr.fontProviderFetchTimeout, attr.fontProviderPackage, attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, attr.font, attr.fontStyle, attr.fontVariationSettings, attr.fontWeight, attr.ttcIndex};
        public static final int[] GradientColor = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};
        public static final int[] GradientColorItem = {android.R.attr.color, android.R.attr.offset};
    }

    public static final class attr {
        public static final int alpha = 2130837546;
        public static final int font = 2130837653;
        public static final int fontProviderAuthority = 2130837655;
        public static final int fontProviderCerts = 2130837656;
        public static final int fontProviderFetchStrategy = 2130837657;
        public static final int fontProviderFetchTimeout = 2130837658;
        public static final int fontProviderPackage = 2130837659;
        public static final int fontProviderQuery = 2130837660;
        public static final int fontStyle = 2130837661;
        public static final int fontVariationSettings = 2130837662;
        public static final int fontWeight = 2130837663;
        public static final int ttcIndex = 2130837823;
    }
}
