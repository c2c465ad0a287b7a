package com.torvivex.client.plugin.config;

public final class R {
	public static final class drawable {

		public static final int bbsicon = 0x7f020025;
		public static final int guide_left = 0x7f02009b;
		public static final int loading = 0x7f02012b;
		public static final int loading_1 = 0x7f02012c;
		public static final int loading_2 = 0x7f02012d;
		public static final int loading_3 = 0x7f02012e;
		public static final int loading_4 = 0x7f02012f;
		public static final int qrcode = 0x7f02016c;
	}

	public static final class string {
		public static final int about_forum = 0x7f050001;
		public static final int app_name = 0x7f050000;
	}
}
