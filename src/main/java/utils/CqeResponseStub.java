package utils;

/**
 * A named debug switch (debug hot keys flip them): whether a stand-in response or extra debug
 * output is used instead of the normal path. Off unless created on or switched on.
 */
public class CqeResponseStub {
   public final String name;
   private volatile boolean m_enabled;

   public CqeResponseStub(String name, boolean enabled) {
      this.name = name;
      this.m_enabled = enabled;
   }

   public CqeResponseStub(String name) {
      this(name, false);
   }

   public boolean isEnabled() {
      return m_enabled;
   }

   public boolean isActive() {
      return m_enabled;
   }

   public void setEnabled(boolean enabled) {
      m_enabled = enabled;
   }

   public boolean toggle() {
      m_enabled = !m_enabled;
      return m_enabled;
   }

   /** Moves to the next state (on/off). */
   public void cycle() {
      toggle();
   }

   @Override
   public String toString() {
      return name + ": " + (m_enabled ? "ON" : "OFF");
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
