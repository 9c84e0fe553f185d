package com.samsung.android.softsim.adapter;

public final class R {
    public final static class string{
        public final static int app_name=0x7f070049;
        public final static int content = 0x7f0701a8;
        public final static int title = 0x7f0701b6;
    }

    public final static  class mipmap {
        public final static int ic_message = 0x7f030001;
    }
}
