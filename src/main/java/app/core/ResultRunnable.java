/*
 * Runnable that hands one search result to the search task's owner, adding the item and then
 * passing its priority to updateRange.
 */
package app.core;

class ResultRunnable implements Runnable {

    final PackageInfo result;
    final BinSearchTask outer;

    ResultRunnable(BinSearchTask owner, PackageInfo result) {
        outer = owner;
        this.result = result;
    }

    public void run() {
        outer.owner.addItem(result);
        outer.owner.updateRange(result.getPriority());
    }
}
