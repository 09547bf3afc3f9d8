package com.renvevel.aiproforremote.util.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.renvevel.aiproforremote.function.ThumbnailCache;

/**
 * Puts a video's first-frame thumbnail into an ImageView. The frame is made off the UI thread and
 * kept in ThumbnailCache under the video path. The image is set only while the view's tag is still
 * that path, since a recycled view may have been given another file in the meantime.
 */
public class MyVideoThumbLoader {

    public void showThumbByAsynctack(String path, ImageView imgview) {
        Bitmap bitmap = ThumbnailCache.getInstance().getThumbFromCache(path);
        if (bitmap != null) {
            if (path.equals(imgview.getTag())) {
                imgview.setImageBitmap(bitmap);
            }
            return;
        }
        new MyBobAsynctack(imgview, path).execute(path);
    }

    class MyBobAsynctack extends AsyncTask<String, Void, Bitmap> {
        private ImageView imgView;
        private String path;

        public MyBobAsynctack(ImageView imageView, String path) {
            this.imgView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(params[0],
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                ThumbnailCache.getInstance().addThumbToCache(params[0], bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && path.equals(imgView.getTag())) {
                imgView.setImageBitmap(bitmap);
            }
        }
    }
}
