package app.core;

class ResultRunnable implements Runnable {

    final PostItem result;
    final BinSearchTask outer;

    ResultRunnable(BinSearchTask owner, PostItem result) {
        outer = owner;
        this.result = result;
    }

    public void run() {
        outer.owner.addItem(result);
        outer.owner.updatePriority(result.getPriority());
    }
}
