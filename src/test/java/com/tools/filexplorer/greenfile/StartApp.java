package com.tools.filexplorer.greenfile;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/**
 * The start example (see README): on a device with a few files of several kinds (Device does the
 * device's part), the app starts from its manifest's launcher, and the home screen it opens is
 * printed.
 */
public class StartApp extends Device {

    @Test
    public void start() throws Exception {
        for (String name : new String[]{"DCIM/beach.jpg", "DCIM/cat.png", "Music/song.mp3", "Movies/clip.mp4",
                "Documents/notes.txt", "Documents/report.pdf", "Download/game.apk", "Download/photos.zip"}) {
            file(name, 1700000000);
        }
        Activity home = openHome();

        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        for (int id : new int[]{R.id.image_count, R.id.audio_count, R.id.vedio_count, R.id.doc_count, R.id.apk_count,
                R.id.zip_count, R.id.recent_count, R.id.private_file_count, R.id.sd_detail}) {
            System.out.println("  " + text(screen, id));
        }
    }
}
