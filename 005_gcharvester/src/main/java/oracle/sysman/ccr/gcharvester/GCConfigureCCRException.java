package oracle.sysman.ccr.gcharvester;

/**
 * Represents a failure to configure the collector out of disconnected
 * mode from the Grid Control job.
 */

public class GCConfigureCCRException extends Exception {

   /**
    * Constructor that accepts an exception message
    *
    * @param msg exception message
    */
   public GCConfigureCCRException(String msg) {
      super(msg);
   }


   /**
    * Constructor that accepts a chained exception
    *
    * @param th chained exception
    */
   public GCConfigureCCRException(Throwable th) {
      super(th);
   }

} // GCConfigureCCRException
