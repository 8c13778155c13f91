/*
 * Defines the integer codes for daemon start types and maps a raw int back to its enum constant,
 * so callers can pass start types across as plain ints.
 */
package com.vallanix.service.daemonproxy.Beans;

public class DaemonProxyEnum {
    /**
     * daemon service start type.
     */
    public enum START_TYPE {
        START_SECOND_SERVICE(1),
        START_THIRD_SERVICE(2),
        START_NULL(3)
        ;

        private  int mValue = 0;
        START_TYPE(int value) {
            this.mValue = value;
        }
        public int getValue(){
            return mValue;
        }
        public static START_TYPE getStartType(int value){
            for (START_TYPE startType : START_TYPE.values()) {
                if(startType.getValue() == value){
                    return startType;
                }
            }
            // Any unmatched value, such as 0 or 7, falls back here; START_NULL's own code 3 is
            // already matched inside the loop.
            return START_TYPE.START_NULL;
        }

    }
}
