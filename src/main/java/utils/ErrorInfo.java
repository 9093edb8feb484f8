package utils;

/**
 * An error to show the user: a title line and the message.
 */
public class ErrorInfo {
   private final String m_title;
   private final String m_message;

   public ErrorInfo(String title, String message) {
      m_title = title;
      m_message = message;
   }

   public String getTitle() {
      return m_title;
   }

   public String getMessage() {
      return m_message;
   }

   @Override
   public String toString() {
      return "ErrorInfo[" + m_title + ": " + m_message + "]";
   }
}
