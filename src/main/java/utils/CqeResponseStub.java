package utils;

/**
 * A named debug switch (debug hot keys flip them): whether a stand-in response or extra debug
 * output is used instead of the normal path. Off unless created on or switched on.
 */
public class CqeResponseStub {
   /** Switch for extra debug output of screens (for example the visible quote rows). */
   public static final CqeResponseStub DEBUG = new CqeResponseStub("Debug output", false);

   public final String name;
   /** Null while nobody has set the switch. */
   private volatile Boolean m_enabled;

   public CqeResponseStub(String name, boolean enabled) {
      this.name = name;
      this.m_enabled = enabled;
   }

   public CqeResponseStub(String name) {
      this.name = name;
      this.m_enabled = null;
   }

   public boolean isEnabled() {
      return Boolean.TRUE.equals(m_enabled);
   }

   /** The switch, or whenUnset while it was never set. */
   public boolean isEnabled(boolean whenUnset) {
      Boolean enabled = m_enabled;
      return enabled != null ? enabled : whenUnset;
   }

   public boolean isActive() {
      return isEnabled();
   }

   /** Whether the switch is on; with consume a switch that was on is turned off (one-shot use). */
   public boolean isActive(boolean consume) {
      boolean active = isEnabled();
      if (active && consume) {
         m_enabled = false;
      }
      return active;
   }

   public void setEnabled(boolean enabled) {
      m_enabled = enabled;
   }

   public boolean toggle() {
      m_enabled = !isEnabled();
      return m_enabled;
   }

   /** Moves to the next state (on/off). */
   public void cycle() {
      toggle();
   }

   @Override
   public String toString() {
      return name + ": " + (isEnabled() ? "ON" : "OFF");
   }

   /** A switch that forces a response kind while on. */
   public static class Flag extends CqeResponseStub {
      public Flag(String name) {
         super(name, false);
      }
   }

   /** A plain on/off debug switch. */
   public static class Toggle extends CqeResponseStub {
      public Toggle(String name) {
         super(name, false);
      }
   }
}
