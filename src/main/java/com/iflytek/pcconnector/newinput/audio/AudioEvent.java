package com.iflytek.pcconnector.newinput.audio;

/**
 * Event kinds that RecognizerThread.runLoop dispatches on, all handled on that thread.
 */
enum AudioEvent {
	/** Audio recording has begun. */
	AUDIOBEGIN,

	/** Audio recording has a new chunk of audio. */
	AUDIOWRITE,

	/** Audio recording has stopped. */
	AUDIOEND,

	/** Audio recording has encountered an error. */
	AUDIOERROR,

	/** Abort the current recognition flow. */
	ABORT,

	/** Send the cached audio to the engine again. */
	RETRY
}
