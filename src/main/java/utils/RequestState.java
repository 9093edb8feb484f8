package utils;

/**
 * Where a background request stands: waiting to be sent, running, done, or failed.
 */
public enum RequestState {
   Queued,
   Ongoing,
   Finished,
   Failed;

   public boolean isDone() {
      return this == Finished || this == Failed;
   }
}
