package ch.qos.logback.core.status;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.LifeCycle;
import ch.qos.logback.core.util.StatusPrinter;

import java.util.List;

/**
 * A StatusListener which prints all incoming status events on the console.
 *
 * Prints only those status message that follow its registration as well as
 * those of the previous 300 milliseconds (customizable).
 */
public class OnConsoleStatusListener extends ContextAwareBase implements
    LifeCycle, StatusListener{

  static final long DEFAULT_RESTROSPECTIVE = 300;

  boolean isStarted = false;

  long retrospective = DEFAULT_RESTROSPECTIVE;

  /**
   * Registers the listener with the context's status manager but does not start it. Nothing is
   * printed until start() is called.
   */
  public static void addNewInstanceToContext(Context context) {
    OnConsoleStatusListener onConsoleStatusListener = new OnConsoleStatusListener();
    onConsoleStatusListener.setContext(context);
    context.getStatusManager().add(onConsoleStatusListener);
 }

  private void print(Status status) {
    StringBuilder sb = new StringBuilder();
    StatusPrinter.buildStr(sb, "", status);
    System.out.print(sb);
  }

  private void retrospectivePrint() {
    long now = System.currentTimeMillis();
    StatusManager sm = context.getStatusManager();
    for (Status s : (List<Status>) sm.getCopyOfStatusList()) {
      long timestamp = s.getDate();
      // The comparison is strict. With the default 300 ms, an event exactly 300 ms old is not
      // replayed.
      if ((now - timestamp) < retrospective) {
        print(s);
      }
    }
  }

  public void addStatusEvent(Status status) {
    // Events that arrive before start() or after stop() are dropped, not buffered.
    if (!isStarted) {
      return;
    }
    print(status);
  }

  public long getRetrospective() {
    return retrospective;
  }

  public boolean isStarted() {
    return isStarted;
  }

  /**
   * The duration during which the status events should be printed post
   * construction. This property is in milliseconds. To avoid replaying
   * previous events, set the value to zero.
   *
   * @param retrospective
   */
  public void setRetrospective(long retrospective) {
    this.retrospective = retrospective;
  }

  public void start() {
    // This is set before the replay, so events that arrive during the replay are printed as they
    // come.
    isStarted = true;

    // A zero or negative value skips the replay entirely.
    if (retrospective > 0) {
      retrospectivePrint();
    }
  }

  public void stop() {
    this.isStarted = false;
  }

}
