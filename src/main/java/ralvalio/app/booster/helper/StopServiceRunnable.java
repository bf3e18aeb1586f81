package ralvalio.app.booster.helper;

/**
 * Posted with a delay from onCacheCleaned to stop the service on the main thread.
 */
class StopServiceRunnable implements Runnable {
    final CleanerService service;

    StopServiceRunnable(CleanerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
