/*
 * GET request that decodes the body into a Bitmap in the requested pixel config and clamps each
 * side to its maximum. It then delivers the bitmap to a single listener on the main thread.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * GETs an image and decodes it. A maximum of 0 leaves that side as it is; a larger image is
 * stretched down to the maximum, as FIT_XY shows it.
 */
public class ImageRequest extends NetworkRequest<Bitmap> {
    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Bitmap.Config mConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config config,
                        Response.ErrorListener errorListener) {
        super(GET, url, errorListener);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mConfig = config;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only a preference; the decoder may still choose another config.
        options.inPreferredConfig = mConfig;
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        // decodeByteArray returns null for bytes it cannot decode. That becomes a ParseError
        // naming the URL, rather than a null bitmap being delivered.
        if (bitmap == null) {
            return Response.error(new ParseError(new IllegalArgumentException("not an image: " + getUrl())));
        }
        // Each side is clamped on its own, so the aspect ratio is not kept. An 800x600 image with
        // maxima 400 and 0 becomes 400x600.
        int width = mMaxWidth > 0 ? Math.min(mMaxWidth, bitmap.getWidth()) : bitmap.getWidth();
        int height = mMaxHeight > 0 ? Math.min(mMaxHeight, bitmap.getHeight()) : bitmap.getHeight();
        // Scales only when a side changed, so an image within its maxima is returned as decoded;
        // true asks for filtering.
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(response);
    }
}
