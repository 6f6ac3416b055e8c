/*
 * Defines an android SQLException that can carry a cause. The two-argument constructor attaches
 * the cause with initCause; if that throws, for example when a cause is already set, both are
 * logged through DaoLog instead.
 */
package unnamed;

import android.database.SQLException;

import org.greenrobot.greendao.DaoLog;

public class SqlCauseException extends SQLException {
   public SqlCauseException(String message) {
      super(message);
   }

   public SqlCauseException(String message, Throwable cause) {
      super(message);
      setInitialCause(cause);
   }

   protected void setInitialCause(Throwable cause) {
      try {
         this.initCause(cause);
      } catch (Throwable t) {
         DaoLog.e("Could not set initial cause", t);
         DaoLog.e("Initial cause is:", cause);
      }
   }
}
