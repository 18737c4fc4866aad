/*
 * Wraps another LocationListener2 and forwards each of its four callbacks by posting a Task
 * through NavContext.postEventSimple. The delegate therefore runs whenever that posted task is
 * executed, not during the original call.
 */
package evridor.sdk;

public class MainThreadLocationListener implements LocationListener2 {

    /**
     * This field is read when each task executes, not when the event is posted, so reassigning it
     * redirects events that are still pending.
     */
    LocationListener2 delegate;

    public MainThreadLocationListener(LocationListener2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLocationUpdate(final PositionFix fix) {
        NavContext.postEventSimple(new Task(){

            @Override
            public void execute() {
                delegate.onLocationUpdate(fix);
            }
        });
    }

    @Override
    public void onLocationError(final int reason) {
        NavContext.postEventSimple(new Task(){

            @Override
            public void execute() {
                delegate.onLocationError(reason);
            }
        });
    }

    @Override
    public void providerStateChanged(final int reason) {
        NavContext.postEventSimple(new Task(){

            @Override
            public void execute() {
                delegate.providerStateChanged(reason);
            }
        });
    }

    @Override
    public void onStatusUpdate(final int reason) {
        NavContext.postEventSimple(new Task(){

            @Override
            public void execute() {
                delegate.onStatusUpdate(reason);
            }
        });
    }
}
