/*
 * Ends the whole JVM with status 0 on any shell event, so the caller never receives the return
 * value.
 */
package kgs.textpage;

import org.eclipse.swt.events.ShellEvent;

public class CloseHandler {
    public boolean processEvent(ShellEvent event) {
        System.exit(0);
        return true;
    }
}
