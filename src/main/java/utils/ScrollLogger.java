package utils;

/**
 * A logger that writes through a parent logger, each line prefixed with its own name. Lines with
 * the same text are written once per ten seconds at most (scroll handlers log on every frame).
 */
public class ScrollLogger implements logging.LogHandler {
   public final logging.Logger parent;
   public final String name;
   private final BoundedCache m_recent = new BoundedCache(100, 10000);

   public ScrollLogger(logging.Logger parent, String name) {
      this.parent = parent;
      this.name = name;
   }

   private String prefixed(String text) {
      return PrefixedLogger.prefixMessage(text, name);
   }

   /** True when the text was not written within the cache's lifetime (then it is recorded). */
   @SuppressWarnings("unchecked")
   private boolean firstTime(String text) {
      long now = System.currentTimeMillis();
      synchronized (m_recent) {
         Long last = (Long) m_recent.cache.get(text);
         if (last != null && now - last < m_recent.ttlMillis) {
            return false;
         }
         if (m_recent.cache.size() >= m_recent.maxSize) {
            m_recent.cache.clear();
         }
         m_recent.cache.put(text, now);
         return true;
      }
   }

   @Override
   public void debug(String text) {
      if (firstTime(text)) {
         parent.debug(prefixed(text));
      }
   }

   @Override
   public void log(String text) {
      if (firstTime(text)) {
         parent.log(prefixed(text));
      }
   }

   @Override
   public void log(String text, boolean important) {
      if (important || firstTime(text)) {
         parent.log(prefixed(text), important);
      }
   }

   @Override
   public void err(String text) {
      parent.err(prefixed(text));
   }

   @Override
   public void err(String message, Throwable e) {
      parent.err(prefixed(message), e);
   }

   @Override
   public void err(Exception e) {
      parent.err(prefixed(e.getMessage()), e);
   }

   @Override
   public void warning(String text) {
      parent.warning(prefixed(text));
   }

   @Override
   public boolean logAll() {
      return parent.logAll();
   }

   @Override
   public boolean extLogEnabled() {
      return parent.extLogEnabled();
   }

   @Override
   public String getErrorDetails(Throwable e) {
      return parent.getErrorDetails(e);
   }
}
