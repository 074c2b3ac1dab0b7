/*
 * Forwards the stop and start hooks to the service's controller, and does nothing while that
 * controller is null.
 */
package cn.melnodex.child.story.media;

//纽带
class PlayServiceAdapter implements PlayListeners.PlaybackControlListener {

	final PlayService service;

	PlayServiceAdapter(PlayService playService) {
		super();
		service = playService;
	}

	@Override
	public void onStop() {
		if (service.controller != null)
			service.controller.onStop();
	}

	@Override
	public void onStart() {
		if (service.controller != null)
			service.controller.onStart();
	}

}
