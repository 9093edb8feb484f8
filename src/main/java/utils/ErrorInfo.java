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

   private boolean m_error;

   /** An error (error is true) or a plain message with a title. */
   public ErrorInfo(String title, String message, boolean error) {
      this(title, message);
      m_error = error;
   }

   public boolean isError() {
      return m_error;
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
