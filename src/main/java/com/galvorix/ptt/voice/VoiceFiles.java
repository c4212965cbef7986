/*
 * Maps a voice message url to a file under ptt/voice on external storage. A cached file is reused
 * when present; otherwise the file is downloaded through ApiRequest, written, and a broadcast
 * announces the received voice. Lookup and download both take their file name from
 * getVoiceFileName, so a downloaded file is found again on the next call.
 */
package com.galvorix.ptt.voice;

import android.content.Intent;
import android.os.Environment;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.ExternalStorage;
import com.galvorix.ptt.util.FileUtils;

import java.io.File;

public final class VoiceFiles {

    public static File getVoiceFile(String url) {
        File voiceFile = null;
        // Null comes back for a null or empty url, unmounted storage, too little free space, or a
        // download that returned no bytes.
        if(url != null && !url.equals("")){
            if (!ExternalStorage.isExternalStorageMounted()) {
                return voiceFile;
            }
            String voiceFileName = getVoiceFileName(url);
            File localFile = findLocalVoiceFile(voiceFileName);
            if (localFile != null)
                voiceFile = localFile;
            else {
                if (!AppUtils.hasEnoughStorage()) {
                    return voiceFile;
                }
                // not cached locally yet, download it
                byte[] voiceBytes = (byte[])new ApiRequest(1, url,MyApplication.context)
                        .execute();
                if (voiceBytes != null) {
                    voiceFile = new File(Environment.getExternalStorageDirectory(), "ptt//voice//" + voiceFileName);
                    voiceFile = FileUtils.writeBytesToFile(voiceFile, voiceBytes);
                    if (voiceFile != null && voiceFile.exists()){
                         // The broadcast goes out only after a fresh download exists on disk,
                         // never for a cached hit.
                         MyApplication.context.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst"));
                    }
                }
            }
        }
        return voiceFile;
    }

    public static String getVoiceFileName(String url) {
        url = url.replace("/", "@");
        if (url.length() <= 15)
            return url;
        return url.substring(url.length() - 15, url.length());
    }

    private static File findLocalVoiceFile(String fileName) {
        try {
            File localFile = new File(Environment.getExternalStorageDirectory(), "ptt//voice//" + fileName);
            if (localFile.exists()) {
                return localFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
