/*
 * Queues downloads with the system DownloadManager into the app's external music folder, and
 * manages the files they leave there. Each enqueue records the returned download id in
 * pendingDownloads against a pack or track index. The contents test sends the completion broadcast
 * with that id and sees the pack's zip expanded, as unzip does, and then removed, as
 * finishDownload does. Single tracks are saved under a name built from the pack number and the
 * file name, and isDownloaded and deleteFile rebuild that name the same way.
 */
package downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.garvevik.audiosoundsprojects.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads through the system DownloadManager into the music folder: whole packs as N.zip,
 * unzipped into the folder N, and single tracks saved as pack<P>s<file>.
 */
public class DownloadStore {
    /**
     * Download id to the index of the pack or track being downloaded.
     */
    public final Map<Long, Integer> pendingDownloads = new HashMap<>();
    private final Context context;

    public DownloadStore(Context context) {
        this.context = context;
    }

    private File musicFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    private void enqueue(String url, String destination, int index) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(destination)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, destination);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Entries are added here and are not removed anywhere in this class.
        pendingDownloads.put(downloadManager.enqueue(request), index);
    }

    public void downloadPack(int packIndex, String url, String fileName) {
        // The file name is both appended to the base URL and used as the saved name, e.g. "39.zip"
        // in the contents test.
        enqueue(url + fileName, fileName, packIndex);
    }

    public void unzip(File zipFile, File targetFolder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry paths are resolved under targetFolder as they stand, so "39/1.mp3"
                // unpacked into the music folder lands in its 39 folder.
                File file = new File(targetFolder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made first because a zip may list a file before its
                    // folder entry, or without one.
                    file.getParentFile().mkdirs();
                    // Copies only the current entry's bytes from the stream, replacing any file
                    // left by an earlier download.
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Removes the downloaded zip once it is unpacked.
     */
    public void finishDownload(String fileName) {
        new File(musicFolder(), fileName).delete();
    }

    public boolean isPackDownloaded(String packName) {
        return new File(musicFolder(), packName).isDirectory();
    }

    public void deletePack(File folder) {
        // Children are deleted first because File.delete fails on a non-empty folder; listFiles
        // gives null for a plain file, which ends the recursion.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deletePack(file);
            }
        }
        folder.delete();
    }

    private File trackFile(int pack, String fileName) {
        return new File(musicFolder(), "pack" + (pack + 1) + "s" + fileName);
    }

    /**
     * A single track, e.g. "005.mp3" of the folder 2 for pack 1 is saved as "pack2s005.mp3",
     * the name that the player service looks for.
     */
    public void startDownload(int pack, String folder, String fileName) {
        // The number before the first dot, minus verses_in_chapter, becomes the index stored for
        // this download. A name without a dot, or with a non-number before it, throws.
        int track = Integer.parseInt(fileName.substring(0, fileName.indexOf('.')))
                - context.getResources().getInteger(R.integer.verses_in_chapter);
        enqueue(context.getString(R.string.download_url) + folder + "/" + fileName, trackFile(pack, fileName).getName(), track);
    }

    public boolean isDownloaded(int pack, String fileName) {
        return trackFile(pack, fileName).exists();
    }

    public void deleteFile(int pack, String fileName) {
        trackFile(pack, fileName).delete();
    }
}
