package com.torsatro.qcfx.sdk.data.entity;

/**
 * v3/issue/init answer. login_mode 2: the SDK's own login; 1: the channel's. cert_mode 1: the
 * channel's real-name data is uploaded.
 */
public class InitEntity {
    /**
     * 0 when the JSON has no login_mode, which matches neither 1 nor 2.
     */
    private int login_mode;
    private int cert_mode;
    /**
     * May be null. Its param_info is JSON inside a string and has to be parsed into ParamInfo
     * separately.
     */
    private OcParams oc_params;

    public int getLogin_mode() {
        return login_mode;
    }

    public int getCert_mode() {
        return cert_mode;
    }

    public OcParams getOc_params() {
        return oc_params;
    }

    public static class OcParams {
        //JSON text of a ParamInfo
        private String param_info;

        public String getParam_info() {
            return param_info;
        }
    }

    /**
     * Any field may be null. An empty agreement URL makes PrivacyServicesFragment show the text
     * from assets instead.
     */
    public static class ParamInfo {
        private String float_middle_image;
        private String float_left_image;
        private String float_right_image;
        private String user_agreement_url;
        private String private_agreement_url;
        private String company_abbreviation;
        private String logo_image;

        public String getFloat_middle_image() {
            return float_middle_image;
        }

        public String getFloat_left_image() {
            return float_left_image;
        }

        public String getFloat_right_image() {
            return float_right_image;
        }

        public String getUser_agreement_url() {
            return user_agreement_url;
        }

        public String getPrivate_agreement_url() {
            return private_agreement_url;
        }

        public String getCompany_abbreviation() {
            return company_abbreviation;
        }

        public String getLogo_image() {
            return logo_image;
        }
    }
}
