/*
 * Collects details for up to two SIM slots into one shared static instance: serial, ready state,
 * country ISO and network operator name. getInstance fills it on first use and afterwards returns
 * the stored values, while getNewInstance rebuilds it. Each loader first reads the standard
 * TelephonyManager value for SIM 1, then tries a chain of method names through reflection with
 * slot arguments 0/1 or 10/11. invokeTelephonyMethod and invokeBooleanTelephonyMethod turn any
 * reflection failure into ReflectionException, which the loaders catch to move on to the next
 * name.
 */
package com.nh.tadu;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyInfo {

    /**
     * Shared by all the static loaders; each one creates it when it is null, so any loader can run
     * on its own.
     */
    private static TelephonyInfo telephonyInfo;
    private String simSerial1;
    private String simSerial2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;
    private String simCountryIso1;
    private String simCountryIso2;
    private String networkOperatorName1;
    private String networkOperatorName2;



    public String getSimSerial1() {
        return simSerial1;
    }

    public String getSimSerial2() {
        return simSerial2;
    }

    public String getNetworkOperatorName1() {
        return networkOperatorName1;
    }

    public String getNetworkOperatorName2() {
        return networkOperatorName2;
    }

    public String getSimCountryIso1() {
        return simCountryIso1;
    }

    public String getSimCountryIso2() {
        return simCountryIso2;
    }

    public boolean isDualSIM() {
        // A null serial in either slot makes this false, whatever the reason for the null.
        return simSerial2 != null && simSerial1 != null;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }


    /**
     * Private; instances are made and filled only by the static loaders below.
     */
    private TelephonyInfo() {
    }

    /**
     * Looks up a public method with a single int parameter on the runtime TelephonyManager class
     * and calls it with slotID. It returns the value's toString(), or null when the method returns
     * null. Any failure, whether the method is missing, the signature is wrong or an exception is
     * thrown inside the call, becomes a ReflectionException carrying the method name.
     */
    private static String invokeTelephonyMethod(Context context, String predictedMethodName, int slotID) throws TelephonyInfo.ReflectionException {
        String result = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Resolves the concrete runtime class, which may be a subclass with more methods than
            // TelephonyManager itself.
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method telephonyMethod = telephonyClass.getMethod(predictedMethodName, parameter);
            Object value = telephonyMethod.invoke(telephonyManager, slotID);
            if (value != null) {
                result = value.toString();
            }
    } catch (Exception e) {
        throw new TelephonyInfo.ReflectionException(predictedMethodName);
    }

        return result;
    }

    private static boolean invokeBooleanTelephonyMethod(Context context, String predictedMethodName, int slotID) throws TelephonyInfo.ReflectionException {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method telephonyMethod = telephonyClass.getMethod(predictedMethodName, parameter);
            Object value = telephonyMethod.invoke(telephonyManager, slotID);
            // A non-numeric result makes parseInt throw, and that is reported as
            // ReflectionException. The result is true only when the value equals SIM_STATE_READY;
            // null or any other state gives false.
            if (value != null
                    && Integer.parseInt(value.toString()) == TelephonyManager.SIM_STATE_READY) {
                result = true;
            }
        } catch (Exception e) {
            throw new TelephonyInfo.ReflectionException(predictedMethodName);
        }

        return result;
    }

    /**
     * On first call the four loaders fill the instance; later calls return those values even if
     * the SIMs have changed, and getNewInstance re-reads them.
     */
    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
            getSimSerial(context);
            getSimState(context);
            getSimCountryIso(context);
            getNetworkOperatorName(context);
        }
        return telephonyInfo;
    }
    public static TelephonyInfo getNewInstance(Context context) {
            telephonyInfo = new TelephonyInfo();
            getSimSerial(context);
            getSimState(context);
            getSimCountryIso(context);
            getNetworkOperatorName(context);
        return telephonyInfo;
    }
    public static void getNetworkOperatorName(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
       // The standard value for SIM 1 is kept unless a reflective name later succeeds. If a name
       // succeeds for slot 0 but fails for slot 1, its slot-0 value stays until a later name
       // overwrites it.
       telephonyInfo.networkOperatorName1 = tm.getNetworkOperatorName();
       telephonyInfo.networkOperatorName2 = null;
        String reflectionMethod = null;
        try {
            // The Gemini name takes slots 0 and 1; the Ext name that follows takes 10 and 11.
            reflectionMethod = "getNetworkOperatorNameGemini";
           telephonyInfo.networkOperatorName1 = invokeTelephonyMethod(context, reflectionMethod, 0);
           telephonyInfo.networkOperatorName2 = invokeTelephonyMethod(context, reflectionMethod, 1);
        } catch (Exception ex1) {

                try {
                    reflectionMethod = "getNetworkOperatorNameExt";
                    telephonyInfo.networkOperatorName1 = invokeTelephonyMethod(context, reflectionMethod, 10);
                    telephonyInfo.networkOperatorName2 = invokeTelephonyMethod(context, reflectionMethod, 11);
                } catch (Exception ex2) {

                        try {
                            reflectionMethod = "getNetworkOperatorName";
                            telephonyInfo.networkOperatorName1 = invokeTelephonyMethod(context, reflectionMethod, 0);
                            telephonyInfo.networkOperatorName2 = invokeTelephonyMethod(context, reflectionMethod, 1);
                        } catch (Exception ex3) {
                        }

                }

        }
    }
    public static void getSimCountryIso(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
        }
        String reflectionMethod = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyInfo.simCountryIso1 = tm.getSimCountryIso();
        telephonyInfo.simCountryIso2 = null;
        try {
            reflectionMethod = "getSimCountryIsoGemini";
            telephonyInfo.simCountryIso1 = invokeTelephonyMethod(context, reflectionMethod, 0);
            telephonyInfo.simCountryIso2 = invokeTelephonyMethod(context, reflectionMethod, 1);
        } catch (Exception ex3) {
            try {
                reflectionMethod = "getIccCountryIso";
                    telephonyInfo.simCountryIso1 = invokeTelephonyMethod(context, reflectionMethod, 10);
                    telephonyInfo.simCountryIso2 = invokeTelephonyMethod(context, reflectionMethod, 11);
            } catch (Exception exx1) {

                    try {
                        reflectionMethod = "getSimCountryIso";
                        telephonyInfo.simCountryIso1 = invokeTelephonyMethod(context, reflectionMethod, 0);
                        telephonyInfo.simCountryIso2 = invokeTelephonyMethod(context, reflectionMethod, 1);
                    } catch (Exception exx2) {

                        // Reached only when all three reflective names fail. If SIM 1's country is
                        // still null, empty or "unknown", the network country is used instead; for
                        // example an empty simCountryIso1 becomes tm.getNetworkCountryIso(). If
                        // the third name succeeds, this fallback does not run even when it
                        // returned an empty value.
                        try {
                            if(telephonyInfo.simCountryIso1 == null ||"".equals(telephonyInfo.simCountryIso1) || "unknown".equalsIgnoreCase(telephonyInfo.simCountryIso1)) {
                                telephonyInfo.simCountryIso1 = tm.getNetworkCountryIso();
                            }
                        } catch (Exception exx3) {
                            exx3.printStackTrace();
                        }
                    }

            }
        }
    }
    public static void getSimSerial(Context context) {
    	// The outer try catches what the inner chain lets through, for example a SecurityException
    	// from getSimSerialNumber. The exception is printed, and both serials keep the values they
    	// had before this call.
    	try {
	        if (telephonyInfo == null) {
	            telephonyInfo = new TelephonyInfo();
	        }
	        String reflectionMethod = null;
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        telephonyInfo.simSerial1 = tm.getSimSerialNumber();
	        telephonyInfo.simSerial2 = null;
	        try {
	            reflectionMethod = "getSimSerialNumberGemini";
	            telephonyInfo.simSerial1 = invokeTelephonyMethod(context, reflectionMethod, 0);
	            telephonyInfo.simSerial2 = invokeTelephonyMethod(context, reflectionMethod, 1);
	        } catch (TelephonyInfo.ReflectionException ex1) {
	            try {
	                // Order tried: the Gemini name with 0/1, then the plain name with 0/1, then
	                // the Icc name with 10/11.
	                reflectionMethod = "getSimSerialNumber";
	                telephonyInfo.simSerial1 = invokeTelephonyMethod(context, reflectionMethod, 0);
	                telephonyInfo.simSerial2 = invokeTelephonyMethod(context, reflectionMethod, 1);
	            } catch (TelephonyInfo.ReflectionException ex2) {
	                try {
	                    reflectionMethod = "getIccSerialNumber";
	                    telephonyInfo.simSerial1 = invokeTelephonyMethod(context, reflectionMethod, 10);
	                    telephonyInfo.simSerial2 = invokeTelephonyMethod(context, reflectionMethod, 11);
	                } catch (Exception ex3) {
	                }
	            }
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public static void getSimState(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
        }
        String reflectionMethod = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            // The try catches only ReflectionException, so a runtime exception thrown by
            // getSimState here reaches the caller, for example getInstance.
            telephonyInfo.isSIM1Ready = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            telephonyInfo.isSIM2Ready = false;
            reflectionMethod = "getSimStateGemini";
            telephonyInfo.isSIM1Ready = invokeBooleanTelephonyMethod(context, reflectionMethod, 0);
            telephonyInfo.isSIM2Ready = invokeBooleanTelephonyMethod(context, reflectionMethod, 1);
        } catch (TelephonyInfo.ReflectionException ex1) {

                try {
                    reflectionMethod = "getSimState";
                    telephonyInfo.isSIM1Ready = invokeBooleanTelephonyMethod(context, reflectionMethod, 0);
                    telephonyInfo.isSIM2Ready = invokeBooleanTelephonyMethod(context, reflectionMethod, 1);
                } catch (TelephonyInfo.ReflectionException ex2) {

                    try {
                        reflectionMethod = "getIccState";
                        telephonyInfo.isSIM1Ready = invokeBooleanTelephonyMethod(context, reflectionMethod, 10);
                        telephonyInfo.isSIM2Ready = invokeBooleanTelephonyMethod(context, reflectionMethod, 11);
                    } catch (Exception ex3) {

                    }

                }

        }

    }
    public static void printTelephonyManagerMethodNamesForThisDevice(Context context) {
    }

    /**
     * Checked exception signalling that one reflective method name failed, so each loader can fall
     * back to the next name.
     */
    private static class ReflectionException extends Exception {
        private static final long serialVersionUID = -996812356902545308L;

        public ReflectionException(String detailMessage) {
            super(detailMessage);
        }
    }


}
