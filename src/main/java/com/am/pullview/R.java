package com.am.pullview;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f01025a;
        public static final int reverseLayout = 0x7f01025c;
        public static final int spanCount = 0x7f01025b;
        public static final int stackFromEnd = 0x7f01025d;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090342;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f02028a;
        public static final int loading = 0x7f020314;
        public static final int news_item_bg = 0x7f020379;
        public static final int progress_middle = 0x7f0203be;
        public static final int xlistview_arrow = 0x7f0204af;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0f0017;
        public static final int tag_SparseArray = 0x7f0f004e;
        public static final int tag_viewHolder = 0x7f0f0051;
    }

    public static final class string {
        public static final int app_name = 0x7f080057;
        public static final int ptr_pull_to_refresh = 0x7f08046a;
        public static final int ptr_release_to_refresh = 0x7f08046b;
        public static final int xlistview_footer_hint_normal = 0x7f0805c4;
        public static final int xlistview_footer_hint_ready = 0x7f0805c5;
        public static final int xlistview_header_hint_loading = 0x7f0805c6;
        public static final int xlistview_header_hint_normal = 0x7f0805c7;
        public static final int xlistview_header_hint_ready = 0x7f0805c8;
        public static final int xlistview_header_last_time = 0x7f0805c9;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {0x010100c4, 0x010100f1, 0x7f01025a, 0x7f01025b, 0x7f01025c, 0x7f01025d,
                0x7f01025e, 0x7f01025f, 0x7f010260, 0x7f010261, 0x7f010262};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
