package com.utils.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.utils.tools.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays short sounds through a {@link SoundPool}.
 */
public class SoundPlayer {
    /**
     * Shared cap: at most 32 streams play at once in the pool, and at most 32 stream IDs are
     * tracked per sound.
     */
    private final int MAX_COUNT = 32;
    private SoundPool soundPool;
    private float leftVolume, rightVolume;
    /** streams by soundId **/
    private HashMap<Integer, ArrayList<Integer>> streamsBySound;
    /** soundIds by path **/
    private HashMap<String, Integer> soundIds;
    /** loadedSounds by soundId **/
    private HashMap<Integer, Boolean> loadedSounds;
    /** pendingPlay sounds **/
    private HashMap<Integer, Boolean> pendingPlays;
    private Context context;
    private int invalidId = -1;

    private String lock = "";

    public SoundPlayer(Context context) {
        this.context = context;
        initialize();
    }
    
	/**
	 * Plays at the current volumes with priority 1 and rate 1.0. A loop value of -1 repeats
	 * forever and 0 plays once. The returned stream ID is recorded even when SoundPool returns 0
	 * for a failed play.
	 */
	private int playSound(int id, boolean loop)
	{
		int playRef = soundPool.play(id , leftVolume , rightVolume , 1 , loop ? -1: 0 , 1.0f);

		ArrayList<Integer> streams = streamsBySound.get(id);
		if(streams == null)
		{
			streams = new ArrayList<Integer>();
			streamsBySound.put(id , streams);
		}

		// Once a sound has 32 tracked streams, the oldest is dropped from the list without being
		// stopped. stopSound, stopAll and setVolume no longer reach it.
		if(streams.size() >= MAX_COUNT)
			streams.remove(0);
		streams.add(playRef);

		return playRef;
	}


	/**
     * Initialize sound pool
     */
    private void initialize() {
		streamsBySound = new HashMap<Integer, ArrayList<Integer>>();
        soundIds = new HashMap<String, Integer>();
		loadedSounds = new HashMap<Integer, Boolean>();
        pendingPlays = new HashMap<Integer, Boolean>();
        // The last argument is the sample-rate quality, not a stream count.
        soundPool = new SoundPool(MAX_COUNT, AudioManager.STREAM_MUSIC, 5);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool sd, int soundId, int status)
			{
				// Runs from the pool's load callback and shares the lock with play(). The sound is
				// marked loaded whatever the status. Only a status of 0 with a queued request
				// plays right away, with the loop flag it was queued with.
				synchronized (lock) {
					loadedSounds.put(soundId, true);
					boolean pending = pendingPlays.containsKey(soundId);
					if (status == 0 && pending)
						playSound(soundId, pendingPlays.get(soundId));
				}
			}
		});
		this.leftVolume = 0.5f;
        this.rightVolume = 0.5f;
    }

    /**
     * Load sound
     *
     * @param path a string indicating the path of the sound file
     */
	public int load(String path)
	{
		// Each path loads only once. Later calls return the cached id, including -1 after a failed
		// load.
		Integer idRef = soundIds.get(path);
		if(idRef == null)
		{
			int id = loadFile(path);
			synchronized (lock) {
				soundIds.put(path, id);
			}
			return id;
		}
		return idRef;
	}
    
	/**
     * Play sound
     *
     * @param path   a string indicating the path of the sound file
     * @param isLoop a boolean indicating if the sound needs to be looped
     */
    public int play(String path  , boolean isLoop) {
		// Returns the sound id, not a stream id. Returns -1 while a known path is still loading.
		// The first call for a path only starts loading and queues playback with isLoop.
		synchronized (lock) {
			Integer idRef = soundIds.get(path);
			if (idRef != null) {
				Boolean isload = loadedSounds.get(idRef);
				if (isload == null) {
					return invalidId;
				}
				playSound(idRef, isLoop);
			}else{
				idRef = load(path);
				pendingPlays.put(idRef, isLoop);
			}

			return idRef;
		}
	}

	/**
     * Pauses all sounds
     */
	public void pauseAll() {
		soundPool.autoPause();
	}

	/**
     * Resumes all sounds
     */
	public void resumeAll() {
			soundPool.autoResume();
	}

	/**
     * Resumes self played sound
     */
	public void resumeSound(int refId) {
		synchronized (lock) {
			ArrayList<Integer> streams = streamsBySound.get(refId);
			if (streams != null)
				for (int stream : streams)
					soundPool.resume(stream);
		}
	}

	/**
     * Pause self played sound
     */
 	public void pauseSound(int refId) {
		synchronized (lock) {
			ArrayList<Integer> streams = streamsBySound.get(refId);
			if (streams != null)
				for (int stream : streams)
					soundPool.pause(stream);
		}
	}

	/**
     * Stop all played sound
     */
