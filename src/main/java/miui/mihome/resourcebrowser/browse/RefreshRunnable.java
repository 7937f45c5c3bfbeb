/*
 * Runnable that calls refresh on the owning controller's adapter when run, so the refresh can be
 * deferred.
 */
package miui.mihome.resourcebrowser.browse;

class RefreshRunnable implements Runnable {
    final LocalResourceController owner;

    RefreshRunnable(LocalResourceController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        this.owner.adapter.refresh();
    }
}
