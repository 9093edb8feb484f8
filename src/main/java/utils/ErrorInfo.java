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

   private boolean m_dismissible;

   /** True lets the user close the dialog that shows the error by a touch outside it. */
   public void setDismissible(boolean dismissible) {
      m_dismissible = dismissible;
   }

   public boolean isDismissible() {
      return m_dismissible;
   }

   /** The text to show: the title and, on the next line, the message. */
   public String build() {
      if (m_title == null || m_title.isEmpty()) {
         return m_message;
      }
      return m_message == null || m_message.isEmpty() ? m_title : m_title + "\n" + m_message;
   }

   @Override
   public String toString() {
      return "ErrorInfo[" + m_title + ": " + m_message + "]";
   }
}
