/*
 * Working replacement of the native converter library, which no registry serves: the encoding
 * is handed to JAVE (ws.schild:jave-core), whose bundled ffmpeg writes the MP3 with libmp3lame.
 */
package tmn.mp3converter;

import java.io.File;

import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;
import ws.schild.jave.info.MultimediaInfo;
import ws.schild.jave.progress.EncoderProgressListener;

public class ConverterBackendNative {
    /** Told the fraction done, from 0 to 1. */
    public interface progresshandler {
        void updateprogress(float percent);
    }

    private progresshandler progressHandler;
    private volatile int abort;
    private volatile Encoder encoder;

    public void setProgressHandler(progresshandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    /** 1 stops the running conversion, 0 lets the next one run. */
    public void setAbort(int abort) {
        this.abort = abort;
        Encoder running = encoder;
        if (abort == 1 && running != null) {
            running.abortEncoding();
        }
    }

    /** Writes audioFile as an MP3 at bitRate kbit/s from the sound of videoFile. */
    public void convert(String videoFile, String audioFile, int bitRate) throws Exception {
        AudioAttributes audio = new AudioAttributes();
        audio.setCodec("libmp3lame");
        audio.setBitRate(bitRate * 1000);
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setOutputFormat("mp3");
        attributes.setAudioAttributes(audio);
        final Encoder running = new Encoder();
        encoder = running;
        try {
            running.encode(new MultimediaObject(new File(videoFile)), new File(audioFile), attributes,
                    new EncoderProgressListener() {
                        @Override
                        public void sourceInfo(MultimediaInfo info) {
                        }

                        @Override
                        public void progress(int permil) {
                            if (abort == 1) {
                                running.abortEncoding();
                            } else if (progressHandler != null) {
                                progressHandler.updateprogress(permil / 1000f);
                            }
                        }

                        @Override
                        public void message(String message) {
                        }
                    });
        } finally {
            encoder = null;
        }
    }
}
