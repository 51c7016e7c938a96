/*
 * Plays the audio of one content item at a time as an Android service, which bound activities,
 * start intents, a media session and a media-style notification all control. openFromIntent looks
 * the item up in ContentStore, builds an AudioPlayer, resumes it from the item's bookmark, asks
 * for audio focus and sets up the session. From then on the player's state and chapter callbacks
 * update the session, the notification and the saved bookmark, then forward to the optional
 * playerListener and chapterListener. focusState is shared by requestAudioFocus, setDucked and
 * updateVolume, and stopPlayback saves the bookmark, releases the player and gives focus back.
 */
package com.jalrador.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.jalrador.DLM.Bookmark;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.protectsoftware.player.R;

import app.ui.AudioServiceCallback;
import app.ui.AudioFocusHandler;
import app.ui.MediaButtonReceiver2;

import playback.AudioPlayer;
import playback.ContentStore;
import playback.ImageCache;
import util.ImageLoader;

public class AudioPlayService extends Service implements AudioServiceCallback {

	/**
	 * Built in onCreate with this service as its callback; requestAudioFocus and stopPlayback use
	 * its audioManager to ask for focus and give it up.
	 */
	public AudioFocusHandler audioFocusListener;
	/**
	 * Receiver of media-button broadcasts; it goes both to the MediaSessionCompat constructor and
	 * as the target of that session's pending broadcast intent.
	 */
	public ComponentName mediaButtonReceiver;

    // The current focus state of our audio: 1 = no focus, 2 = ducked, 3 = full focus.
    // We start off without focus.
    public int focusState = 1;
	
    // Id of the currently opened content item data
    public static String currentContentId = "";

    /**
     * Decides whether the next notification is posted through startForeground; stopPlayback sets
     * it back to true so the following update promotes the service again.
     */
    public boolean startingForeground = true;

    public NotificationManager notificationManager;
	 
    /**
     * Returned from onBind; bound clients reach the service through LocalBinder.service and call
     * its public methods directly.
     */
    public final IBinder binder = new LocalBinder();
    
    /**
     * Null until an item opens and again after stopPlayback(true); the control methods call
     * ensurePlayer before touching it.
     */
    public AudioPlayer player = null;
    /**
     * Data id from the last accepted OPEN intent; openFromIntent compares incoming ids with it so
     * the same id does not reload the item.
     */
    public String contentItemId;
    public ContentItemData contentItemData = null;
	public boolean notificationEnabled = false;

    /**
     * Optional outside listeners; the service's own listeners update the session and notification
     * first, then forward to these.
     */
    public AudioPlayer.StateListener playerListener = null;
    public AudioPlayer.ChapterListener chapterListener = null;
    
    /**
     * Notification large icon and session cover art; both are cleared on each switch and stay null
     * until the image cache can supply them.
     */
    public Bitmap thumbnail = null;
    public Bitmap coverArt = null;
    
    public MediaSessionCompat mediaSession;

    /**
     * onPlay and onPause both call togglePlayback, so either one flips the current state rather
     * than forcing play or pause.
     */
    public MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback(
    ) {
		@Override
        public void onPlay() {
        	togglePlayback();
        }

		@Override
        public void onPause() {
        	togglePlayback();
        }

		@Override
        public void onSkipToNext() {
        	skipToNext();
        }

		@Override
        public void onSkipToPrevious() {
        	// Previous goes through rewind, which restarts the chapter when more than two seconds
        	// have played.
        	rewind();
        }
	};

