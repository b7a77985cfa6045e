package com.dw;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int checkbox_n = 0x7f020000;
		public static final int checkbox_p = 0x7f020001;
		public static final int gpspin = 0x7f020002;
		public static final int gpspin2 = 0x7f020003;
		public static final int gpspin3 = 0x7f020004;
		public static final int ic_launcher = 0x7f020005;
		public static final int indoor_2 = 0x7f020006;
		public static final int indoor_3 = 0x7f020007;
		public static final int indoor_4 = 0x7f020008;
		public static final int location = 0x7f020009;
		public static final int location_arrow = 0x7f02000a;
		public static final int logout_btn_n = 0x7f02000b;
		public static final int poi_bus = 0x7f02000c;
		public static final int poi_food = 0x7f02000d;
		public static final int poi_subway = 0x7f02000e;
		public static final int redpin = 0x7f02000f;
		public static final int threegs_icon = 0x7f020010;
		public static final int wifi_icon = 0x7f020011;
		public static final int zoom_in = 0x7f020012;
		public static final int zoom_out = 0x7f020013;
	}
	public static final class id {
		public static final int spinner = 0x7f050000;
	}
	public static final class layout {
		public static final int main = 0x7f030000;
	}
	public static final class string {
		public static final int app_name = 0x7f040006;
		public static final int getting_gps_fix = 0x7f040005;
		public static final int gps_disabled = 0x7f040004;
		public static final int hello = 0x7f040000;
		public static final int location_services_disabled = 0x7f040001;
		public static final int noButton = 0x7f040003;
		public static final int title_activity_map__popup = 0x7f040007;
		public static final int title_activity_map__popup1 = 0x7f040008;
		public static final int yesButton = 0x7f040002;
	}
}
