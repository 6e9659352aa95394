package com.zy.zlistview;

public final class R {
    public static final class attr {
        public static final int drag_edge=0x7f010022;
        public static final int horizontalSwipeOffset=0x7f010023;
        public static final int verticalSwipeOffset=0x7f010024;
        public static final int show_mode=0x7f010025;
    }
    public static final class color {
        public static final int backgroundColor=0x7f070001;
        public static final int backgroundColorPress=0x7f070002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080005;
    }
    public static final class drawable {
        public static final int item_selector=0x7f0201f4;
        public static final int ic_launcher=0x7f02016d;
        public static final int zlistview_arrow=0x7f0202df;
    }
    public static final class id {
        public static final int action_settings=0x7f0603de;
        public static final int bottom=0x7f060013;
        public static final int lay_down=0x7f060014;
        public static final int left=0x7f060010;
        public static final int right=0x7f060011;
        public static final int top=0x7f060012;
        public static final int xlistview_header=0x7f0603d9;
        public static final int pull_out=0x7f060015;
        public static final int footer_load=0x7f0603d4;
        public static final int head_lastUpdatedTextView=0x7f0603db;
        public static final int listview=0x7f060019;
        public static final int ll=0x7f06007b;
        public static final int swipe_item=0x7f060196;
        public static final int tv=0x7f060197;
        public static final int xlistview_footer_content=0x7f0603d3;
        public static final int xlistview_footer_hint_textview=0x7f0603d7;
        public static final int xlistview_footer_loding_textview=0x7f0603d6;
        public static final int xlistview_footer_progressbar=0x7f0603d5;
        public static final int xlistview_header_arrow=0x7f0603dc;
        public static final int xlistview_header_content=0x7f0603d8;
        public static final int xlistview_header_hint_textview=0x7f0603da;
        public static final int xlistview_header_progressbar=0x7f0603dd;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int item_listview=0x7f030042;
        public static final int xlistview_footer=0x7f0300b9;
        public static final int xlistview_header=0x7f0300ba;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f090007;
        public static final int hello_world=0x7f090008;
        public static final int app_name=0x7f090006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
    }
    public static final class styleable {
        public static final int[] ZSwipeItem={
            0x7f010022, 0x7f010023, 0x7f010024,
            0x7f010025
        };
        /**
          <p>This symbol is the offset where the {@link com.zy.zlistview.R.attr#drag_edge}
          attribute's value can be found in the {@link #ZSwipeItem} array.

          @see com.zy.zlistview.R.attr#drag_edge
         */
        public static final int ZSwipeItem_drag_edge=0;
        /**
          <p>This symbol is the offset where the {@link com.zy.zlistview.R.attr#horizontalSwipeOffset}
          attribute's value can be found in the {@link #ZSwipeItem} array.

          @see com.zy.zlistview.R.attr#horizontalSwipeOffset
         */
        public static final int ZSwipeItem_horizontalSwipeOffset=1;
        /**
          <p>This symbol is the offset where the {@link com.zy.zlistview.R.attr#show_mode}
          attribute's value can be found in the {@link #ZSwipeItem} array.

          @see com.zy.zlistview.R.attr#show_mode
         */
        public static final int ZSwipeItem_show_mode=3;
        /**
          <p>This symbol is the offset where the {@link com.zy.zlistview.R.attr#verticalSwipeOffset}
          attribute's value can be found in the {@link #ZSwipeItem} array.

          @see com.zy.zlistview.R.attr#verticalSwipeOffset
         */
        public static final int ZSwipeItem_verticalSwipeOffset=2;
    }
}
