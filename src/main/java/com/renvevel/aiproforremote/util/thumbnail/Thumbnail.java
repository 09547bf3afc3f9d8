/*
 * Fills an ImageView with a thumbnail picked from a folder listing. Each method lists the folder,
 * sorts the entries with CompratorByLastModified, then shows the view if the listing has entries
 * and hides it if it is empty. The two video methods store a path as the view's tag and hand the
 * same path to MyVideoThumbLoader. The image method loads the chosen file through Glide with the
 * given Context. A null view makes every method do nothing.
 */
package com.renvevel.aiproforremote.util.thumbnail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;

/**
 * Static helpers that put a thumbnail of one file from a folder into an ImageView. An empty folder
 * hides the view; a missing folder, or one that cannot be listed, leaves the view as it was.
 */
public class Thumbnail {
    public static void setVideoThumbnail(ImageView mIvVideo, String videospath){

        if(mIvVideo != null){

            //加载第一个视频文件的缩略图
            File fV = new File(videospath);

            // exists() alone does not make the folder listable: listFiles() returns null for a
            // path that is not a directory or cannot be read, and that case returns with the view
            // untouched.
            if(fV.exists()){

                File[] videos = fV.listFiles();
                if (videos == null)
                    return;
                Arrays.sort(videos, new CompratorByLastModified());

                // index stays 0 when no name matches, so the first sorted entry is shown even if
                // it is not a video.
                int index = 0;
                for (int i = 0; i < videos.length; i++) {
                    // toUpperCase ignores case, and indexOf > 0 accepts the extension anywhere
                    // after the first character. "clip.mp4" gives 4 and matches; a name starting
                    // with ".mp4" gives 0 and does not. The first entry in sorted order with
                    // either .MP4 or .MOV wins.
                    if (videos[i].getName().toUpperCase().indexOf(".MP4") > 0) {
                        System.out.println("+++++ LHP ++++++: " + videos[i].getName());
                        index = i;
                        break;
                    }
                    if (videos[i].getName().toUpperCase().indexOf(".MOV") > 0) {
                        System.out.println("+++++ LHP ++++++: " + videos[i].getName());
                        index = i;
                        break;
                    }
                }

                if(videos.length > 0){
                    System.out.println("++++++ LHP Thumbnail  获取本地相册中的视频缩略图 ++++++ ：" + videos[index].getName());
                    MyVideoThumbLoader myVideoThumbLoader = new MyVideoThumbLoader();
                    mIvVideo.setTag(videospath + "/" + videos[index].getName());
                    myVideoThumbLoader.showThumbByAsynctack(videospath + "/" + videos[index].getName(),
                            mIvVideo);

                    mIvVideo.setVisibility(View.VISIBLE);
                }
                else
                    mIvVideo.setVisibility(View.GONE);
            }
        }
    }

    public static void setAllVideoThumbnail(ImageView mIvVideo,
                                            String videospath, String filename){

        if(mIvVideo != null){

            File fV = new File(videospath);

            if(fV.exists()){

                File[] videos = fV.listFiles();
                if (videos == null)
                    return;
                Arrays.sort(videos, new CompratorByLastModified());

                // Here the listing only decides visibility. The filename argument goes to the
                // loader exactly as given and is not joined with videospath.
                if(videos.length > 0){
                    System.out.println("++++++ LHP 获取本地相册中的视频缩略图 ++++++ ：" + filename);
                    MyVideoThumbLoader myVideoThumbLoader = new MyVideoThumbLoader();
                    mIvVideo.setTag(filename);
                    myVideoThumbLoader.showThumbByAsynctack(filename,
                            mIvVideo);

                    mIvVideo.setVisibility(View.VISIBLE);
                }
                else
                    mIvVideo.setVisibility(View.GONE);
            }
        }
    }

    public static void setImageThumbnail(ImageView mIvVideo, String videospath,Context c, float thumnailSize){

        if(mIvVideo != null){

            //加载第一个图片文件的缩略图
            File fV = new File(videospath);

            if(fV.exists()){

                File[] videos = fV.listFiles();
                if (videos == null)
                    return;
                Arrays.sort(videos, new CompratorByLastModified());

                int index = 0;
                for (int i = 0; i < videos.length; i++) {
                    if (videos[i].getName().toUpperCase().indexOf(".JPG") > 0) {
                        System.out.println("+++++ LHP ++++++: " + videos[i].getName());
                        index = i;
                        break;
                    }
                }

                if(mIvVideo != null){
                    if(videos.length > 0){
                        mIvVideo.setVisibility(View.VISIBLE);
                        // Glide's thumbnail(float) first shows a copy scaled by thumnailSize, for
                        // example 0.1 for a tenth of the full size, while the full image loads.
                        Glide.with(c)
                                .load(new File(videospath + "/" + videos[index].getName()))
                                .thumbnail(thumnailSize)
                                .into(mIvVideo);
                    }
                    else
                        mIvVideo.setVisibility(View.GONE);
                }

            }
        }
    }
}
