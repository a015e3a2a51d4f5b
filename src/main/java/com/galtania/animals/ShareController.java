/*
 * Shares either one sound file or a text link to the app through the system chooser. For a sound,
 * createShareIntent first calls getFile, which empties the app's external folder and returns the
 * target path, then copies the raw resource into it, wraps the file in a FileProvider content URI
 * and starts a chooser granting read access to it. shareApp sends a plain-text message with the
 * app's store link instead.
 */
package com.galtania.animals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ShareController {
    private final Activity activity;

    public ShareController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the name of the R.raw field at position, or null when position is past the end.
     */
    private String getFileName(int position) {
        Field[] fields = R.raw.class.getFields();
        String fileName = null;
        for (int count = 0; count < fields.length; count++) {
            if (position == count) {
                fileName = fields[count].getName();
                break;
            }
        }
        return fileName;
    }

    private void copyPrivateRawResourceToPubliclyAccessibleFile(File outputFile, String fileName) {
        Log.d(MainActivity.TAG, "copyPrivateRawResourceToPubliclyAccessibleFile");
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // The raw resource is found by name; getIdentifier gives 0 when no resource of that name
        // exists.
        int resId = activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());
        try {
            inputStream = activity.getResources().openRawResource(resId);
            outputStream = new FileOutputStream(outputFile);

            byte[] buff = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes read, so a 2500-byte file goes out as 1024, 1024 and 452.
            while ((read = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, read);
            }
            // This return still runs the finally block, so both streams are closed on success too.
            return;

        } catch (FileNotFoundException e) {
            Log.d(MainActivity.TAG, "copyPrivateRawResourceToPubliclyAccessibleFile, FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            // read and write errors are ignored; the streams are still closed
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(MainActivity.TAG, "copyPrivateRawResourceToPubliclyAccessibleFile, IOException input");
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.d(MainActivity.TAG, "copyPrivateRawResourceToPubliclyAccessibleFile, IOException output");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the raw fields to the one at position and returns its resource id, or -1 if position
     * is past the end.
     */
    private int getResourceId(int position) {
        Field[] fields = R.raw.class.getFields();
        int resourceId = -1;
        for (int count = 0; count < fields.length; count++) {
            if (position == count) {
                String fileName = fields[count].getName();
                resourceId = activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());
                break;
            }
        }
        return resourceId;
    }

    void createShareIntent(String fileName) {
        File outputFile = getFile(fileName);
        copyPrivateRawResourceToPubliclyAccessibleFile(outputFile, fileName);
        // getUriForFile needs a FileProvider registered under this authority, the package name
        // plus ".fileprovider", whose paths cover the output folder.
        String autority = activity.getPackageName().concat(".fileprovider");
        Uri uri = FileProvider.getUriForFile(activity, autority, outputFile);
        // The read grant lets the app picked in the chooser open the content URI.
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType("audio/*")
                .setStream(uri)
                .setChooserTitle(R.string.share_file_title)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private File getFile(String fileName) {
        // The folder is made if absent, then every file in it is deleted, so only the latest
        // shared sound is kept there.
        File folder = activity.getExternalFilesDir("audio/*");
        if (!folder.exists()) {
            folder.mkdir();
        }
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();

        }
        // The suffix makes "dog" into dog.mp3 inside that folder.
        fileName = fileName + ".mp3";
        return new File(folder.getAbsolutePath() + "/" + fileName);
    }

    public void shareApp(MainActivity activity) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The message is a newline, the recommendation, then the store link made of APP_LINK
        // followed by the package name, each ending in a newline.
        String shareMessage = "\n" + activity.getString(R.string.share_app_recommendation) + "\n";
        shareMessage = shareMessage + AppUtils.APP_LINK.concat(activity.getPackageName()) + "\n";

        String chooserTitle = activity.getString(R.string.share_chooser_title);
        intentShare.putExtra(Intent.EXTRA_TEXT, shareMessage);
        activity.startActivity(Intent.createChooser(intentShare, chooserTitle));
    }
}
