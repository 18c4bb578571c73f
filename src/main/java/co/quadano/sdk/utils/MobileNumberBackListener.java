package co.quadano.sdk.utils;

/**
 * Interface for use check for back press in mobile no verification dilog.
 */
public interface MobileNumberBackListener {
   /**
    * Receives whether the mobile number dialog is still active on back press.
    */
   public void onBackPressed(Boolean isActive);
}
