/*
 * Runnable that tells the owning fragment's adapter its data changed, so the list redraws when it
 * runs.
 */
package miui.mihome.resourcebrowser.browse;

class NotifyDataSetRunnable implements Runnable {

    final BaseResourceFragment owner;

    NotifyDataSetRunnable(BaseResourceFragment baseresourcefragment) {
        owner = baseresourcefragment;
    }

    @Override
    public void run() {
        owner.adapter.notifyDataSetChanged();
    }
}