public void stopAll()  {
	synchronized (lock){
		try {
			if(!streamsBySound.isEmpty())
			{
				for(ArrayList<Integer> streamsList : streamsBySound.values())
				{
					for(int sID : streamsList)
						soundPool.stop(sID);
				}
			}
		}catch (Exception e){
			LogUtils.logException("SoundPlayer", e);
			lock.notify();
		}
		// Empties the path cache and unloads its sounds, so the next load or play of a path loads
		// it again. Stream lists are kept.
		for (int id : soundIds.values()) {
			soundPool.unload(id);
			loadedSounds.remove(id);
		}
		soundIds.clear();
	}

}

	/**
	 * Stops every tracked stream of this sound id and forgets them. Unknown ids and ids with no
	 * streams are ignored.
	 */
	public void stopSound(int Id) {
		synchronized (lock) {
			ArrayList<Integer> streams = streamsBySound.get(Id);
			if (streams == null || streams.isEmpty())
					return;

			for(int stream : streams)
				soundPool.stop(stream);

			streams.clear();
			streamsBySound.remove(Id);
		}
	}
	public void unload(String path) {
		Integer idRef = soundIds.get(path);
		// A path that is not loaded, or no longer cached after stopAll, has nothing to unload.
		if (idRef == null)
			return;

		synchronized (lock)
		{
			ArrayList<Integer> streams = streamsBySound.get(idRef);
			if (streams != null && !streams.isEmpty())
			{
				for (int stream : streams)
					soundPool.stop(stream);
				streams.clear();
			}
			streamsBySound.remove(idRef);
			soundPool.unload(idRef);



			soundIds.remove(path);
			loadedSounds.remove(idRef);
			pendingPlays.remove(idRef);
		}

	}

    /**
     * Sets volume
     * @param volume specify a volume from 0 to 1 of this sound.
     */
    public void setVolume(float volume) {
        // Clamps the value to 0..1 for both channels, e.g. 1.4 becomes 1.0 and -0.2 becomes 0. The
        // new volume is also applied to every tracked stream.
        this.leftVolume = (volume < 0.f) ? 0.f : ((volume > 1.f) ? 1.f : volume);
        this.rightVolume = this.leftVolume;

		synchronized (lock)
		{
			if(!streamsBySound.isEmpty())
			{
				for(ArrayList<Integer> streamsList : streamsBySound.values())
				{
					for(int sID : streamsList)
						soundPool.setVolume(sID , leftVolume , rightVolume);
				}
			}
		}

    }

    /**
     * Loads a sound resource and returns its id.
     *
     * @param path the path to the sound file
     * @return an int representing the sound id
     */
    public int loadFile(String path) {
        int soundId = -1;
        long startAt = System.currentTimeMillis();

        try {
            // load sound file
            if(path.startsWith("/"))
            	soundId = soundPool.load(path, 1);
            else
            {
            	AssetFileDescriptor afd = this.context.getAssets().openFd(path);
               	soundId = soundPool.load(afd, 1);
               	afd.close();
            }

        } catch (Exception ex) {
            soundId = -1;

            LogUtils.logException("SoundPlayer", ex);
        }

        return soundId;
    }

    /**
     * Get the current volume (the mid of both the left and right sound channel). 
     *
     */
    public float getVolume()
    {
    	return (leftVolume + rightVolume) / 2.0f;
    }   
    
    /**
     * Release all related resources
     */
    public void release() {
        // After this every field is null, so any later call on this instance throws
        // NullPointerException.
        soundPool.release();
		synchronized (lock){
			streamsBySound.clear();
			soundIds.clear();
			loadedSounds.clear();
			pendingPlays.clear();
			streamsBySound = null;
			soundIds = null;
			loadedSounds = null;
			pendingPlays = null;
			soundPool = null;
			context = null;
		}


    }
}
