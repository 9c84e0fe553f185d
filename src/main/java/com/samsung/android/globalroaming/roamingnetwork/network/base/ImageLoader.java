package com.samsung.android.globalroaming.roamingnetwork.network.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads images through a RequestQueue, keeping them in the caller's cache by URL. Call get from
 * the main thread.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * onResponse comes at once (isImmediate true, bitmap null unless cached), then again with the
     * loaded bitmap; onErrorResponse when loading fails.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public static class ImageContainer {
        private Bitmap mBitmap;

        ImageContainer(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    private final RequestQueue mQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        mQueue = queue;
        mCache = cache;
    }

    /** Shows the default image while loading, the bitmap when loaded, the error image on failure (0 = none). */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
                                                 final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    public ImageContainer get(final String url, final ImageListener listener, int maxWidth,
                              int maxHeight, ImageView.ScaleType scaleType) {
        final ImageContainer container = new ImageContainer(mCache.getBitmap(url));
        listener.onResponse(container, true);
        if (container.getBitmap() != null) {
            return container;
        }
        mQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mCache.putBitmap(url, bitmap);
                container.mBitmap = bitmap;
                listener.onResponse(container, false);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, listener));
        return container;
    }
}
