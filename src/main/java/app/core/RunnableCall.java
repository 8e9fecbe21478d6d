package app.core;

/**
 * A runnable that passes a property change with its old and new value on to
 * {@link FileTask#firePropertyChange}.
 */
class RunnableCall implements Runnable {

    private final String name;

    private final Object firstArg, secondArg;

    final FileTask target;

    public RunnableCall(FileTask target, String name, Object firstArg, Object secondArg) {

        this.target = target;

        this.name = name;

        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public void run() {

        target.firePropertyChange(name, firstArg, secondArg);
    }
}