	/**
	 * Installed as the stateListener of every player built in openFromIntent.
	 */
	public AudioPlayer.StateListener playerStateListener = new AudioPlayer.StateListener() {

		@SuppressLint("InlinedApi")
		@Override
        public void onStateChanged(AudioPlayer player, int state) {
			// Update Media Session state
			
            if (mediaSession != null) {
            	
            	int playbackState;
            	// Player codes map as 1 buffering, 3 playing, 4 paused; any other code is reported
            	// as stopped.
            	switch (state) {
				case 1: playbackState = PlaybackStateCompat.STATE_BUFFERING; break;
				case 3: playbackState = PlaybackStateCompat.STATE_PLAYING; break;
				case 4: playbackState = PlaybackStateCompat.STATE_PAUSED; break;
				default: playbackState = PlaybackStateCompat.STATE_STOPPED; break;
				}
            	
	            // Position 0 and speed 1.0 are reported for every state, and the same five actions
	            // stay enabled.
	            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
	                    				.setActions(
	                    						PlaybackStateCompat.ACTION_STOP |
	                    						PlaybackStateCompat.ACTION_PAUSE |
	                    						PlaybackStateCompat.ACTION_PLAY |
	                    						PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
	                    						PlaybackStateCompat.ACTION_SKIP_TO_NEXT
	                    						)
	                    				.setState(playbackState, 0, 1.0f)
	                    				.build()
	            					);
	            
            	// updateNotification acts only for states 3 and 4, so buffering or other states
            	// leave the last notification as it was.
            	updateNotification(AudioPlayService.this.player.currentChapter);
            }

            // The field is read once so the null check and the call use the same listener object.
            AudioPlayer.StateListener listener = playerListener;
            if (listener != null) {
            	listener.onStateChanged(player, state);
            }
        }
	};

	public class LocalBinder extends Binder {
		public final AudioPlayService service = AudioPlayService.this;
    }       
    


	@Override
    public void onCreate() {

		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		audioFocusListener = new AudioFocusHandler(this.getApplicationContext(), this);

		
		mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver2.class);

		
		super.onCreate();
    }


    @Override
    public void onDestroy() {
        if (player != null) {
        	// Saves the bookmark, then releases the player.
        	stopPlayback(true);
        }
        if (mediaSession != null) {
        	mediaSession.release();
        }
    	
		// The notification id is the layout resource id R.layout.audio_view, shared by
		// startForeground, notify and every cancel.
		notificationManager.cancel(R.layout.audio_view); 
    	    	
    	super.onDestroy();
    }
    
    
    /*
     * Accept notification controls and hooked key presses
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Media-button intents are passed to the session first; the switch then handles the
		// service's own actions, and unknown actions do nothing. START_NOT_STICKY tells the system
		// not to restart the service after it is killed.
		if (mediaSession != null) {
			MediaButtonReceiver.handleIntent(mediaSession, intent);
		}
		
		switch (intent.getAction()) {
			case "com.jalrador.audioplay.action.OPEN":
				openFromIntent(intent);
				break;
			// PAUSE saves the position before pausing, so a later open resumes at the same spot.
			case "com.jalrador.audioplay.action.PAUSE": 
				notificationManager.cancel(R.layout.audio_view); 
				if (player != null) {
					saveBookmark(false);
			        player.pause();
				}
				break;
			case "com.jalrador.audioplay.action.STOP": 
				notificationManager.cancel(R.layout.audio_view); 
		        stopPlayback(true);
		        stopSelf();
				break;
			case "com.jalrador.audioplay.action.TOGGLE_PLAYBACK": 
				togglePlayback(); 
				break;
			// PLAY toggles only when nothing is playing, so repeating it never pauses.
			case "com.jalrador.audioplay.action.PLAY":
				if (!isPlaying()) togglePlayback();
				break;
			case "com.jalrador.audioplay.action.SKIP":
				skipToNext();
				break;
			case "com.jalrador.audioplay.action.REWIND":
				rewind();
				break;
		}
		return START_NOT_STICKY;

	} // END onStartCommand


	/*
	 * Save a bookmark for the current contentItem
	 */
    public final void saveBookmark(boolean startAtBeginning)
    {
    	// Position is stored in whole seconds: 83,500 ms becomes 83. startAtBeginning stores
    	// chapter 0, which openFromIntent treats as no bookmark because it needs a chapter above
    	// 0.
    	if (contentItemData != null & player != null) {
    		int chapter = startAtBeginning ? 0 : player.currentChapter;
    		int position = startAtBeginning ? 0 : player.getCurrentPosition() / 1000;
    		Bookmark b = new Bookmark(position, chapter);
    		contentItemData.contentItem().setResumeBookmark(b);
    	}
    }

	
	public void rewind() {

        if (!ensurePlayer()) {
        	return;
        }
        
        // With more than 2000 ms played, the chapter restarts. Otherwise the previous chapter
        // plays: at 1500 ms in chapter 3, playChapter(2) runs. In chapter 1 nothing happens.
        if (player.getCurrentPosition() > 2000) {
	        player.seekTo(0);
	        return;
        }
        
		if (player.currentChapter > 1) player.playChapter(player.currentChapter - 1); 
		
	} // END rewind


	public void skipToNext() {

        if (!ensurePlayer()) {
        	return;
        }
        
        requestAudioFocus();
        
		int chapterIndex = -1;
		
		// getNextPlaybackChapter is given the chapter number minus one and its result is raised by
		// one again. In chapter 2 it gets 1; if it returns 2, playChapter(3) runs. A negative
		// result leaves playback unchanged.
		if ((chapterIndex = player.contentItem.getNextPlaybackChapter(player.currentChapter - 1)) >= 0) {
			player.playChapter(1 + chapterIndex);
		}  
		
	} // END skipToNext


	public void togglePlayback() {
		
        if (!ensurePlayer()) {
        	return;
        }

		// The pause branch saves the bookmark first. The play branch starts audio only through
		// updateVolume, so if focus is denied and focusState stays 1, nothing plays.
		if (player.state == 3) { // STARTED 
        	saveBookmark(false);
            player.pause();
        } else {
        	requestAudioFocus();
        	updateVolume();
        } 
		
	} // END togglePlayback

	
	/*
	 * Open the player with an ContentItemDataId passed in the intent
	 */
	@SuppressLint("InlinedApi")
	public void openFromIntent(Intent intent) {

		boolean switchContentItem = false;
		ContentItemData newContentItemData = null;
		
        if (intent.hasExtra("contentItemDataId")) {
    	
	        String newContentItemId = intent.getStringExtra("contentItemDataId");
	
	        // An item switch needs a different data id, checked here, and then the check below.
	        if (!newContentItemId.equals(contentItemId)) { // switch current player

	        	newContentItemData = ContentStore.getInstance(this).items.get(newContentItemId);

	        	// Both the data id and the underlying content ID must differ to switch. If they
	        	// share a content ID, nothing changes and contentItemId keeps its old value. With
	        	// nothing loaded, an unknown id still switches, and the null lookup ends in
	        	// stopSelf below; with an item loaded, an unknown id is ignored.
	        	if ((contentItemData == null || newContentItemData != null && !contentItemData.contentItem().contentID().equals(newContentItemData.contentItem().contentID()))) {
		        	contentItemId = newContentItemId;
		        	currentContentId = newContentItemId;
		        	switchContentItem = true;
	        	} 
	        }
        }
        
        // Every later step, including stopping the current player, runs only when a switch was
        // accepted above.
        if (!switchContentItem) return;
        
		// Cancel my notification
		notificationManager.cancel(R.layout.audio_view); 
		
		// Stopping first saves the old item's bookmark, which must happen before contentItemData
		// is replaced below.
		stopPlayback(true);
        
        thumbnail = null;
        coverArt = null;

        contentItemData = newContentItemData;
        
        if (contentItemData != null) {
        	
            thumbnail = ImageCache.getInstance(this).loadBitmap(this.contentItemData.contentItem().getImageURL());
            coverArt = ImageCache.getInstance(this).loadBitmap(this.contentItemData.contentItem().getImageURL(ContentItem.ImageType.IMAGE_TYPE_COVER));
            
        	player = new AudioPlayer(this, contentItemData);
        	// The chapter listener saves a bookmark at each chapter change so a resume lands in
        	// that chapter, refreshes the notification and then forwards to the outside listener.
        	player.eventListener = new AudioPlayer.EventListener() {};
        	player.chapterListener = new AudioPlayer.ChapterListener() {
        		@Override
        		public void onChapterChanged(AudioPlayer changedPlayer, int chapter) {
        			saveBookmark(false);
        			updateNotification(chapter);
        			AudioPlayer.ChapterListener listener = AudioPlayService.this.chapterListener;
        			if (listener != null) {
        				listener.onChapterChanged(changedPlayer, chapter);
        			}
        		}
        	};
        	player.stateListener = playerStateListener;
            
            // Starts at chapter 1, position 0, unless the bookmark chapter is above 0. Bookmark
            // positions are seconds: chapter 4 at 125 gives playChapter(4) and seekTo(125000).
            int chapter = 1;
    		int position = 0;
            
    		Bookmark resumeBookmark = contentItemData.contentItem().getResumeBookmark();
    		
            if (resumeBookmark.getChapter() > 0) {
            	chapter = resumeBookmark.getChapter();
	        	position = resumeBookmark.getPosition();
            }
            
	        player.playChapter(chapter);
            player.seekTo(position * 1000);
	        
	        // Focus is requested before updateVolume, which starts playback only when focusState
	        // is not 1.
	        requestAudioFocus();
            updateVolume();
            
	        updateNotification(player.currentChapter);
            
            // Media Session
            
            if (null == mediaSession) {

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);

                mediaSession = new MediaSessionCompat(this,
                        "AudioPlayService",
                        mediaButtonReceiver,
                        PendingIntent.getBroadcast(
                                this, 0, mediaButtonIntent, 0));
                mediaSession.setCallback(mediaSessionCallback, null);
	            
            }
            
            // Reported as playing once the item opens; later changes reach the session through
            // playerStateListener.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
	                    				.setActions(
	                    						PlaybackStateCompat.ACTION_STOP |
	                    						PlaybackStateCompat.ACTION_PAUSE |
	                    						PlaybackStateCompat.ACTION_PLAY |
	                    						PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
	                    						PlaybackStateCompat.ACTION_SKIP_TO_NEXT
	                    						)
	                    				.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f)
	                    				.build()
            					);
            
            
            MediaMetadataCompat.Builder mediaSessionMetadata;
            MediaMetadataCompat trackParams;
            
            mediaSessionMetadata = new MediaMetadataCompat.Builder();

            // The item's director fills the artist key and its title the album key.
            mediaSessionMetadata.putString(
            		MediaMetadataCompat.METADATA_KEY_ARTIST, this.contentItemData.contentItem().director()
            		);            
            mediaSessionMetadata.putString(
            		MediaMetadataCompat.METADATA_KEY_ALBUM, this.contentItemData.contentItem().title()
            		);
            
            mediaSessionMetadata.putBitmap(
            		MediaMetadataCompat.METADATA_KEY_ART, coverArt
                    );    
            
            trackParams = mediaSessionMetadata.build();
            mediaSession.setMetadata(trackParams);

            // A cover still being fetched reaches the session once it is in.
            if (coverArt == null) {
                // The captured item lets the callback skip a cover that arrives after another item
                // has opened. Copying trackParams keeps artist and album when the art is added.
                final ContentItemData opened = contentItemData;
                ImageLoader.getInstance(this).load(contentItemData.contentItem().getImageURL(ContentItem.ImageType.IMAGE_TYPE_COVER), bitmap -> {
                    if (contentItemData == opened) {
                        coverArt = bitmap;
                        mediaSession.setMetadata(new MediaMetadataCompat.Builder(trackParams).putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap).build());
                    }
                });
            }
            
        } else {
    		// Reached when the lookup found no item while nothing was loaded; the service ends.
    		stopSelf();
        }

    } // END openFromIntent


    public boolean isPlaying() {
    	return player != null && player.isPlaying();
    }

    
	/**
	 * focusState 1 pauses and returns. Focus state 2 sets the volume to 0.1, and 3 sets it to 1.0;
	 * either then starts the player if it is idle. The player must not be null here.
	 */
	public void updateVolume() {

		if (focusState == 1) { // no focus
			if (player.isPlaying()) {
				player.pause();
			}
			return;
		}

		if (focusState == 2) { // ducked
            player.mediaPlayer.setVolume(0.1f, 0.1f);
        } else {
        	player.mediaPlayer.setVolume(1.0f, 1.0f);
        }
		if (!player.isPlaying()) {
			player.start();
		}
    } // END updateVolume   
    
    
    public void setDucked(boolean ducked) {

    	// true gives 2 (ducked); false gives 1, which makes updateVolume pause. Only a playing
    	// player is touched, so a paused one stays paused.
    	focusState = ducked ? 2 : 1;

    	if (player != null) {
        	if (player.isPlaying()) {
        		updateVolume();
        	}
    	}
    }

    
    public void requestAudioFocus() {
        // Focus is asked for only when focusState is not 3. On denial, or with no handler,
        // focusState keeps its old value.
        if (focusState != 3) {
            if (audioFocusListener == null || audioFocusListener.audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return;
            }
            focusState = 3;
        }
    }
    
    
    public final void updateNotification(int chapter) {
    	
    	int playerState = player.state;
    	
	    // Only started (3) and paused (4) players get a notification; any other state returns
	    // before anything is posted or cancelled.
	    switch (playerState) {
		    case 3: // STATE_STARTED
		    case 4: // STATE_PAUSED
		    	break;
		    default:
		    	return;
		}
    	
	    // With notifications disabled, any notification already shown is removed.
	    if (!this.notificationEnabled) {
			notificationManager.cancel(R.layout.audio_view); 
	    	return;
	    }
    	
    	String NOTIFICATION_CHANNEL_ID = "AudioNotificationChannel";

    	// The channel is created on every update on Android O and later; creating a channel whose
    	// id already exists keeps that channel.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    	    NotificationChannel notificationChannel = new NotificationChannel(
    	    		NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
    	    notificationManager.createNotificationChannel(notificationChannel);
    	}
    	
    	// Chapters are numbered from 1, so chapter 1 reads list entry 0. A chapter with no title
    	// gets a track or chapter label formatted with its number, chosen by whether the item is
    	// music.
    	String chapterName = contentItemData.contentItem().chapters().get(chapter - 1).title();
    	if (chapterName == null) {
    		chapterName = getString(contentItemData.contentItem().contentDescription() == ContentItem.ContentDescription.CONTENT_DESCRIPTION_MUSIC ? R.string.TrackTitle : R.string.ChapterTitle, chapter);
    	}
    	
    	// Tapping the notification opens the playback activity

    	Intent resultIntent = new Intent(AudioPlayService.this, AudioPlaybackActivity.class);
    	// Tapping the notification reopens the playback activity for this data id;
    	// FLAG_UPDATE_CURRENT puts the current extras on an existing matching pending intent.
    	resultIntent.putExtra("contentItemDataId", this.contentItemId);
    	PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    	mediaSession.getController().getMetadata().getDescription();

    	NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
    	builder.setContentTitle(contentItemData.contentItem().title());
    	builder.setContentText(chapterName);
    	builder.setOngoing(true);
    	builder.setSmallIcon(R.drawable.ic_stat_play);
    	// A thumbnail still being fetched when the item opened is in the cache by a later update.
    	if (thumbnail == null) thumbnail = ImageCache.getInstance(this).loadBitmap(contentItemData.contentItem().getImageURL());
    	builder.setLargeIcon(thumbnail);
    	builder.setContentIntent(contentPendingIntent);
    	builder.setVisibility(Notification.VISIBILITY_PUBLIC);

       	// Actions are added as previous, play/pause, next, giving the indices 0, 1 and 2 that the
       	// compact view lists below.
       	builder.addAction(new NotificationCompat.Action(R.drawable.ic_av_previous, "Previous", MediaButtonReceiver
				.buildMediaButtonPendingIntent(this,
						PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

    	MediaStyle mediaStyleOptions = new MediaStyle();
    	mediaStyleOptions.setShowActionsInCompactView(new int[] {0, 1, 2}); // Media buttons
    	mediaStyleOptions.setMediaSession(mediaSession.getSessionToken());
    	builder.setStyle(mediaStyleOptions);

    	// Dismissing the notification sends a stop media-button event.
    	PendingIntent deletePendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(
    			this, PlaybackStateCompat.ACTION_STOP);
    	builder.setDeleteIntent(deletePendingIntent);
			
    	// The middle button shows Pause while the player is started (state 3) and Play otherwise;
    	// both send play/pause.
    	builder
    		.addAction(player.state == 3 
			? new NotificationCompat.Action(R.drawable.ic_av_pause, "Pause", MediaButtonReceiver
				.buildMediaButtonPendingIntent(this,
						PlaybackStateCompat.ACTION_PLAY_PAUSE))		
			: new NotificationCompat.Action(R.drawable.ic_av_play, "Play", MediaButtonReceiver
				.buildMediaButtonPendingIntent(this,
						PlaybackStateCompat.ACTION_PLAY_PAUSE)));
    	builder.addAction(new NotificationCompat.Action(R.drawable.ic_av_next, "Next", MediaButtonReceiver
				.buildMediaButtonPendingIntent(this,
						PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

		// The first notification after a start or stop uses startForeground; later ones call
		// notify with the same id, which replaces the shown notification.
		if (startingForeground) {
			startForeground(R.layout.audio_view, builder.build());
			startingForeground = false;
		} else {
        	notificationManager.notify(R.layout.audio_view, builder.build());
        }
    }

    /**
     * With no player, the static currentContentId is handed to openFromIntent in an action-less
     * intent, because openFromIntent reads only the extra. The result tells the caller whether a
     * player exists afterwards.
     */
    public boolean ensurePlayer()
    {
    	if (player == null && 
            currentContentId != null && 
    		currentContentId.length() > 0) {
    		
        	Intent openIntent = new Intent();
        	openIntent.putExtra("contentItemDataId", currentContentId);
    		openFromIntent(openIntent);
    	}
    	
    	return player != null;
    } // END ensurePlayer


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public boolean onUnbind(Intent intent) {
		 
        // An idle service stops once unbound. Returning true asks the system to call onRebind on
        // the next bind.
        if (!isPlaying()) {
        	stopSelf();
        	return false;
        } 
        
        return true;
	}


    public void stopPlayback(boolean stopPlayer) {
        // stopForeground(true) also removes the notification, and with stopPlayer false this is
        // all that happens. The bookmark is saved before release because saveBookmark reads the
        // player's position.
        stopForeground(true);
        // The next notification promotes the service to the foreground again.
        startingForeground = true;
        if (stopPlayer && player != null) {
        	saveBookmark(false);
        	player.release();
        	player = null;
        	audioFocusListener.audioManager.abandonAudioFocus(audioFocusListener);
        	focusState = 1;
        }
    }
    

}
