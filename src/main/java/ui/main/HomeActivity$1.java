package ui.main;

import robj.floating.notifications.utils.UpdateUtils;

/**
 * Converts legacy prefs off the main thread, where Prefs.saveAll cannot write them.
 */
class HomeActivity$1 implements Runnable {

    @Override
    public void run() {
        UpdateUtils.convertLegacyPrefs();
    }
}
