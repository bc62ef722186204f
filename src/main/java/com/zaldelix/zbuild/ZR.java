package com.zaldelix.zbuild;

import com.zaldelix.thieves.amazon.R;

/**
 * The resource ids that the framework reads, under the names it reads them by.
 */
public final class ZR {
	public static final class layout {
		public static final int video_view = R.layout.video_view;
	}

	public static final class id {
		public static final int video_player = R.id.video_player;
	}
}
