package com.weldano.smartcard.SmartcardService;

/**
 * Permissions defined by the smartcard service.
 * 
 * {@hide}
 */
public final class Manifest 
{	
    /**
     * Lowercase nested class, so callers write Manifest.permission.SERVICE_ACCESS.
     */
    public static final class permission 
    {
        /**
         * @hide
         * Allows an application to access the smartcard service
         */
        public static final String SERVICE_ACCESS = "com.weldano.smartcard.permission.SERVICE_ACCESS";
    }
}
