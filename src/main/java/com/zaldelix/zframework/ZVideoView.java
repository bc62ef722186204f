/*
 * A VideoView that sizes itself to the video's aspect ratio, using mVideoWidth and mVideoHeight
 * set from outside, as ZVideoActivity.onPrepared does.
 */
package com.zaldelix.zframework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ZVideoView extends VideoView {

	public ZVideoView(Context context) {
		super(context);
	}

	public ZVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    protected int mVideoWidth;
    protected int mVideoHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Until both sizes are positive, the default sizes stand; otherwise the side that is too
	    // long shrinks to fit. Example: a 1280x720 video in a 1080x1920 space gets height
	    // 1080*720/1280 = 607.
	    int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
	    int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
	    if (mVideoWidth > 0 && mVideoHeight > 0 ) {
	      if ( mVideoWidth * height > width * mVideoHeight ) {
	        height = width * mVideoHeight / mVideoWidth;
	      } else if ( mVideoWidth * height < width * mVideoHeight ) {
	        width = height * mVideoWidth / mVideoHeight;
	      }
	    }
	    setMeasuredDimension(width, height);
	}
}
