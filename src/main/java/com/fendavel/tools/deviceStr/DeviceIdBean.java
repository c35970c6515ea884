/*
 * Models a response with an integer code, a message and a nested DataDTO that carries a simulator
 * id, a simulator count and a device string. It has plain getters and setters only; nothing
 * validates or derives values.
 */
package com.fendavel.tools.deviceStr;

public class DeviceIdBean {

    /**
     * Starts at -1, so a bean whose code was never set reads -1 rather than 0.
     */
    private int code=-1;
    private DataDTO data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataDTO {

        private String multi_simulator_id;
        private int multi_simulator_number;
        private String dev_str;

        public String getMulti_simulator_id() {
            return multi_simulator_id;
        }

        public int getMulti_simulator_number() {
            return multi_simulator_number;
        }

        /**
         * The accessors are named Server_dev_str but read and write the field dev_str. Code that
         * binds by field name therefore sees a different key from code that binds by accessor
         * name.
         */
        public String getServer_dev_str() {
            return dev_str;
        }

        public void setMulti_simulator_id(String multi_simulator_id) {
            this.multi_simulator_id = multi_simulator_id;
        }

        public void setMulti_simulator_number(int multi_simulator_number) {
            this.multi_simulator_number = multi_simulator_number;
        }

        public void setServer_dev_str(String server_dev_str) {
            this.dev_str = server_dev_str;
        }
    }
}
