/*
 * Declares the calls the app makes on the playback service. They cover queue setup and reordering,
 * transport, position and seek, shuffle and repeat modes, lyrics, and the equalizer, bass, treble
 * and balance settings. Stub ties each implementation to the descriptor in its constructor, so
 * asInterface on the same binder gets that object back through a plain cast.
 */
package com.ixvodex.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The playback service's interface, written the way aidl would generate it but without the
 * Parcel proxy: MediaPlaybackService runs in the app's process, so asInterface always finds the
 * local object and every call runs on the caller's thread.
 */
public interface IMediaPlaybackService extends IInterface {

    void open(long[] list, int position) throws RemoteException;

    void enqueueNoAction(long[] list, int position) throws RemoteException;

    long[] getQueue() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    /**
     * The service returns -1 for duration and position while no song is prepared.
     */
    long duration() throws RemoteException;

    long position() throws RemoteException;

    long seek(long posMs) throws RemoteException;

    long getAudioId() throws RemoteException;

    void setShuffleMode(int shuffleMode) throws RemoteException;

    void setRepeatMode(int repeatMode) throws RemoteException;

    String getLyric() throws RemoteException;

    void updateEQ(double eq60, double eq150, double eq400, double eq1k, double eq3k, double eq8k, double eq16k) throws RemoteException;

    void updateBass(double hz, double gain) throws RemoteException;

    void updateTreble(double hz, double gain) throws RemoteException;

    void updateLeftRight(double right, double left) throws RemoteException;

    abstract class Stub extends Binder implements IMediaPlaybackService {
        private static final String DESCRIPTOR = "com.ixvodex.media.service.IMediaPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It also returns null when the binder holds no local
         * interface under this descriptor, because no remote proxy is ever built.
         */
        public static IMediaPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IMediaPlaybackService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
