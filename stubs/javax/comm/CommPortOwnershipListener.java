/*
 * Stand-in for javax.comm.CommPortOwnershipListener of the Java Communications API (no longer available):
 * only what CommPortCreator uses.
 */
package javax.comm;

import java.util.EventListener;

/**
 * Told when a port is opened (PORT_OWNED) or closed (PORT_UNOWNED).
 */
public interface CommPortOwnershipListener extends EventListener
{
  public static final int PORT_OWNED = 1;
  public static final int PORT_UNOWNED = 2;
  public static final int PORT_OWNERSHIP_REQUESTED = 3;

  public void ownershipChange(int type);
}
