package com.example.wjpreviewimageandroid;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int alpha_in = 2130771982;
        public static final int alpha_out = 2130771983;

        private anim() {
        }
    }

    public static final class layout {
        public static final int activity_preview_image = 2131427418;

        private layout() {
        }
    }

    public static final class string {
        public static final int bga_pp_view_photo = 2131689604;

        private string() {
        }
    }

    public static final class drawable {
        public static final int close_btn = 2131165294;
        public static final int close_btn_white = 2131165295;
        public static final int default_bg_img = 2131165300;

        private drawable() {
        }
    }

    public static final class id {
        public static final int close_btn = 2131230900;
        public static final int tip_text = 2131231825;
        public static final int title = 2131231829;
        public static final int viewpager_container = 2131232063;

        private id() {
        }
    }

    public static final class color {
        public static final int black = 2131034153;
        public static final int blue_light = 2131034155;
        public static final int green = 2131034225;
        public static final int green_light = 2131034226;
        public static final int high_ash = 2131034233;
        public static final int line_bg = 2131034240;
        public static final int orange = 2131034285;
        public static final int red = 2131034310;
        public static final int red_light = 2131034311;
        public static final int violet = 2131034385;
        public static final int white = 2131034386;
        public static final int yellow = 2131034387;
        public static final int yellow_light = 2131034388;

        private color() {
        }
    }

    public static final class styleable {
        public static final int BGAImageView_android_src = 0;
        public static final int BGAImageView_bga_iv_borderColor = 1;
        public static final int BGAImageView_bga_iv_borderWidth = 2;
        public static final int BGAImageView_bga_iv_circle = 3;
        public static final int BGAImageView_bga_iv_cornerRadius = 4;
        public static final int BGAImageView_bga_iv_square = 5;
        public static final int[] BGAImageView = new int[]{16843033, 2130903109, 2130903110, 2130903111, 2130903112, 2130903113};
        public static final int BGANinePhotoLayout_bga_npl_isExpand = 0;
        public static final int BGANinePhotoLayout_bga_npl_itemCornerRadius = 1;
        public static final int BGANinePhotoLayout_bga_npl_itemSpanCount = 2;
        public static final int BGANinePhotoLayout_bga_npl_itemWhiteSpacing = 3;
        public static final int BGANinePhotoLayout_bga_npl_itemWidth = 4;
        public static final int BGANinePhotoLayout_bga_npl_maskBackground = 5;
        public static final int BGANinePhotoLayout_bga_npl_maxItemDisplayBeforeExpand = 6;
        public static final int BGANinePhotoLayout_bga_npl_otherWhiteSpacing = 7;
        public static final int BGANinePhotoLayout_bga_npl_placeholderDrawable = 8;
        public static final int BGANinePhotoLayout_bga_npl_showAsLargeWhenOnlyOne = 9;
        public static final int BGANinePhotoLayout_bga_npm_maskTextColor = 10;
        public static final int[] BGANinePhotoLayout = new int[]{2130903114, 2130903115, 2130903116, 2130903117, 2130903118, 2130903119, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124};
        public static final int BGASortableNinePhotoLayout_bga_snpl_deleteDrawable = 0;
        public static final int BGASortableNinePhotoLayout_bga_snpl_deleteDrawableOverlapQuarter = 1;
        public static final int BGASortableNinePhotoLayout_bga_snpl_editable = 2;
        public static final int BGASortableNinePhotoLayout_bga_snpl_itemCornerRadius = 3;
        public static final int BGASortableNinePhotoLayout_bga_snpl_itemSpanCount = 4;
        public static final int BGASortableNinePhotoLayout_bga_snpl_itemWhiteSpacing = 5;
        public static final int BGASortableNinePhotoLayout_bga_snpl_itemWidth = 6;
        public static final int BGASortableNinePhotoLayout_bga_snpl_maxItemCount = 7;
        public static final int BGASortableNinePhotoLayout_bga_snpl_otherWhiteSpacing = 8;
        public static final int BGASortableNinePhotoLayout_bga_snpl_placeholderDrawable = 9;
        public static final int BGASortableNinePhotoLayout_bga_snpl_plusDrawable = 10;
        public static final int BGASortableNinePhotoLayout_bga_snpl_plusEnable = 11;
        public static final int BGASortableNinePhotoLayout_bga_snpl_sortable = 12;
        public static final int[] BGASortableNinePhotoLayout = new int[]{2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903130, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int bga_iv_borderColor = 2130903109;
        public static final int bga_iv_borderWidth = 2130903110;
        public static final int bga_iv_circle = 2130903111;
        public static final int bga_iv_cornerRadius = 2130903112;
        public static final int bga_iv_square = 2130903113;
        public static final int bga_npl_isExpand = 2130903114;
        public static final int bga_npl_itemCornerRadius = 2130903115;
        public static final int bga_npl_itemSpanCount = 2130903116;
        public static final int bga_npl_itemWhiteSpacing = 2130903117;
        public static final int bga_npl_itemWidth = 2130903118;
        public static final int bga_npl_maskBackground = 2130903119;
        public static final int bga_npl_maxItemDisplayBeforeExpand = 2130903120;
        public static final int bga_npl_otherWhiteSpacing = 2130903121;
        public static final int bga_npl_placeholderDrawable = 2130903122;
        public static final int bga_npl_showAsLargeWhenOnlyOne = 2130903123;
        public static final int bga_npm_maskTextColor = 2130903124;
        public static final int bga_snpl_deleteDrawable = 2130903125;
        public static final int bga_snpl_deleteDrawableOverlapQuarter = 2130903126;
        public static final int bga_snpl_editable = 2130903127;
        public static final int bga_snpl_itemCornerRadius = 2130903128;
        public static final int bga_snpl_itemSpanCount = 2130903129;
        public static final int bga_snpl_itemWhiteSpacing = 2130903130;
        public static final int bga_snpl_itemWidth = 2130903131;
        public static final int bga_snpl_maxItemCount = 2130903132;
        public static final int bga_snpl_otherWhiteSpacing = 2130903133;
        public static final int bga_snpl_placeholderDrawable = 2130903134;
        public static final int bga_snpl_plusDrawable = 2130903135;
        public static final int bga_snpl_plusEnable = 2130903136;
        public static final int bga_snpl_sortable = 2130903137;

        private attr() {
        }
    }
}
