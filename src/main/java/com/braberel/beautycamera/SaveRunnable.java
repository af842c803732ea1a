package com.braberel.beautycamera;

/**
 * Save task of SaveAndShareActivity: copies the photo into the album, then shows the saved name on
 * the UI thread.
 */
class SaveRunnable implements Runnable {

    final SaveAndShareActivity activity;

    SaveRunnable(SaveAndShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.effectPanel.showProgress();
        activity.saveToAlbum();
        activity.effectPanel.hideProgress();
        // The hint touches views, so it goes through the handler instead of running on this
        // thread.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showSavedHint();
            }
        });
    }
}
