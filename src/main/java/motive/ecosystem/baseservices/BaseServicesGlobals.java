package motive.ecosystem.baseservices;

/**
 * Lists the globals of the base services, such as the name of their .strings bundle.
 */
public class BaseServicesGlobals {

    /**
     * Bundle name of the base services' strings; not final, so reassignable.
     */
    public static String BASESERVICES_STRINGS = "motive.baseservices.BaseservicesStrings";

}
